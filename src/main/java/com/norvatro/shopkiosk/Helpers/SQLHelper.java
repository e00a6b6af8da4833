/*
 * Runs queries off the UI thread by wrapping SQLConnection calls in AsyncTasks on the shared
 * thread pool, then passes the outcome to a single listener on the UI thread. The listener field
 * is read only when a task finishes. It can therefore be set after fill or execute is called, and
 * every pending query reports to whichever listener is set at that moment.
 */
package com.norvatro.shopkiosk.Helpers;

import android.content.Context;
import android.os.AsyncTask;

import net.casper.data.model.CDataRow;
import net.casper.data.model.CDataRowSet;

public class SQLHelper {
    Context context;
    private OnQueryCompleteListener listener;

    public SQLHelper(Context context) {
        this.context = context;
    }

    public void fill(String query) {
        fillTask task = new fillTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    public void execute(String query) {
        executeTask task = new executeTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    public void setQueryCompleteListener(OnQueryCompleteListener listener) {
        this.listener = listener;
    }

    private class fillTask extends AsyncTask<String, Void, Void> {
        CDataRowSet results;

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Each task opens its own SQLConnection with the helper's context, so concurrent
                // fills do not share state.
                SQLConnection sql = new SQLConnection(context);
                results = sql.Fill(params[0]);
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            if (listener != null) {
                // results is null when the query failed, as after a failed execute.
                listener.onQueryComplete(results);
            }
        }
    }

    private class executeTask extends AsyncTask<String, Void, Void> {
        CDataRowSet results;

        protected Void doInBackground(String... params) {
            try {
                SQLConnection sql = new SQLConnection(context);
                if (sql.Execute(params[0]))
                    results = new CDataRowSet(new String[0], new CDataRow[0]);
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            if (listener != null) {
                // An empty row set when the statement ran, null when it failed, as after fill.
                listener.onQueryComplete(results);
            }
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal: O'Neil becomes
     * O''Neil. A null input throws NullPointerException.
     */
    public static String param(String input) {
        return input.replace("'", "''");
    }

    public interface OnQueryCompleteListener {
        void onQueryComplete(CDataRowSet results);
    }
}

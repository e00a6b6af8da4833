/*
 * Shows a cancelable list dialog of KeyValue items and reports the clicked row's position to an
 * OnSelectedListener. The list is copied into an array for KeyValueItemAdapter, which displays
 * each item's value and reuses rows through a holder. The reported position is therefore the index
 * into the list passed to show.
 */
package com.norvatro.shopkiosk.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.Utilities;
import com.norvatro.shopkiosk.Objects.KeyValue;
import com.norvatro.shopkiosk.R;

import java.util.ArrayList;

public class CustomListDialog {

    //interfaces

    public interface OnSelectedListener {
        public void onSelected(int position);
    }

    //private objects

    private Context context;
    private OnSelectedListener listener;

    //functions

    public CustomListDialog(Context c) {
        context = c;
    }

    public void show(ArrayList<KeyValue> keyValueList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View view = View.inflate(context, R.layout.dialog_list, null);

        builder.setView(view);

        final Dialog dialog = builder.create();

        final ListView ContentListView;

        ContentListView = (ListView) view.findViewById(R.id.ContentListView);
        ContentListView.setAdapter(new KeyValueItemAdapter(context, R.layout.listview_item, keyValueList.toArray(new KeyValue[keyValueList.size()])));
        ContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a listener a click does nothing and the dialog stays open; it can still
                // be cancelled, since it is cancelable.
                if(listener != null) {
                    listener.onSelected(i);
                    dialog.dismiss();
                }
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.material_grey)));
        dialog.setCancelable(true);
        dialog.show();
    }

    public void setOnSelectedListener(OnSelectedListener l) { this.listener = l; }

    /**
     * Rows show only item.value; the key is never displayed.
     */
    private class KeyValueItemAdapter extends ArrayAdapter<KeyValue>
    {
        Context context;
        int layoutResourceId;
        KeyValue data[] = null;

        public KeyValueItemAdapter(Context context, int layoutResourceId, KeyValue[] data)
        {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            ItemHolder holder;

            if(row == null)
            {
                // The cast means the dialog must be built with an Activity context, or inflating a
                // row throws ClassCastException.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ItemHolder();
                holder.TitleTextView = (TextView)row.findViewById(R.id.TitleTextView);

                // The holder is kept in the tag, so a recycled row skips findViewById and the font
                // pass, which it already received when it was inflated.
                row.setTag(holder);

                Utilities.applyFonts(context, row);
            }
            else
            {
                holder = (ItemHolder)row.getTag();
            }

            // position indexes the same array given to the superclass, so it follows the order of
            // the list passed to show.
            KeyValue item = data[position];
            holder.TitleTextView.setText(item.value);

            return row;
        }

        private class ItemHolder
        {
            TextView TitleTextView;
        }
    }
}

/*
 * Makes blocking HTTP GET and POST requests with HttpURLConnection and returns the body as a
 * string. An AsyncTask wrapper runs the GET off the UI thread and hands the body to a listener.
 * Errors are caught and printed, so callers get an empty string or a partly filled HttpResponse
 * instead of an exception. getConnection returns null when a connection cannot be opened, and the
 * request methods then fail inside their own try blocks.
 */
package com.norvatro.shopkiosk.Helpers;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpHelper {
    public interface OnRequestCompleteListener {
        public void onRequestComplete(String results);
    }

    Context context;
    /**
     * Set through setRequestCompleteListener before httpGetAsync is called; read when the task
     * finishes.
     */
    private OnRequestCompleteListener listener;

    public HttpHelper(Context context) {
        this.context = context;
    }

    public static final String CONTENT_TYPE_APPLICATION_URLENCODED = "application/x-www-form-urlencoded";

    /**
     * Percent-encodes text for a URL query in UTF-8, e.g. "a b&c" becomes "a+b%26c"; if encoding
     * throws, the input comes back unchanged.
     */
    public static String urlEncode(String val) {
        try {
            val = URLEncoder.encode(val, "UTF-8");
        } catch (Exception ex) {
        }

        return val;
    }

    /**
     * Blocks until the whole body is read, so it must not run on the UI thread. It returns an
     * empty string on any failure, including a null connection or an error status that makes
     * getInputStream throw.
     */
    public String httpGet(String uri) {
        String results = "";
        BufferedReader rd = null;

        try {
            URL url = new URL(uri);
            final int bufsiz = 2048;
            StringBuilder response = new StringBuilder();

            HttpURLConnection conn = getConnection(url);
            conn.setRequestMethod("GET");

            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            char[] buf = new char[bufsiz];
            int charsRead;
            // read returns -1 at the end of the stream, which ends the loop; each pass appends
            // only the characters actually read.
            while ((charsRead = rd.read(buf, 0, bufsiz)) > 0)
                response.append(buf, 0, charsRead);

            results = response.toString();
            rd.close();
            return results;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Utilities.close(rd);
        }

        return results;
    }

    /**
     * Static variant with an optional Cookie header; pass an empty string for none. A null cookie
     * throws inside the try and gives an empty result.
     */
    public static String httpGet(String uri, String cookie) {
        String result = "";
        BufferedReader rd = null;
        try {
            URL url = new URL(uri);
            final int bufsiz = 2048;
            StringBuilder response = new StringBuilder();

            HttpURLConnection conn = getConnection(url);
            conn.setRequestMethod("GET");

            if (!cookie.equals(""))
                conn.setRequestProperty("Cookie", cookie);


            // For URIs that contain this text, a fixed cookie replaces any cookie passed in,
            // because setRequestProperty overwrites the header.
            if (uri.contains("askatech"))
                conn.setRequestProperty("Cookie", "AATLSearchInfo=IsProdemandUser=True");

            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            char[] buf = new char[bufsiz];
            int charsRead;
            while ((charsRead = rd.read(buf, 0, bufsiz)) > 0)
                response.append(buf, 0, charsRead);

            result = response.toString();
            rd.close();
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            Utilities.close(rd);
        }

        return result;
    }

    /**
     * Returns at once; the body arrives later through the listener on the UI thread, and it is
     * empty on failure. Tasks share the thread pool, so several requests can run at once and
     * finish in any order.
     */
    public void httpGetAsync(String uri) {
        httpGetTask task = new httpGetTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
    }

    /**
     * Keeps the body in a field between the background step and onPostExecute.
     */
    private class httpGetTask extends AsyncTask<String, Void, Void> {
        String results = "";

        @Override
        protected Void doInBackground(String... params) {
            results = httpGet(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(listener != null)
                listener.onRequestComplete(results);
        }
    }

    public void setRequestCompleteListener(OnRequestCompleteListener l) {
        listener = l;
    }

    /**
     * Holds the body and a trimmed cookie from a POST. Both start empty, so a failed call returns
     * empty strings rather than null.
     */
    public static class HttpResponse {
        String Response;
        String Cookie;

        public HttpResponse() {
            Response = "";
            Cookie = "";
        }
    }

    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * @param contenttype Good to use: CONTENT_TYPE_APPLICATION_URLENCODED
     */
    public static HttpResponse HttpPost(String uri, String parameters, String contenttype) {
        // HTTPS URLs are opened directly and cast to HttpsURLConnection; other schemes go through
        // getConnection.
        HttpResponse result = new HttpResponse();
        DataOutputStream wr = null;
        BufferedReader rd = null;

        try {
            URL url = new URL(uri);
            HttpURLConnection connection;

            if (url.getProtocol().toLowerCase().equals("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else
                connection = HttpHelper.getConnection(uri);

            connection.setRequestMethod("POST");

            if (!contenttype.equals(""))
                connection.setRequestProperty("Content-Type", contenttype);

            // Counts bytes in the platform default charset rather than characters, so non-ASCII
            // parameters get the right length.
            connection.setRequestProperty("Content-Length", Integer.toString(parameters.getBytes().length));
            connection.setRequestProperty("connection", "close");

            // A redirect status is handed back to the caller instead of being followed.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(true);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();

            // Send request
            wr = new DataOutputStream(connection.getOutputStream());
            // The same bytes that Content-Length counts.
            wr.write(parameters.getBytes());

            wr.flush();

            wr.close();

            // Get Response
            InputStream is = connection.getInputStream();
            rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer();

            final int bufsiz = 2048;
            char[] buf = new char[bufsiz];
            int charsRead;
            while ((charsRead = rd.read(buf, 0, bufsiz)) > 0)
                response.append(buf, 0, charsRead);

            result.Response = response.toString();
            rd.close();

            // One Set-Cookie value is cut to its first name=value pair, e.g. "sid=42; Path=/"
            // becomes "sid=42". A value with no ';' makes substring throw, so the catch runs and
            // the raw header stays in Cookie.
            result.Cookie = connection.getHeaderField("Set-Cookie");

            if (result.Cookie == null) {
                result.Cookie = "";
                return result;
            } else {
                result.Cookie = result.Cookie.substring(0, result.Cookie.indexOf(';'));
                return result;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Utilities.close(wr);
            Utilities.close(rd);
        }

        return result;
    }

    /**
     * Opens the connection object without connecting. Returns null if opening fails, and callers
     * then fail on their first use of it.
     */
    public static HttpURLConnection getConnection(URL url) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return connection;
    }

    /**
     * Also returns null for a malformed URL string.
     */
    public static HttpURLConnection getConnection(String url) {
        HttpURLConnection connection = null;

        try {
            connection = getConnection(new URL(url));
        } catch (Exception ex) {
        }

        return connection;

    }
}

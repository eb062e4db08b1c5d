/*
 * Reads the reply of an HttpURLConnection on its own thread. If the code is 200, the body is read
 * as UTF-8, its lines are joined without breaks, trimmed and logged under the listener's TAG. The
 * listener is used only for that tag, and any exception is printed instead of thrown.
 */
package kr.lorletec.app.sms;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

class ChkCallbackUserRunnable implements Runnable {
    final CallStateListener listener;
    final HttpURLConnection conn;

    ChkCallbackUserRunnable(CallStateListener listener, HttpURLConnection conn) {
        this.listener = listener;
        this.conn = conn;
    }

    @Override
    public void run() {
        try {
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader is = new InputStreamReader(conn.getInputStream(), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(is);
                StringBuilder sb = new StringBuilder();
                String str;
                while ((str = bufferedReader.readLine()) != null) {
                    sb.append(str);
                }
                String return_desc = sb.toString().trim();
                Log.d(listener.TAG, "Thread chk_callback_user: " + return_desc);
                bufferedReader.close();
            }
            // Disconnect runs whatever the response code, but is skipped when an earlier step
            // throws.
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

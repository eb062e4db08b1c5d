/*
 * Handles phone-state broadcasts. When the popup setting is not "off" and the state has just
 * become ringing, it asks a remote server about the caller's number. If the app is running and the
 * reply does not start with "0", it opens PopupActivity with the rest of the reply. The request
 * runs on a new thread kept alive by goAsync, and the activity is started on the main thread
 * through mHandler. mLastState is static, so every receiver instance shares it, and a repeated
 * broadcast of the same state does nothing.
 */
package kr.lorletec.app.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class IncomingCallReceiver extends BroadcastReceiver {
    public static final String TAG = "PHONE STATE";
    final boolean debugmode = true;

    private final Handler mHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = context.getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE);
        String sp_phonenumber = sp.getString("phone_number", "");
        String sp_config_popup = sp.getString("config_popup", "off");
        Log.d(TAG, "onReceive()");

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // 번호 없이 오는 벨 방송(안드로이드 9 이상은 번호 있는 방송과 두 번 온다)은 넘긴다.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) == null) return;
        // mLastState starts as null, so the first broadcast always counts as a change. It is also
        // updated when popups are off, so switching popups on during a ring has no effect until
        // the next change.
        if (!state.equals(mLastState)) {
            mLastState = state;
            if (!sp_config_popup.equals("off")) {
                // Phone state changed

                if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    // Phone is ringing
                    String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    // The formatted number may contain separators, and it is sent to the server in
                    // that form.
                    String phone_number = PhoneNumberUtils.formatNumber(incomingNumber);

                    // 서버 통신은 메인 스레드 밖에서 하고, 팝업은 mHandler로 메인 스레드에서 연다.
                    final PendingResult pendingResult = goAsync();
                    new Thread(new Runnable() { @Override public void run() {
                    String result = "";
                    URL url = null;

                    try {
                        // The incoming number is sent as formatted by PhoneNumberUtils, URL-encoded,
                        // and the device's stored number identifies this install.
                        String u = "https://smsapp.example/sms/app/app.php?mode=latest_message&hp=" + URLEncoder.encode(phone_number, "UTF-8") +"&device_id=" + sp_phonenumber;
                        Log.d("JMUNJA", "Call URL: " + u);
                        url = new URL(u);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        if (conn != null) {
                            conn.setRequestMethod("GET");
                            // If the connection or read takes longer than 5 seconds, or the code
                            // is not 200, result stays "" and no popup opens.
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            conn.setUseCaches(false);

                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                InputStreamReader is = new InputStreamReader(conn.getInputStream(), "UTF-8");
                                BufferedReader bufferedReader = new BufferedReader(is);
                                StringBuilder sb = new StringBuilder();
                                String str;

                                // Every line gets "\n" appended, so the popup text also ends with
                                // a newline.
                                while ((str = bufferedReader.readLine()) != null) {
                                    sb.append(str + "\n");
                                }
                                result = sb.toString();
                                Log.d("JMUNJA", "latest_message: " + result);
                                bufferedReader.close();
                            }
                            conn.disconnect();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The popup is shown only while PrjVar.bAppRunning is set. The request is made
                    // either way.
                    if (PrjVar.bAppRunning) {
                        String flag = "";
                        try {
                            // An empty reply makes substring throw. flag then stays "", and the
                            // length check below blocks the popup.
                            flag = result.substring(0, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The first character is a flag and the message starts at the third
                        // character. For example, "1 Hi\n" shows "Hi\n", and "0 Hi\n" shows
                        // nothing.
                        if (!flag.equals("0") && result.length() >= 2) {
                            Intent popupIntent = new Intent(context, PopupActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            popupIntent.putExtra("message", result.substring(2));
                            mHandler.post(new Runnable() { @Override public void run() { context.startActivity(popupIntent); } });
                        }
                    }
                    // finish() is reached on every path because network errors are caught above.
                    // It ends the broadcast that goAsync kept open.
                    pendingResult.finish();
                    } }).start();
                }
            }
        }
    }


    public IncomingCallReceiver() {
        // The handler is bound to the main looper, so the posted startActivity runs on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());

    }

    private static String mLastState;
}

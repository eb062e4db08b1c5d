/*
 * Prepares the app on start and keeps shared state for the other screens. onCreate marks the app
 * as running in PrjVar, makes the Jmunja folder on external storage, and writes the device's line
 * number and a carrier name into the preference file that the callback settings and call handling
 * read. It also binds the popup switch to config_popup and opens CallbackActivity from the
 * callback button. onDestroy clears the running flag. getImageDownloadSync is a static helper that
 * copies an image from the app server into the same folder.
 */
package kr.lorletec.app.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's start: keeps the device's own number and carrier for the rest of the app, switches
 * the incoming-call popup and opens the callback settings.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 메인 스레드의 서버 통신(팝업 메시지, 서버 콜백설정)을 허용한다.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set before any other work here, so code that reads PrjVar.bAppRunning sees the app as
        // alive; onDestroy sets it back to false.
        PrjVar.bAppRunning = true;

        // 작업 폴더(콜백 이미지, 로그)를 만든다.
        new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Jmunja").mkdirs();

        // 내 전화번호와 통신사를 저장한다.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code is compared with fixed codes. Any other value, including none, leaves
        // tongsinsa empty, and an empty carrier makes the MMS send refuse (see
        // mmsNeedsAKnownCarrier).
        String operator = tm.getNetworkOperator();
        String tongsinsa = "";
        if ("45005".equals(operator)) {
            tongsinsa = "SKT";
        } else if ("45002".equals(operator) || "45004".equals(operator) || "45008".equals(operator)) {
            tongsinsa = "KT";
        } else if ("45006".equals(operator)) {
            tongsinsa = "LGT";
        }

        // Both values are written again on every start, so a changed number or network is picked
        // up at the next launch.
        final SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // getLine1Number can be null or empty on some SIMs, and whatever it returns is stored
        // unchanged.
        editor.putString("phone_number", tm.getLine1Number());
        editor.putString("tongsinsa", tongsinsa);
        editor.apply();

        // 수신전화 팝업 사용여부
        Switch sw_popup = (Switch) findViewById(R.id.sw_main_popup);
        // A missing key reads as "off", so the popup stays disabled until the user turns it on.
        sw_popup.setChecked(sp.getString("config_popup", "off").equals("on"));
        sw_popup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sp.edit();
                // Stored as the strings "on" and "off" rather than a boolean, to match the string
                // comparison used when the switch is restored above.
                editor.putString("config_popup", isChecked ? "on" : "off");
                editor.apply();
            }
        });

        // 콜백문자 설정
        Button btn_callback = (Button) findViewById(R.id.btn_main_callback);
        btn_callback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CallbackActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy. The flag is a single static, so it follows only the life
        // of this activity.
        PrjVar.bAppRunning = false;
        super.onDestroy();
    }

    /**
     * Downloads a server image into the Jmunja folder of external storage under the same name, on
     * the calling thread.
     */
    public static void getImageDownloadSync(String image) {
        try {
            // The folder is made again here because this static method can run when onCreate has
            // not made it.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Jmunja");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The image name is appended to the upload path as given and is also used as the local
            // file name below, so it must be a bare file name.
            HttpURLConnection conn = (HttpURLConnection) new URL("https://sms-service.example/sms/app/upload/" + image).openConnection();
            // Connecting and reading each time out after 5000 ms. A timeout throws and ends in the
            // catch below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Any answer other than 200 is dropped silently: no file is written, and the void
            // return gives the caller no signal.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                FileOutputStream output = new FileOutputStream(new File(dir, image));
                // Copies in 1 KB chunks. read returns -1 at the end of the stream and may fill
                // less than the buffer, so only count bytes are written each round.
                byte[] buffer = new byte[1024];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                output.close();
                input.close();
            }
        } catch (Exception e) {
            // Every failure ends here with only a stack trace, so a caller must check whether the
            // file exists to know the download worked.
            e.printStackTrace();
        }
    }
}

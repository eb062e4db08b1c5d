/*
 * Sends automatic callback text messages to callers, driven by phone-state broadcasts. onReceive
 * follows the ringing, off-hook and idle changes in static flags to tell a missed call from an
 * answered incoming or an outgoing one. For the first two, or at once on ringing, it checks
 * isCallbackAllowed and starts a thread whose runnable calls sendMMSUsingNokiaAPI. That method
 * builds the headers with SetMessage and the parts with AddContents, then posts the encoded bytes
 * to the MMSC found in the APN settings. callbackSendMMS is a second path: it picks MMS or plain
 * SMS by Wi-Fi state and counts each send against a daily limit in the config table and on a
 * server.
 */
package kr.lorletec.app.sms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.NotificationCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.androidbridge.SendMMS3.APNHelper;
import com.androidbridge.nokia.MMContent;
import com.androidbridge.nokia.MMEncoder;
import com.androidbridge.nokia.MMMessage;
import com.androidbridge.nokia.MMResponse;
import com.androidbridge.nokia.MMSender;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class CallStateListener extends BroadcastReceiver {



    /**
     * Assigned only in createNotificationChannel and read by sendNotification.
     */
    private NotificationManager mNotificationManager;
    /**
     * Id and channel used by sendNotification; CHANNEL_ID below is a separate channel used by
     * NotificationSomethings.
     */
    private static final int NOTIFICATION_ID = 0;
    private static final String PRIMARY_CHANNEL_ID = "primary_notification_channel";

    /**
     * These static flags and the number are shared by every receiver instance and every Runnable
     * that reads them, so the last broadcast wins.
     */
    // 부재중 상태 flag
    public static String state_idle = "";  // 발신시 무시한다, 이것을 발신무시처럼 쓴다
    public static String state_ring = "";  // 부재중상태라고 보면된다
    public static String state_offhook = ""; // 발신무시로 사용한다
    /**
     * The callback runnables read this when their thread runs, not when they are built, so a
     * broadcast arriving before then changes which number gets the message.
     */
    public static String incoming_number = "";

    // 이전 state
    private static String mLastState;

    // 전화번호와 통화 상태를 가져온다.
    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // 번호 없이 오는 벨 방송(안드로이드 9 이상은 번호 있는 방송과 두 번 온다)은 넘긴다.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && intent.getStringExtra("incoming_number") == null) return;

        // Phone state broadcasts can repeat; a state equal to the last one is handled once.
        if (state == null || state.equals(mLastState)) return;
        // The previous state lets IDLE tell a missed call (RINGING straight to IDLE) from one that
        // passed through OFFHOOK.
        String lastState = mLastState;
        mLastState = state;

        // 전화번호를 별도 변수로 저장한다. A broadcast without the number keeps the last one.
        String number = intent.getStringExtra("incoming_number");
        if (number != null) incoming_number = number;

        // All callback settings are strings in this preferences file, and switches are compared
        // against "on".
        SharedPreferences sp = context.getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE);
        String callback_subject = sp.getString("config_callbacksms_subject", "");
        String callback_content = sp.getString("config_callbacksms_content", "");
        String callback_image = sp.getString("config_callbacksms_image", "");

        // Trace: answered incoming goes RINGING (ring=Y), OFFHOOK (offhook stays empty because
        // ring is set), IDLE after OFFHOOK and sends B; missed goes RINGING then IDLE (idle=Y) and
        // sends Bujae; outgoing goes OFFHOOK with no ring (offhook=Y), and its IDLE sends nothing.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            state_ring = "Y";
            // 전화수신즉시
            if (sp.getString("config_callbacksms_direct", "off").equals("on") && isCallbackAllowed(context, sp, incoming_number)) {
                // The send runs on its own thread and its result is never checked. Because a
                // passing check stores today for the number, with an interval of 1 or more the
                // IDLE check for the same call then returns false, so one call gets at most one
                // callback; an interval of 0 lets both go.
                new Thread(new CallbackMmsRunnableA(this, context, callback_subject, callback_content, callback_image)).start();
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // 벨이 울리지 않고 통화중이 되면 발신이다.
            if (state_ring.equals("")) state_offhook = "Y";
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // 벨이 울린 바로 다음에 끊기면 부재중이다.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) state_idle = "Y";

            // A call that rang during an outgoing call has both ring and offhook set and is
            // skipped here.
            if (state_ring.equals("Y") && state_offhook.equals("")) {
                if (state_idle.equals("Y")) {
                    // 부재중전화
                    if (sp.getString("config_callbacksms_bujae", "off").equals("on") && isCallbackAllowed(context, sp, incoming_number)) {
                        // The missed-call case has its own text; the subject and image are the
                        // same as in the other cases.
                        String callback_content_bujae = sp.getString("config_callbacksms_content_bujae", "");
                        new Thread(new CallbackMmsRunnableBujae(this, context, callback_subject, callback_content_bujae, callback_image)).start();
                    }
                } else {
                    // 수신전화 통화 후
                    if (sp.getString("config_callbacksms_susin", "off").equals("on") && isCallbackAllowed(context, sp, incoming_number)) {
                        new Thread(new CallbackMmsRunnableB(this, context, callback_subject, callback_content, callback_image)).start();
                    }
                }
            }
            // All three flags are cleared on every IDLE so the next call starts fresh; mLastState
            // is kept and now holds IDLE.
            state_ring = "";
            state_offhook = "";
            state_idle = "";
        }
    }

    /**
     * A callback goes out only when it is on, today and this hour are checked, the number is not
     * marked 'n' in the callback list and it had no callback within the interval (days). When all
     * hold, today is kept as the number's last callback day.
     */
    private boolean isCallbackAllowed(Context context, SharedPreferences sp, String hp) {
        // With no number there is no one to send to, and no history is written.
        if (hp == null || hp.equals("")) return false;
        if (!sp.getString("config_callbacksms", "off").equals("on")) return false;

        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so the keys run from config_callbacksms_day0
        // for Sunday to day6 for Saturday; hour keys use 0 to 23.
        String day = sp.getString("config_callbacksms_day" + (cal.get(Calendar.DAY_OF_WEEK) - 1), "");
        if (!day.equals("on") && !day.equals("Y")) return false;
        if (!sp.getString("config_callbacksms_hour" + cal.get(Calendar.HOUR_OF_DAY), "").equals("on")) return false;

        // Stripping hyphens and spaces makes "010-0000-0001" and "01000000001" share one refusal
        // row and one lastday key.
        String number = hp.replace("-", "").replace(" ", "");
        MySQLiteOpenHelper mDbHelper = new MySQLiteOpenHelper(context, 5);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // A row with send_yn 'n' marks a number that must not get callbacks.
        Cursor cursor = db.rawQuery("select 1 from callback where hp = ? and send_yn = 'n'", new String[] { number });
        boolean refused = cursor.moveToNext();
        cursor.close();
        db.close();
        if (refused) return false;

        // Adding the zone and DST offsets makes the day count change at local midnight; for
        // example, 01:00 local in UTC+9 is still the previous UTC day but already the next day
        // here.
        long today = (cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 86400000L;
        long last_day = sp.getLong("config_callbacksms_lastday_" + number, Long.MIN_VALUE);
        int interval = Integer.parseInt(sp.getString("config_callbacksms_interval", "1"));
        // Example: last_day 100, today 101, interval 1 gives 1 < 1 false, so the callback is
        // allowed; with interval 2 it is refused until day 102. Long.MIN_VALUE means no callback
        // yet and is tested first, so the subtraction never runs on it. The interval string must
        // parse as an int.
        if (last_day != Long.MIN_VALUE && today - last_day < interval) return false;

        // Stored before anything is sent, so a send that later fails still counts against the
        // interval.
        sp.edit().putLong("config_callbacksms_lastday_" + number, today).apply();
        return true;
    }

    // 전송한다.
    public boolean callbackSendMMS(Context context, String hp) throws Exception {

        // Sends the saved callback text to hp and returns whether it counts as sent. It uses MMS
        // through sendMMSUsingNokiaAPI when Wi-Fi is off and SMS through sendLMS when it is on.
        // The phone_number preference serves both as the MMS subject and as the device_id sent to
        // the server.
        SharedPreferences sp;
        boolean result = false;

        sp = context.getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE);

        String callback_content = sp.getString("config_callbacksms_content",""); // 콜백문자내용
        String callback_image = sp.getString("config_callbacksms_image","");  // 콜백문자이미지

        String highspeed = sp.getString("config_highspeed","off");
        String phone_number = sp.getString("phone_number","").trim();
        String filename = callback_image;
        // fileuri is only logged; AddContents builds its own path from the file name.
        String fileuri = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Jmunja/" + filename;
        String subject = phone_number;
        String msg = callback_content;
        String tongsinsa = sp.getString("tongsinsa","").trim();  // 통신사정보

        HttpURLConnection conn;
        URL url;

        MySQLiteOpenHelper mDbHelper = new MySQLiteOpenHelper(context, 5);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // 오늘 남은 발송 가능 건수를 확인한다.
        int avail_count = 0;
        // Needs at least one config row and reads only the first; both counts are stored as text
        // and parsed, and today_date is fetched but not compared. Example: limit 100 with count
        // 100 gives avail 0, so the method returns false with nothing sent.
        Cursor cursor = db.query("config", new String[] { "today_date", "today_count", "today_limit" },
                null, null, null, null, null);
        cursor.moveToNext();
        int today_count = Integer.parseInt(cursor.getString(1));
        int today_limit = Integer.parseInt(cursor.getString(2));
        cursor.close();
        avail_count = today_limit - today_count;
        if (avail_count < 1) {
            Log.d("JMUNJA","getMMSInfo() avail_count = 0 --> return");
            if (db.isOpen()) db.close();
            return false;
        }

        Log.d("JMUNJA","hp: " + hp + ", highspeed: " + highspeed + ", filename: " + filename + ", fileuri: " + fileuri);

        // 현재 상태가 Wifi 사용 상태가 아니라면 MMS로 전송하고, Wifi 상태라면 LMS로 전송한다.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // On the Wi-Fi path sendLMS reports nothing back, so it is counted as sent.
        Boolean wifi_enable = wm.isWifiEnabled();
        try {
            if (!wifi_enable) {
                // The saved image goes as the first image; the other two slots stay empty.
                result = sendMMSUsingNokiaAPI(context, hp, subject, msg, filename, "", "");
            } else {
                // LMS 전송
                sendLMS(context, "", hp, msg);
                result = true;  // 보냈다치고
            }

            if (!result) {  // sendMMSUsingNokiaAPI 전송에 실패하는 경우
                Log.d("JMUNJA","콜백문자 발송 실패");
            } else {
                Log.d("JMUNJA","콜백문자 발송 성공");
                // today_count rises only on success, which is what the limit check above reads on
                // the next call.
                db.execSQL("update config set today_count=today_count+1");
            }

            // Proxy 설정 원복
            if (tongsinsa.equals("SKT")) {
                Properties systemProperties = System.getProperties();
                systemProperties.setProperty("http.proxyHost","");
                systemProperties.setProperty("http.proxyPort","");
            }
        } catch (Exception e) {
            // An exception after result became true leaves it true, so the server is still told.
            e.printStackTrace();
        }

        if (result) {   // 콜백문자 전송에 성공했을때만 서버의 발송량을 1 올린다.
            try {
                // The server counter is raised only after a local success; its reply is only
                // logged, and a failure here does not change the result.
                String page = "https://sms-service.example/sms/app/app.php?mode=callback"
                        + "&device_id=" + phone_number;

                url = new URL(page);
                conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setUseCaches(false);
                    // Any response other than 200 is not read, but the connection is still closed.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStreamReader is = new InputStreamReader(conn.getInputStream(), "UTF-8");
                        BufferedReader bufferedReader = new BufferedReader(is);
                        StringBuilder sb = new StringBuilder();
                        String str;
                        while ((str = bufferedReader.readLine()) != null) {
                            sb.append(str);
                        }
                        String return_desc = sb.toString().trim();
                        Log.d("JMUNJA","발송량 1 증가: " + return_desc);
                        bufferedReader.close();
                    }
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (db.isOpen()) db.close();

        return result;
    }

    // 구글 API
    public void sendLMS(Context context, String no, String smsNumber, String smsText) {

        // Sends smsText to smsNumber as one or more SMS, then marks the smstable row keyed by no
        // as sent. Only rows still at 'n' match, so a row already marked is neither updated nor
        // counted twice.
        SQLiteDatabase db;
        // Reverses HTML entity escaping. &amp; is replaced after the other entities, so "&amp;lt;"
        // becomes "&lt;" and then "<".
        smsText = smsText.replaceAll("&#039;","'").replaceAll("&apos;","'")
                .replaceAll("&quot;","\"").replaceAll("&amp;","&")
                .replaceAll("&lt;","<").replaceAll("&gt;",">");

        MySQLiteOpenHelper mDbHelper = new MySQLiteOpenHelper(context, 5);
        db = mDbHelper.getWritableDatabase();

        SmsManager mSmsManager = SmsManager.getDefault();

        // divideMessage splits text that is too long for one SMS; more than one part goes as a
        // multipart message, so it arrives joined.
        ArrayList<String> parts = mSmsManager.divideMessage(smsText);

        if (parts.size() > 1) {
            Log.d(TAG,"mSmsManager.sendMultipartTextMessage - parts.size() " + parts.size());
            mSmsManager.sendMultipartTextMessage(smsNumber, null, parts, null, null);
        } else {
            Log.d(TAG,"mSmsManager.sendTextMessage");
            mSmsManager.sendTextMessage(smsNumber, null, smsText, null, null);
        }

        // 전송완료된 문자의 상태를 변경한다.
        // 전송완료상태로 업데이트
        ContentValues contentValues = new ContentValues();
        // The sent and delivery intents are null, so no result comes back and the row is marked
        // sent as soon as it is handed to SmsManager.
        contentValues.put("send_yn", "y");
        // send_date stores the send time, as yyyyMMdd HH:mm:ss.
        contentValues.put("send_date", new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date()));

        int ret = db.update("smstable", contentValues, "send_yn='n' and no=?", new String[] { no });

        Log.d("JMUNJA","sendSMS3() [" + no + "] smstable update ret: " + ret);

        // ret is 0 when no unsent row has that no, and then the daily count is left alone.
        if (ret > 0) {
            db.execSQL("update config set today_count=today_count+1");
            Log.d("JMUNJA","sendLMS() 전송 완료(" + no + ")");
        }
        db.close();

        try {
            // The 2-second pause blocks the calling thread after every send.
            Thread.sleep(2000);
        } catch (Exception e){
            // NO Thing
        }
    }

    // Integrated MMS Sending Function - 멀티파트 전송 가능하도록 하기 위해
    protected boolean sendMMSUsingNokiaAPI(Context context, String hp, String subject, String msg, String image1, String image2, String image3){

        // Builds, encodes and posts one MMS and returns true only when the MMSC answers HTTP 200.
        // A failure inside the try, such as an empty APN list or a non-numeric port, is printed
        // and gives false.
        SharedPreferences sp = context.getSharedPreferences("kr.lorletec.app.sms.pref",Context.MODE_PRIVATE);
        String sp_tongsinsa = sp.getString("tongsinsa","");
        boolean sendfg = false;

        Log.d("JMUNJA","sendMMSUsingNokiaAPI: tongsinsa " + sp_tongsinsa);

        MMMessage mm = new MMMessage();
        SetMessage(context, mm, subject, hp);
        AddContents(context, mm, msg, sp_tongsinsa, image1, image2, image3);
        MMEncoder encoder = new MMEncoder();
        encoder.setMessage(mm);

        try {
            int _tongsinsa = 0;
            encoder.encodeMessage();

            byte[] out = encoder.getMessage();

            MMSender sender = new MMSender();
            APNHelper apnHelper = new APNHelper(context);

            // Codes 1 to 3 choose which APN set getMMSApns returns; any other tongsinsa value
            // returns false before anything is sent.
            if (sp_tongsinsa.equals("SKT")) {
                _tongsinsa = 1;
            } else if (sp_tongsinsa.equals("KT")) {
                _tongsinsa = 2;
            } else if (sp_tongsinsa.equals("LGT")) {
                _tongsinsa = 3;
            }
            if (_tongsinsa == 0) {
                return false;
            }

            List<APNHelper.APN> results = apnHelper.getMMSApns(_tongsinsa);
            // Only the first APN returned is used.
            String MMSCenterUrl = results.get(0).MMSCenterUrl;
            String MMSProxy = results.get(0).MMSProxy;
            int MMSPort = Integer.valueOf(results.get(0).MMSPort);

            // The proxy is used only when it is not blank, but the port is parsed in every case,
            // so a non-numeric port fails the send even without a proxy.
            Boolean isProxySet = MMSProxy != null && MMSProxy.trim().length() != 0;

            //*********** Update MMSC URL *******
            sender.setMMSCURL(MMSCenterUrl);

            Log.d("JMUNJA","MMSCenterUrl: " + MMSCenterUrl);

            //************Do MMS Sending ********************
            MMResponse mmResponse = sender.send(out, isProxySet, MMSProxy, MMSPort);

            // MMSC 응답 헤더 출력 (디버깅용)
            Enumeration keys = mmResponse.getHeadersList();
            // Response headers are only logged; success is decided by the code alone.
            while(keys.hasMoreElements()){
                String key = (String)keys.nextElement();
                String value = mmResponse.getHeaderValue(key);
                Log.d("JMUNJA",key + ": " + value);
            }

            if(mmResponse.getResponseCode() == HttpURLConnection.HTTP_OK) { // Message accepted for delivery;
                sendfg = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sendfg;
    }

    /**
     * Fills the MMS headers: the sender comes from the phone_number preference, the recipients
     * from hp, and the report, visibility, class and priority settings are fixed.
     */
    private void SetMessage(Context context, MMMessage mm, String subject, String hp){

        SharedPreferences sp = context.getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE);
        String sp_phonenumber = sp.getString("phone_number","");

        //*****************Set the message headers and contents***************************************************/
        mm.setVersion((byte) 0x90);   // MMS Version 1.0
        mm.setMessageType((byte) 0x80);       // Setup a send request
        mm.setTransactionId("0000000066");  //arbitrary - please refer to MMS specifications

        mm.setDate(new Date(System.currentTimeMillis()));

        // Hyphens and spaces are removed, and /TYPE=PLMN marks the address as a phone number.
        mm.setFrom(sp_phonenumber.replace("-","").replace(" ","") + "/TYPE=PLMN");

        // Add recipients
        String[] hplist = hp.split(",");
        // Each comma-separated entry becomes one recipient; for example, "010-0000-0001,02 000
        // 0002" gives 01000000001/TYPE=PLMN and 020000002/TYPE=PLMN. split drops an empty entry
        // left by a trailing comma, but keeps one between two commas.
        for( int i=0; i<hplist.length; i++ ) {
            mm.addToAddress(hplist[i].replace("-","").replace(" ","") + "/TYPE=PLMN");
        }

        mm.setDeliveryReport(false); // Setup no delivery reports requested
        mm.setReadReply(false); // Setup no read replies requested
        mm.setSenderVisibility((byte) 0x81); // show the from address
        mm.setMessageClass((byte) 0x82); // Set message class to informational
        mm.setPriority((byte) 0x82); // Set priority to high
        mm.setContentType("application/vnd.wap.multipart.mixed");
    }

    /**
     * Adds the text part first, then up to three JPEG parts in the order image3, image2, image1,
     * so the content ids appear as <4>, <3>, <2>, <1>. An image that cannot be read is printed and
     * left out, and the message still goes with the other parts.
     */
    private void AddContents(Context context, MMMessage mm, String msg, String tongsinsa, String image1, String image2, String image3){

        MMContent part4 = new MMContent();
        try {
            // SKT and LGT take plain EUC-KR text with all entities decoded; the other carriers
            // take HTML, so &lt; and &gt; stay escaped and newlines become <br>.
            if (tongsinsa.equals("SKT") || tongsinsa.equals("LGT")) {
                msg = msg.replaceAll("&#039;","'").replaceAll("&apos;","'")
                        .replaceAll("&quot;","\"").replaceAll("&amp;","&")
                        .replaceAll("&lt;","<").replaceAll("&gt;",">");
            } else {
                msg = msg.replaceAll("&#039;","'").replaceAll("&apos;","'")
                        .replaceAll("&quot;","\"").replaceAll("&amp;","&")
                        .replaceAll("\n","<br>");
            }

            // Two spaces are always appended, so even an empty msg yields a non-empty part.
            msg = msg + "  ";

            // Both part types are encoded as EUC-KR; getBytes puts replacement bytes in place of
            // any character that EUC-KR cannot encode.
            byte[] buf4 = msg.getBytes("EUC-KR");
            part4.setContent(buf4, 0, buf4.length);
            part4.setContentId("<4>");

            if (tongsinsa.equals("SKT") || tongsinsa.equals("LGT")) {
                part4.setType("text/plain; charset=\"EUC-KR\";");    // SKT, LGT
            } else {
                part4.setType("text/html");  // KT,
            }
        } catch (UnsupportedEncodingException uee) {
            // error handling for invalid encoding
        }
        mm.addContent(part4);

        // 이미지가 있는경우에 해당된다.
        if (!image3.equals("") && !image3.equals(null)) {
            // An empty name skips the part. The file is read from the Jmunja folder on external
            // storage, decoded to a Bitmap and recompressed as JPEG at quality 80, so any format
            // that decodes to a bitmap is sent as JPEG.
            try {
                File file_image3 = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"/Jmunja/" + image3);
                Uri image_uri = Uri.fromFile(file_image3);
                ByteArrayOutputStream stream3 = new ByteArrayOutputStream();
                Bitmap bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), image_uri);
                bm.compress(Bitmap.CompressFormat.JPEG, 80, stream3);
                MMContent part3 = new MMContent();
                byte[] buf3 = stream3.toByteArray();
                part3.setContent(buf3, 0, buf3.length);
                part3.setContentId("<3>");
                part3.setType("image/jpeg");
                mm.addContent(part3);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 이미지가 있는경우에 해당된다.
        if (!image2.equals("") && !image2.equals(null)) {
            // Same steps as for image3, with content id <2>.
            try {
                File file_image2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"/Jmunja/" + image2);
                Uri image_uri = Uri.fromFile(file_image2);
                ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                Bitmap bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(),image_uri);
                bm.compress(Bitmap.CompressFormat.JPEG,80,stream2);
                MMContent part2 = new MMContent();
                byte[] buf2 = stream2.toByteArray();
                part2.setContent(buf2, 0, buf2.length);
                part2.setContentId("<2>");
                part2.setType("image/jpeg");
                mm.addContent(part2);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 이미지가 있는경우에 해당된다.
        if (!image1.equals("") && !image1.equals(null)) {
            // Same steps again, with content id <1>.
            try {
                File file_image1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"/Jmunja/" + image1);
                Uri image_uri = Uri.fromFile(file_image1);
                ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                Bitmap bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(),image_uri);
                bm.compress(Bitmap.CompressFormat.JPEG,80,stream1);
                MMContent part1 = new MMContent();
                byte[] buf1 = stream1.toByteArray();
                part1.setContent(buf1, 0, buf1.length);
                part1.setContentId("<1>");
                part1.setType("image/jpeg");
                mm.addContent(part1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cuts str by a per-char byte count: 1 byte for chars up to 127, bytesForDB bytes for any
     * other. Null gives "", and a string within the limit is returned whole, with beginIndex
     * ignored. Example: "abcdefgh", endIndex 6, bytesForDB 2 is 8 bytes, more than 5; the loop
     * stops at blen 4, since 4+1 is not below 5, and returns "abcd". With bytesForDB 3, "가나다"
     * stops at blen 6 and returns "가나", because each char is counted in full before the bound is
     * tested again.
     */
    public static String substrb( String str, int beginIndex, int endIndex , int bytesForDB){

        String tmp =null;

        if( str == null)
            return "";

        tmp = str;
        int slen = 0;
        int blen = 0;

        // The check uses the platform default encoding, while the loop uses bytesForDB, so the two
        // counts can differ; the loop then stops at the end of the string.
        if( tmp.getBytes().length > (endIndex-1) ){
            while( (blen+1) < (endIndex-1) && slen < tmp.length()){
                char c = tmp.charAt(slen);
                blen += (c>127)? bytesForDB : 1;
                slen++;
            }
            tmp = tmp.substring(beginIndex,slen);
        }

        return tmp;
    }

    // 로그
    public static void saveLog(String msg){

        // Appends one line "[yyyy-MM-dd HH:mm:ss] msg" with CRLF to Jmunja/Log_yyyyMMdd.txt on
        // external storage, so each day gets its own file. The folder is created if missing, and
        // any I/O error is only printed.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat new_format = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat new_format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String param_date = new_format.format(cal.getTime());
        String param_date2 = new_format2.format(cal.getTime());

        // 로그폴더 및 로그파일 생성
        String file_name = "Log_" + param_date + ".txt";

        try {
            // 디렉토리 생성
            File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Jmunja");
            if (!file2.exists()) {
                file2.mkdir();
            }

            // 파일생성
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jmunja/" + file_name);
            FileWriter fw = new FileWriter(file, true);
            try {
                fw.write("[" + param_date2 + "] " + msg + "\r\n");
            } finally {
                // Closing in finally releases the file even when the write throws.
                fw.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts notification 1234, which opens CallbackManualSend with the number under "hpno" and the
     * saved callback subject, text and image. FLAG_UPDATE_CURRENT with request code 0 means a
     * newer number replaces the extras in any earlier pending intent.
     */
    public void NotificationSomethings(Context context, String number) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences sp = context.getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE);
        Intent intent = new Intent(context, CallbackManualSend.class);
        intent.putExtra("hpno", number);
        intent.putExtra("subject", sp.getString("config_callbacksms_subject", ""));
        intent.putExtra("content", sp.getString("config_callbacksms_content", ""));
        intent.putExtra("image", sp.getString("config_callbacksms_image", ""));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                .setContentTitle("상태바 드래그시 보이는 타이틀")
                .setContentText("상태바 드래그시 보이는 서브타이틀")
                .setPriority(Notification.PRIORITY_DEFAULT) // 노티바를 내릴시 우선순위
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // On 8.0 and above the channel is created on every call; creating an id that already
        // exists does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 안드로이드 8.0 이상
            builder.setSmallIcon(R.drawable.ic_launcher);
            //채널 정보 설정
            CharSequence channelName = "노티페케이션 채널";
            String description = "오레오 이상을 위한 것임";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            channel.setDescription(description);

            assert nm != null;
            nm.createNotificationChannel(channel);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        assert nm != null;
        Notification notification = builder.build();
        // 안드로이드 8.0 이상은 위에서 만든 채널로 보낸다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(CHANNEL_ID).build();
        // The fixed id makes each call replace the previous notification rather than add another.
        nm.notify(1234, notification);
    }
    /**
     * Channel id for NotificationSomethings, separate from PRIMARY_CHANNEL_ID.
     */
    static final String CHANNEL_ID = "10001";

    /**
     * Creates the high-importance primary channel on 8.0 and above, and on every version stores
     * the NotificationManager.
     */
    public void createNotificationChannel(Context context) {

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Define notification channel on Android O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(PRIMARY_CHANNEL_ID,
                            "Test Notification",
                            NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setDescription("Notification from Mascot");

            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Fixed title, text and icon, with no channel; sendNotification adds the channel on 8.0 and
     * above.
     */
    private NotificationCompat.Builder getNotificationBuilder(Context context) {
        NotificationCompat.Builder notifyBuilder =
                (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                        .setContentTitle("You've been notified!")
                        .setContentText("This is your notification text.")
                        .setSmallIcon(R.mipmap.ic_launcher);

        return notifyBuilder;
    }

    public void sendNotification(Context context) {
        // Requires createNotificationChannel to have run on this same instance first, since
        // mNotificationManager is null until then; id 0 means repeated calls replace a single
        // notification.
        NotificationCompat.Builder notifyBuilder = getNotificationBuilder(context);

        Notification notification = notifyBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(PRIMARY_CHANNEL_ID).build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    BroadcastReceiver broadcastReceiver;

    final boolean debugmode = true; // 일단 디버깅을 위해 켜놓겠다.
    /**
     * Log tag used by sendLMS and ChkCallbackUserRunnable; the other log calls here pass "JMUNJA"
     * directly.
     */
    public String TAG = "JMUNJA";
}

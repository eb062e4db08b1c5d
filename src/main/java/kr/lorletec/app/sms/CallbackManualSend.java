/*
 * Shows a prefilled callback message (recipient, text and an optional image file name) and sends
 * it when the user taps send. With Wi-Fi connected, or with no image, the text goes out through
 * sendLMS and SmsManager. Otherwise sendMMSUsingNokiaAPI runs on a pool thread: SetMessage fills
 * the headers, AddContents adds the text and picture parts, and the encoded bytes are posted to
 * the MMS center of the carrier named in preferences. After a send, the config row's daily counter
 * is reset if its date is not today and then incremented; a failed MMS leaves the counter
 * unchanged.
 */
package kr.lorletec.app.sms;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidbridge.SendMMS3.APNHelper;
import com.androidbridge.nokia.MMContent;
import com.androidbridge.nokia.MMEncoder;
import com.androidbridge.nokia.MMMessage;
import com.androidbridge.nokia.MMResponse;
import com.androidbridge.nokia.MMSender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class CallbackManualSend extends Activity {

    //< --------------- 태그 변수들
    final String    TAG = "JMUNJA CB";
    final boolean   debugmode = true;

    /**
     * The back key is ignored because super is not called, so the screen closes only through the
     * send or cancel buttons, which both call finish().
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback_manual_send);

        //<!-- 선언 -->
            SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE);

            // A writable database is opened and closed at once, so the helper opens the database
            // (and sets it up if needed) before any button handler uses it.
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this, 5);

            SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
            sqLiteDatabase.close();

            final EditText et_hpno = (EditText) findViewById(R.id.et_callback_mhpno);
            EditText et_content = (EditText) findViewById(R.id.et_callback_mcontent);
            ImageView iv_image = (ImageView) findViewById(R.id.iv_callback_mimage);
            Button btn_send = (Button) findViewById(R.id.btn_callback_msend);
            Button btn_cancel = (Button) findViewById(R.id.btn_callback_mcancel);

            //< --------------- 변수 매핑
                Intent myintent = getIntent();

                // hpno may hold several numbers separated by commas, because SetMessage splits on
                // them. image is a file name inside the Jmunja folder on external storage, and an
                // empty string means no picture.
                final String hpno = myintent.getStringExtra("hpno");
                final String subject = myintent.getStringExtra("subject");
                final String content = myintent.getStringExtra("content");
                String image = myintent.getStringExtra("image");
            //< --------------- /변수 매핑

            et_hpno.setText(hpno);
            et_content.setText(content);

            // The Wi-Fi NetworkInfo fetched here is what onClick checks to choose between the text
            // path and the MMS path.
            final ConnectivityManager manager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // The picture is loaded only for the preview. If loading fails, the error is printed
            // and the view stays empty, but the MMS path still attaches the file by name.
            if (!image.equals("")) {
                try {
                    Uri outputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jmunja/" + image));
                    Bitmap b = MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputFileUri);
                    iv_image.setImageBitmap(b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //< --------------- 오늘 시간
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat new_format = new SimpleDateFormat("yyyy-MM-dd");
            // today uses the yyyy-MM-dd form that is stored in config.today_date, so a send on a
            // new day restarts the per-day counter.
            final String today = new_format.format(cal.getTime());
            //< --------------- /오늘 시간
            //< 버튼 선언
                btn_send.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When Wi-Fi is connected, only the text is sent, even if an image was
                            // given.
                            if (wifi.isConnected()) {
                                sendLMS("", hpno, content);
                                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(CallbackManualSend.this, 5);
                                SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
                                // The reset must run before the increment. For example, a stored
                                // date of the previous day with today_count 7 becomes today's date
                                // with 0, and the next statement makes it 1. In the reverse order,
                                // the increment would be wiped out.
                                sqLiteDatabase.execSQL("update config set today_date='"+today+"', today_count=0, today_limit=0 where (today_date IS NULL or today_date <> '" + today + "')");
                                sqLiteDatabase.execSQL("update config set today_count=today_count+1");
                                sqLiteDatabase.close();
                                // The activity closes right after handing the text to SmsManager.
                                // sendLMS passes no sent or delivery intents, so no result is
                                // waited for.
                                finish();
                            } else {
                                // Without an image, the text path is used even when Wi-Fi is off.
                                if (image.equals("")) {
                                    sendLMS("", hpno, content);
                                    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(CallbackManualSend.this, 5);
                                    SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
                                    sqLiteDatabase.execSQL("update config set today_date='" + today + "', today_count=0, today_limit=0 where (today_date IS NULL or today_date <> '" + today + "')");
                                    sqLiteDatabase.execSQL("update config set today_count=today_count+1");
                                    sqLiteDatabase.close();
                                    finish();
                                } else {
                                    // The MMS is built and posted off the main thread on
                                    // AsyncTask's shared pool. The runnable keeps using this
                                    // activity as the Context for preferences and the database
                                    // after finish() below.
                                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The image goes in the first slot and the other two
                                            // are empty, so AddContents adds one text part and at
                                            // most one picture part.
                                            boolean ret = sendMMSUsingNokiaAPI(hpno, subject, content, image, "", "");
                                            // The counter is updated only when the MMS center
                                            // answered HTTP 200.
                                            if (ret) {
                                                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(CallbackManualSend.this, 5);
                                                SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
                                                sqLiteDatabase.execSQL("update config set today_date='" + today + "', today_count=0, today_limit=0 where (today_date IS NULL or today_date <> '" + today + "')");
                                                sqLiteDatabase.execSQL("update config set today_count=today_count+1");
                                                sqLiteDatabase.close();
                                            }
                                        }
                                    });
                                    // finish() does not wait for the MMS. A failed send shows up
                                    // only in the log.
                                    finish();
                                }
                            }
                        }
                    }
                );
                btn_cancel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel closes the screen without sending anything or touching the
                            // counters.
                            finish();
                        }
                    }
                );
            //</ 버튼 선언
        //</-- 선언
    }

    /**
     * Returns true only when the carrier preference is SKT, KT or LGT and the MMS center replies
     * with HTTP 200. Any exception from encoding, the APN lookup or the network is printed and
     * gives false. The method blocks for the whole send, and onCreate calls it from a pool thread.
     */
    protected boolean sendMMSUsingNokiaAPI(String hp, String subject, String msg, String image1, String image2, String image3) {
        int _tongsinsa;
        SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE);
        String sp_tongsinsa = sp.getString("tongsinsa", "");
        Log.d(TAG, "sendMMSUsingNokiaAPI: tongsinsa "+sp_tongsinsa);

        MMMessage mm = new MMMessage();
        // The headers and all parts must be on mm before encodeMessage() serializes it into the
        // byte array that is sent.
        SetMessage(mm, subject, hp);
        AddContents(mm, msg, sp_tongsinsa, image1, image2, image3);

        MMEncoder encoder = new MMEncoder();
        encoder.setMessage(mm);
        boolean sendfg = false;
        try {
            encoder.encodeMessage();

            byte[] out = encoder.getMessage();

//            tongsinsa ----------------------------
            _tongsinsa=0;
            MMSender sender = new MMSender();
            APNHelper apnHelper = new APNHelper(this);
            // The carrier name maps to SKT 1, KT 2 and LGT 3. Any other value, including the empty
            // default, stays 0, so nothing is sent and the method returns false.
            if (sp_tongsinsa.equals("SKT"))
                _tongsinsa=1;
            else if (sp_tongsinsa.equals("KT"))
                _tongsinsa=2;
            else if (sp_tongsinsa.equals("LGT"))
                _tongsinsa=3;

            if (_tongsinsa == 0) {
                sendfg = false;
            } else {
                // Only the first APN returned for the carrier is used. An empty list, or a port
                // that is empty or not a number, throws here, and the catch below turns that into
                // false.
                List<APNHelper.APN> results = apnHelper.getMMSApns(_tongsinsa);
                String MMSCenterUrl = results.get(0).MMSCenterUrl;
                String MMSProxy = results.get(0).MMSProxy;
                int MMSPort = Integer.valueOf(results.get(0).MMSPort);
                // The proxy counts as set only if it is non-null and not blank. For example, "  "
                // trims to length 0, so the sender posts without a proxy.
                Boolean isProxySet = (MMSProxy != null) && (MMSProxy.trim().length() != 0);
                sender.setMMSCURL(MMSCenterUrl);
                Log.d(TAG, "MMSCenterUrl: " + MMSCenterUrl);
                MMResponse mmResponse = sender.send(out, isProxySet, MMSProxy, MMSPort);
                // The response headers are only logged. Success is decided by the response code
                // alone.
                Enumeration keys = mmResponse.getHeadersList();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = mmResponse.getHeaderValue(key);
                    Log.d(TAG, "" + key + ": " + value);
                }
                if (mmResponse.getResponseCode() == HttpURLConnection.HTTP_OK)
                    sendfg = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sendfg;
    }

    /**
     * Fills the MMS headers. The sender comes from the phone_number preference with dashes and
     * spaces removed and "/TYPE=PLMN" appended, so "010-123 4567" becomes "0101234567/TYPE=PLMN".
     */
    private void SetMessage(MMMessage mm, String subject, String hp){
        SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE);
        String sp_phonenumber = sp.getString("phone_number", "");

        // These header byte codes and the transaction id are the same fixed values on every
        // message.
        mm.setVersion((byte)0x90);
        mm.setMessageType((byte)0x80);
        mm.setTransactionId("0000000066");
        mm.setDate(new Date(System.currentTimeMillis()));
        mm.setFrom(sp_phonenumber.replace("-","").replace(" ","")+"/TYPE=PLMN");

        // Each comma-separated number is cleaned the same way and added as a recipient. An empty
        // hp still yields one recipient, "/TYPE=PLMN", because splitting "" gives one empty
        // element.
        String[] hplist = hp.split(",");
        for(int i=0; i<hplist.length; i++)
            mm.addToAddress(hplist[i].replace("-","").replace(" ","")+"/TYPE=PLMN");


        mm.setDeliveryReport(false);
        mm.setReadReply(false);
        mm.setSenderVisibility((byte)0x81);
        mm.setMessageClass((byte)0x82);
        mm.setPriority((byte)0x82);

        // The multipart content type covers the text part and the picture parts added by
        // AddContents.
        mm.setContentType("application/vnd.wap.multipart.mixed");
    }

    /**
     * Adds the text part first, with content id <4>. Pictures follow in the order image3, image2,
     * image1, with ids <3>, <2> and <1>. Each picture is read from the Jmunja folder and
     * recompressed as JPEG, and a failure drops only that picture.
     */
    private void AddContents(MMMessage mm, String msg, String tongsinsa, String image1, String image2, String image3) {
        MMContent part;

        part = new MMContent();
        String str = "";
        // SKT and LGT get plain EUC-KR text with all entities decoded; other carriers get HTML, so
        // &lt; and &gt; stay encoded and newlines become <br>.
        if (tongsinsa.equals("SKT") || tongsinsa.equals("LGT")) {
            str = msg.replaceAll("&#039;", "'")
                    .replaceAll("&apos;", "'")
                    .replaceAll("&quot;", "\"")
                    .replaceAll("&amp;", "&")
                    .replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">");
        } else {
            str = msg.replaceAll("&#039;", "'")
                    .replaceAll("&apos;", "'")
                    .replaceAll("&quot;", "\"")
                    .replaceAll("&amp;", "&")
                    .replaceAll("\n", "<br>");
        }

        String s = str + "  ";
        try {
            // Both body types are encoded as EUC-KR. If that charset is unsupported, the exception
            // is swallowed and the part is added without content or type.
            byte[] buf = s.getBytes("EUC-KR");
            part.setContent(buf, 0, buf.length);
            part.setContentId("<4>");

            if (tongsinsa.equals("SKT") || tongsinsa.equals("LGT"))
                part.setType("text/plain; charset=\"EUC-KR\";");
            else
                part.setType("text/html");
        } catch (UnsupportedEncodingException e) {
        }

        mm.addContent(part);

        // An empty name means this slot has no picture.
        if (!image3.equals("") && !image3.equals(null)) {
            try {
                File storage = Environment.getExternalStorageDirectory(); // 경로 설정
                File file = new File(storage.getAbsolutePath(), "/Jmunja/" + image3);

                Uri outputFileUri = Uri.fromFile(file);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                Bitmap b = MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputFileUri);
                // Every source format is re-encoded to JPEG at quality 80, which matches the
                // image/jpeg type set below.
                b.compress(Bitmap.CompressFormat.JPEG, 80, os);

                part = new MMContent();
                byte[] buf = os.toByteArray();
                part.setContent(buf, 0, buf.length);
                part.setContentId("<3>");
                part.setType("image/jpeg");
                mm.addContent(part);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same steps as the image3 slot, with content id <2>.
        if (!image2.equals("") && !image2.equals(null)) {
            try {
                File storage = Environment.getExternalStorageDirectory(); // 경로 설정
                File file = new File(storage.getAbsolutePath(), "/Jmunja/" + image2);

                Uri outputFileUri = Uri.fromFile(file);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                Bitmap b = MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputFileUri);
                b.compress(Bitmap.CompressFormat.JPEG, 80, os);

                part = new MMContent();
                byte[] buf = os.toByteArray();
                part.setContent(buf, 0, buf.length);
                part.setContentId("<2>");
                part.setType("image/jpeg");
                mm.addContent(part);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same steps again for the first slot, with content id <1>. This is the slot onCreate
        // fills.
        if (!image1.equals("") && !image1.equals(null)) {
            try {
                File storage = Environment.getExternalStorageDirectory(); // 경로 설정
                File file = new File(storage.getAbsolutePath(), "/Jmunja/" + image1);

                Uri outputFileUri = Uri.fromFile(file);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                Bitmap b = MediaStore.Images.Media.getBitmap(this.getContentResolver(), outputFileUri);
                b.compress(Bitmap.CompressFormat.JPEG, 80, os);

                part = new MMContent();
                byte[] buf = os.toByteArray();
                part.setContent(buf, 0, buf.length);
                part.setContentId("<1>");
                part.setType("image/jpeg");
                mm.addContent(part);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // LMS 보내기
    public void sendLMS(String no, String smsNumber, String smsText) {
        // HTML entities from the stored text are decoded before sending; &amp; comes after the
        // others, so "&amp;lt;" becomes "&lt;", not "<".
        smsText = smsText.replaceAll("&#039;", "'")
                        .replaceAll("&apos;", "'")
                        .replaceAll("&quot;", "\"")
                        .replaceAll("&amp;", "&")
                        .replaceAll("&lt;", "<")
                        .replaceAll("&gt;", ">");

        // The database is opened on every call, even when no is empty and nothing is written, and
        // it is closed at the end.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(CallbackManualSend.this, 5);
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        SmsManager mSmsManager = SmsManager.getDefault();
        // divideMessage splits text that is too long for one SMS. Several parts go out together as
        // a multipart message, and a single part is sent as-is. Null intents mean no send or
        // delivery result comes back.
        ArrayList<String> parts = mSmsManager.divideMessage(smsText);
        if (parts.size() > 1) {
            Log.d(TAG, "mSmsManager.sendMultipartTextMessage - parts.size() " + parts.size());
            mSmsManager.sendMultipartTextMessage(smsNumber, null, parts, null, null);
        } else {
            Log.d(TAG, "mSmsManager.sendTextMessage");
            mSmsManager.sendTextMessage(smsNumber, null, smsText, null, null);
        }

        // no is the smstable row number. An empty no, as this screen passes, skips the row update,
        // the counter and the pause.
        if (!no.equals("")) {
            // DB에 전송완료로 업데이트
            ContentValues values = new ContentValues();
            values.put("send_yn", "y");
            values.put("send_date", new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date()));

            /// db 테이블에 업데이트
            int ret = sqLiteDatabase.update("smstable", values, "send_yn=? and no=?", new String[]{"n", no});
            Log.d(TAG, "sendSMS3() [" + no + "] smstable update ret: " + ret);

            // today_count grows only when a row actually changed. This path does not reset the
            // counter for a new day.
            if (ret > 0) {
                sqLiteDatabase.execSQL("update config set today_count=today_count+1");
                Log.d(TAG, "sendSMS3() 전송 완료(" + no + ")");
            }

            try {
                // The calling thread sleeps for 2 seconds after each tracked send, so back-to-back
                // calls are spaced at least that far apart.
                Thread.sleep(2000);
            } catch (Exception ex) {

            }
        }
        sqLiteDatabase.close();
    }


    /**
     * Cuts str so its size, counting each char above 127 as bytesForDB units, stays under endIndex
     * - 1; a null str gives "". Example: "가나다" with endIndex 5 and bytesForDB 2 returns "가나".
     */
    public static String substrb(String str, int beginIndex, int endIndex, int bytesForDB) {
        String tmp;
        if(str == null){
            tmp = "";
        }
        else{
            tmp = str;
            int slen = 0;
            int blen = 0;

            // The size test uses the platform default charset, which can differ from the
            // bytesForDB count used in the loop; the loop then stops at the end of the string.
            if(tmp.getBytes().length > endIndex - 1)
            {
                do
                {
                    // The limit is checked before a wide char's extra units are added. With
                    // bytesForDB 3, a count of 2 and endIndex 5, the next wide char is still
                    // taken, and the count ends at 5.
                    if(blen + 1 < endIndex - 1 && slen < tmp.length())
                    {
                        blen++;
                        char c = tmp.charAt(slen++);
                        if(c > 127)
                            blen += bytesForDB - 1;
                    } else
                    {
                        // If beginIndex is greater than slen, substring throws
                        // StringIndexOutOfBoundsException.
                        return tmp.substring(beginIndex, slen);
                    }
                } while(true);
            }
        }
        return tmp;
    }

}

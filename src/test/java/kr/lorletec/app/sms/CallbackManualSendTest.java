/*
 * Drives the manual callback send screen under Robolectric in three tests. The first follows a
 * missed-call notification into the screen and sends the text by SMS while Wi-Fi is up. The second
 * cancels without sending. The third sends an image as MMS without Wi-Fi to the local MMS centre.
 * Each test checks the config table's today_date and today_count, which read today and 1 after one
 * send and stay 0 after a cancel.
 */
package kr.lorletec.app.sms;

import static kr.lorletec.app.sms.TestSupport.context;
import static kr.lorletec.app.sms.TestSupport.contains;
import static kr.lorletec.app.sms.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.MmsCentre;

@RunWith(RobolectricTestRunner.class)
public class CallbackManualSendTest {

    /**
     * Opens the app's database with version 5 and returns today_date and today_count of the first
     * row as strings. This needs the config table to hold a row, or getString fails on the
     * unpositioned cursor.
     */
    private static String[] config() {
        Cursor cursor = new MySQLiteOpenHelper(context(), 5).getReadableDatabase()
                .rawQuery("select today_date, today_count from config", null);
        cursor.moveToNext();
        return new String[] { cursor.getString(0), cursor.getString(1) };
    }

    /**
     * The shadow of the default SmsManager records what the app sent, so a test can read the last
     * plain or multipart send.
     */
    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void notificationOpensTheSendScreenAndSendsBySmsOverWifi() {
        String text = "다시 연락드리겠습니다. ".repeat(8);
        // An empty image setting keeps the callback text-only.
        prefs().edit().putString("config_callbacksms_subject", "제목").putString("config_callbacksms_content", text)
                .putString("config_callbacksms_image", "").commit();
        // Wi-Fi connected is the case in which the screen sends by SMS.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Without this SMS service, SmsManager has nothing to send through.
        TestSupport.smsService();

        // Posts the missed-call notification under id 1234, the id read on the next line.
        new CallStateListener().NotificationSomethings(context(), "01012345678");
        Notification notification = shadowOf(context().getSystemService(NotificationManager.class)).getNotification(1234);
        assertEquals(CallStateListener.CHANNEL_ID, notification.getChannelId());
        // The screen is built from the PendingIntent's saved intent, so this checks that the
        // notification carries the caller's number and the configured text.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        CallbackManualSend activity = Robolectric.buildActivity(CallbackManualSend.class, intent).setup().get();
        assertEquals("01012345678", ((EditText) activity.findViewById(R.id.et_callback_mhpno)).getText().toString());
        assertEquals(text, ((EditText) activity.findViewById(R.id.et_callback_mcontent)).getText().toString());

        activity.findViewById(R.id.btn_callback_msend).performClick();
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("01012345678", sent.getDestinationAddress());
        assertEquals(text, String.join("", sent.getParts()));
        // One sent message sets today_date to today in yyyy-MM-dd form and today_count to 1.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), config()[0]);
        assertEquals("1", config()[1]);
        assertTrue(activity.isFinishing());
    }

    private static CallbackManualSend open(String image) {
        Intent intent = new Intent(context(), CallbackManualSend.class).putExtra("hpno", "010-1234-5678")
                .putExtra("subject", "제목").putExtra("content", "사진 보내드립니다").putExtra("image", image);
        return Robolectric.buildActivity(CallbackManualSend.class, intent).setup().get();
    }

    @Test
    public void cancelClosesWithoutSendingAndBackDoesNothing() {
        CallbackManualSend activity = open("");
        // Back is ignored: the activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_callback_mcancel).performClick();
        assertTrue(activity.isFinishing());
        // Nothing went out, so the count is untouched.
        assertNull(sms().getLastSentTextMessageParams());
        assertEquals("0", config()[1]);
    }

    @Test
    public void imageGoesAsMmsWithoutWifiAndCountsOnTheCentresAnswer() throws Exception {
        // The centre listens at the URL the APN helper gives. It is stopped in finally so a failed
        // assertion does not leave the port bound.
        MmsCentre centre = MmsCentre.start();
        try {
            // A KT carrier and no Wi-Fi route an image callback to MMS. The image is named after
            // the phone's own number.
            prefs().edit().putString("phone_number", "01099998888").putString("tongsinsa", "KT").commit();
            TestSupport.image(TestSupport.jmunja("callback_01099998888.jpg"), 40, 30);
            CallbackManualSend activity = open("callback_01099998888.jpg");
            activity.findViewById(R.id.btn_callback_msend).performClick();
            assertTrue(activity.isFinishing());

            // Waits up to 10 seconds for the posted PDU. A null result here would fail the next
            // assertion.
            byte[] pdu = centre.poll(10000);
            // The recipient appears in PLMN address form, with the dashes of 010-1234-5678
            // dropped.
            assertTrue(contains(pdu, "01012345678/TYPE=PLMN", "US-ASCII"));
            assertTrue(contains(pdu, "사진 보내드립니다", "EUC-KR"));
            assertTrue(contains(pdu, "\u009E\u00C0\"<1>", "ISO-8859-1")); // image/jpeg part with Content-ID <1>
            // The count is written only after the centre answers, off the main thread. The loop
            // therefore polls up to 50 times, 100 ms apart, giving about 5 seconds.
            for (int i = 0; i < 50 && !"1".equals(config()[1]); i++) Thread.sleep(100);
            assertEquals("1", config()[1]);
            // An image callback sends no SMS.
            assertNull(sms().getLastSentTextMessageParams());
        } finally {
            centre.stop();
        }
    }
}

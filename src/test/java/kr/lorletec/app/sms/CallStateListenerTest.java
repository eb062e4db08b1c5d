/*
 * Runs CallStateListener end to end under Robolectric. Each test starts a stub MMS centre and a
 * stub app server, then seeds preferences so callbacks are on for every day and hour, with a
 * one-day interval. Call states are driven through TestSupport.phoneState. Sent MMS are read from
 * the centre as raw PDUs and searched for addresses and EUC-KR text, while SMS sent over Wi-Fi are
 * read from the shadow SmsManager. Other tests cover the daily limit in the config table, the
 * server check thread, the carrier precondition, the notification channel, dated log files and
 * byte-limited substrings.
 */
package kr.lorletec.app.sms;

import static kr.lorletec.app.sms.TestSupport.context;
import static kr.lorletec.app.sms.TestSupport.contains;
import static kr.lorletec.app.sms.TestSupport.phoneState;
import static kr.lorletec.app.sms.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import stubs.AppServer;
import stubs.MmsCentre;

@RunWith(RobolectricTestRunner.class)
public class CallStateListenerTest {
    private static final String RING = TelephonyManager.EXTRA_STATE_RINGING;
    private static final String OFFHOOK = TelephonyManager.EXTRA_STATE_OFFHOOK;
    private static final String IDLE = TelephonyManager.EXTRA_STATE_IDLE;

    private MmsCentre centre;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        centre = MmsCentre.start();
        server = AppServer.start();
        SharedPreferences.Editor editor = prefs().edit()
                .putString("phone_number", "01099998888").putString("tongsinsa", "SKT")
                .putString("config_callbacksms", "on").putString("config_callbacksms_interval", "1")
                .putString("config_callbacksms_content", "콜백 문자").putString("config_callbacksms_content_bujae", "부재중 문자");
        for (int day = 0; day < 7; day++) editor.putString("config_callbacksms_day" + day, "on");
        for (int hour = 0; hour < 24; hour++) editor.putString("config_callbacksms_hour" + hour, "on");
        editor.commit();
        // Each test starts from the idle state, so its first state change is not read against
        // whatever another test left behind.
        phoneState(IDLE, null); // the call state starts idle
    }

    @After
    public void tearDown() {
        centre.stop();
        server.stop();
    }

    /**
     * Waits up to 10 seconds for the next PDU. A null result means nothing arrived, which the
     * assertions treat as a failure.
     */
    private byte[] sent() throws InterruptedException {
        return centre.poll(10000);
    }

    private void assertNothingSent() throws InterruptedException {
        // A 500 ms wait catches a send that is already under way and keeps the negative checks
        // quick; a send that arrived later would not be seen.
        assertNull(centre.poll(500));
    }

    @Test
    public void ringWithDirectOnSendsAtOnce() throws Exception {
        prefs().edit().putString("config_callbacksms_direct", "on").commit();
        phoneState(RING, null); // Android 9 and later ring first without the number
        // The number arrives with dashes but must appear as digits only in the PDU's address, so
        // the listener strips the dashes.
        phoneState(RING, "010-2222-3333");
        byte[] pdu = sent();
        assertNotNull(pdu);
        // 0x8C is the MMS message-type header and 0x80 its send-request value, so the first two
        // bytes show the PDU is a send request.
        assertEquals(0x8C, pdu[0] & 0xFF);
        assertEquals(0x80, pdu[1] & 0xFF); // m-send-req
        assertTrue(contains(pdu, "01022223333/TYPE=PLMN", "US-ASCII"));
        // The device's own number, stored in setUp, must also be present in the PDU.
        assertTrue(contains(pdu, "01099998888/TYPE=PLMN", "US-ASCII"));
        // The body is matched as EUC-KR bytes, so text encoded any other way would not be found.
        assertTrue(contains(pdu, "콜백 문자", "EUC-KR"));
    }

    @Test
    public void answeredCallSendsAfterItEnds() throws Exception {
        prefs().edit().putString("config_callbacksms_susin", "on").commit();
        phoneState(RING, "01012345678");
        phoneState(OFFHOOK, null);
        // With only susin on, an answered call sends nothing while the line is off hook; the send
        // waits until the call returns to idle.
        assertNothingSent();
        phoneState(IDLE, null);
        byte[] pdu = sent();
        assertTrue(contains(pdu, "01012345678/TYPE=PLMN", "US-ASCII"));
        assertTrue(contains(pdu, "콜백 문자", "EUC-KR"));
    }

    @Test
    public void missedCallSendsTheBujaeText() throws Exception {
        // With both switches on, a call that rings and is never answered counts as missed, and it
        // gets the bujae text instead of the plain one.
        prefs().edit().putString("config_callbacksms_bujae", "on").putString("config_callbacksms_susin", "on").commit();
        phoneState(RING, "01012345678");
        phoneState(RING, "01012345678"); // a repeat is handled once
        phoneState(IDLE, "01012345678");
        byte[] pdu = sent();
        assertTrue(contains(pdu, "부재중 문자", "EUC-KR"));
        assertFalse(contains(pdu, "콜백 문자", "EUC-KR"));
        // The repeated RING and the IDLE together produced exactly one send.
        assertNothingSent();
    }

    @Test
    public void outgoingCallsAndTheRulesSendNothing() throws Exception {
        SharedPreferences.Editor all = prefs().edit().putString("config_callbacksms_direct", "on")
                .putString("config_callbacksms_susin", "on").putString("config_callbacksms_bujae", "on");
        all.commit();
        // OFFHOOK with no RING before it is an outgoing call, which never triggers a callback even
        // with every switch on.
        phoneState(OFFHOOK, "01012345678");
        phoneState(IDLE, null);
        assertNothingSent();

        // Builds the keys for the current moment. DAY_OF_WEEK runs from 1 (Sunday) to 7, so
        // subtracting 1 gives the 0..6 suffix the day keys use; for example, Wednesday is 4 and
        // maps to config_callbacksms_day3. The hour suffix is 0..23.
        Calendar now = Calendar.getInstance();
        String[] offKeys = { "config_callbacksms", "config_callbacksms_day" + (now.get(Calendar.DAY_OF_WEEK) - 1),
                "config_callbacksms_hour" + now.get(Calendar.HOUR_OF_DAY) };
        // Each key is turned off on its own and then back on, showing that each rule alone blocks
        // the callback.
        for (String key : offKeys) {
            prefs().edit().putString(key, "off").commit();
            phoneState(RING, "01012345678");
            phoneState(IDLE, null);
            assertNothingSent();
            prefs().edit().putString(key, "on").commit();
        }

        // A callback row with send_yn 'n' blocks that number. The ring uses the dashed form to
        // show it still matches the digits-only hp.
        SQLiteDatabase db = new MySQLiteOpenHelper(context(), 5).getWritableDatabase();
        db.execSQL("insert into callback (hp, name, send_yn) values ('01055556666', '거부', 'n')");
        phoneState(RING, "010-5555-6666");
        phoneState(IDLE, null);
        assertNothingSent();

        // one callback a number within the interval
        phoneState(RING, "01012345678");
        // Here the send happens on RING because direct is still on from above. The second call
        // inside the one-day interval is then skipped.
        assertNotNull(sent());
        phoneState(IDLE, null);
        phoneState(RING, "01012345678");
        phoneState(IDLE, null);
        assertNothingSent();
    }

    /**
     * Reads today_count from the single config row. It is stored as text, so it is parsed to an
     * int.
     */
    private int todayCount() {
        SQLiteDatabase db = new MySQLiteOpenHelper(context(), 5).getReadableDatabase();
        Cursor cursor = db.rawQuery("select today_count from config", null);
        cursor.moveToNext();
        return Integer.parseInt(cursor.getString(0));
    }

    @Test
    public void callbackSendMMSKeepsToTheDailyLimitAndReportsTheSend() throws Exception {
        CallStateListener listener = new CallStateListener();
        // Wi-Fi off selects the MMS path; the next test turns Wi-Fi on to get plain SMS.
        context().getSystemService(WifiManager.class).setWifiEnabled(false);
        // The config row starts with today_limit '0' (see MySQLiteOpenHelper.onCreate), so the
        // send is refused and the server hears nothing.
        assertFalse(listener.callbackSendMMS(context(), "01012345678")); // no limit granted yet
        assertNothingSent();
        assertEquals(0, server.callbackCount("01099998888"));

        // With a limit of 1, the first send raises today_count from 0 to 1. The count then equals
        // the limit, so the later call is refused.
        new MySQLiteOpenHelper(context(), 5).getWritableDatabase().execSQL("update config set today_limit = '1'");
        assertTrue(listener.callbackSendMMS(context(), "01012345678"));
        byte[] pdu = sent();
        assertTrue(contains(pdu, "01012345678/TYPE=PLMN", "US-ASCII"));
        assertTrue(contains(pdu, "콜백 문자", "EUC-KR"));
        assertEquals(1, todayCount());
        // The server counts the callback under the device's own number, not under the recipient's
        // number.
        assertEquals(1, server.callbackCount("01099998888"));

        assertFalse(listener.callbackSendMMS(context(), "01012345678")); // used up
        assertNothingSent();
        assertEquals(1, server.callbackCount("01099998888"));
    }

    @Test
    public void callbackSendMMSGoesAsSmsOverWifi() throws Exception {
        // A limit of 5 leaves room to send, so only the transport differs from the MMS test.
        new MySQLiteOpenHelper(context(), 5).getWritableDatabase().execSQL("update config set today_limit = '5'");
        context().getSystemService(WifiManager.class).setWifiEnabled(true);
        TestSupport.smsService();
        assertTrue(new CallStateListener().callbackSendMMS(context(), "01012345678"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("01012345678", sms.getDestinationAddress());
        assertEquals("콜백 문자", sms.getText());
        assertEquals(1, todayCount());
        // With Wi-Fi on, nothing reaches the MMS centre.
        assertNothingSent();
    }

    /**
     * Runs ChkCallbackUserRunnable on its own thread for the given query and joins it, so its log
     * lines exist before the test reads them.
     */
    private static void runChk(String query) throws Exception {
        Thread thread = new Thread(new ChkCallbackUserRunnable(new CallStateListener(),
                (HttpURLConnection) new URL("https://sms-service.example/sms/app/app.php?" + query).openConnection()));
        thread.start();
        thread.join();
    }

    @Test
    public void chkCallbackUserLogsTheBodyOfA200Answer() throws Exception {
        // The unknown mode adds no line with the chk_callback_user prefix, so the only line logged
        // is the body of the callback query's answer, 1.
        runChk("mode=nosuchmode");
        runChk("mode=callback&device_id=01099998888");
        List<String> logs = ShadowLog.getLogsForTag("JMUNJA").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Thread chk_callback_user")).collect(Collectors.toList());
        assertEquals(List.of("Thread chk_callback_user: 1"), logs);
    }

    @Test
    public void mmsNeedsAKnownCarrier() throws Exception {
        prefs().edit().putString("tongsinsa", "").commit();
        // With tongsinsa empty, the send returns false before anything reaches the centre.
        assertFalse(new CallStateListener().sendMMSUsingNokiaAPI(context(), "01012345678", "", "문자", "", "", ""));
        assertNothingSent();
    }

    @Test
    public void notificationChannelAndTestNotification() {
        CallStateListener listener = new CallStateListener();
        listener.createNotificationChannel(context());
        listener.sendNotification(context());
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist under this id, and the test notification, posted with id 0, must
        // use it.
        assertNotNull(nm.getNotificationChannel("primary_notification_channel"));
        assertEquals("You've been notified!", shadowOf(nm).getNotification(0).extras.getString("android.title"));
        assertEquals("primary_notification_channel", shadowOf(nm).getNotification(0).getChannelId());
    }

    @Test
    public void saveLogAppendsDatedLines() throws Exception {
        // Two writes on the same day append to one Log_yyyyMMdd.txt in Jmunja.
        CallStateListener.saveLog("첫째");
        CallStateListener.saveLog("둘째");
        String log = new String(Files.readAllBytes(TestSupport.jmunja(
                "Log_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt").toPath()), StandardCharsets.UTF_8);
        // Each entry is "[yyyy-MM-dd HH:mm:ss] text" ending in CRLF, in the order written.
        assertTrue(log.matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] 첫째\r\n\\[[^]]+\\] 둘째\r\n"));
    }

    @Test
    public void substrbCutsByByteCount() {
        // Both classes must give the same result. Per the comment below, the loop counts each of
        // these Hangul letters as 2 bytes: with a limit of 5, 가 and 나 make 4, and 다 would make 6,
        // so the result stops at 가나. A null input gives an empty string.
        assertEquals("가나", CallStateListener.substrb("가나다", 0, 5, 2));
        assertEquals("가나", CallbackManualSend.substrb("가나다", 0, 5, 2));
        assertEquals("ab가", CallStateListener.substrb("ab가나", 0, 6, 2));
        assertEquals("ab가", CallbackManualSend.substrb("ab가나", 0, 6, 2));
        assertEquals("abc", CallStateListener.substrb("abc", 0, 10, 2));
        assertEquals("", CallStateListener.substrb(null, 0, 10, 2));
        assertEquals("", CallbackManualSend.substrb(null, 0, 10, 2));
        // the check counts 9 bytes (UTF-8), the loop 6: the loop stops at the string's end
        assertEquals("가나다", CallStateListener.substrb("가나다", 0, 9, 2));
        assertEquals("가나다", CallbackManualSend.substrb("가나다", 0, 9, 2));
    }
}

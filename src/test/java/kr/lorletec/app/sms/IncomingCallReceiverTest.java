/*
 * Checks the call popup. Each ringing broadcast makes the app's phone-state receiver ask the local
 * server for the caller's latest message, and it starts PopupActivity only when the popup setting
 * is on, MainActivity is running and the server has a message. ring() waits for the receiver's
 * background work and then reads whichever activity it started. setUp starts the server and
 * MainActivity and leaves the phone idle, so each ring is a fresh transition.
 */
package kr.lorletec.app.sms;

import static kr.lorletec.app.sms.TestSupport.context;
import static kr.lorletec.app.sms.TestSupport.phoneState;
import static kr.lorletec.app.sms.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import java.util.concurrent.TimeUnit;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallReceiverTest {
    private AppServer server;
    /**
     * Kept so a test can destroy MainActivity and check the not-running case.
     */
    private ActivityController<MainActivity> app;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        shadowOf(context().getSystemService(TelephonyManager.class)).setLine1Number("01099998888");
        app = Robolectric.buildActivity(MainActivity.class).setup();
        prefs().edit().putString("config_popup", "on").commit();
        // Starting from idle makes the first ring a state change.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A ring, once the receiver's work off the main thread is done and what it posted has run. */
    private static Intent ring(String number) throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        // Every manifest receiver for phone-state changes that called goAsync is waited on, up to
        // 10 seconds, until its pending result finishes.
        for (BroadcastReceiver receiver : shadowOf((Application) context()).getReceiversForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))) {
            if (shadowOf(receiver).wentAsync()) {
                ((ShadowBroadcastPendingResult) Shadow.extract(shadowOf(receiver).getOriginalPendingResult())).getFuture().get(10, TimeUnit.SECONDS);
            }
        }
        // Runs what the receiver posted to the main thread, such as starting the popup.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((Application) context()).getNextStartedActivity();
        // Returning to idle lets the next ring count as a new call. The caller gets null when no
        // activity was started.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
        return started;
    }

    @Test
    public void ringShowsTheCallersLatestMessage() throws Exception {
        server.putLatestMessage("01012345678", "지난번 문의하신 내용 확인했습니다");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null); // Android 9 and later ring first without the number
        Intent popup = ring("01012345678");
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());

        PopupActivity activity = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
        assertEquals("지난번 문의하신 내용 확인했습니다",
                ((TextView) activity.findViewById(R.id.tv_popup_message)).getText().toString().trim());
        activity.findViewById(R.id.btn_popup_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPopupWhenOffNotRunningOrNoMessage() throws Exception {
        assertNull(ring("01012345678")); // the server keeps no message: "0"

        server.putLatestMessage("01012345678", "메시지");
        prefs().edit().putString("config_popup", "off").commit();
        assertNull(ring("01012345678"));

        prefs().edit().putString("config_popup", "on").commit();
        // Destroying MainActivity clears the app's running flag, as MainActivityTest shows, so the
        // receiver must not show the popup.
        app.destroy();
        assertNull(ring("01012345678"));
    }
}

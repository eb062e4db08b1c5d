/*
 * Starts MainActivity on a phone with a set number and network operator. It then checks what the
 * activity keeps in the preferences (the number, a carrier name mapped from the operator code, and
 * the popup switch), the Jmunja folder it creates, and the screen its callback button opens.
 */
package kr.lorletec.app.sms;

import static kr.lorletec.app.sms.TestSupport.context;
import static kr.lorletec.app.sms.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The number and operator are set before setup because the activity has already stored them by
     * the time setup returns.
     */
    private ActivityController<MainActivity> start(String operator) {
        TelephonyManager phone = context().getSystemService(TelephonyManager.class);
        shadowOf(phone).setLine1Number("01012345678");
        shadowOf(phone).setNetworkOperator(operator);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void startKeepsNumberAndCarrierWhileRunningAndOpensSettings() {
        ActivityController<MainActivity> controller = start("45005");
        MainActivity activity = controller.get();

        assertTrue(PrjVar.bAppRunning);
        assertEquals("01012345678", prefs().getString("phone_number", ""));
        // Operator 45005 maps to SKT.
        assertEquals("SKT", prefs().getString("tongsinsa", ""));
        assertTrue(TestSupport.jmunja("").isDirectory());

        Switch popup = activity.findViewById(R.id.sw_main_popup);
        // The switch starts off, and each click writes on or off.
        assertFalse(popup.isChecked());
        popup.performClick();
        assertEquals("on", prefs().getString("config_popup", ""));
        popup.performClick();
        assertEquals("off", prefs().getString("config_popup", ""));

        activity.findViewById(R.id.btn_main_callback).performClick();
        assertEquals(CallbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        controller.destroy();
        assertFalse(PrjVar.bAppRunning);
    }

    @Test
    public void carrierComesFromTheNetworkOperator() {
        // Codes 45002, 45004 and 45008 give KT, and 45006 gives LGT. A non-Korean code gives an
        // empty string rather than the "?" default, so the key is written even for an unknown
        // carrier.
        String[][] cases = { { "45002", "KT" }, { "45004", "KT" }, { "45008", "KT" }, { "45006", "LGT" }, { "31026", "" } };
        for (String[] c : cases) {
            start(c[0]);
            // The operator code is the failure message, naming the case that broke.
            assertEquals(c[0], c[1], prefs().getString("tongsinsa", "?"));
        }
    }
}

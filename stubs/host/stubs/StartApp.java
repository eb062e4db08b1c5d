package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.lorletec.app.sms.MainActivity;

/**
 * Starts the app on this machine, as the host's part: the stand-ins of stubs/ in place of the
 * app's server and the MMS centre, a phone with its own number and carrier, then MainActivity
 * under Robolectric, printing what its screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        MmsCentre centre = MmsCentre.start();
        try {
            TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
            shadowOf(phone).setLine1Number("01012345678");
            shadowOf(phone).setNetworkOperator("45005");

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("== " + activity.getTitle() + " ==");
            print(activity.findViewById(android.R.id.content));
        } finally {
            centre.stop();
            server.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            System.out.println("[" + (button.isChecked() ? "on" : "off") + "] " + button.getText());
        } else if (view instanceof TextView) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Resolves the receivers the manifest declares for an MMS WAP push, expects exactly one, creates
 * it from its class name and calls onReceive directly, then checks that it logged under the JMUNJA
 * tag.
 */
package kr.lorletec.app.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyMMSReceiverTest {

    @Test
    public void mmsPushGoesToTheReceiverWhichLogsIt() throws Exception {
        Intent push = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").setType("application/vnd.wap.mms-message");
        // the system hands the push to the receivers the manifest declares for it
        List<ResolveInfo> receivers = TestSupport.context().getPackageManager().queryBroadcastReceivers(push, 0);
        assertEquals(1, receivers.size());
        // Reflection on the manifest's class name keeps the test independent of the receiver's
        // class and needs a public no-argument constructor.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(TestSupport.context(), push);
        assertTrue(ShadowLog.getLogsForTag("JMUNJA").stream().anyMatch(log -> log.msg.equals("[MMSReceiver] onReceive()")));
    }
}

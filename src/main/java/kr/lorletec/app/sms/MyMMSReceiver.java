/*
 * Logs one line for each broadcast it receives and does nothing else with the intent.
 */
package kr.lorletec.app.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyMMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("JMUNJA", "[MMSReceiver] onReceive()");
    }
}

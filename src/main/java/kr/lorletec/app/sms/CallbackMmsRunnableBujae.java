/*
 * Carries one missed-call callback send onto its own thread. It holds the missed-call text instead
 * of the normal one, along with the shared subject and image, and calls sendMMSUsingNokiaAPI with
 * CallStateListener.incoming_number as read when run; the result is ignored.
 */
package kr.lorletec.app.sms;

import android.content.Context;

// 부재중
class CallbackMmsRunnableBujae implements Runnable {
    final CallStateListener listener;
    final Context context;
    final String callback_subject;
    final String callback_content_bujae;
    final String callback_image;

    CallbackMmsRunnableBujae(CallStateListener listener, Context context,String callback_subject, String callback_content_bujae, String callback_image) {
        this.listener = listener;
        this.context = context;
        this.callback_subject = callback_subject;
        this.callback_content_bujae = callback_content_bujae;
        this.callback_image = callback_image;
    }
    @Override
    public void run() {
        listener.sendMMSUsingNokiaAPI(context, CallStateListener.incoming_number, callback_subject, callback_content_bujae, callback_image, "", "");
    }
}

/*
 * Carries one callback send onto its own thread after an answered incoming call. It stores the
 * listener, context and the saved subject, text and image, and calls sendMMSUsingNokiaAPI with
 * CallStateListener.incoming_number as read when run; the result is ignored.
 */
package kr.lorletec.app.sms;

import android.content.Context;

class CallbackMmsRunnableB implements Runnable {
    final CallStateListener listener;
    final Context context;
    final String callback_subject;
    final String callback_content;
    final String callback_image;

    CallbackMmsRunnableB(CallStateListener listener, Context context, String callback_subject, String callback_content, String callback_image) {
        this.listener = listener;
        this.context = context;
        this.callback_subject = callback_subject;
        this.callback_content = callback_content;
        this.callback_image = callback_image;
    }

    @Override
    public void run() {
        listener.sendMMSUsingNokiaAPI(context, CallStateListener.incoming_number, callback_subject, callback_content, callback_image, "", "");
    }
}

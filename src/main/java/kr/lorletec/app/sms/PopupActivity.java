/*
 * Shows the text passed in the starting intent's "message" extra and closes on the close button; a
 * missing extra leaves the text view empty.
 */
package kr.lorletec.app.sms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the caller's latest message that IncomingCallReceiver fetched on a ring.
 */
public class PopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        TextView tv_message = (TextView) findViewById(R.id.tv_popup_message);
        tv_message.setText(getIntent().getStringExtra("message"));

        Button btn_close = (Button) findViewById(R.id.btn_popup_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this popup, and nothing is returned to the activity that
                // opened it.
                finish();
            }
        });
    }
}

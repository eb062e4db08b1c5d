/*
 * Lets the user edit the automatic callback-message settings kept as strings in the private
 * preference file "kr.lorletec.app.sms.pref", and keeps those settings and the on-screen widgets
 * in step. onCreate reads every key, sets the widgets to match and only then attaches listeners.
 * Each switch and checkbox writes its own "on" or "off" key the moment it changes, while the
 * subject, the two message texts and the send interval are written only when the close button is
 * pressed. A picked gallery image is copied into the Jmunja folder on external storage, and the
 * server button fetches subject, texts and image name on a worker thread and writes them back on
 * the UI thread. saveContactListToDB separately copies mobile numbers from the phone's contacts
 * into a local callback table.
 */
package kr.lorletec.app.sms;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * The class keeps no setting in a field: every handler reopens the preference file by name and
 * writes through its own editor, so the file alone is the shared state between listeners, the
 * image picker result and the server fetch.
 */
public class CallbackActivity extends Activity {

	/**
	 * Log tag used by the debug logging calls in the fetch thread and in onActivityResult.
	 */
	String TAG = "JMUNJA";
	/**
	 * Every Log.d call in this class is wrapped in a check of this flag, so with it false nothing
	 * is logged except the printStackTrace output in the catch blocks.
	 */
	boolean debugmode = false;
	/**
	 * Applied in onCreate to the callback content field and the three switch labels; typeface2 is
	 * applied to the title.
	 */
	Typeface typeface;
	Typeface typeface2;

	/**
	 * Runs the whole screen setup in one pass: read every preference, set each widget from it,
	 * then register the listeners, so the order of those three phases matters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callback);
		
		// 시센프레퍼런스 객체생성
		SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE);
		
		// The text keys default to an empty string, so on a first run the edit fields come up
		// blank; the flag keys below default to "off", so their switches start unchecked.
		String sp_config_callbacksms_content = sp.getString("config_callbacksms_content", ""); // 콜백문자 자동발송 기본문자 설정
		String sp_config_callbacksms_content_bujae = sp.getString("config_callbacksms_content_bujae", ""); // 콜백문자 자동발송 기본문자 설정
		String sp_config_callbacksms_subject = sp.getString("config_callbacksms_subject", ""); // 콜백문자 자동발송 기본문자 제목
		String sp_config_callbacksms_image = sp.getString("config_callbacksms_image", ""); // 콜백문자 자동발송 기본문자 이미지
		
		String sp_config_callbacksms_susin = sp.getString("config_callbacksms_susin", "off"); // 콜백문자 수신전화 사용여부
		String sp_config_callbacksms_bujae = sp.getString("config_callbacksms_bujae", "off"); // 콜백문자 부재중전화 사용여부
		String sp_config_callbacksms_direct = sp.getString("config_callbacksms_direct", "off"); // 콜백문자 전화수신즉시 사용여부
		sp.getString("config_callbacksms_autosend", "off"); // 콜백문자 내부발신감지로 사용여부
		String sp_config_callbacksms = sp.getString("config_callbacksms", "off"); // 콜백문자 사용여부
		
		// The default "1" matches the lower bound the close button enforces when it saves the
		// interval, so a first run shows a value that saving would keep unchanged.
		String sp_config_callbacksms_interval = sp.getString("config_callbacksms_interval", "1"); // 콜백문자 발송 간격(일)
		
		String sp_config_highspeed = sp.getString("config_highspeed", "off"); 
		
		// 콜백문자 발송요일
		String sp_config_callbacksms_day0 = sp.getString("config_callbacksms_day0", "");
		// The day0 listener's message names Sunday for index 0; the other six day keys are read
		// the same way, and an absent key yields "" and so an unchecked box.
		String sp_config_callbacksms_day1 = sp.getString("config_callbacksms_day1", "");
		String sp_config_callbacksms_day2 = sp.getString("config_callbacksms_day2", "");
		String sp_config_callbacksms_day3 = sp.getString("config_callbacksms_day3", "");
		String sp_config_callbacksms_day4 = sp.getString("config_callbacksms_day4", "");
		String sp_config_callbacksms_day5 = sp.getString("config_callbacksms_day5", "");
		String sp_config_callbacksms_day6 = sp.getString("config_callbacksms_day6", "");
		
		// 콜백문자 발송시간
		String sp_config_callbacksms_hour0 = sp.getString("config_callbacksms_hour0", "");
		// Twenty-four hour keys, hour0 to hour23, each read with an empty default, so any hour
		// never toggled shows unchecked.
		String sp_config_callbacksms_hour1 = sp.getString("config_callbacksms_hour1", "");
		String sp_config_callbacksms_hour2 = sp.getString("config_callbacksms_hour2", "");
		String sp_config_callbacksms_hour3 = sp.getString("config_callbacksms_hour3", "");
		String sp_config_callbacksms_hour4 = sp.getString("config_callbacksms_hour4", "");
		String sp_config_callbacksms_hour5 = sp.getString("config_callbacksms_hour5", "");
		String sp_config_callbacksms_hour6 = sp.getString("config_callbacksms_hour6", "");
		String sp_config_callbacksms_hour7 = sp.getString("config_callbacksms_hour7", "");
		String sp_config_callbacksms_hour8 = sp.getString("config_callbacksms_hour8", "");
		String sp_config_callbacksms_hour9 = sp.getString("config_callbacksms_hour9", "");
		String sp_config_callbacksms_hour10 = sp.getString("config_callbacksms_hour10", "");
		String sp_config_callbacksms_hour11 = sp.getString("config_callbacksms_hour11", "");
		String sp_config_callbacksms_hour12 = sp.getString("config_callbacksms_hour12", "");
		String sp_config_callbacksms_hour13 = sp.getString("config_callbacksms_hour13", "");
		String sp_config_callbacksms_hour14 = sp.getString("config_callbacksms_hour14", "");
		String sp_config_callbacksms_hour15 = sp.getString("config_callbacksms_hour15", "");
		String sp_config_callbacksms_hour16 = sp.getString("config_callbacksms_hour16", "");
		String sp_config_callbacksms_hour17 = sp.getString("config_callbacksms_hour17", "");
		String sp_config_callbacksms_hour18 = sp.getString("config_callbacksms_hour18", "");
		String sp_config_callbacksms_hour19 = sp.getString("config_callbacksms_hour19", "");
		String sp_config_callbacksms_hour20 = sp.getString("config_callbacksms_hour20", "");
		String sp_config_callbacksms_hour21 = sp.getString("config_callbacksms_hour21", "");
		String sp_config_callbacksms_hour22 = sp.getString("config_callbacksms_hour22", "");
		String sp_config_callbacksms_hour23 = sp.getString("config_callbacksms_hour23", "");
		
		// These lookups serve only the initial fill; the click handlers further down look the same
		// views up again by id inside their own bodies.
		EditText et_subject = (EditText) findViewById(R.id.et_callback_subject);
		EditText et_content = (EditText)findViewById(R.id.et_callback_content);
		EditText et_content_bujae = (EditText)findViewById(R.id.et_callback_content_bujae);
		EditText et_interval = (EditText)findViewById(R.id.et_cb_interval);
		
		Button btn_close	 	=	(Button)	findViewById(R.id.btn_callback_close);
		Button btn_find 		= 	(Button)	findViewById(R.id.btn_callback_find);
		Button btn_del 				= 	(Button)	findViewById(R.id.btn_callback_del);
		Button btn_svrupd = (Button) findViewById(R.id.btn_callback_svrupd);
		Button btn_listopen = (Button) findViewById(R.id.btn_callback_listopen);

		Switch sw_use 			=		(Switch) 		findViewById(R.id.sw_cb_use);
		Switch sw_susin =		(Switch) 		findViewById(R.id.sw_cb_susin);
		Switch sw_bujae =		(Switch) 		findViewById(R.id.sw_cb_bujae);
		Switch sw_direct =		(Switch) 		findViewById(R.id.sw_cb_direct);
		Switch sw_highspeed =		(Switch) 		findViewById(R.id.sw_cb_highspeed);
		
		CheckBox cbx_day0 = (CheckBox) findViewById(R.id.cbx_day0);
		CheckBox cbx_day1 = (CheckBox) findViewById(R.id.cbx_day1);
		CheckBox cbx_day2 = (CheckBox) findViewById(R.id.cbx_day2);
		CheckBox cbx_day3 = (CheckBox) findViewById(R.id.cbx_day3);
		CheckBox cbx_day4 = (CheckBox) findViewById(R.id.cbx_day4);
		CheckBox cbx_day5 = (CheckBox) findViewById(R.id.cbx_day5);
		CheckBox cbx_day6 = (CheckBox) findViewById(R.id.cbx_day6);
		
		CheckBox cbx_hour0 = (CheckBox) findViewById(R.id.cbx_hour0);
		CheckBox cbx_hour1 = (CheckBox) findViewById(R.id.cbx_hour1);
		CheckBox cbx_hour2 = (CheckBox) findViewById(R.id.cbx_hour2);
		CheckBox cbx_hour3 = (CheckBox) findViewById(R.id.cbx_hour3);
		CheckBox cbx_hour4 = (CheckBox) findViewById(R.id.cbx_hour4);
		CheckBox cbx_hour5 = (CheckBox) findViewById(R.id.cbx_hour5);
		CheckBox cbx_hour6 = (CheckBox) findViewById(R.id.cbx_hour6);
		CheckBox cbx_hour7 = (CheckBox) findViewById(R.id.cbx_hour7);
		CheckBox cbx_hour8 = (CheckBox) findViewById(R.id.cbx_hour8);
		CheckBox cbx_hour9 = (CheckBox) findViewById(R.id.cbx_hour9);
		CheckBox cbx_hour10 = (CheckBox) findViewById(R.id.cbx_hour10);
		CheckBox cbx_hour11 = (CheckBox) findViewById(R.id.cbx_hour11);
		CheckBox cbx_hour12 = (CheckBox) findViewById(R.id.cbx_hour12);
		CheckBox cbx_hour13 = (CheckBox) findViewById(R.id.cbx_hour13);
		CheckBox cbx_hour14 = (CheckBox) findViewById(R.id.cbx_hour14);
		CheckBox cbx_hour15 = (CheckBox) findViewById(R.id.cbx_hour15);
		CheckBox cbx_hour16 = (CheckBox) findViewById(R.id.cbx_hour16);
		CheckBox cbx_hour17 = (CheckBox) findViewById(R.id.cbx_hour17);
		CheckBox cbx_hour18 = (CheckBox) findViewById(R.id.cbx_hour18);
		CheckBox cbx_hour19 = (CheckBox) findViewById(R.id.cbx_hour19);
		CheckBox cbx_hour20 = (CheckBox) findViewById(R.id.cbx_hour20);
		CheckBox cbx_hour21 = (CheckBox) findViewById(R.id.cbx_hour21);
		CheckBox cbx_hour22 = (CheckBox) findViewById(R.id.cbx_hour22);
		CheckBox cbx_hour23 = (CheckBox) findViewById(R.id.cbx_hour23);
		
		TextView tv_title 	= (TextView) findViewById(R.id.tv_callback_title);
		TextView tv_susin 	= (TextView) findViewById(R.id.tv_cb_susin);
		TextView tv_bujae 	= (TextView) findViewById(R.id.tv_cb_bujae);
		TextView tv_direct 	= (TextView) findViewById(R.id.tv_cb_direct);
		
		// Only the title, the main content field and the three switch labels get a typeface; the
		// subject field, the absent-call content field and the checkboxes keep the layout's font.
		tv_title.setTypeface(typeface2);
		et_content.setTypeface(typeface);
		tv_susin.setTypeface(typeface);
		tv_bujae.setTypeface(typeface);
		tv_direct.setTypeface(typeface);
		
		// A stored interval is shown as text exactly as saved; since the close button always
		// writes a number from 1 to 30, that is the normal range seen here.
		if(!sp_config_callbacksms_interval.equals("")) {
			et_interval.setText(sp_config_callbacksms_interval);
		} else {
			et_interval.setText("");
		}
		
		if(!sp_config_callbacksms_subject.equals("")) {
			et_subject.setText(sp_config_callbacksms_subject);
		} else {
			et_content.setText("");
		}
		
		if(!sp_config_callbacksms_content.equals("")) {
			et_content.setText(sp_config_callbacksms_content);
		} else {
			et_content.setText("");
		}
		
		if(!sp_config_callbacksms_content_bujae.equals("")) {
			et_content_bujae.setText(sp_config_callbacksms_content_bujae);
		} else {
			et_content_bujae.setText("");
		}
		
		// A day counts as selected when its value is either "on" or "Y"; the listeners below only
		// ever write "on" or "off", so a stored "Y" shows checked and is replaced as soon as that
		// box is toggled.
		if(sp_config_callbacksms_day0.equals("on") || sp_config_callbacksms_day0.equals("Y")) {
			cbx_day0.setChecked(true);
		} else {
			cbx_day0.setChecked(false);
		}
		
		if(sp_config_callbacksms_day1.equals("on") || sp_config_callbacksms_day1.equals("Y")) {
			cbx_day1.setChecked(true);
		} else {
			cbx_day1.setChecked(false);
		}
		
		if(sp_config_callbacksms_day2.equals("on") || sp_config_callbacksms_day2.equals("Y")) {
			cbx_day2.setChecked(true);
		} else {
			cbx_day2.setChecked(false);
		}
		
		if(sp_config_callbacksms_day3.equals("on") || sp_config_callbacksms_day3.equals("Y")) {
			cbx_day3.setChecked(true);
		} else {
			cbx_day3.setChecked(false);
		}
		
		if(sp_config_callbacksms_day4.equals("on") || sp_config_callbacksms_day4.equals("Y")) {
			cbx_day4.setChecked(true);
		} else {
			cbx_day4.setChecked(false);
		}
		
		if(sp_config_callbacksms_day5.equals("on") || sp_config_callbacksms_day5.equals("Y")) {
			cbx_day5.setChecked(true);
		} else {
			cbx_day5.setChecked(false);
		}
		
		if(sp_config_callbacksms_day6.equals("on") || sp_config_callbacksms_day6.equals("Y")) {
			cbx_day6.setChecked(true);
		} else {
			cbx_day6.setChecked(false);
		}
		
		// Hours are matched only against "on"; any other stored value, "Y" included, leaves the
		// hour unchecked.
		if(sp_config_callbacksms_hour0.equals("on") || sp_config_callbacksms_hour0.equals("on")) {
			cbx_hour0.setChecked(true);
		} else {
			cbx_hour0.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour1.equals("on") || sp_config_callbacksms_hour1.equals("on")) {
			cbx_hour1.setChecked(true);
		} else {
			cbx_hour1.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour2.equals("on") || sp_config_callbacksms_hour2.equals("on")) {
			cbx_hour2.setChecked(true);
		} else {
			cbx_hour2.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour3.equals("on") || sp_config_callbacksms_hour3.equals("on")) {
			cbx_hour3.setChecked(true);
		} else {
			cbx_hour3.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour4.equals("on") || sp_config_callbacksms_hour4.equals("on")) {
			cbx_hour4.setChecked(true);
		} else {
			cbx_hour4.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour5.equals("on") || sp_config_callbacksms_hour5.equals("on")) {
			cbx_hour5.setChecked(true);
		} else {
			cbx_hour5.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour6.equals("on") || sp_config_callbacksms_hour6.equals("on")) {
			cbx_hour6.setChecked(true);
		} else {
			cbx_hour6.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour7.equals("on") || sp_config_callbacksms_hour7.equals("on")) {
			cbx_hour7.setChecked(true);
		} else {
			cbx_hour7.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour8.equals("on") || sp_config_callbacksms_hour8.equals("on")) {
			cbx_hour8.setChecked(true);
		} else {
			cbx_hour8.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour9.equals("on") || sp_config_callbacksms_hour9.equals("on")) {
			cbx_hour9.setChecked(true);
		} else {
			cbx_hour9.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour10.equals("on") || sp_config_callbacksms_hour10.equals("on")) {
			cbx_hour10.setChecked(true);
		} else {
			cbx_hour10.setChecked(false);
		}

		if(sp_config_callbacksms_hour11.equals("on") || sp_config_callbacksms_hour11.equals("on")) {
			cbx_hour11.setChecked(true);
		} else {
			cbx_hour11.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour12.equals("on") || sp_config_callbacksms_hour12.equals("on")) {
			cbx_hour12.setChecked(true);
		} else {
			cbx_hour12.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour13.equals("on") || sp_config_callbacksms_hour13.equals("on")) {
			cbx_hour13.setChecked(true);
		} else {
			cbx_hour13.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour14.equals("on") || sp_config_callbacksms_hour14.equals("on")) {
			cbx_hour14.setChecked(true);
		} else {
			cbx_hour14.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour15.equals("on") || sp_config_callbacksms_hour15.equals("on")) {
			cbx_hour15.setChecked(true);
		} else {
			cbx_hour15.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour16.equals("on") || sp_config_callbacksms_hour16.equals("on")) {
			cbx_hour16.setChecked(true);
		} else {
			cbx_hour16.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour17.equals("on") || sp_config_callbacksms_hour17.equals("on")) {
			cbx_hour17.setChecked(true);
		} else {
			cbx_hour17.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour18.equals("on") || sp_config_callbacksms_hour18.equals("on")) {
			cbx_hour18.setChecked(true);
		} else {
			cbx_hour18.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour19.equals("on") || sp_config_callbacksms_hour19.equals("on")) {
			cbx_hour19.setChecked(true);
		} else {
			cbx_hour19.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour20.equals("on") || sp_config_callbacksms_hour20.equals("on")) {
			cbx_hour20.setChecked(true);
		} else {
			cbx_hour20.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour21.equals("on") || sp_config_callbacksms_hour21.equals("on")) {
			cbx_hour21.setChecked(true);
		} else {
			cbx_hour21.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour22.equals("on") || sp_config_callbacksms_hour22.equals("on")) {
			cbx_hour22.setChecked(true);
		} else {
			cbx_hour22.setChecked(false);
		}
		
		if(sp_config_callbacksms_hour23.equals("on") || sp_config_callbacksms_hour23.equals("on")) {
			cbx_hour23.setChecked(true);
		} else {
			cbx_hour23.setChecked(false);
		}

		// 콜백문자 사용시 처리
		if(sp_config_callbacksms.equals("on")) {
			// The master flag is stored separately from the received-call, absent-call and
			// immediate flags; turning it off here does not change or disable those switches.
			sw_use.setChecked(true);
		} else {
			sw_use.setChecked(false);
		}
		
		// 수신전화 후에 대한 회신
		if(sp_config_callbacksms_susin.equals("on")) {
			sw_susin.setChecked(true);
		} else {
			sw_susin.setChecked(false);
		}
		
		// 부재중전화에 대한 회신
		if(sp_config_callbacksms_bujae.equals("on")) {
			sw_bujae.setChecked(true);
		} else {
			sw_bujae.setChecked(false);
		}
		
		// 전화수신즉시에 대한 회신
		if(sp_config_callbacksms_direct.equals("on")) {
			sw_direct.setChecked(true);
		} else {
			sw_direct.setChecked(false);
		}
		
		// 고속모드 사용 여부
		if(sp_config_highspeed.equals("on")) {
			sw_highspeed.setChecked(true);
		} else {
			sw_highspeed.setChecked(false);
		}
		
		// Listeners are registered only after every widget has been set from the stored values, so
		// the setChecked calls above fire nothing; registering them first would rewrite every key
		// and show a toast for each switch each time the screen opens.
		sw_use.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                // Each toggle is written at once with apply(), which returns before the write
	                // reaches disk; switch and checkbox states therefore persist even if the user
	                // leaves without pressing close, unlike the text fields.
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms", "on" );
					editor.apply();
					
	                Toast.makeText(CallbackActivity.this, "콜백문자가 설정되었습니다", Toast.LENGTH_SHORT).show();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms", "off" );
					editor.apply();
					
					Toast.makeText(CallbackActivity.this, "콜백문자가 해제되었습니다", Toast.LENGTH_SHORT).show();
				}
				
			}
		});	
		
		sw_highspeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                // Turning high-speed mode on gives a short vibration; turning it off does not.
	                Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
	                // The pattern waits 0 ms and then vibrates for 100 ms; the repeat index -1
	                // plays it once.
	                long[] pattern = {0, 100}; 
	                
	                vib.vibrate(pattern, -1);
	                
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_highspeed", "on" );
					editor.apply();
					
	                Toast.makeText(CallbackActivity.this, "고속모드 사용 설정되었습니다", Toast.LENGTH_SHORT).show();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_highspeed", "off" );
					editor.apply();
					
					Toast.makeText(CallbackActivity.this, "고속모드 사용 해제되었습니다", Toast.LENGTH_SHORT).show();
				}
				
			}
		});	
		
		// Flag for replying after a received call, written as "on" or "off" under
		// config_callbacksms_susin.
		sw_susin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_susin", "on" );
					editor.apply();
					
	                Toast.makeText(CallbackActivity.this, "전화통화 후에 대한 콜백문자가 설정되었습니다", Toast.LENGTH_SHORT).show();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_susin", "off" );
					editor.apply();
					
					Toast.makeText(CallbackActivity.this, "전화통화 후에 대한 콜백문자가 해제되었습니다", Toast.LENGTH_SHORT).show();
				}
				
			}
		});	
		
		// Flag for replying to an absent call, written under config_callbacksms_bujae.
		sw_bujae.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_bujae", "on" );
					editor.apply();
					
	                Toast.makeText(CallbackActivity.this, "부재중전화에 대한 콜백문자가 설정되었습니다", Toast.LENGTH_SHORT).show();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_bujae", "off" );
					editor.apply();
					
					Toast.makeText(CallbackActivity.this, "부재중전화에 대한 콜백문자가 해제되었습니다", Toast.LENGTH_SHORT).show();
				}
				
			}
		});	
		
		// Flag for replying as soon as a call comes in, written under config_callbacksms_direct.
		sw_direct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_direct", "on" );
					editor.apply();
					
	                Toast.makeText(CallbackActivity.this, "전화수신즉시에 대한 콜백문자가 설정되었습니다", Toast.LENGTH_SHORT).show();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_direct", "off" );
					editor.apply();
					
					Toast.makeText(CallbackActivity.this, "전화수신즉시에 대한 콜백문자가 해제되었습니다", Toast.LENGTH_SHORT).show();
				}
				
			}
		});	
		
		// Only the day0 listener shows a toast; the listeners for days 1 to 6 and for all hours
		// write their key silently.
		cbx_day0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day0", "on" );
					editor.apply();
					
	                Toast.makeText(CallbackActivity.this, "일요일 콜백문자가 설정되었습니다", Toast.LENGTH_SHORT).show();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day0", "off" );
					editor.apply();
					
					Toast.makeText(CallbackActivity.this, "일요일 콜백문자가 해제되었습니다", Toast.LENGTH_SHORT).show();
				}
				
			}
		});	 	
		
		// Same pattern as day0 for key config_callbacksms_day1: "on" when checked, "off" when
		// cleared, no message shown.
		cbx_day1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day1", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day1", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_day2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day2", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day2", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_day3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day3", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day3", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_day4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day4", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day4", "off" );
					editor.apply();
				}
				
			}
		});	

		cbx_day5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day5", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day5", "off" );
					editor.apply();
				}
				
			}
		});	 

		cbx_day6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day6", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_day6", "off" );
					editor.apply();
				}
				
			}
		});
		
		// The 24 hour listeners follow one pattern: checkbox hourN writes config_callbacksms_hourN
		// as "on" or "off", which onCreate later reads back to set the same box.
		cbx_hour0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour0", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour0", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour1", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour1", "off" );
					editor.apply();
				}
				
			}
		});	

		cbx_hour2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour2", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour2", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour3", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour3", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour4", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour4", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour5", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour5", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour6", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour6", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour7", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour7", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour8", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour8", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour9", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour9", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour10", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour10", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour11", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour11", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour12", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour12", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour13.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour13", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour13", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour14.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour14", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour14", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour15.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour15", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour15", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour16.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour16", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour16", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour17.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour17", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour17", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour18", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour18", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour19.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour19", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour19", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour20.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour20", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour20", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour21.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour21", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour21", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour22.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour22", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour22", "off" );
					editor.apply();
				}
				
			}
		});	
		
		cbx_hour23.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
				if(isChecked) {
	                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour23", "on" );
					editor.apply();
				} else { 
					SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sp.edit();
					editor.putString( "config_callbacksms_hour23", "off" );
					editor.apply();
				}
				
			}
		});	
		
		
		// The stored image value is treated as a file name inside the Jmunja folder; an empty
		// value means no image and leaves the preview blank.
		if(!sp_config_callbacksms_image.equals("")) {
			
			if(debugmode) Log.d("JMUNJA", "sp_config_callbacksms_image: " + sp_config_callbacksms_image);
			try	{
				// The path is built as the external storage root plus "/Jmunja/" plus the stored
				// name, so a stored name "callback_x.jpg" resolves to that file directly under
				// Jmunja.
				Uri outputFileUri = Uri.fromFile( new File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jmunja/" + sp_config_callbacksms_image ) );
				Bitmap b;
				b = MediaStore.Images.Media.getBitmap(getContentResolver(), outputFileUri);
				ImageView iv_callback = (ImageView) findViewById(R.id.iv_callback_image);
				iv_callback.setImageBitmap(b);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		// 파일열기 선택
		btn_find.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the gallery for a single image with request code 1; the choice comes back
				// through onActivityResult, which acts on the result code alone.
				Intent intent = new Intent(Intent.ACTION_PICK);  
		        intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);  
		        startActivityForResult(intent, 1);  
			}
		});
				
		// 이미지 삭제
		btn_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the key to "" is what onCreate reads as no image; the copied file in
				// the Jmunja folder is left on disk.
				SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = sp.edit();
				editor.putString( "config_callbacksms_image", "" );
				editor.apply();
				
				ImageView iv_callback = (ImageView) findViewById(R.id.iv_callback_image);
				iv_callback.setImageBitmap(null);
			}
		});
		
		// 창닫기
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The views are fetched again here because the handler is an anonymous class and
				// looks them up by id at click time.
				EditText et_interval = (EditText) findViewById(R.id.et_cb_interval);
				EditText et_subject = (EditText) findViewById(R.id.et_callback_subject);
				EditText et_content = (EditText) findViewById(R.id.et_callback_content);
				EditText et_content_bujae = (EditText) findViewById(R.id.et_callback_content_bujae);
				
                // An empty interval field is saved as 1 rather than parsed, since parsing "" would
                // throw.
                String temp = et_interval.getText().toString();
				if(temp.equals("")) temp = "1";
				int interval = Integer.parseInt(temp);

				// The interval is clamped to 1..30 days before saving; for example "0" is saved as
				// 1 and "45" as 30, each with a toast telling the user.
				if(interval < 1) {
					interval = 1;
					Toast.makeText(CallbackActivity.this, "문자발송 간격이 최소값 1일로 변경되어 저장됩니다", Toast.LENGTH_SHORT).show();
				}
				if(interval > 30) {
					interval = 30;
					Toast.makeText(CallbackActivity.this, "문자발송 간격이 최대값 30일로 변경되어 저장됩니다", Toast.LENGTH_SHORT).show();
				}
                
                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = sp.edit();
				String subject = et_subject.getText().toString();
				String msg = et_content.getText().toString();
				String msg_bujae = et_content_bujae.getText().toString();
				// The confirmation toast appears before the puts, but all four keys are applied
				// together in one editor, so they are written as a single batch.
				Toast.makeText(CallbackActivity.this, "저장되었습니다", Toast.LENGTH_SHORT).show();
				editor.putString( "config_callbacksms_subject", subject );
				editor.putString( "config_callbacksms_content", msg );
				editor.putString( "config_callbacksms_content_bujae", msg_bujae );
                editor.putString( "config_callbacksms_interval", Integer.toString(interval) );
                editor.apply();
				
				// Closing the activity is the only path in this screen that saves the subject, the
				// two texts and the interval; leaving any other way discards edits to them.
				finish();
			}
		});	
		
		btn_listopen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the callback list screen on top of this one; this screen stays underneath
				// and unsaved text edits remain in place.
				Intent intent = new Intent(getApplicationContext(), CallbackListActivity.class);
				startActivity(intent);
			}
		});	
			
			
		btn_svrupd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The views and editor are captured by the worker thread and the UI runnable, so
				// they are taken here on the UI thread before the thread starts.
				ImageView iv_callback = (ImageView) findViewById(R.id.iv_callback_image);
				EditText et_subject = (EditText) findViewById(R.id.et_callback_subject);
				EditText et_content = (EditText) findViewById(R.id.et_callback_content);
				EditText et_content_bujae = (EditText) findViewById(R.id.et_callback_content_bujae);

                SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = sp.edit();

				// The device id sent to the server is the stored phone number; an empty value is
				// still sent as an empty parameter.
				String sp_phonenumber = sp.getString("phone_number", "");
				// 서버 통신과 대기는 화면 스레드 밖에서 하고, 화면 표시와 저장은 화면 스레드에서 한다.
				new Thread(new Runnable() { @Override public void run() {
    	    	
	    	    // The outer fields start empty so that a successful reply with an empty array
	    	    // leaves them "" and clears the form after the wait.
	    	    String url = "";
	        	
	        	String result = "";
	    	    String subject = "";
	    		String msg = "";
	    		String msg_bujae = "";
	    	    String image = "";
	    		
	    		try { 
	        		// The phone number is appended to the query string unencoded, so the request
	        		// works as intended only for numbers made of URL-safe characters.
	        		url = "https://sms-service.example/sms/app/app.php?mode=getcallback&device_id=" + sp_phonenumber;
	        		
	        		// Network I/O runs here on the worker thread because Android does not allow it
	        		// on the main thread.
	        		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
	 			   	if (conn != null) {
	 		    	conn.setRequestMethod("GET");
	 	            // Connect and read are each limited to 5000 ms; a timeout throws into the
	 	            // catch below, which reports the error and leaves saved values untouched.
	 	            conn.setConnectTimeout(5000);
	 	            conn.setReadTimeout(5000);
	 	            conn.setUseCaches(false);
	 	                 
	 	            // Only a 200 response is read; any other status keeps result as "", which the
	 	            // JSONArray parse then rejects.
	 	            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	 	            	InputStreamReader is = new InputStreamReader(conn.getInputStream(),"UTF-8");
	 	            	BufferedReader bufferedReader = new BufferedReader(is);
	 	                StringBuilder sb = new StringBuilder();
	 	                String str;
	 	                // readLine strips line breaks, so a multi-line JSON body is joined into
	 	                // one line before parsing, which JSON whitespace rules allow.
	 	                while ((str = bufferedReader.readLine()) != null) {
	 	                    sb.append(str);
	 	                }
	 		            result = sb.toString().trim();
	 		            bufferedReader.close();
	 		        }
	 		        conn.disconnect();
	 		    }
	 			
	 			if(debugmode) Log.d(TAG, "Image JSON: " + result);
	 			// An empty or non-HTTP-200 response leaves result as "", and the JSONArray
	 			// constructor throws on that. Control then jumps to the catch, which keeps the
	 			// saved values.
	 			JSONArray jsonArray = new JSONArray(result);
	 			
	 			// Only the first element of the array is used; further elements are ignored, and
	 			// an empty array skips this block entirely.
	 			if(jsonArray.length() > 0) {
	 				
	 				// getString throws when a key is absent, so a first element missing any of the
	 				// four keys sends control to the catch and nothing is saved.
	 				subject = jsonArray.getJSONObject(0).getString("subject").trim();
	 				msg = jsonArray.getJSONObject(0).getString("msg").trim();
	 				msg_bujae = jsonArray.getJSONObject(0).getString("msg_bujae").trim();
	 				image = jsonArray.getJSONObject(0).getString("image").trim();
	 				// A server-supplied name that would resolve outside the Jmunja folder, such as
	 				// one starting with "../", is dropped and the result is handled as having no
	 				// image.
	 				if(image.equals("") == false && image.equals("null") == false && !isInJmunjaFolder(image)) {
	 					image = "";
	 				}
	 				
	 				if(debugmode) Log.d(TAG, "msg: " + msg + ", image: " + image);
	 				// A JSON null read with getString comes back as the text "null", so both ""
	 				// and "null" mean no image here.
	 				if(image.equals("") == false && image.equals("null") == false) { // 이미지가 있는 경우
	 					// The call runs on this worker thread and finishes before the 3-second
	 					// sleep below begins.
	 					MainActivity.getImageDownloadSync(image);
	 				}
	 			}

	 			
	    	    } catch (Exception e) {
	        		// Any failure, network, HTTP status, parsing or the image call, lands here
	        		// with the form and the preference file unchanged.
	        		e.printStackTrace();
	        		// 가져오기에 실패하면 저장된 값을 그대로 두고 알린다.
	        		runOnUiThread(new Runnable() { @Override public void run() {
	        			Toast.makeText(CallbackActivity.this, "[오류] 서버에서 가져오지 못했습니다", Toast.LENGTH_SHORT).show();
	        		} });
	        		// Returning here skips the sleep and the UI update, so no field is cleared
	        		// after a failed fetch.
	        		return;
	        	}
	        	
	        	// Every successful fetch, including one with an empty array, waits 3000 ms before
	        	// touching the UI; an interrupted sleep is only printed and the update still
	        	// proceeds.
	        	try {
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The outer variables are reassigned above and so cannot be captured by the
				// anonymous runnable; these final copies carry their values onto the UI thread.
				final String subject1 = subject, msg1 = msg, msg_bujae1 = msg_bujae, image1 = image;
				runOnUiThread(new Runnable() { @Override public void run() {
				
	        	// UI 표시
				et_subject.setText(subject1);
				// The fields are set even when the fetched values are empty, so an empty array or
				// blank values clear the subject and both texts.
				et_content.setText(msg1);
				et_content_bujae.setText(msg_bujae1);
				
				// With no image, image1 is "" or "null" and this path names the Jmunja folder
				// itself or a file called "null", which the bitmap load below fails on.
				final String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jmunja/" + image1;
				
				// When the load fails the preview keeps whatever it showed before and the first
				// editor is never applied; the image key is still written by editor1 below.
				try	{
					Uri outputFileUri = Uri.fromFile( new File( file_path ) );
					Bitmap b;
					b = MediaStore.Images.Media.getBitmap(getContentResolver(), outputFileUri);
					iv_callback.setImageBitmap(b);
					// This stores the full path, but editor1 below applies later with the bare
					// name image1, and the later apply wins, so the key ends as the bare name that
					// onCreate expects.
					editor.putString( "config_callbacksms_image", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jmunja/" + image1 );
                    editor.apply();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        	
	        	// The fetched values are persisted even when they are empty, as when the server
	        	// keeps none for this device; a failed fetch has returned above.
	        	SharedPreferences.Editor editor1 = sp.edit();
				// This toast and the writes below run after the image attempt whether or not the
				// image loaded.
				Toast.makeText(CallbackActivity.this, "저장되었습니다", Toast.LENGTH_SHORT).show();
				editor1.putString( "config_callbacksms_subject", subject1 );
				editor1.putString( "config_callbacksms_content", msg1 );
				editor1.putString( "config_callbacksms_content_bujae", msg_bujae1 );
				// A no-image reply stores "" or "null" here; onCreate treats "" as no image, while
				// "null" makes onCreate try to load a file of that name, which fails and is
				// caught.
				editor1.putString( "config_callbacksms_image", image1 );
                editor1.apply();
				} });
				} }).start();
			}
		});	
		
	}

	/**
	 * Handles the gallery pick started by the find button: validate the size, copy the file into
	 * the Jmunja folder, show it and store its name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		ImageView iv_callback = (ImageView) findViewById(R.id.iv_callback_image);
		if(debugmode) Log.d(TAG, "resultCode: " + resultCode);
		
		// A cancelled pick returns a different result code and nothing changes.
		if (resultCode == RESULT_OK) {
         	
			// On RESULT_OK the picked item's content Uri comes from the returned intent's data.
			final Uri mImageUri = data.getData();
			if(debugmode) Log.d(TAG, "mImageUri: " + mImageUri.toString());
	        if(debugmode) Log.d(TAG, "mImageUri: " + mImageUri.getPath());
	        
	        // The real file path is read from the media store row behind the Uri; the size checks
	        // and the copy below all work on that path.
	        String file_path = getPathFromUri(mImageUri); // 이미지 파일의 실제 경로 얻기
		    if(debugmode) Log.d(TAG, "image file path: " + file_path);
		    
		    // Both sizes are read from the file header only, without decoding pixels.
		    int image_width = getBitmapOfWidth(file_path);
			int image_height = getBitmapOfHeight(file_path);
			
			// Width is checked first, so an image 1200 by 2000 shows only the width message; an
			// image within 1000 by 1600 goes on to be copied.
			if (image_width > 1000) {
				Toast.makeText(this, "[오류] 가로 크기는 최대 1000 픽셀입니다.", Toast.LENGTH_SHORT).show();
			} else if (image_height > 1600) {
				Toast.makeText(this, "[오류] 세로 크기는 최대 1600 픽셀입니다.", Toast.LENGTH_SHORT).show();
			} else {
				
				SharedPreferences sp = getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE);
				// The trimmed phone number names the copy; with no number stored the file becomes
				// "callback_.jpg".
				String phone_number = sp.getString("phone_number", "").trim();
				
				// Each pick writes to the same file name, so a new image overwrites the previous
				// copy; the extension is always .jpg whatever the source format.
				String file_path2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jmunja/callback_" + phone_number + ".jpg";
				
				// Both streams start null so the finally block can close only those that were
				// actually opened.
				FileInputStream input = null;
				FileOutputStream output = null;
				try {			
					input = new FileInputStream(file_path);
					output = new FileOutputStream( file_path2 );
					if(debugmode) Log.d(TAG, "callback image path2: " + file_path2);
					
					// Copies in 1024-byte chunks until read returns -1; count is the number of
					// bytes filled in each pass, so a 2500-byte file is written as 1024, 1024 and
					// 452.
					byte[] buffer = new byte[1024];    
					long total = 0;
					
					int count;
					while ((count = input.read(buffer, 0, 1024)) != -1) {    
						// The running total is used only in the debug log.
						total += count;    
						output.write(buffer, 0, count);    
					}
					if(debugmode) Log.d(TAG, "image total size: " + total);
					
					// On an exception the finally below closes the streams, and the preference is not
					// updated.
					output.flush();
					output.close();    
					input.close();    
										
					// The preview is loaded from the copy, not from the gallery file, so what is
					// shown is what the callback setting now points at.
					Uri outputFileUri = Uri.fromFile( new File( file_path2 ) );
					Bitmap b;
					b = MediaStore.Images.Media.getBitmap(getContentResolver(), outputFileUri);
					iv_callback.setImageBitmap(b);
					SharedPreferences.Editor editor = sp.edit();
					// Only the bare file name is stored; onCreate prepends the Jmunja folder when
					// it loads the preview.
					editor.putString( "config_callbacksms_image", "callback_" + phone_number + ".jpg" );
                    editor.apply();
									
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// On success the streams are already closed and closing them again has no
					// effect; on failure this is where they get closed.
					try { if (output != null) output.close(); if (input != null) input.close(); } catch (Exception e) { e.printStackTrace(); }
				}
			}	
        }
	
	}

	// 파일 이름이 Jmunja 폴더 안을 가리키는지 확인
	private static boolean isInJmunjaFolder(String name) {
		// Both paths are made canonical, which resolves "." and ".." and symbolic links, before
		// comparing; "pic.jpg" gives base/pic.jpg and passes, "../pic.jpg" resolves beside the
		// folder and fails.
		try {
			File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jmunja/").getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// The separator appended to the base means only entries strictly inside the folder
			// pass: "" or "." resolves to the base itself and returns false, as does a sibling
			// folder whose name merely starts with "Jmunja".
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (Exception e) {
			// Any error while resolving the paths is treated as outside the folder.
			return false;
		}
	}

	// 이미지 Uri로부터 실제 경로(path)를 얻는 메소드
	public String getPathFromUri(Uri uri) {
		String path;
		// Queries the content provider for every column of the given Uri and reads the "_data"
		// column, which holds the file path in the media store.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		// The cursor starts before the first row, so one moveToNext positions it on the single row
		// a single-item Uri returns.
		cursor.moveToNext();
		path = cursor.getString(cursor.getColumnIndex("_data"));
		cursor.close();
		return path;
	}

	// 이미지 경로(path)로 Uri를 얻는 메소드
	public Uri getUriFromPath(String path) {
		// The reverse of getPathFromUri: takes a path string, looks up the media store row whose
		// "_data" equals that path and returns a content Uri built from its "_id".
		Uri fileUri = Uri.parse(path);
		String filePath = fileUri.getPath();
		// The path is passed as a selection argument rather than concatenated into the where
		// clause, so quotes in a file name cannot break the query.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { filePath }, null);
		cursor.moveToNext();
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		// withAppendedId turns the external images content Uri plus the row id into the Uri of
		// that single image.
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		cursor.close();
		return uri;
	}
	
	/*********************************************************************************************
     * 비트맵 이미지 width 계산
     * 
     * @param fileName 이미지 파일 경로
     * @return 이미지 가로 크기(픽셀), 실패 시 0
     */
	
	public static int getBitmapOfWidth( String fileName ){
		
	    int width = 0;
	    
	    try {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // With inJustDecodeBounds set, decodeFile reads only the header and returns no bitmap,
	        // filling outWidth without allocating pixel memory.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(fileName, options);
	        width = options.outWidth;
	    } catch( Exception e ) {
	        // The catch sets 0, which onActivityResult's width check lets through as within the
	        // limit.
	        width = 0;
	    }
	    
	    return width;
	}
	
	/**
    * 비트맵 이미지 Height 계산
    * 
    * @param fileName 이미지 파일 경로
    * @return 이미지 세로 크기(픽셀), 실패 시 0
     */
	public static int getBitmapOfHeight( String fileName ){
	    int height=0;
	    try {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        // Same header-only decode as the width method; the two are separate calls, so the file
	        // header is read twice per pick.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(fileName, options);
	        height = options.outHeight;
	    } catch( Exception e ) {
	        height = 0;
	    }
	    return height;
	}
	
	
	// 전화번호부를 읽어서 DB에 저장
	public void saveContactListToDB() {
		
		// Opens the local database through the helper with version 5 and inserts rows into its
		// callback table.
		MySQLiteOpenHelper helper;
		SQLiteDatabase sqLiteDatabase;
		
		// The version passed to the helper; the helper class compares it with the stored database
		// version.
		int DB_VERSION = 5;

		helper = new MySQLiteOpenHelper(this, DB_VERSION);
		sqLiteDatabase = helper.getWritableDatabase();

		Cursor contactCursor = null;
     
     // CONTENT URI
     Uri people = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
         
     // PROJECTION
     String[] proj = new String[] {ContactsContract.Data.CONTACT_ID,
             ContactsContract.CommonDataKinds.Phone.NUMBER,
             ContactsContract.Contacts.DISPLAY_NAME };
     
     String name = null;
     String hp = null;

		
		// Contacts are read in display-name order using the device's locale collation.
		final String ordering = "display_name COLLATE LOCALIZED ASC";
     
     // managedQuery ties the cursor to this activity's lifecycle, so this method does not close
     // the cursor itself.
     contactCursor = managedQuery(people, proj, null, null, ordering);
     
     
     try {

	     // moveToFirst is false on an empty contact list, so nothing is inserted and the database
	     // is simply closed.
	     if (contactCursor.moveToFirst())
	     {
	     	do {
	     		
	     		// Column 1 is the phone number from the projection; dashes are removed so
	     		// "010-1234-5678" is stored as "01012345678".
	     		hp = contactCursor.getString(1).replaceAll("-", "");

				// A contact without a name is stored with an empty one.
				name = contactCursor.getString(2) == null ? "" : contactCursor.getString(2).trim();
				// Ampersand, percent, hash and both quote characters are removed from names before
				// they are stored.
				name = name.replace("&", "").replace("%", "").replace("#", "").replace("'", "").replace("\"", "");
				
				// 휴대폰 번호(01x)만 저장
				if(hp.startsWith("01")) {
			
		    		try	{

		    			// The insert only happens when no row has the same number, so running this
		    			// again adds new contacts without duplicating or resetting existing rows;
		    			// new rows get send_yn 'y'.
		    			sqLiteDatabase.execSQL("insert into callback (hp, name, send_yn) SELECT ?, ?, 'y' WHERE NOT EXISTS(SELECT 1 FROM callback WHERE hp = ?)", new Object[] { hp, name, hp });
		    			
		    		} catch (Exception e) {
		    		}
				}
				
	       } while (contactCursor.moveToNext());
         }
     
     
     } catch (Exception e) {
         // An exception outside the per-row insert ends the loop early; rows inserted so far stay
         // in the table and the database is still closed below.
         e.printStackTrace();
     }
		// Closed here on every path, including an early loop exit.
		sqLiteDatabase.close();

	}
	
}

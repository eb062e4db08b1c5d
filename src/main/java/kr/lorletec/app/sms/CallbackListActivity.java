/*
 * Copies the device's phone contacts that have mobile-style numbers into a local "callback" table,
 * then shows that table as a multi-choice list where rows can be flagged or unflagged. Four
 * parallel lists hold each row's display text, number, name and y/n flag at the same index, and
 * the adapter shows the display list, so every change updates all four and then notifies the
 * adapter. The set and unset buttons write the flag to the table and rebuild only the rows they
 * change. The search box refills the lists from a LIKE query, and the check-all box checks or
 * clears every visible row.
 */
package kr.lorletec.app.sms;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class CallbackListActivity extends Activity {

	ListView listView;
	ArrayAdapter<String> adapter;
	/**
	 * Scratch fields reused by every row-building loop; after a loop they hold only the last row
	 * built.
	 */
	String item, hp, name, send_yn;
	/**
	 * Position i in each list describes the same row, and these positions match adapter positions,
	 * which is how the handlers map a checked position to its number and flag.
	 */
	ArrayList<String> items, hpnos, names, sendyns;

	String TAG = "JMUNJA";
	/**
	 * When true, set and unset log the position, text and number of each row they change.
	 */
	boolean debugmode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callback_list);

		// Runs before the table query below, so numbers added to contacts since the last visit
		// show up in the list.
		saveContactListToDB();
 		Button btn_set = (Button) findViewById(R.id.btn_callback_hplist_set);
		Button btn_unset = (Button) findViewById(R.id.btn_callback_hplist_unset);
		final CheckBox cbx_checkall = (CheckBox) findViewById(R.id.cbx_checkall);
		final EditText et_search = (EditText) findViewById(R.id.et_callback_search);
		Button btn_search = (Button) findViewById(R.id.btn_callback_search);
		
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this, 5);
		SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
		// Rows come back sorted by name, and this order fixes the positions the click handlers
		// rely on.
		Cursor cursor = sqLiteDatabase.query("callback", new String[] { "hp", "name", "send_yn"}, null, null, null, null, "name");
		items = new ArrayList<String>();
		hpnos = new ArrayList<String>();
		names = new ArrayList<String>();
		sendyns = new ArrayList<String>();
		
		while (cursor.moveToNext()) {
			hp = cursor.getString(0);
			name = cursor.getString(1);
			send_yn = cursor.getString(2);
			item = "";
			// Example: hp 01012345678, name Kim, send_yn y gives "★ Kim (01012345678)"; with n the
			// star is left off.
			if(send_yn.equals("y")) item += "\u2605 "; 
			item += name + " ";
			item += "(" + hp + ")";
			items.add(item);
			hpnos.add(hp);
			names.add(name);
			sendyns.add(send_yn);
		}
		cursor.close();
		sqLiteDatabase.close();
		adapter = new ArrayAdapter<String>(this, R.layout.my_list_item_multiple_choice, items);

		listView = (ListView) findViewById(R.id.lv_callback_hplist);
		listView.setAdapter(adapter);
		// Multiple-choice mode is what makes getCheckedItemPositions report every checked row.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		btn_set.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(CallbackListActivity.this, 5);
				SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
			
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					// Rows already flagged y are skipped, so only rows that actually change are
					// written and redrawn.
					if (checked.get(i)&&!sendyns.get(i).equals("y")) {
						if (debugmode) Log.d(TAG, "listView checked: " + i);
						if (debugmode) Log.d(TAG, items.get(i));
						if (debugmode) Log.d(TAG, hpnos.get(i));
						try{
							// A failing update is only printed, and the loop goes on with this
							// row's in-memory update and then the next row.
							sqLiteDatabase.execSQL("update callback set send_yn='y' where hp = ?", new Object[] { hpnos.get(i) });
						} catch (Exception e){
							e.printStackTrace();	
						}
						hp = hpnos.get(i);
						name = names.get(i);
						send_yn ="y";
						item = "";
						// send_yn was just set to y, so the star is always added; the text is
						// rebuilt from the row's stored name and number.
						if(send_yn.equals("y")) item += "\u2605 "; 
						item += name + " ";
						item += "(" + hp + ")";
						
						sendyns.set(i,"y");
						items.set(i,item);

					}
				}
				sqLiteDatabase.close();
				// Clearing the choices and the check-all box leaves nothing selected after the
				// write. If the box was checked, unchecking it fires its listener, which clears
				// every row again and shows the deselect toast.
				listView.clearChoices();
				adapter.notifyDataSetChanged();
				cbx_checkall.setChecked(false);
			}
		});

		btn_unset.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				MySQLiteOpenHelper helper = new MySQLiteOpenHelper(CallbackListActivity.this, 5);
				SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
			
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				int count = adapter.getCount();

				for (int i = 0; i < count; i++) {
					// Mirror of the set handler: only rows not already n are written and rebuilt.
					if (checked.get(i)&&!sendyns.get(i).equals("n")) {
						if (debugmode) Log.d(TAG, "listView checked: " + i);
						if (debugmode) Log.d(TAG, items.get(i));
						if (debugmode) Log.d(TAG, hpnos.get(i));
						try{
							sqLiteDatabase.execSQL("update callback set send_yn='n' where hp = ?", new Object[] { hpnos.get(i) });
						} catch (Exception e){
							e.printStackTrace();	
						}
						hp = hpnos.get(i);
						name = names.get(i);
						send_yn ="n";
						item = "";
						// send_yn is n here, so the star is never added.
						if(send_yn.equals("y")) item += "\u2605 "; 
						item += name + " ";
						item += "(" + hp + ")";
						
						sendyns.set(i,"n");
						items.set(i,item);
					}
				}
				sqLiteDatabase.close();
				listView.clearChoices();
				adapter.notifyDataSetChanged();
				cbx_checkall.setChecked(false);
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the search. An emptied box gives the pattern "%%", which
				// matches every row whose number or name is non-null, restoring the full list.
				String searchstring = et_search.getText().toString().trim();
				search(searchstring);
			}
		});
		
		btn_search.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String searchstring = et_search.getText().toString().trim();
				// The button needs non-empty text, while typing already searches on each change.
				if(searchstring.equals(""))
				Toast.makeText(CallbackListActivity.this, "검색어를 입력한 후 검색 버튼을 눌러주세요", Toast.LENGTH_SHORT).show();
				else search(searchstring);
				}
		});
		
		cbx_checkall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// The count comes from the adapter, so after a search only the rows currently
            	// shown are checked or cleared, and the toast reports that count.
            	if(isChecked){
                    final int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        listView.setItemChecked(i, true);
                    }
                    Toast.makeText(CallbackListActivity.this, count + "명 모두 선택되었습니다.", Toast.LENGTH_SHORT).show();
            	}else{
            		final int count = adapter.getCount();
            		for (int i = 0; i < count; i++) {
            			listView.setItemChecked(i, false);
            		}
            		Toast.makeText(CallbackListActivity.this, count + "명 모두선택 해제되었습니다.", Toast.LENGTH_SHORT).show();
            	}
            }
        });
		
	}

	/**
	 * Refills the four lists in place so the adapter, which holds a reference to items, sees the
	 * new rows after notifyDataSetChanged. Checked positions are cleared, as they named the old rows.
	 */
	public void search(String searchstring) {
	
		items.clear();
		hpnos.clear();
		names.clear();
		sendyns.clear();
		
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this, 5);
		SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
		String sql = "select hp, name, send_yn from callback where (hp like ? or name like ?) order by name"; 
		// Example: "kim" becomes "%kim%", matching any name or number containing it. The term is a
		// bound argument, but a % or _ typed by the user still acts as a LIKE wildcard.
		String pattern = "%" + searchstring + "%";
	
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { pattern, pattern });
		while (cursor.moveToNext()) {
			hp = cursor.getString(0);
			name = cursor.getString(1);
			send_yn = cursor.getString(2);
			item = "";
			if(send_yn.equals("y")) item += "\u2605 "; 
			item += name + " ";
			item += "(" + hp + ")";
			
			items.add(item);
			hpnos.add(hp);
			names.add(name);
			sendyns.add(send_yn);
		}	
		cursor.close();
		sqLiteDatabase.close();
		listView.clearChoices();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads one provider row per phone number, so a contact with two numbers yields two candidate
	 * rows. managedQuery ties the cursor's lifetime to this activity, so it is not closed here.
	 */
	public void saveContactListToDB() {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this, 5);
		SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
		Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String projection[] = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
		String selection = null;
		String selectionArgs[] = null;
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		Cursor contactCursor = managedQuery(phoneUri, projection, selection, selectionArgs, sortOrder);
		try {
			if (contactCursor.moveToFirst()) {
				do {
					// Removing dashes turns "010-1234-5678" into "01012345678", the form that both
					// the "01" check and the existence check compare against.
					String phonenumber = contactCursor.getString(1).replaceAll("-", "");
					// A contact without a name is stored with an empty one.
					String name = contactCursor.getString(2) == null ? "" : contactCursor.getString(2).trim();
					// Together with the lines below, this strips these characters, so "O'Neil &
					// Co" is stored as "ONeil  Co" with a double space.
					name = name.replace("&", "");
					name = name.replace("%", "");
					name = name.replace("#", "");
					name = name.replace("'", "");
					name = name.replace("\"", "");
					// only mobile numbers are stored, and only if not already present
					if (phonenumber.startsWith("01")) {
						try {
							// The NOT EXISTS guard turns an already stored number into a no-op.
							// Because of this, the import can run on every launch without
							// duplicating rows or resetting a flag the user changed. New numbers
							// start flagged y, and an insert failure is ignored so the next
							// contact is still tried.
							sqLiteDatabase.execSQL("insert into callback (hp, name, send_yn) SELECT ?, ?, 'y' WHERE NOT EXISTS(SELECT 1 FROM callback WHERE hp = ?)", new Object[] { phonenumber, name, phonenumber });   
						} catch (Exception e) {
						}
					}
				} while (contactCursor.moveToNext());
			}
		} catch (Exception e) {
			// Anything thrown outside the per-insert try ends the import early, but rows inserted
			// before that point stay in the table.
			e.printStackTrace();
		}
		sqLiteDatabase.close();
	}
}

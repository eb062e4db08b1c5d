/*
 * Checks CallbackListActivity against a stub contacts provider. Phone-book rows become callback
 * rows, which are listed with a ★ while send_yn is y. The set and unset buttons change the checked
 * rows, search filters the list by name or number, and check-all selects the shown rows. Contacts
 * the import skips, or that lack a name, do not stop it.
 */
package kr.lorletec.app.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbackListActivityTest {

    /**
     * Runs before each test so every activity reads these three contacts; the last test replaces
     * the rows.
     */
    @Before
    public void phoneBook() {
        TestSupport.RowsProvider.columns = new String[] { "contact_id", "data1", "display_name" };
        TestSupport.RowsProvider.rows = new Object[][] {
                { 1, "010-1111-2222", "홍길동" }, { 2, "02-123-4567", "회사" }, { 3, "010-3333-4444", "김철수" } };
        Robolectric.setupContentProvider(TestSupport.RowsProvider.class, "com.android.contacts");
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) items.add((String) adapter.getItem(i));
        return items;
    }

    /**
     * Returns null when the number has no row in callback.
     */
    private static String sendYn(String hp) {
        SQLiteDatabase db = new MySQLiteOpenHelper(TestSupport.context(), 5).getReadableDatabase();
        Cursor cursor = db.rawQuery("select send_yn from callback where hp = ?", new String[] { hp });
        String yn = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        return yn;
    }

    @Test
    public void phoneBookIsImportedOnceAndRowsAreSetAndUnset() {
        CallbackListActivity activity = Robolectric.buildActivity(CallbackListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_callback_hplist);
        // Dashes are removed, new rows start as y and show ★, and 02-123-4567 is not listed. 김철수
        // comes first although its number is larger, so the order here follows the names.
        assertEquals(List.of("\u2605 김철수 (01033334444)", "\u2605 홍길동 (01011112222)"), items(list));

        // Unset on row 1 (홍길동) writes n, drops its star and clears every check. The other row
        // keeps y.
        list.setItemChecked(1, true);
        activity.findViewById(R.id.btn_callback_hplist_unset).performClick();
        assertEquals("n", sendYn("01011112222"));
        assertEquals("y", sendYn("01033334444"));
        assertEquals("홍길동 (01011112222)", items(list).get(1));
        assertEquals(0, list.getCheckedItemCount());

        // a second import keeps one row a number, and its choice
        activity = Robolectric.buildActivity(CallbackListActivity.class).setup().get();
        list = activity.findViewById(R.id.lv_callback_hplist);
        assertEquals(List.of("\u2605 김철수 (01033334444)", "홍길동 (01011112222)"), items(list));

        list.setItemChecked(1, true);
        activity.findViewById(R.id.btn_callback_hplist_set).performClick();
        assertEquals("y", sendYn("01011112222"));
        assertEquals("\u2605 홍길동 (01011112222)", items(list).get(1));
    }

    @Test
    public void searchAndCheckAll() {
        CallbackListActivity activity = Robolectric.buildActivity(CallbackListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_callback_hplist);
        EditText search = activity.findViewById(R.id.et_callback_search);

        // An empty search shows a hint toast and leaves both rows listed.
        activity.findViewById(R.id.btn_callback_search).performClick();
        assertEquals("검색어를 입력한 후 검색 버튼을 눌러주세요", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        // Typing filters the list at once without the button; clearing the field brings both rows
        // back.
        search.setText("홍");
        assertEquals(List.of("\u2605 홍길동 (01011112222)"), items(list));
        search.setText("3333");
        activity.findViewById(R.id.btn_callback_search).performClick();
        assertEquals(List.of("\u2605 김철수 (01033334444)"), items(list));
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());

        ((CheckBox) activity.findViewById(R.id.cbx_checkall)).setChecked(true);
        // Check-all selects the two rows shown and names the count in its toast.
        assertEquals(2, list.getCheckedItemCount());
        assertEquals("2명 모두 선택되었습니다.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.cbx_checkall)).setChecked(false);
        assertEquals(0, list.getCheckedItemCount());
        assertTrue(ShadowToast.showedToast("2명 모두선택 해제되었습니다."));

        // a row checked before a search is not carried to the rows found
        list.setItemChecked(0, true);
        search.setText("홍");
        // After the search only 홍길동 is shown, and no row is checked, so unset changes nothing and
        // the value stays y.
        activity.findViewById(R.id.btn_callback_hplist_unset).performClick();
        assertEquals("y", sendYn("01011112222"));
    }

    @Test
    public void aContactWithoutANameOrWithAShortNumberDoesNotStopTheImport() {
        TestSupport.RowsProvider.rows = new Object[][] { { 1, "1", "짧은번호" }, { 2, "010-5555-6666", null }, { 3, "010-1111-2222", "홍길동" } };
        ListView list = Robolectric.buildActivity(CallbackListActivity.class).setup().get().findViewById(R.id.lv_callback_hplist);
        // The null name shows as an empty name between two spaces. The one-digit number is
        // skipped, and the import carries on to the next contact.
        assertEquals(List.of("\u2605  (01055556666)", "\u2605 홍길동 (01011112222)"), items(list));
    }
}

/*
 * Drives CallbackActivity under Robolectric. It covers loading saved settings into the form, and
 * saving switches and check boxes at once while texts are saved on close, with the interval held
 * to 1..30. It also covers picking a gallery image through a stub media provider, then
 * size-checking and copying it into Jmunja, and fetching the device's callback settings and image
 * from a stub app server. The last check is that the list button opens the contact list.
 */
package kr.lorletec.app.sms;

import static kr.lorletec.app.sms.TestSupport.jmunja;
import static kr.lorletec.app.sms.TestSupport.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CallbackActivityTest {

    /**
     * setup runs create, start and resume, so the form is already filled from the saved
     * preferences before any check.
     */
    private CallbackActivity open() {
        return Robolectric.buildActivity(CallbackActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the view has no image; otherwise it returns the bitmap behind its
     * BitmapDrawable.
     */
    static Bitmap bitmap(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Opens a fresh screen, types the interval and presses close, so each call checks how a single
     * value is saved.
     */
    private void close(String interval) {
        CallbackActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_cb_interval)).setText(interval);
        activity.findViewById(R.id.btn_callback_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void togglesSaveAtOnceAndCloseSavesTextsWithTheIntervalClamped() {
        // day3 is saved as "Y" rather than "on", and the screen still shows it as checked.
        prefs().edit().putString("config_callbacksms_subject", "제목").putString("config_callbacksms_day3", "Y").commit();
        CallbackActivity activity = open();
        assertEquals("제목", text(activity, R.id.et_callback_subject));
        // With no saved interval, the field shows 1.
        assertEquals("1", text(activity, R.id.et_cb_interval));
        assertTrue(((CheckBox) activity.findViewById(R.id.cbx_day3)).isChecked());

        ((Switch) activity.findViewById(R.id.sw_cb_use)).setChecked(true);
        ((Switch) activity.findViewById(R.id.sw_cb_bujae)).setChecked(true);
        ((Switch) activity.findViewById(R.id.sw_cb_highspeed)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cbx_day0)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cbx_hour23)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cbx_day3)).setChecked(false);
        // Switches and boxes are written the moment they change, before close is pressed.
        // Unchecking writes "off" rather than removing the key.
        assertEquals("on", prefs().getString("config_callbacksms", ""));
        assertEquals("on", prefs().getString("config_callbacksms_bujae", ""));
        assertEquals("on", prefs().getString("config_highspeed", ""));
        assertEquals("on", prefs().getString("config_callbacksms_day0", ""));
        assertEquals("on", prefs().getString("config_callbacksms_hour23", ""));
        assertEquals("off", prefs().getString("config_callbacksms_day3", ""));

        ((EditText) activity.findViewById(R.id.et_callback_content)).setText("콜백 문자");
        ((EditText) activity.findViewById(R.id.et_callback_content_bujae)).setText("부재중 문자");
        ((EditText) activity.findViewById(R.id.et_cb_interval)).setText("7");
        // Close saves the three texts and then finishes the screen.
        activity.findViewById(R.id.btn_callback_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("콜백 문자", prefs().getString("config_callbacksms_content", ""));
        assertEquals("부재중 문자", prefs().getString("config_callbacksms_content_bujae", ""));
        assertEquals("7", prefs().getString("config_callbacksms_interval", ""));

        // Out-of-range intervals are clamped, with a toast naming the bound: 0 becomes 1 and 45
        // becomes 30. An empty field is saved as 1.
        close("0");
        assertEquals("1", prefs().getString("config_callbacksms_interval", ""));
        assertTrue(ShadowToast.showedToast("문자발송 간격이 최소값 1일로 변경되어 저장됩니다"));
        close("45");
        assertEquals("30", prefs().getString("config_callbacksms_interval", ""));
        assertTrue(ShadowToast.showedToast("문자발송 간격이 최대값 30일로 변경되어 저장됩니다"));
        close("");
        assertEquals("1", prefs().getString("config_callbacksms_interval", ""));
    }

    /**
     * Stubs the media provider with one row whose _data column holds the picked file's path, then
     * presses find and checks that a pick intent was started. It returns a content Uri as the
     * result, and the activity resolves that Uri to the stubbed path.
     */
    private void pick(CallbackActivity activity, File picked) {
        TestSupport.RowsProvider.columns = new String[] { "_data" };
        TestSupport.RowsProvider.rows = new Object[][] { { picked.getAbsolutePath() } };
        activity.findViewById(R.id.btn_callback_find).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    @Test
    public void pickedImageIsCheckedForSizeThenCopiedIntoJmunja() throws Exception {
        // The media authority serves the rows set in pick.
        Robolectric.setupContentProvider(TestSupport.RowsProvider.class, "media");
        // the app's start makes the Jmunja folder and keeps the device's number
        Robolectric.buildActivity(MainActivity.class).setup();
        // The copy's name is built from this number, as callback_<number>.jpg.
        prefs().edit().putString("phone_number", "01055556666").commit();
        File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM");
        CallbackActivity activity = open();
        ImageView preview = activity.findViewById(R.id.iv_callback_image);

        // A width of 1001 is one pixel over the 1000 limit.
        pick(activity, TestSupport.image(new File(gallery, "wide.jpg"), 1001, 100));
        assertEquals("[오류] 가로 크기는 최대 1000 픽셀입니다.", ShadowToast.getTextOfLatestToast());
        // A height of 1601 is one over the 1600 limit. Neither rejected pick saves a name or
        // copies a file.
        pick(activity, TestSupport.image(new File(gallery, "tall.jpg"), 100, 1601));
        assertEquals("[오류] 세로 크기는 최대 1600 픽셀입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("config_callbacksms_image", ""));
        assertFalse(jmunja("callback_01055556666.jpg").exists());

        // An image exactly at both limits is accepted: it is copied byte for byte and its name is
        // saved.
        File good = TestSupport.image(new File(gallery, "good.jpg"), 1000, 1600);
        pick(activity, good);
        assertArrayEquals(Files.readAllBytes(good.toPath()), Files.readAllBytes(jmunja("callback_01055556666.jpg").toPath()));
        assertEquals("callback_01055556666.jpg", prefs().getString("config_callbacksms_image", ""));
        assertNotNull(bitmap(preview));
        // A freshly opened screen loads the preview from the saved name.
        assertNotNull(bitmap(open().findViewById(R.id.iv_callback_image)));

        // Delete clears both the saved name and the preview.
        activity.findViewById(R.id.btn_callback_del).performClick();
        assertEquals("", prefs().getString("config_callbacksms_image", ""));
        assertNull(bitmap(preview));
    }

    /** Presses svrupd: the screen is free at once, and shows the answer once the server has been asked. */
    private static void svrupd(CallbackActivity activity) throws Exception {
        // Records the toast count so the loop can wait for the new toast that the answer shows.
        int toasts = ShadowToast.shownToastCount();
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.btn_callback_svrupd).performClick();
        // The click must return within 2 seconds, so the fetch cannot block the main thread while
        // the server is asked.
        assertTrue(System.currentTimeMillis() - start < 2000);
        // Waits at most 200 × 50 ms = 10 s, idling the main looper each round so the posted result
        // can run and show its toast.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void serverButtonFetchesTheDevicesCallbackAndImage() throws Exception {
        AppServer server = AppServer.start();
        try {
            byte[] jpeg = Files.readAllBytes(TestSupport.image(new File(Environment.getExternalStorageDirectory(), "s.jpg"), 20, 20).toPath());
            server.putImage("cb_server.jpg", jpeg);
            // The arguments are the device number, subject, callback text, bujae text and image
            // name.
            server.putCallback("01077778888", "서버 제목", "서버 문자", "서버 부재중", "cb_server.jpg");
            prefs().edit().putString("phone_number", "01077778888").commit();

            CallbackActivity activity = open();
            // The form fields, the saved preferences and the Jmunja copy of the image must all
            // take the server's values.
            svrupd(activity);
            assertEquals("서버 제목", text(activity, R.id.et_callback_subject));
            assertEquals("서버 문자", text(activity, R.id.et_callback_content));
            assertEquals("서버 부재중", text(activity, R.id.et_callback_content_bujae));
            assertArrayEquals(jpeg, Files.readAllBytes(jmunja("cb_server.jpg").toPath()));
            assertNotNull(bitmap(activity.findViewById(R.id.iv_callback_image)));
            assertEquals("서버 제목", prefs().getString("config_callbacksms_subject", ""));
            assertEquals("서버 문자", prefs().getString("config_callbacksms_content", ""));
            assertEquals("서버 부재중", prefs().getString("config_callbacksms_content_bujae", ""));
            assertEquals("cb_server.jpg", prefs().getString("config_callbacksms_image", ""));

            // a device the server doesn't know: the fields and the saved values are emptied
            prefs().edit().putString("phone_number", "01000000000").commit();
            svrupd(activity);
            assertEquals("", text(activity, R.id.et_callback_subject));
            assertEquals("", prefs().getString("config_callbacksms_content", "?"));
            assertEquals("", prefs().getString("config_callbacksms_image", "?"));

            // a failed fetch keeps the saved values and says so
            prefs().edit().putString("config_callbacksms_subject", "저장된 제목").commit();
            // With the server stopped, the fetch fails; the finally block stops it again.
            server.stop();
            svrupd(activity);
            assertEquals("[오류] 서버에서 가져오지 못했습니다", ShadowToast.getTextOfLatestToast());
            assertEquals("저장된 제목", prefs().getString("config_callbacksms_subject", ""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void listButtonOpensTheContactList() {
        CallbackActivity activity = open();
        // Only the intent that was started is checked; the list screen itself is not created.
        activity.findViewById(R.id.btn_callback_listopen).performClick();
        assertEquals(CallbackListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

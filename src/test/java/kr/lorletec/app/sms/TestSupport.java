/*
 * Helpers shared by the app's tests. They give the Robolectric application, the app's preferences
 * file and its Jmunja folder on external storage. They also send phone-state broadcasts, fake the
 * SMS service, write JPEG files, search bytes for encoded text and serve fixed rows from a
 * provider.
 */
package kr.lorletec.app.sms;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;

import javax.imageio.ImageIO;

/** What the tests share: the app's prefs, phone-state broadcasts, image files and a content provider. */
final class TestSupport {
    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The same preferences file the app writes, so tests can seed and read its settings.
        return context().getSharedPreferences("kr.lorletec.app.sms.pref", Context.MODE_PRIVATE);
    }

    static File jmunja(String name) {
        // jmunja("") gives the folder itself.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jmunja/" + name);
    }

    /** A phone-state broadcast to the receivers the manifest registers, delivered at once. */
    static void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // The number is added only when given, matching a first ring that carries no number.
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context().sendBroadcast(intent);
        // Running the main looper delivers the broadcast before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's SMS service, as a device with telephony has it; SmsManager asks it for the subscription. */
    static void smsService() {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        // The proxy answers asBinder with a new Binder, any int method with 1 and any boolean
        // method with false. Everything else gets null, so SmsManager's calls return without a
        // real service.
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        // Registered under "isms", the service name SmsManager looks up.
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    static File image(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // A new BufferedImage has all-zero pixels, so the file is a black JPEG of the given size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * A plain byte search for text encoded in the given charset. For 10 bytes of data and a 3-byte
     * part, it tries starts 0 to 7. An empty text matches at once.
     */
    static boolean contains(byte[] data, String text, String charset) {
        byte[] part = text.getBytes(Charset.forName(charset));
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    /** A provider that answers every query with the rows a test gives it (phone book, gallery). */
    public static class RowsProvider extends ContentProvider {
        /**
         * Static so a test can set columns and rows before the provider is queried. Every query
         * returns all the rows whatever its URI, projection or selection, so both must be set
         * first.
         */
        static String[] columns;
        static Object[][] rows;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}

package kr.lorletec.app.sms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the daily send count and limit (config, one row), the queued messages
 * (smstable) and the callback list taken from the phone book (callback).
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    public MySQLiteOpenHelper(Context context, int version) {
        // The caller picks the version. The tests open it with 5.
        super(context, "jmunja.db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 일일 발송량: 발송 한도(today_limit)는 외부에서 정해진다.
        db.execSQL("create table config (today_date text, today_count text, today_limit text)");
        // config gets exactly one row, here. today_limit starts at '0', so no callback is sent
        // until it is raised. Counts are kept as text.
        db.execSQL("insert into config (today_date, today_count, today_limit) values (null, '0', '0')");
        db.execSQL("create table smstable (no text, send_yn text, send_date text)");
        db.execSQL("create table callback (hp text, name text, send_yn text)");
    }

    /**
     * Nothing is migrated on a version change. The tables keep the layout onCreate gave them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 버전 5가 첫 스키마다.
    }
}

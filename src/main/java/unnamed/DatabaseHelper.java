/*
 * Wraps the SQLite file emm_widget.db at schema version 1; open must be called before execSQL,
 * because database stays null until then.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The management client's database: the widget table keeps each app's spaceStatus.
 */
final class DatabaseHelper extends SQLiteOpenHelper {
    private SQLiteDatabase database;

    DatabaseHelper(Context context) {
        super(context, "emm_widget.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With appId as the primary key, a plain INSERT of a duplicate appId is rejected; IF NOT
        // EXISTS makes a repeated create harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS widget (appId TEXT PRIMARY KEY, spaceStatus INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void open() {
        database = getWritableDatabase();
    }

    void execSQL(String sql) {
        database.execSQL(sql);
    }
}

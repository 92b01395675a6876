/*
 * Opens the app's SQLite database once through MyDevOpenHelper, so any schema upgrade runs when
 * the writable database is first obtained, and shares a single greenDAO session built on it. reset
 * wipes all data by dropping and recreating the tables on that same connection.
 */
package de.velmefen.android.ernaehrungspyramide.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.velmefen.android.ernaehrungspyramide.data.db.DaoMaster;
import de.velmefen.android.ernaehrungspyramide.data.db.DaoSession;

public class DbHelper {
    private static final String LOG_TAG = "DbHelper";
    private static DbHelper mInstance;
    private final DaoSession mSession;
    private SQLiteDatabase database;

    private DbHelper(Context context) {
        MyDevOpenHelper helper = new MyDevOpenHelper(context, "aid-db", null);

        database = helper.getWritableDatabase();
        DaoMaster master = new DaoMaster(database);
        mSession = master.newSession();
    }

    /**
     * Creates the single instance lazily; only the context of the first call is used, and later
     * contexts are ignored.
     */
    public static DbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DbHelper(context);
        }
        return mInstance;
    }

    public DaoSession getSession() {
        return mSession;
    }

    public void reset() {
        DaoMaster.dropAllTables(database, true);
        DaoMaster.createAllTables(database, true);
    }
}

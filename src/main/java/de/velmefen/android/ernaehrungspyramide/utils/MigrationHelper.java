package de.velmefen.android.ernaehrungspyramide.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import de.velmefen.android.ernaehrungspyramide.data.db.DaoMaster;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema upgrade that keeps the stored rows: each DAO table is copied aside, all tables are
 * dropped and created anew, then the columns both versions share are copied back. It runs inside
 * the transaction of SQLiteOpenHelper's onUpgrade and opens none of its own.
 */
public class MigrationHelper {
    private static final String TAG = Global.LOG_PREFIX + "MigrationHelper";
    private static final String TEMP_SUFFIX = "_TEMP";

    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    @SafeVarargs
    public final void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<String>();
        List<List<String>> oldColumns = new ArrayList<List<String>>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            List<String> columns = getColumns(db, table);
            // A table the old schema did not have is left to createAllTables.
            if (columns.isEmpty()) continue;
            // CREATE TABLE AS fails on an existing name, so a leftover copy is dropped first.
            db.execSQL("DROP TABLE IF EXISTS " + table + TEMP_SUFFIX);
            // The copy holds the rows and column names only, not keys or constraints.
            db.execSQL("CREATE TABLE " + table + TEMP_SUFFIX + " AS SELECT * FROM " + table);
            tables.add(table);
            oldColumns.add(columns);
        }

        // Only DAO tables are dropped; the _TEMP copies survive until they are copied back.
        DaoMaster.dropAllTables(db, true);
        // The tables were just dropped, so they are created without an existence check.
        DaoMaster.createAllTables(db, false);

        for (int i = 0; i < tables.size(); i++) {
            String table = tables.get(i);
            List<String> targets = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (c.moveToNext()) {
                String column = c.getString(c.getColumnIndex("name"));
                boolean notNull = c.getInt(c.getColumnIndex("notnull")) != 0;
                // getColumns stores upper-cased names, so the new name is upper-cased to compare.
                boolean common = oldColumns.get(i).contains(column.toUpperCase());
                // NOT NULL columns get 0 where the old row holds null or the old table lacks them.
                if (common || notNull) {
                    targets.add("\"" + column + "\"");
                    String value = common ? "\"" + column + "\"" : "NULL";
                    // Example: a new NOT NULL column missing from the old table gets
                    // COALESCE(NULL,0), so 0. A new nullable column missing from it is left out
                    // and gets its default.
                    values.add(notNull ? "COALESCE(" + value + ",0)" : value);
                }
            }
            c.close();
            // targets and values are filled in the same order, so each value lands in its own
            // column.
            db.execSQL("INSERT INTO " + table + " (" + TextUtils.join(",", targets) + ") SELECT "
                    + TextUtils.join(",", values) + " FROM " + table + TEMP_SUFFIX);
            // The copy is dropped only after its rows are back.
            db.execSQL("DROP TABLE " + table + TEMP_SUFFIX);
            Rlog.d(TAG, "Migrated table " + table);
        }
    }

    /**
     * The upper-cased column names of a table, or an empty list if it does not exist.
     */
    private static List<String> getColumns(SQLiteDatabase db, String table) {
        // The table name is bound as a parameter; a table that does not exist gives an empty
        // cursor.
        Cursor c = db.rawQuery("SELECT * FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        boolean exists = c.getCount() > 0;
        c.close();
        if (!exists) return new ArrayList<String>();
        // LIMIT 0 reads no rows, only the column names.
        c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        List<String> columns = new ArrayList<String>();
        for (String column : c.getColumnNames()) {
            columns.add(column.toUpperCase());
        }
        c.close();
        return columns;
    }
}

/*
 * Ties the four DAOs into one database schema at version 4. Static helpers create or drop all four
 * tables. The open helpers hook table creation and upgrade into SQLiteOpenHelper, and the
 * constructor registers each DAO class so newSession can hand them to a DaoSession. On upgrade,
 * DevOpenHelper first sets NULL flag columns in FOOD_ENTRY to 0 and then passes the DAO classes to
 * MigrationHelper.
 */
package de.velmefen.android.ernaehrungspyramide.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.velmefen.android.ernaehrungspyramide.utils.MigrationHelper;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster; raising it makes an existing database
     * run onUpgrade the next time it is opened.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        FoodEntryDao.createTable(db, ifNotExists);
        FoodHistoryEntryDao.createTable(db, ifNotExists);
        BadgeEntryDao.createTable(db, ifNotExists);
        BadgeGoalEntryDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        FoodEntryDao.dropTable(db, ifExists);
        FoodHistoryEntryDao.dropTable(db, ifExists);
        BadgeEntryDao.dropTable(db, ifExists);
        BadgeGoalEntryDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs when the database has no stored version yet, so the tables are created
            // without IF NOT EXISTS.
            createAllTables(db, false);
        }
    }
    
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            if (oldVersion < SCHEMA_VERSION) {
                //Workaround to correct the boolean when upgrading
                try {
                    // The three updates share one try block: if one fails, for example on a
                    // missing column, the rest are skipped, the error is logged and the migration
                    // below still runs.
                    db.execSQL("update FOOD_ENTRY set favorite=0 where favorite is null");
                    db.execSQL("update FOOD_ENTRY set USER_GENERATED=0 where USER_GENERATED is null");
                    db.execSQL("update FOOD_ENTRY set MARKED_DELETED=0 where MARKED_DELETED is null");
                } catch (Exception e) {
                    Rlog.e("Workaround to correct boolean when upgrading", e);
                }
            }

            // The DAO classes are listed here in a different order than in createAllTables; how
            // migrate uses them is decided inside MigrationHelper.
            MigrationHelper.getInstance().migrate(db, BadgeEntryDao.class, FoodHistoryEntryDao.class, FoodEntryDao.class,
                    BadgeGoalEntryDao.class);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, which every session created
        // below receives.
        registerDaoClass(FoodEntryDao.class);
        registerDaoClass(FoodHistoryEntryDao.class);
        registerDaoClass(BadgeEntryDao.class);
        registerDaoClass(BadgeGoalEntryDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope keeps one cached instance per key within the session, so loading the same
        // row twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Lets the caller choose another scope, such as IdentityScopeType.None for a fresh object on
     * every load.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}

/*
 * Maps BadgeGoalEntry objects to the BADGE_GOAL_ENTRY table via greenDAO's AbstractDao, using
 * positional column handling. The Properties ordinals, createTable columns, bindValues positions
 * (ordinal + 1) and cursor offsets (offset + ordinal) must stay aligned. The entryTime Date is
 * stored as a long of epoch milliseconds and rebuilt on read. The insert path writes SQLite's row
 * id back into the entity.
 */
package de.velmefen.android.ernaehrungspyramide.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "BADGE_GOAL_ENTRY".
 */
public class BadgeGoalEntryDao extends AbstractDao<BadgeGoalEntry, Long> {

    public static final String TABLENAME = "BADGE_GOAL_ENTRY";

    /**
     * Properties of entity BadgeGoalEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * BadgeId is a nullable Long column; the table declares no constraint on it, only an
         * index.
         */
        public final static Property BadgeId = new Property(1, Long.class, "badgeId", false, "BADGE_ID");
        public final static Property BadgeType = new Property(2, Integer.class, "badgeType", false, "BADGE_TYPE");
        /**
         * Declared as Date but held in an INTEGER column, so SQL comparisons and ordering on
         * ENTRY_TIME work on milliseconds.
         */
        public final static Property EntryTime = new Property(3, Date.class, "entryTime", false, "ENTRY_TIME");
        public final static Property Activated = new Property(4, boolean.class, "activated", false, "ACTIVATED");
    };


    public BadgeGoalEntryDao(DaoConfig config) {
        super(config);
    }
    
    public BadgeGoalEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix goes on the table and on all three single-column indexes,
        // so repeated calls do no harm.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BADGE_GOAL_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BADGE_ID\" INTEGER," + // 1: badgeId
                "\"BADGE_TYPE\" INTEGER," + // 2: badgeType
                "\"ENTRY_TIME\" INTEGER," + // 3: entryTime
                "\"ACTIVATED\" INTEGER NOT NULL );"); // 4: activated
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_BADGE_GOAL_ENTRY_BADGE_ID ON BADGE_GOAL_ENTRY" +
                " (\"BADGE_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_BADGE_GOAL_ENTRY_BADGE_TYPE ON BADGE_GOAL_ENTRY" +
                " (\"BADGE_TYPE\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_BADGE_GOAL_ENTRY_ENTRY_TIME ON BADGE_GOAL_ENTRY" +
                " (\"ENTRY_TIME\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BADGE_GOAL_ENTRY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BadgeGoalEntry entity) {
        // Cleared before binding so that a null badgeId, badgeType or entryTime reaches SQLite as
        // NULL, not as a value left over from the previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long badgeId = entity.getBadgeId();
        if (badgeId != null) {
            stmt.bindLong(2, badgeId);
        }
 
        Integer badgeType = entity.getBadgeType();
        if (badgeType != null) {
            stmt.bindLong(3, badgeType);
        }
 
        Date entryTime = entity.getEntryTime();
        if (entryTime != null) {
            // Stores Date.getTime(), milliseconds since the epoch: a Date of 1500 ms is written as
            // 1500 and comes back as new Date(1500) when read.
            stmt.bindLong(4, entryTime.getTime());
        }
        // Activated is primitive, so it is always bound, as 1 or 0.
        stmt.bindLong(5, entity.getActivated() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BadgeGoalEntry readEntity(Cursor cursor, int offset) {
        // A NULL ENTRY_TIME stays null rather than becoming the epoch, because the null check runs
        // before any Date is built.
        BadgeGoalEntry entity = new BadgeGoalEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // badgeId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // badgeType
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // entryTime
            cursor.getShort(offset + 4) != 0 // activated
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BadgeGoalEntry entity, int offset) {
        // In-place counterpart of the reader above; it overwrites every field and sets a field
        // back to null when its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBadgeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBadgeType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setEntryTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setActivated(cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BadgeGoalEntry entity, long rowId) {
        // Copies the inserted row id into the entity so it matches its row from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BadgeGoalEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True because updateKeyAfterInsert and the in-place readEntity both modify existing
        // instances.
        return true;
    }
    
}

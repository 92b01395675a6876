/*
 * Maps FoodHistoryEntry to SQLite for greenDAO's AbstractDao. createTable and dropTable handle the
 * schema. bindValues writes an entity into a statement by column position, and the read methods
 * rebuild it from a cursor row starting at an offset. Positions 0–3 must agree across Properties,
 * CREATE TABLE, the 1-based bindings and the cursor reads. After an insert, updateKeyAfterInsert
 * copies SQLite's row id back into the entity.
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
 * DAO for table "FOOD_HISTORY_ENTRY". consumedCount and associatedFoodEntry of the entity are not
 * mapped; they stay in memory only.
 */
public class FoodHistoryEntryDao extends AbstractDao<FoodHistoryEntry, Long> {

    public static final String TABLENAME = "FOOD_HISTORY_ENTRY";

    /**
     * Properties of entity FoodHistoryEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is flagged as primary key (fourth argument true).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive long, so the column is NOT NULL and its cursor read has no null check.
         */
        public final static Property FoodEntryId = new Property(1, long.class, "foodEntryId", false, "FOOD_ENTRY_ID");
        /**
         * Stored as milliseconds since the epoch, so raw SQL compares it with getTimeInMillis.
         */
        public final static Property ConsumedAt = new Property(2, Date.class, "consumedAt", false, "CONSUMED_AT");
        public final static Property PortionSize = new Property(3, float.class, "portionSize", false, "PORTION_SIZE");
    }


    public FoodHistoryEntryDao(DaoConfig config) {
        super(config);
    }

    public FoodHistoryEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and both indexes, so repeated calls with true succeed.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOOD_HISTORY_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FOOD_ENTRY_ID\" INTEGER NOT NULL ," + // 1: foodEntryId
                "\"CONSUMED_AT\" INTEGER," + // 2: consumedAt
                "\"PORTION_SIZE\" REAL NOT NULL );"); // 3: portionSize
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_FOOD_HISTORY_ENTRY_FOOD_ENTRY_ID ON FOOD_HISTORY_ENTRY" +
                " (\"FOOD_ENTRY_ID\");");
        // Lets lookups by consumption time use an index instead of a full table scan.
        db.execSQL("CREATE INDEX " + constraint + "IDX_FOOD_HISTORY_ENTRY_CONSUMED_AT ON FOOD_HISTORY_ENTRY" +
                " (\"CONSUMED_AT\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOOD_HISTORY_ENTRY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FoodHistoryEntry entity) {
        // The statement is reused, so bindings are cleared first; a null id or consumedAt then
        // stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the INTEGER PRIMARY KEY unbound, so SQLite assigns the next row id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFoodEntryId());

        Date consumedAt = entity.getConsumedAt();
        if (consumedAt != null) {
            stmt.bindLong(3, consumedAt.getTime());
        }
        // The float is widened to double for the REAL column and read back with getFloat.
        stmt.bindDouble(4, entity.getPortionSize());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns sit anywhere in a wider row; the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FoodHistoryEntry readEntity(Cursor cursor, int offset) {
        // A NULL CONSUMED_AT gives a null Date; the other columns are NOT NULL or the key.
        FoodHistoryEntry entity = new FoodHistoryEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // foodEntryId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // consumedAt
            cursor.getFloat(offset + 3) // portionSize
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FoodHistoryEntry entity, int offset) {
        // Fills an existing instance in place, in the same column order as the constructor
        // variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFoodEntryId(cursor.getLong(offset + 1));
        entity.setConsumedAt(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setPortionSize(cursor.getFloat(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(FoodHistoryEntry entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the row id equals _id, so the entity now carries its
        // stored key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FoodHistoryEntry entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

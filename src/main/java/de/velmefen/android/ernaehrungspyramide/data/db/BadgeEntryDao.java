/*
 * Maps BadgeEntry objects to the BADGE_ENTRY SQLite table through greenDAO's AbstractDao, keyed by
 * a Long id. One column order ties everything together: the Properties ordinals, the column list
 * in createTable, the 1-based positions in bindValues (ordinal + 1) and the cursor offsets in both
 * readEntity methods (offset + ordinal). Adding or reordering a column means changing all four.
 * Nullable fields travel as NULL, the two booleans as 0 or 1, and after an insert the new row id
 * is written back into the entity.
 */
package de.velmefen.android.ernaehrungspyramide.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BADGE_ENTRY".
 */
public class BadgeEntryDao extends AbstractDao<BadgeEntry, Long> {

    public static final String TABLENAME = "BADGE_ENTRY";

    /**
     * Properties of entity BadgeEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Maps the id to _id; as the only primary-key property it is what readKey, getKey and
         * updateKeyAfterInsert handle.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BadgeType = new Property(1, Integer.class, "badgeType", false, "BADGE_TYPE");
        public final static Property BadgeSetting = new Property(2, String.class, "badgeSetting", false, "BADGE_SETTING");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property ImageName = new Property(5, String.class, "imageName", false, "IMAGE_NAME");
        /**
         * Repeat and Activated are primitive booleans, which is why their columns are NOT NULL and
         * they are bound and read without null checks.
         */
        public final static Property Repeat = new Property(6, boolean.class, "repeat", false, "REPEAT");
        public final static Property Activated = new Property(7, boolean.class, "activated", false, "ACTIVATED");
    };


    public BadgeEntryDao(DaoConfig config) {
        super(config);
    }
    
    public BadgeEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and its index get IF NOT EXISTS, so calling this
        // on an existing schema does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so an insert with no
        // bound id lets SQLite pick the next one.
        db.execSQL("CREATE TABLE " + constraint + "\"BADGE_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BADGE_TYPE\" INTEGER," + // 1: badgeType
                "\"BADGE_SETTING\" TEXT," + // 2: badgeSetting
                "\"TITLE\" TEXT," + // 3: title
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"IMAGE_NAME\" TEXT," + // 5: imageName
                "\"REPEAT\" INTEGER NOT NULL ," + // 6: repeat
                "\"ACTIVATED\" INTEGER NOT NULL );"); // 7: activated
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_BADGE_ENTRY_BADGE_TYPE ON BADGE_ENTRY" +
                " (\"BADGE_TYPE\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BADGE_ENTRY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BadgeEntry entity) {
        // Clearing first matters because the statement is reused and a null field is simply not
        // bound; only a cleared slot goes to SQLite as NULL instead of the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer badgeType = entity.getBadgeType();
        if (badgeType != null) {
            stmt.bindLong(2, badgeType);
        }
 
        String badgeSetting = entity.getBadgeSetting();
        if (badgeSetting != null) {
            stmt.bindString(3, badgeSetting);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String imageName = entity.getImageName();
        if (imageName != null) {
            stmt.bindString(6, imageName);
        }
        // Example: repeat true and activated false bind 1 at position 7 and 0 at position 8.
        stmt.bindLong(7, entity.getRepeat() ? 1L: 0L);
        stmt.bindLong(8, entity.getActivated() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset; a NULL id yields null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BadgeEntry readEntity(Cursor cursor, int offset) {
        // Each ordinal is added to the offset, so the entity's columns need not start at cursor
        // index 0. A row with NULL TITLE and REPEAT 1 becomes an entity with title null and repeat
        // true, since any nonzero short counts as true.
        BadgeEntry entity = new BadgeEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // badgeType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // badgeSetting
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageName
            cursor.getShort(offset + 6) != 0, // repeat
            cursor.getShort(offset + 7) != 0 // activated
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BadgeEntry entity, int offset) {
        // Refreshes an existing instance in place, using the same column rules as the reader
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBadgeType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setBadgeSetting(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRepeat(cursor.getShort(offset + 6) != 0);
        entity.setActivated(cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BadgeEntry entity, long rowId) {
        // Example: an entity inserted with a null id and given rowId 12 then reports getId() 12,
        // so later updates and deletes can find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BadgeEntry entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class change existing instances, which both
        // updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }
    
}

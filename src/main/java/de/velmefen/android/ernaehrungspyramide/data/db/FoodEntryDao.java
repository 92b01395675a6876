/*
 * Maps FoodEntry objects to rows of the FOOD_ENTRY table for the greenDAO AbstractDao base class.
 * Properties gives each of the fifteen columns an ordinal. That ordinal fixes the column's place
 * in createTable, its bind index (ordinal + 1) in bindValues, and its cursor position (offset +
 * ordinal) in both readEntity methods. All four must change together when a column is added or
 * moved. createTable and dropTable manage the schema, the base class calls the instance methods
 * when it inserts, loads and updates rows, and the key hooks keep the entity's id equal to the row
 * id.
 */
package de.velmefen.android.ernaehrungspyramide.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FOOD_ENTRY".
*/
public class FoodEntryDao extends AbstractDao<FoodEntry, Long> {

    /**
     * Must match the table name written into the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "FOOD_ENTRY";

    /**
     * Properties of entity FoodEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is the primary key (fourth argument true), and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Image = new Property(2, String.class, "image", false, "IMAGE");
        public final static Property Image2 = new Property(3, String.class, "image2", false, "IMAGE2");
        public final static Property PortionSizeBeverages = new Property(4, Float.class, "portionSizeBeverages", false, "PORTION_SIZE_BEVERAGES");
        public final static Property PortionSizeVegetables = new Property(5, Float.class, "portionSizeVegetables", false, "PORTION_SIZE_VEGETABLES");
        public final static Property PortionSizeFruits = new Property(6, Float.class, "portionSizeFruits", false, "PORTION_SIZE_FRUITS");
        public final static Property PortionSizeBread = new Property(7, Float.class, "portionSizeBread", false, "PORTION_SIZE_BREAD");
        public final static Property PortionSizeMilkproducts = new Property(8, Float.class, "portionSizeMilkproducts", false, "PORTION_SIZE_MILKPRODUCTS");
        public final static Property PortionSizeMeatAndFish = new Property(9, Float.class, "portionSizeMeatAndFish", false, "PORTION_SIZE_MEAT_AND_FISH");
        public final static Property PortionSizeFatAndOil = new Property(10, Float.class, "portionSizeFatAndOil", false, "PORTION_SIZE_FAT_AND_OIL");
        public final static Property PortionSizeExtras = new Property(11, Float.class, "portionSizeExtras", false, "PORTION_SIZE_EXTRAS");
        /**
         * The three flags are primitive booleans, stored as INTEGER NOT NULL with the value 1 or
         * 0.
         */
        public final static Property Favorite = new Property(12, boolean.class, "favorite", false, "FAVORITE");
        public final static Property UserGenerated = new Property(13, boolean.class, "userGenerated", false, "USER_GENERATED");
        public final static Property MarkedDeleted = new Property(14, boolean.class, "markedDeleted", false, "MARKED_DELETED");
    }


    /**
     * Constructor without a session; DaoSession uses the two-argument form below.
     */
    public FoodEntryDao(DaoConfig config) {
        super(config);
    }
    
    public FoodEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same IF NOT EXISTS clause goes on both the table and its index. With ifNotExists
        // true, an existing schema is left alone; with false, SQLite reports an error if either
        // one already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOOD_ENTRY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"IMAGE\" TEXT," + // 2: image
                "\"IMAGE2\" TEXT," + // 3: image2
                "\"PORTION_SIZE_BEVERAGES\" REAL," + // 4: portionSizeBeverages
                "\"PORTION_SIZE_VEGETABLES\" REAL," + // 5: portionSizeVegetables
                "\"PORTION_SIZE_FRUITS\" REAL," + // 6: portionSizeFruits
                "\"PORTION_SIZE_BREAD\" REAL," + // 7: portionSizeBread
                "\"PORTION_SIZE_MILKPRODUCTS\" REAL," + // 8: portionSizeMilkproducts
                "\"PORTION_SIZE_MEAT_AND_FISH\" REAL," + // 9: portionSizeMeatAndFish
                "\"PORTION_SIZE_FAT_AND_OIL\" REAL," + // 10: portionSizeFatAndOil
                "\"PORTION_SIZE_EXTRAS\" REAL," + // 11: portionSizeExtras
                "\"FAVORITE\" INTEGER NOT NULL ," + // 12: favorite
                "\"USER_GENERATED\" INTEGER NOT NULL ," + // 13: userGenerated
                "\"MARKED_DELETED\" INTEGER NOT NULL );"); // 14: markedDeleted
        // The index on NAME speeds up lookups and sorting by name.
        db.execSQL("CREATE INDEX " + constraint + "IDX_FOOD_ENTRY_NAME ON FOOD_ENTRY" +
                " (\"NAME\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes the NAME index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOOD_ENTRY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FoodEntry entity) {
        // The statement is reused for many entities. Clearing it first makes every parameter
        // skipped below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }
        // Bound without a null check, to match the NOT NULL column, so name must be set before an
        // insert or update.
        stmt.bindString(2, entity.getName());
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(3, image);
        }
 
        String image2 = entity.getImage2();
        if (image2 != null) {
            stmt.bindString(4, image2);
        }
 
        Float portionSizeBeverages = entity.getPortionSizeBeverages();
        if (portionSizeBeverages != null) {
            // The Float widens to double for the REAL column, and getFloat narrows it back on
            // load.
            stmt.bindDouble(5, portionSizeBeverages);
        }
 
        Float portionSizeVegetables = entity.getPortionSizeVegetables();
        if (portionSizeVegetables != null) {
            stmt.bindDouble(6, portionSizeVegetables);
        }
 
        Float portionSizeFruits = entity.getPortionSizeFruits();
        if (portionSizeFruits != null) {
            stmt.bindDouble(7, portionSizeFruits);
        }
 
        Float portionSizeBread = entity.getPortionSizeBread();
        if (portionSizeBread != null) {
            stmt.bindDouble(8, portionSizeBread);
        }
 
        Float portionSizeMilkproducts = entity.getPortionSizeMilkproducts();
        if (portionSizeMilkproducts != null) {
            stmt.bindDouble(9, portionSizeMilkproducts);
        }
 
        Float portionSizeMeatAndFish = entity.getPortionSizeMeatAndFish();
        if (portionSizeMeatAndFish != null) {
            stmt.bindDouble(10, portionSizeMeatAndFish);
        }
 
        Float portionSizeFatAndOil = entity.getPortionSizeFatAndOil();
        if (portionSizeFatAndOil != null) {
            stmt.bindDouble(11, portionSizeFatAndOil);
        }
 
        Float portionSizeExtras = entity.getPortionSizeExtras();
        if (portionSizeExtras != null) {
            stmt.bindDouble(12, portionSizeExtras);
        }
        // Booleans are stored as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(13, entity.getFavorite() ? 1L: 0L);
        stmt.bindLong(14, entity.getUserGenerated() ? 1L: 0L);
        stmt.bindLong(15, entity.getMarkedDeleted() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row window that starts at offset, the same place
        // readEntity reads id from.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FoodEntry readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity starts, so its columns can follow others
        // in a joined row. Each null check keeps a NULL column as null instead of 0.
        FoodEntry entity = new FoodEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // image
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image2
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // portionSizeBeverages
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // portionSizeVegetables
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // portionSizeFruits
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // portionSizeBread
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // portionSizeMilkproducts
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // portionSizeMeatAndFish
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // portionSizeFatAndOil
            cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // portionSizeExtras
            cursor.getShort(offset + 12) != 0, // favorite
            cursor.getShort(offset + 13) != 0, // userGenerated
            cursor.getShort(offset + 14) != 0 // markedDeleted
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FoodEntry entity, int offset) {
        // Fills an existing instance with the same column mapping and leaves consumedTotalCount
        // and lastConsumedAt untouched.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImage2(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPortionSizeBeverages(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setPortionSizeVegetables(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setPortionSizeFruits(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setPortionSizeBread(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setPortionSizeMilkproducts(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setPortionSizeMeatAndFish(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setPortionSizeFatAndOil(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setPortionSizeExtras(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        entity.setFavorite(cursor.getShort(offset + 12) != 0);
        entity.setUserGenerated(cursor.getShort(offset + 13) != 0);
        entity.setMarkedDeleted(cursor.getShort(offset + 14) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(FoodEntry entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so in SQLite it is the rowid, and the row id returned by
        // the insert becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FoodEntry entity) {
        // A null entity gives a null key, as does an entity that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that FoodEntry rows may be updated.
        return true;
    }
    
}

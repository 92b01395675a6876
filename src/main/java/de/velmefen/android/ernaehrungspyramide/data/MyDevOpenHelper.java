/*
 * Wraps a data-preserving step around the superclass upgrade when going from schema version 1 to
 * 2. Before the superclass is called, the four tables are renamed to _v1 copies, null flag columns
 * in them are set to 0, and their indexes are dropped. After it, the rows are copied back into the
 * tables under their original names and the copies are dropped. Every other pair of versions goes
 * straight to the superclass.
 */
package de.velmefen.android.ernaehrungspyramide.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.velmefen.android.ernaehrungspyramide.data.db.DaoMaster;

public class MyDevOpenHelper extends DaoMaster.DevOpenHelper {
private final Context context;
private final String name;
private final SQLiteDatabase.CursorFactory factory;

public MyDevOpenHelper(final Context   context,
    final String    name,
    final SQLiteDatabase.CursorFactory factory) {
super(context, name, factory);
    this.context = context;
    this.name = name;
    this.factory = factory;
}

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion == 1 && newVersion == 2) {
        // A renamed table is out of reach of anything the superclass upgrade does to tables under
        // the original names.
        db.execSQL("ALTER TABLE food_entry RENAME TO food_entry_v1;");
        // The copied rows then carry 0 rather than null in these flag columns.
        db.execSQL("update food_entry_v1 set favorite=0 where favorite is null;");
        db.execSQL("update food_entry_v1 set user_generated=0 where user_generated is null;");
        db.execSQL("update food_entry_v1 set marked_deleted=0 where marked_deleted is null;");

        db.execSQL("ALTER TABLE food_history_entry RENAME TO food_history_entry_v1;");

        db.execSQL("ALTER TABLE badge_entry RENAME TO badge_entry_v1;");
        db.execSQL("update badge_entry_v1 set repeat=0 where repeat is null;");
        db.execSQL("update badge_entry_v1 set activated=0 where activated is null;");

        db.execSQL("ALTER TABLE badge_goal_entry RENAME TO badge_goal_entry_v1;");
        db.execSQL("update badge_goal_entry_v1 set activated=0 where activated is null;");

        // In SQLite an index keeps its name after its table is renamed, so these are dropped to
        // free the names for indexes on the tables under the original names.
        db.execSQL("DROP INDEX IDX_BADGE_ENTRY_BADGE_TYPE");
        db.execSQL("DROP INDEX IDX_BADGE_GOAL_ENTRY_BADGE_ID");
        db.execSQL("DROP INDEX IDX_BADGE_GOAL_ENTRY_BADGE_TYPE");
        db.execSQL("DROP INDEX IDX_BADGE_GOAL_ENTRY_ENTRY_TIME");
        db.execSQL("DROP INDEX IDX_FOOD_ENTRY_NAME");
        db.execSQL("DROP INDEX IDX_FOOD_HISTORY_ENTRY_FOOD_ENTRY_ID");
        db.execSQL("DROP INDEX IDX_FOOD_HISTORY_ENTRY_CONSUMED_AT");


    }

    super.onUpgrade(db, oldVersion, newVersion);

    if (oldVersion == 1 && newVersion == 2) {
        // select * copies by column position, so this needs the new tables to have the same
        // columns in the same order as version 1.
        db.execSQL("insert into food_entry select * from food_entry_v1;");
        db.execSQL("drop table food_entry_v1;");

        db.execSQL("insert into food_history_entry select * from  food_history_entry_v1;");
        db.execSQL("drop table food_history_entry_v1;");

        db.execSQL("insert into badge_entry select * from badge_entry_v1;");
        db.execSQL("drop table badge_entry_v1;");

        db.execSQL("insert into badge_goal_entry select * from  badge_goal_entry_v1;");
        db.execSQL("drop table badge_goal_entry_v1;");
    }


}

}

/*
 * Robolectric tests of the data layer that run against the app's real assets and a database file
 * in the test sandbox. They cover the first-start import of foods and badges, a reimport after a
 * CSV version change, the upgrade from schema 3, clearing the history, and the Helper functions
 * for check-in slots and drawable lookups. setUp clears the DataProvider, DbHelper and RestClient
 * singletons before each test, so each test builds its own database through
 * DataProvider.getInstance or DbHelper.getInstance. Tests that need imported foods first call
 * onStartUp or launch SplashScreenActivity.
 */
package de.velmefen.android.ernaehrungspyramide.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.TestSingletons;
import de.velmefen.android.ernaehrungspyramide.SplashScreenActivity;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeManager;
import de.velmefen.android.ernaehrungspyramide.data.db.BadgeEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.BadgeEntryDao;
import de.velmefen.android.ernaehrungspyramide.data.db.DaoSession;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntry;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Without this reset, a singleton built by an earlier test would keep that test's
        // application and open database, so counts such as the 34 foods would depend on test
        // order.
        TestSingletons.reset();
    }

    /**
     * The tests expect this food to come back from a reimport with getUserGenerated() true and
     * this name.
     */
    private FoodEntry ownFood(long id) {
        return new FoodEntry(id, "Omas Suppe", "file:///suppe.jpg", null, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, false, true, false);
    }

    @Test
    public void firstStartImportsFoodsAndBadges() throws Exception {
        // Running the splash screen through its lifecycle triggers the first-start import, so the
        // data is read only afterwards.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        DataProvider data = DataProvider.getInstance(context);

        List<FoodEntry> foods = data.onGetFoodList();
        assertEquals(34, foods.size());
        // Toastbrot is marked deleted in the csv.
        assertTrue(data.getFoodEntry(34).getMarkedDeleted());
        assertEquals("apfel_rot_png", data.getFoodEntry(10).getImage());
        assertEquals(1.5f, data.getFoodEntry(80).getPortionSizeBread(), 0f);
        assertEquals(R.drawable.groupmisc_full, data.getFoodEntry(80).guessGroup());
        for (FoodEntry food : foods) {
            // Helper.getDrawableId gives placeholder_image both for unknown names and for null
            // (see the last test). Each imported food must therefore have a first and a second
            // image that resolve to real drawables. The image name serves as the failure message.
            assertNotEquals(food.getImage(), R.drawable.placeholder_image, Helper.getDrawableId(context, food.getImage()));
            assertNotEquals(food.getImage2(), R.drawable.placeholder_image, Helper.getDrawableId(context, food.getImage2()));
        }
        List<BadgeEntry> badges = data.onAllBadges();
        // The expected count is read from the asset itself, so adding badge rows to the CSV needs
        // no change here.
        assertEquals(badgeRows(), badges.size());
        // greenDAO's unique() throws if more than one row has setting rule5, and a missing row
        // gives null and then fails on getBadgeType().
        assertEquals(BadgeManager.BADGE_TYPE_CHECKIN, (int) DbHelper.getInstance(context).getSession().getBadgeEntryDao()
                .queryBuilder().where(BadgeEntryDao.Properties.BadgeSetting.eq("rule5")).unique().getBadgeType());
    }

    /**
     * Counts only lines whose first semicolon-separated field is all digits, so a header and blank
     * lines are skipped: "12;rule5;…" counts, "id;…" and "" do not.
     */
    private int badgeRows() throws Exception {
        int rows = 0;
        BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("badges_android.csv")));
        for (String line; (line = br.readLine()) != null; ) {
            if (line.split(";")[0].matches("\\d+")) rows++;
        }
        return rows;
    }

    @Test
    public void csvVersionChangeKeepsFavouritesAndOwnFoods() throws Exception {
        DataProvider data = DataProvider.getInstance(context);
        data.onStartUp();
        data.onSetFoodAsFavorite(10, true);
        data.insertFoodEntry(ownFood(500));
        data.addFoodToHistory(2f, new Date(), 500L);
        // createNewFile gives false if the file already exists, so this also checks that the
        // sandbox starts empty.
        assertTrue(new File(context.getFilesDir(), "500_300.jpg").createNewFile());
        // Storing CSV version 1.0 makes the second onStartUp see a version change and reimport the
        // foods.
        context.getSharedPreferences(Global.SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putFloat("csv_version_preference", 1.0f).commit();

        data.onStartUp();

        assertTrue(data.getFoodEntry(10).getFavorite());
        // After the reimport the user food no longer has id 500. It is reached only through the
        // history entry, which must point at its new id, and an image file named after that new id
        // must exist.
        assertNull(data.getFoodEntry(500));
        List<FoodHistoryEntry> history = data.getFoodHistoryComplete();
        assertEquals(1, history.size());
        FoodEntry own = history.get(0).getAssociatedFoodEntry();
        assertEquals("Omas Suppe", own.getName());
        assertTrue(own.getUserGenerated());
        assertTrue(data.onGetFoodList().contains(own));
        assertTrue(new File(context.getFilesDir(), own.getId() + "_300.jpg").exists());
    }

    @Test
    public void upgradeFromOlderSchemaKeepsRows() {
        // The tables below mimic the generated schema at version 3 in the file DbHelper opens, so
        // getInstance must upgrade this file rather than create a new one.
        File file = context.getDatabasePath("aid-db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Schema 3: no IMAGE2 yet, nullable flags, no BADGE_GOAL_ENTRY table.
        old.execSQL("CREATE TABLE FOOD_ENTRY (_id INTEGER PRIMARY KEY, NAME TEXT NOT NULL, IMAGE TEXT,"
                + " PORTION_SIZE_FRUITS REAL, FAVORITE INTEGER, USER_GENERATED INTEGER, MARKED_DELETED INTEGER)");
        old.execSQL("CREATE TABLE FOOD_HISTORY_ENTRY (_id INTEGER PRIMARY KEY, FOOD_ENTRY_ID INTEGER NOT NULL,"
                + " CONSUMED_AT INTEGER, PORTION_SIZE REAL NOT NULL)");
        old.execSQL("CREATE INDEX IDX_FOOD_HISTORY_ENTRY_CONSUMED_AT ON FOOD_HISTORY_ENTRY (CONSUMED_AT)");
        old.execSQL("CREATE TABLE BADGE_ENTRY (_id INTEGER PRIMARY KEY, BADGE_TYPE INTEGER, BADGE_SETTING TEXT,"
                + " TITLE TEXT, DESCRIPTION TEXT, IMAGE_NAME TEXT, REPEAT INTEGER, ACTIVATED INTEGER)");
        // The NULL in MARKED_DELETED, like REPEAT below, must read back as false after the
        // upgrade, and FAVORITE 1 as true.
        old.execSQL("INSERT INTO FOOD_ENTRY VALUES (10, 'Apfel', 'apfel_png', 1, 1, 0, NULL)");
        old.execSQL("INSERT INTO FOOD_HISTORY_ENTRY VALUES (1, 10, 1000, 1.5)");
        old.execSQL("INSERT INTO BADGE_ENTRY VALUES (4, 2, 'album', 'Sammler', 'x', 'badge_album', NULL, 1)");
        // Setting user_version to 3 makes the helper see an old schema and upgrade it.
        old.setVersion(3);
        old.close();

        DaoSession session = DbHelper.getInstance(context).getSession();

        FoodEntry apple = session.getFoodEntryDao().load(10L);
        assertEquals("Apfel", apple.getName());
        assertTrue(apple.getFavorite());
        assertFalse(apple.getMarkedDeleted());
        assertNull(apple.getImage2());
        FoodHistoryEntry entry = session.getFoodHistoryEntryDao().load(1L);
        // CONSUMED_AT holds epoch milliseconds, so the stored 1000 comes back as a Date whose
        // getTime() is 1000.
        assertEquals(1000L, entry.getConsumedAt().getTime());
        assertEquals(1.5f, entry.getPortionSize(), 0f);
        BadgeEntry badge = session.getBadgeEntryDao().load(4L);
        assertTrue(badge.getActivated());
        assertFalse(badge.getRepeat());
        // The upgrade must create the missing BADGE_GOAL_ENTRY table, and it must be empty.
        assertEquals(0, session.getBadgeGoalEntryDao().count());
    }

    @Test
    public void clearHistoryLeavesOnlyImportedData() throws Exception {
        DataProvider data = DataProvider.getInstance(context);
        data.onStartUp();
        data.onSetFoodAsFavorite(10, true);
        long ownId = data.insertFoodEntry(ownFood(500));
        data.addFoodToHistory(1f, new Date(), ownId);

        // The asserts show that clearing reaches beyond the history: user foods are deleted,
        // favourites reset and every badge deactivated, while the 34 imported foods and all badge
        // rows remain.
        data.clearHistory();

        assertNull(data.getFoodEntry(ownId));
        assertFalse(data.getFoodEntry(10).getFavorite());
        assertEquals(34, data.onGetFoodList().size());
        assertTrue(data.getFoodHistoryComplete().isEmpty());
        assertTrue(data.onGetFoodFavorites().isEmpty());
        assertEquals(badgeRows(), data.onAllBadges().size());
        for (BadgeEntry badge : data.onAllBadges()) {
            assertFalse(badge.getActivated());
        }
    }

    @Test
    public void checkinSlotsAgreeWithHistoryHeadlines() {
        String[] slots = context.getResources().getStringArray(R.array.checkin_times);
        // Each spinner slot i maps to a stored time, and the history headline for that time must
        // end with ", " plus the slot's label. This ties the spinner labels to the headline slot
        // boundaries.
        for (int i = 0; i < slots.length; i++) {
            Date stored = Helper.getCheckinDayTimeFor(i).getTime();
            assertTrue(Helper.getDayTimeTextForCal(context, stored).endsWith(", " + slots[i]));
        }
        // The current time must fall in the slot that the spinner preselects.
        assertTrue(Helper.getDayTimeTextForCal(context, new Date()).endsWith(", " + slots[Helper.getCurrentCheckinTimeSpinnerPosition()]));
        // 01:00 today and 22:00 yesterday are one night under one headline.
        Calendar night = Helper.resetCalendarObjectToMidnight(Calendar.getInstance());
        // Midnight today plus one hour gives 01:00, and going back three hours gives 22:00
        // yesterday.
        night.set(Calendar.HOUR_OF_DAY, 1);
        Date afterMidnight = night.getTime();
        night.add(Calendar.HOUR_OF_DAY, -3);
        assertEquals(Helper.getDayTimeTextForCal(context, night.getTime()), Helper.getDayTimeTextForCal(context, afterMidnight));
    }

    @Test
    public void unknownDrawableNamesGetPlaceholder() {
        assertEquals(R.drawable.placeholder_image, Helper.getIconDrawableId(context, "gibt_es_nicht"));
        assertEquals(R.drawable.placeholder_image, Helper.getDrawableId(context, null));
    }
}

/*
 * Decides when the user earns badges and queues them for display. Start-time checks look at
 * day-by-day visit records, the gap since the last start and listed calendar days. The checkin
 * rules scan a list of food history entries per calendar day against the user's portion limits.
 * Other checks react to opened screens and to counts of own products, favorites and earned badges.
 * Badge rows and goal rows are read and written through the DbHelper session, while per-rule award
 * days and the last start day sit in shared preferences. Earned badges go into a static queue when
 * badge notifications are on; getNextBadge peeks at it and showBadge removes one and shows it in a
 * dialog.
 */
package de.velmefen.android.ernaehrungspyramide.badges;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import de.velmefen.android.ernaehrungspyramide.App;
import de.velmefen.android.ernaehrungspyramide.BaseActivity;
import de.velmefen.android.ernaehrungspyramide.data.DbHelper;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.data.db.BadgeEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.BadgeEntryDao;
import de.velmefen.android.ernaehrungspyramide.data.db.BadgeGoalEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.BadgeGoalEntryDao;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntryDao;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntry;
import de.velmefen.android.ernaehrungspyramide.fragments.PyramidFragment;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All members are static, so the badge queue and the dialog flag are shared by every caller in the
 * process.
 */
public class BadgeManager
{
    /**
     * Values of the badge type column; getBadgeTypeConstantFor maps type names to them, and every
     * badge query below filters BadgeEntry rows on one of them.
     */
    public static final int BADGE_TYPE_APPSTART = 1;
    public static final int BADGE_TYPE_APPLOCATION = 2;
    public static final int BADGE_TYPE_APPLOCATIONTIMER = 3;
    public static final int BADGE_TYPE_APPSTARTTIME = 4;
    public static final int BADGE_TYPE_BADGES = 5;
    public static final int BADGE_TYPE_CHECKIN = 6;
    public static final int BADGE_TYPE_FAVORIT = 7;
    public static final int BADGE_TYPE_PRODUCT = 8;

    /**
     * Setting strings compared with a badge's BadgeSetting column; the numeric ones are day
     * counts, and a minus sign selects the absence check in checkAppstart. APPSTART_7 and
     * APPLOCATIONTIMER_PYRAMIDE share the value "7", so checkAppstart with APPSTART_7 passes the
     * whitelist test in checkApplocationTimer.
     */
    public static final String APPSTART_7 = "7";
    public static final String APPLOCATIONTIMER_PYRAMIDE = "7";
    public static final String APPSTART_14 = "14";
    public static final String APPSTART_MINUS4 = "-4";

    /**
     * Screen keys accepted by checkApplocation after lowercasing the caller's location; each must
     * equal the BadgeSetting of a BADGE_TYPE_APPLOCATION row to be awarded.
     */
    public static final String APPLOCATION_ALBUM = "album";
    public static final String APPLOCATION_HOMEPAGE = "homepage";
    public static final String APPLOCATION_PORTIONEN = "portionen";
    public static final String APPLOCATION_INFOTOUR = "infotour";
    public static final String APPLOCATION_FACEBOOK = "facebook";
    public static final String APPLOCATION_TWITTER = "twitter";
    public static final String APPLOCATION_MAIL = "mail";
    public static final String APPLOCATION_ERINNERUNG = "erinnerung";
    public static final String APPLOCATION_PYRAMIDEBESCHREIBUNG = "pyramidebeschreibung";
    public static final String APPLOCATION_IRATE = "irate";
    public static final String APPLOCATION_LEBENSMITTELGRUPPEN = "lebensmittelgruppen";

    /**
     * Milliseconds that showBadge waits before opening the dialog when a delayed popup is
     * requested.
     */
    private final static int BADGE_POPUP_DELAY = 3000;

    private static String TAG = Global.LOG_PREFIX + BadgeManager.class.getSimpleName();
    /**
     * Whitelist for both timer checks: a setting not in it makes them return false before any
     * database work.
     */
    private static List<String> availableLocationTimer;
    private static List<String> availableLocations;
    /**
     * Zero-padded day.month strings that checkAppStartTime compares with today's date.
     */
    private static List<String> availableTimeChecks;
    /**
     * Badges earned but not yet shown, oldest first; the check methods append to it and showBadge
     * removes from it. This class does not persist it.
     */
    private static List<BadgeEntry> currentBadgeCollection;
    /**
     * Preference key holding the midnight of the day getCalculatedDaysBetweenAppStarts last ran.
     */
    private static final String APP_START_LAST = BadgeManager.class.getName() + ".APP_START_LAST";

    /**
     * Preference keys of the five checkin rules, each storing the midnight of the day its rule was
     * last awarded; they also serve as the BadgeSetting values of the matching checkin badges.
     */
    private static final String RULE_1 = "rule1";
    private static final String RULE_2 = "rule2";
    private static final String RULE_3 = "rule3";
    private static final String RULE_4 = "rule4";
    private static final String RULE_5 = "rule5";

    /**
     * Fills the lookup lists once when the class loads; their order carries no meaning because
     * they are only searched with contains().
     */
    static
    {
        availableLocationTimer = new ArrayList<String>();
        availableLocationTimer.add(APPLOCATIONTIMER_PYRAMIDE);
        availableLocationTimer.add(APPSTART_14);
        availableLocationTimer.add(APPSTART_MINUS4);

        availableLocations = new ArrayList<String>();
        availableLocations.add(APPLOCATION_ALBUM);
        availableLocations.add(APPLOCATION_HOMEPAGE);
        availableLocations.add(APPLOCATION_PORTIONEN);
        availableLocations.add(APPLOCATION_INFOTOUR);
        availableLocations.add(APPLOCATION_FACEBOOK);
        availableLocations.add(APPLOCATION_TWITTER);
        availableLocations.add(APPLOCATION_MAIL);
        availableLocations.add(APPLOCATION_ERINNERUNG);
        availableLocations.add(APPLOCATION_PYRAMIDEBESCHREIBUNG);
        availableLocations.add(APPLOCATION_IRATE);
        availableLocations.add(APPLOCATION_LEBENSMITTELGRUPPEN);

        availableTimeChecks = new ArrayList<String>();
        availableTimeChecks.add("24.12");
        availableTimeChecks.add("01.01");

        currentBadgeCollection = new ArrayList<BadgeEntry>();
    }

    /**
     * True from the moment a badge dialog is shown until that dialog reports dismissal through
     * dismissListener; read through isBadgeDialogShowing.
     */
    static boolean badgeDialogShowing = false;
    /**
     * One listener shared by every badge dialog; its only effect is to reset the showing flag.
     */
    private static final BadgeDialogFragment.DialogDismiss dismissListener = new BadgeDialogFragment.DialogDismiss()
    {
        @Override
        public void onDismissCalled()
        {
            badgeDialogShowing = false;
        }
    };

    /**
     * Peeks at the head of the queue without removing it, so repeated calls return the same badge
     * until showBadge takes it out. Returns null when the queue is empty.
     */
    public static BadgeEntry getNextBadge()
    {
        if (currentBadgeCollection.size() > 0)
        {
            return currentBadgeCollection.get(0);
        }
        return null;
    }

    /**
     * Runs the start checks in order: the 14-day streak first, the 7-day streak only if that
     * fails, and the absence check only if both fail, so one start awards at most one of the
     * three. The streak checks record today as a visit day for their badge before testing. The
     * calendar-day badge and the earned-badge count are checked on every call; checkBadges runs
     * last, so it counts badges activated by the checks before it.
     */
    public static void checkAllStartupBadges(Context context)
    {
        if (!checkAppstart(context, APPSTART_14))
        {
            if (!checkAppstart(context, APPSTART_7))
            {
                // Only this branch reaches getCalculatedDaysBetweenAppStarts, so the stored
                // last-start day is refreshed only on starts where both streak checks return
                // false.
                checkAppstart(context, APPSTART_MINUS4);
            }
        }
        checkAppStartTime(context);
        checkBadges(context);

    }

    /**
     * All five rules are evaluated into locals before combining, so each rule gets to store and
     * queue its badge; a short-circuit || would stop after the first success. Returns true if at
     * least one rule awarded its badge on this call.
     */
    public static boolean checkCheckinRules(Context context, List<FoodHistoryEntry> entries)
    {
        boolean rule1Achived = checkRule1(context, entries);
        boolean rule2Achived = checkRule2(context, entries);
        boolean rule3Achived = checkRule3(context, entries);
        boolean rule4Achived = checkRule4(context, entries);
        boolean rule5Achived = checkRule5(context, entries);

        return rule1Achived || rule2Achived || rule3Achived || rule4Achived || rule5Achived;
    }

    /**
     * Awards the RULE_1 badge when, within the seven days ending today, at least one but fewer
     * than seven days reached every food group's limit. Days are scanned from six days ago forward
     * and the scan stops at the first day without entries. Example: entries on days -6 to -3, all
     * limits met on day -5 only; the scan stops at day -2 with one met day, and the badge is
     * awarded.
     */
    private static boolean checkRule1(Context context, List<FoodHistoryEntry> entries)
    {
        boolean rule1Achived = false;

        // The stored value equals today's midnight only after an award today, so later calls on
        // the same day do nothing and return false.
        if (!isBadgeSetForToday(RULE_1))
        {
            Calendar todayMidnight = Helper.resetCalendarObjectToMidnight(Calendar.getInstance());
            Calendar savedCalendar = getBadgeDate(RULE_1);
            Calendar last6Days = (Calendar) todayMidnight.clone();
            last6Days.add(Calendar.DATE, -6);

            boolean execute = false;
            int historySize = entries.size();
            // Evaluation needs history and either no earlier award or one older than the window
            // start. Example: awarded on the 1st; on the 7th the window starts on the 1st, which
            // is not before itself, so evaluation resumes on the 8th.
            if ((savedCalendar == null && historySize > 0) || ((savedCalendar != null && savedCalendar.before(last6Days)) && historySize > 0))
            {
                execute = true;
            }
            if (execute)
            {
                Settings userSettings = new Settings();
                // Starts one day before the window because the loop advances before each use, so
                // the seven passes cover six days ago through today.
                Calendar calendarToIterate = (Calendar) last6Days.clone();
                calendarToIterate.add(Calendar.DATE, -1);
                int achivedGoals = 0;
                for (int i = 0; i < 7; i++)
                {
                    calendarToIterate.add(Calendar.DATE, 1);
                    Calendar nextMidnight = (Calendar) calendarToIterate.clone();
                    // The end bound is the next midnight. getFoodEntriesBetween includes both
                    // bounds, so an entry at exactly midnight counts for two days.
                    nextMidnight.add(Calendar.DATE, 1);
                    List<FoodHistoryEntry> iterationEntries = getFoodEntriesBetween(calendarToIterate, nextMidnight, entries);
                    if (iterationEntries.size() > 0)
                    {
                        FoodEntry analyzed = PyramidFragment.analyzeFoodEntries(iterationEntries);
                        // A day counts only if all eight groups are at or above their limits from
                        // Settings; a day below any limit is not counted but does not end the
                        // scan.
                        if (analyzed.getPortionSizeBeverages() >= userSettings.getFoodLimit(Settings.FoodGroups.BEVERAGE) &&
                                analyzed.getPortionSizeBread() >= userSettings.getFoodLimit(Settings.FoodGroups.CEREAL) &&
                                analyzed.getPortionSizeExtras() >= userSettings.getFoodLimit(Settings.FoodGroups.SWEET) &&
                                analyzed.getPortionSizeFatAndOil() >= userSettings.getFoodLimit(Settings.FoodGroups.FAT) &&
                                analyzed.getPortionSizeFruits() >= userSettings.getFoodLimit(Settings.FoodGroups.FRUIT) &&
                                analyzed.getPortionSizeMeatAndFish() >= userSettings.getFoodLimit(Settings.FoodGroups.FISH_AND_MEAT) &&
                                analyzed.getPortionSizeMilkproducts() >= userSettings.getFoodLimit(Settings.FoodGroups.MILK_AND_CHEESE) &&
                                analyzed.getPortionSizeVegetables() >= userSettings.getFoodLimit(Settings.FoodGroups.VEGETABLE))
                        {
                            achivedGoals++;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                // Seven met days belong to RULE_2, so the same scan cannot earn both badges.
                if (achivedGoals >= 1 && achivedGoals < 7)
                {
                    // Looks up the checkin badge whose setting is this rule's key; without such a
                    // row nothing is stored and the day marker stays unset, so the rule is
                    // evaluated again on the next call.
                    BadgeEntry badgeEntry = DbHelper.getInstance(context).getSession().getBadgeEntryDao().queryBuilder().where(BadgeEntryDao.Properties.BadgeType.eq(BADGE_TYPE_CHECKIN), BadgeEntryDao.Properties.BadgeSetting.eq(RULE_1)).unique();
                    if (badgeEntry == null)
                    {
                        Rlog.d(TAG, "Badge for BADGE_TYPE='" + BADGE_TYPE_CHECKIN + "' not available!");
                    }
                    else
                    {
                        // Stores an activated goal stamped with the current time and marks the
                        // badge activated; the badge is queued for display only when badge
                        // notifications are on.
                        storeBadgeGoal(context, null, true, badgeEntry, BADGE_TYPE_CHECKIN);
                        if (isBadgeNotify())
                        {
                            currentBadgeCollection.add(badgeEntry);
                        }
                        rule1Achived = true;
                    }
                }
            }
            // Recording today both blocks further checks today and starts the waiting period
            // tested in the window condition above.
            if (rule1Achived)
            {
                setBadgeForToday(RULE_1);
            }
        }
        return rule1Achived;
    }

    /**
     * Awards the RULE_3 badge for three days in a row, from two days ago through today, on each of
     * which at least one food group reached its limit. Unlike RULE_1 and RULE_2, a day with
     * entries but no group at its limit also ends the scan, so all three days must pass.
     * Evaluation resumes once the last award lies before two days ago; an award on the 1st allows
     * a new one from the 4th.
     */
    private static boolean checkRule3(Context context, List<FoodHistoryEntry> entries)
    {
        boolean rule3Achived = false;

        if (!isBadgeSetForToday(RULE_3))
        {
            Calendar todayMidnight = Helper.resetCalendarObjectToMidnight(Calendar.getInstance());
            Calendar savedCalendar = getBadgeDate(RULE_3);
            Calendar last2Days = (Calendar) todayMidnight.clone();
            last2Days.add(Calendar.DATE, -2);

            boolean execute = false;
            // There is no history-size test: an empty list finds no entries on the first day and
            // ends with zero met days.
            if (savedCalendar == null || savedCalendar.before(last2Days))
            {
                execute = true;
            }
            if (execute)
            {
                Settings userSettings = new Settings();
                Calendar calendarToIterate = (Calendar) last2Days.clone();
                calendarToIterate.add(Calendar.DATE, -1);
                int achivedGoals = 0;
                for (int i = 0; i < 3; i++)
                {
                    calendarToIterate.add(Calendar.DATE, 1);
                    Calendar nextMidnight = (Calendar) calendarToIterate.clone();
                    nextMidnight.add(Calendar.DATE, 1);
                    List<FoodHistoryEntry> iterationEntries = getFoodEntriesBetween(calendarToIterate, nextMidnight, entries);
                    if (iterationEntries.size() > 0)
                    {
                        FoodEntry analyzed = PyramidFragment.analyzeFoodEntries(iterationEntries);
                        // A single group at or above its limit is enough for the day to count.
                        if (analyzed.getPortionSizeBeverages() >= userSettings.getFoodLimit(Settings.FoodGroups.BEVERAGE) ||
                                analyzed.getPortionSizeBread() >= userSettings.getFoodLimit(Settings.FoodGroups.CEREAL) ||
                                analyzed.getPortionSizeExtras() >= userSettings.getFoodLimit(Settings.FoodGroups.SWEET) ||
                                analyzed.getPortionSizeFatAndOil() >= userSettings.getFoodLimit(Settings.FoodGroups.FAT) ||
                                analyzed.getPortionSizeFruits() >= userSettings.getFoodLimit(Settings.FoodGroups.FRUIT) ||
                                analyzed.getPortionSizeMeatAndFish() >= userSettings.getFoodLimit(Settings.FoodGroups.FISH_AND_MEAT) ||
                                analyzed.getPortionSizeMilkproducts() >= userSettings.getFoodLimit(Settings.FoodGroups.MILK_AND_CHEESE) ||
                                analyzed.getPortionSizeVegetables() >= userSettings.getFoodLimit(Settings.FoodGroups.VEGETABLE))
                        {
                            achivedGoals++;
                        }
                        else
                        {
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                if (achivedGoals >= 3)
                {
                    BadgeEntry badgeEntry = DbHelper.getInstance(context).getSession().getBadgeEntryDao().queryBuilder().where(BadgeEntryDao.Properties.BadgeType.eq(BADGE_TYPE_CHECKIN), BadgeEntryDao.Properties.BadgeSetting.eq(RULE_3)).unique();
                    if (badgeEntry == null)
                    {
                        Rlog.d(TAG, "Badge for BADGE_TYPE='" + BADGE_TYPE_CHECKIN + "' not available!");
                    }
                    else
                    {
                        storeBadgeGoal(context, null, true, badgeEntry, BADGE_TYPE_CHECKIN);
                        if (isBadgeNotify())
                        {
                            currentBadgeCollection.add(badgeEntry);
                        }
                        rule3Achived = true;
                    }
                }
            }
            if (rule3Achived)
            {
                setBadgeForToday(RULE_3);
            }
        }
        return rule3Achived;
    }

    /**
     * Same window, gating and per-day test as RULE_1, but awarded only when all seven days from
     * six days ago through today reached every limit. One unlogged day ends the scan early and one
     * incomplete day leaves the count below seven, so either prevents the award.
     */
    private static boolean checkRule2(Context context, List<FoodHistoryEntry> entries)
    {
        boolean rule2Achived = false;

        if (!isBadgeSetForToday(RULE_2))
        {
            Calendar todayMidnight = Helper.resetCalendarObjectToMidnight(Calendar.getInstance());
            Calendar savedCalendar = getBadgeDate(RULE_2);
            Calendar last6Days = (Calendar) todayMidnight.clone();
            last6Days.add(Calendar.DATE, -6);

            boolean execute = false;
            int historySize = entries.size();
            if ((savedCalendar == null && historySize > 0) || ((savedCalendar != null && savedCalendar.before(last6Days)) && historySize > 0))

            {
                execute = true;
            }
            if (execute)
            {
                Settings userSettings = new Settings();
                Calendar calendarToIterate = (Calendar) last6Days.clone();
                calendarToIterate.add(Calendar.DATE, -1);
                int achivedGoals = 0;
                for (int i = 0; i < 7; i++)
                {
                    calendarToIterate.add(Calendar.DATE, 1);
                    Calendar nextMidnight = (Calendar) calendarToIterate.clone();
                    nextMidnight.add(Calendar.DATE, 1);
                    List<FoodHistoryEntry> iterationEntries = getFoodEntriesBetween(calendarToIterate, nextMidnight, entries);
                    if (iterationEntries.size() > 0)
                    {
                        FoodEntry analyzed = PyramidFragment.analyzeFoodEntries(iterationEntries);
                        if (analyzed.getPortionSizeBeverages() >= userSettings.getFoodLimit(Settings.FoodGroups.BEVERAGE) &&
                                analyzed.getPortionSizeBread() >= userSettings.getFoodLimit(Settings.FoodGroups.CEREAL) &&
                                analyzed.getPortionSizeExtras() >= userSettings.getFoodLimit(Settings.FoodGroups.SWEET) &&
                                analyzed.getPortionSizeFatAndOil() >= userSettings.getFoodLimit(Settings.FoodGroups.FAT) &&
                                analyzed.getPortionSizeFruits() >= userSettings.getFoodLimit(Settings.FoodGroups.FRUIT) &&
                                analyzed.getPortionSizeMeatAndFish() >= userSettings.getFoodLimit(Settings.FoodGroups.FISH_AND_MEAT) &&
                                analyzed.getPortionSizeMilkproducts() >= userSettings.getFoodLimit(Settings.FoodGroups.MILK_AND_CHEESE) &&
                                analyzed.getPortionSizeVegetables() >= userSettings.getFoodLimit(Settings.FoodGroups.VEGETABLE))
                        {
                            achivedGoals++;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                if (achivedGoals >= 7)
                {
                    BadgeEntry badgeEntry = DbHelper.getInstance(context).getSession().getBadgeEntryDao().queryBuilder().where(BadgeEntryDao.Properties.BadgeType.eq(BADGE_TYPE_CHECKIN), BadgeEntryDao.Properties.BadgeSetting.eq(RULE_2)).unique();
                    if (badgeEntry == null)
                    {
                        Rlog.d(TAG, "Badge for BADGE_TYPE='" + BADGE_TYPE_CHECKIN + "' not available!");
                    }
                    else
                    {
                        storeBadgeGoal(context, null, true, badgeEntry, BADGE_TYPE_CHECKIN);
                        if (isBadgeNotify())
                        {
                            currentBadgeCollection.add(badgeEntry);
                        }
                        rule2Achived = true;
                    }
                }
            }
            if (rule2Achived)
            {
                setBadgeForToday(RULE_2);
            }
        }
        return rule2Achived;
    }

    /**
     * Awards the RULE_4 badge when today's entries add up to at least three vegetable and two
     * fruit portions; these fixed thresholds ignore the user's limits. There is no waiting period
     * beyond one award per day, and with no entries today neither the badge nor the day marker is
     * written.
     */
    private static boolean checkRule4(Context context, List<FoodHistoryEntry> entries)
    {
        boolean rule4Achived = false;

        if (!isBadgeSetForToday(RULE_4))
        {
            Calendar todayMidnight = Helper.resetCalendarObjectToMidnight(Calendar.getInstance());
            Calendar tomorrowMidnight = (Calendar) todayMidnight.clone();
            tomorrowMidnight.add(Calendar.DATE, 1);

            List<FoodHistoryEntry> iterationEntries = getFoodEntriesBetween(todayMidnight, tomorrowMidnight, entries);
            if (iterationEntries.size() > 0)
            {
                FoodEntry analyzed = PyramidFragment.analyzeFoodEntries(iterationEntries);
                if (analyzed.getPortionSizeVegetables() >= 3 && analyzed.getPortionSizeFruits() >= 2)
                {
                    BadgeEntry badgeEntry = DbHelper.getInstance(context).getSession().getBadgeEntryDao().queryBuilder().where(BadgeEntryDao.Properties.BadgeType.eq(BADGE_TYPE_CHECKIN), BadgeEntryDao.Properties.BadgeSetting.eq(RULE_4)).unique();
                    if (badgeEntry == null)
                    {
                        Rlog.d(TAG, "Badge for BADGE_TYPE='" + BADGE_TYPE_CHECKIN + "' not available!");
                    }
                    else
                    {
                        storeBadgeGoal(context, null, true, badgeEntry, BADGE_TYPE_CHECKIN);
                        if (isBadgeNotify())
                        {
                            currentBadgeCollection.add(badgeEntry);
                        }
                        rule4Achived = true;
                    }
                }

                if (rule4Achived)
                {
                    setBadgeForToday(RULE_4);
                }
            }
        }
        return rule4Achived;
    }

    /**
     * Awards the RULE_5 badge for variety. Walking the history in list order, it collects up to
     * five fruit foods and five vegetable foods, distinct as the sets judge them, and awards once
     * the entries seen so far span at least seven calendar days. A food already held as fruit is
     * not counted as vegetable. The walk ends at the first entry where all three conditions hold.
     */
    private static boolean checkRule5(Context context, List<FoodHistoryEntry> entries)
    {
        boolean rule5Achived = false;

        if (!isBadgeSetForToday(RULE_5))
        {
            Calendar todayMidnight = Helper.resetCalendarObjectToMidnight(Calendar.getInstance());
            Calendar savedCalendar = getBadgeDate(RULE_5);
            Calendar last6Days = (Calendar) todayMidnight.clone();
            last6Days.add(Calendar.DATE, -6);

            boolean execute = false;
            int historySize = entries.size();
            if ((savedCalendar == null && historySize > 0) || ((savedCalendar != null && savedCalendar.before(last6Days)) && historySize > 0))

            {
                execute = true;
            }
            if (execute)
            {
                Set<FoodEntry> fruits = new HashSet<FoodEntry>();
                Set<FoodEntry> vegetables = new HashSet<FoodEntry>();
                // The two sentinels are ten years in the future and in the past, so the first
                // entry replaces both.
                Calendar calendarAfterTimeLimit = Calendar.getInstance();
                calendarAfterTimeLimit.add(Calendar.YEAR, 10);

                Calendar calendarBeforeTimeLimit = Calendar.getInstance();
                calendarBeforeTimeLimit.add(Calendar.YEAR, -10);

                Date earliestEntry = calendarAfterTimeLimit.getTime();
                Date latestEntry = calendarBeforeTimeLimit.getTime();

                for (FoodHistoryEntry historyEntry : entries)
                {
                    // Earliest and latest cover only the entries seen so far, so the span test can
                    // pass partway through the list.
                    if (earliestEntry.after(historyEntry.getConsumedAt()))
                    {
                        earliestEntry = historyEntry.getConsumedAt();
                    }
                    if (latestEntry.before(historyEntry.getConsumedAt()))
                    {
                        latestEntry = historyEntry.getConsumedAt();
                    }

                    FoodEntry fe = historyEntry.getAssociatedFoodEntry();
                    // Once five fruits are held, further foods skip this branch, so a food with
                    // vegetable portions among them goes to the vegetable set in the next test.
                    if (fe.getPortionSizeFruits() >= 1 && fruits.size() < 5)
                    {
                        fruits.add(fe);
                    }
                    if (!fruits.contains(fe) && fe.getPortionSizeVegetables() >= 1)
                    {
                        vegetables.add(fe);
                    }

                    // Example: five fruit foods and five other vegetable foods collected, earliest
                    // entry on the 1st and latest on the 7th; the midnights are six days apart, so
                    // the badge is awarded here.
                    if (isSevenDaysReached(earliestEntry, latestEntry) && fruits.size() >= 5 && vegetables.size() >= 5)
                    {
                        BadgeEntry badgeEntry = DbHelper.getInstance(context).getSession().getBadgeEntryDao().queryBuilder().where(BadgeEntryDao.Properties.BadgeType.eq(BADGE_TYPE_CHECKIN),
                                BadgeEntryDao.Properties.BadgeSetting.eq(RULE_5)).unique();
                        if (badgeEntry == null)
                        {
                            Rlog.d(TAG, "Badge for BADGE_TYPE='" + BADGE_TYPE_CHECKIN + "' not available!");
                        }
                        else
                        {
                            storeBadgeGoal(context, null, true, badgeEntry, BADGE_TYPE_CHECKIN);
                            if (isBadgeNotify())
                            {
                                currentBadgeCollection.add(badgeEntry);
                            }
                            rule5Achived = true;
                        }
                        // The loop ends whether or not the badge row was found; a missing row
                        // leaves the day marker unset, so the rule is tried again on a later call.
                        break;
                    }
                }
                if (rule5Achived)
                {
                    setBadgeForToday(RULE_5);
                }
            }
        }
        return rule5Achived;
    }

    /**
     * The difference is taken in whole days between the two dates' midnights. Six or more means
     * seven calendar days are covered, for example from the 1st through the 7th. Rounding keeps a
     * day that a DST shift makes 23 hours long.
     */
    private static boolean isSevenDaysReached(Date earliestDate, Date latestDate)
    {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(earliestDate);
        cal1 = Helper.resetCalendarObjectToMidnight(cal1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(latestDate);
        cal2 = Helper.resetCalendarObjectToMidnight(cal2);
        // Example: the midnights of the 1st and the 7th are 144 hours apart, giving 6; across a
        // DST change 143 hours give 5.96, which rounds to 6.
        int days = (int) Math.round((cal2.getTimeInMillis() - cal1.getTimeInMillis()) / 1000d / 60 / 60 / 24);
        return days >= 6;
    }

    /**
     * Stores today's midnight in milliseconds under the given key; commit writes synchronously, so
     * an isBadgeSetForToday call right after sees the new value.
     */
    private static void setBadgeForToday(String prefKeyBadge)
    {
        Calendar todayMidnight = Helper.resetCalendarObjectToMidnight(Calendar.getInstance());
        SharedPreferences prefs = App.getSharedPreferences();
        prefs.edit().putLong(prefKeyBadge, todayMidnight.getTimeInMillis()).commit();
    }

    /**
     * Returns the stored day as a Calendar, or null when the key was never written (read as -1) or
     * holds zero or less.
     */
    private static Calendar getBadgeDate(String prefKeyBadge)
    {
        Calendar savedCalendar = Calendar.getInstance();
        SharedPreferences prefs = App.getSharedPreferences();
        long savedDate = prefs.getLong(prefKeyBadge, -1);
        if (savedDate > 0)
        {
            savedCalendar.setTimeInMillis(savedDate);
            return savedCalendar;
        }
        else return null;
    }

    /**
     * True only while the stored value equals today's midnight exactly, so it turns false at the
     * next midnight; storing and checking both rely on the same midnight reset.
     */
    private static boolean isBadgeSetForToday(String prefKeyBadge)
    {

        Calendar todayMidnight = Helper.resetCalendarObjectToMidnight(Calendar.getInstance());
        SharedPreferences prefs = App.getSharedPreferences();
        return (prefs.getLong(prefKeyBadge, -1) == todayMidnight.getTimeInMillis());
    }

    /**
     * Collects, in list order, the entries whose consumption time lies between the midnights of
     * the two arguments, so any time of day passed in selects whole days. An empty input gives an
     * empty list.
     */
    private static List<FoodHistoryEntry> getFoodEntriesBetween(Calendar today, Calendar tomorrow, List<FoodHistoryEntry> entries)
    {
        long todayTimeMillis = Helper.resetCalendarObjectToMidnight(today).getTimeInMillis();
        long tomorrowTimeMillis = Helper.resetCalendarObjectToMidnight(tomorrow).getTimeInMillis();
        List<FoodHistoryEntry> todayEntries = new ArrayList<FoodHistoryEntry>();

        for (FoodHistoryEntry historyEntry : entries)
        {
            Calendar entryCalendar = Calendar.getInstance();
            entryCalendar.setTime(historyEntry.getConsumedAt());
            long entryTimeMillis = entryCalendar.getTimeInMillis();
            if (todayTimeMillis <= entryTimeMillis && entryTimeMillis <= tomorrowTimeMillis)
            {
                todayEntries.add(historyEntry);
            }
        }

        return todayEntries;
    }

    /**
     * Resolves the drawable id now, takes the badge out of the queue at once, and opens the dialog
     * after BADGE_POPUP_DELAY or immediately. The Handler uses the calling thread's Looper, so the
     * caller must be on a thread that has one. If showing throws IllegalStateException, the badge
     * is already off the queue and is not shown. A null badge does nothing.
     */
    public static void showBadge(final BaseActivity activity, final BadgeEntry badgeEntry, boolean delayed)
    {
        if (badgeEntry != null)
        {
            final int badgeResId = getResId(activity, badgeEntry);

            int delay = delayed ? BADGE_POPUP_DELAY : 0;

            Rlog.d(TAG, "Showing badge " + badgeEntry.getDescription());
            // Removing before the delay means getNextBadge no longer returns this badge while the
            // popup is pending.
            currentBadgeCollection.remove(badgeEntry);

            Handler h = new Handler();
            h.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        showBadge(activity, badgeEntry.getTitle(), badgeEntry.getDescription(), badgeResId);
                    }
                    catch (IllegalStateException ise)
                    {
                        // Are we in background? Cannot show dialog in this case
                    }
                }
            }, delay);
        }
    }

    public static boolean isBadgeDialogShowing()
    {
        return badgeDialogShowing;
    }

    /**
     * show() throws IllegalStateException once the activity has saved its state; the caller
     * catches it, and the flag then stays unchanged.
     */
    private static void showBadge(BaseActivity a, String title, String description, int resId)
    {
        BadgeDialogFragment dialog = BadgeDialogFragment.newInstance(title, description, resId);
        dialog.setDialogDismiss(dismissListener);
        dialog.show(a.getSupportFragmentManager(), "badge");
        badgeDialogShowing = true;
    }

    /**
     * Throws NumberFormatException if appstart is not an integer string. Negative settings use
     * BADGE_TYPE_APPSTART too.
     */
    public static boolean checkAppstart(Context context, String appstart)
    {
        // Example: "-4" parses to -4 and runs the absence check, while "7" and "14" run the streak
        // check.
        boolean isNegative = Integer.valueOf(appstart) < 0;
        if (isNegative)
        {
            return checkApplocationTimerNegative(context, appstart, BADGE_TYPE_APPSTART);
        }
        return checkApplocationTimer(context, appstart, BADGE_TYPE_APPSTART);
    }

    /**
     * Counts consecutive visit days with BADGE_TYPE_APPLOCATIONTIMER badges; the location must
     * still be one of the timer settings "7", "14" or "-4", otherwise the result is false.
     */
    public static boolean checkApplocationTimer(Activity a, String location)
    {
        return checkApplocationTimer(a, location, BADGE_TYPE_APPLOCATIONTIMER);
    }

    /**
     * Counts foods the user created and hands the count to the threshold check for product badges.
     */
    public static boolean checkProducts(Activity a)
    {
        int count = (int) DbHelper.getInstance(a).getSession().getFoodEntryDao().queryBuilder().where(FoodEntryDao.Properties.UserGenerated.eq(true)).count();

        return checkCountingBadgeType(a, BADGE_TYPE_PRODUCT, count);
    }

    /**
     * Counts foods marked as favorite and hands the count to the threshold check for favorite
     * badges.
     */
    public static boolean checkFavorites(Activity a)
    {
        int count = (int) DbHelper.getInstance(a).getSession().getFoodEntryDao().queryBuilder().where(FoodEntryDao.Properties.Favorite.eq(true)).count();

        return checkCountingBadgeType(a, BADGE_TYPE_FAVORIT, count);
    }

    /**
     * Counts badges of any type already activated, including those activated earlier in the same
     * run.
     */
    public static boolean checkBadges(Context a)
    {
        int count = (int) DbHelper.getInstance(a).getSession().getBadgeEntryDao().queryBuilder().where(BadgeEntryDao.Properties.Activated.eq(true)).count();

        return checkCountingBadgeType(a, BADGE_TYPE_BADGES, count);
    }

    /**
     * Among not yet activated badges of the type, taken in BadgeSetting order, picks the first
     * whose threshold is at most count and awards it if it has no goal row yet; one badge per call
     * at most. Example: unactivated settings "3" and "5" with count 4 pick and award "3"; "5"
     * waits for a count of 5. If the picked badge already has a goal row, false is returned
     * without trying others. A non-integer setting throws NumberFormatException.
     */
    private static boolean checkCountingBadgeType(Context a, int badgeType, int count)
    {
        List<BadgeEntry> badges = DbHelper.getInstance(a).getSession().getBadgeEntryDao().queryBuilder().where(BadgeEntryDao.Properties.BadgeType.eq(badgeType), BadgeEntryDao.Properties.Activated.eq(false)).orderAsc(BadgeEntryDao.Properties.BadgeSetting).list();

        BadgeEntry currentBadge = null;
        for (BadgeEntry be : badges)
        {
            int achivedAt = Integer.valueOf(be.getBadgeSetting());
            if (achivedAt <= count)
            {
                currentBadge = be;
                break;
            }
        }

        if (currentBadge == null)
        {
            Rlog.d(TAG, "Badge for BADGE_TYPE='" + badgeType + "' with count '" + count + "' not available!");
            return false;
        }
        else
        {
            BadgeGoalEntry badgeGoal = DbHelper.getInstance(a).getSession().getBadgeGoalEntryDao().queryBuilder().where(BadgeGoalEntryDao.Properties.BadgeId.eq(currentBadge.getId())).unique();

            if (badgeGoal == null)
            {
                if (isBadgeNotify())
                {
                    currentBadgeCollection.add(currentBadge);
                }
                storeBadgeGoal(a, null, true, currentBadge, badgeType);
                return true;
            }
        }
        return false;
    }

    /**
     * Awards the calendar-day badge when the app starts on a listed day. Today is formatted as
     * two-digit day and month, such as 24.12, and a trailing dot is added to match the stored
     * setting. The goal row is stamped with today's midnight, so a later start on the same day
     * finds it and awards nothing; in a new year the midnight differs, so the badge can be earned
     * again.
     */
    public static boolean checkAppStartTime(Context context)
    {
        boolean checkedAchived = false;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        NumberFormat nf = NumberFormat.getInstance();
        // Two integer digits at minimum turn 1 into 01, matching the padded strings in
        // availableTimeChecks.
        nf.setMaximumIntegerDigits(2);
        nf.setMinimumIntegerDigits(2);

        String dateString = nf.format(cal.get(Calendar.DAY_OF_MONTH)) + "." + nf.format(cal.get(Calendar.MONTH) + 1);

        if (availableTimeChecks.contains(dateString))
        {
            dateString = dateString + ".";
            BadgeEntry currentBadge = DbHelper.getInstance(context).getSession().getBadgeEntryDao().queryBuilder().where(BadgeEntryDao.Properties.BadgeType.eq(BADGE_TYPE_APPSTARTTIME), BadgeEntryDao.Properties.BadgeSetting.eq(dateString)).unique();
            if (currentBadge == null)
            {
                Rlog.d(TAG, "Badge for Appstart '" + dateString + "' not found!");
            }
            else
            {
                // Equality on EntryTime works because an award here stores exactly this midnight
                // value.
                List<BadgeGoalEntry> goals = DbHelper.getInstance(context).getSession().getBadgeGoalEntryDao().queryBuilder().where(BadgeGoalEntryDao.Properties.BadgeId.eq(currentBadge.getId()), BadgeGoalEntryDao.Properties.EntryTime.eq(cal.getTime())).list();

                if (goals.size() == 0)
                {
                    if (isBadgeNotify())
                    {
                        currentBadgeCollection.add(currentBadge);
                    }
                    storeBadgeGoal(context, null, cal.getTime(), true, currentBadge, BADGE_TYPE_APPSTARTTIME, true);
                    checkedAchived = true;
                }
                else
                {
                    // Remove goal entries older than yesterday
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    // Example: on 1 January the cutoff is 31 December midnight, and this badge's
                    // rows before that are deleted.
                    DbHelper.getInstance(context).getSession().getDatabase().delete("BADGE_GOAL_ENTRY", BadgeGoalEntryDao.Properties.BadgeId.columnName + " = ? AND " + BadgeGoalEntryDao.Properties.EntryTime.columnName + " < ? ", new String[]{currentBadge.getId().toString(), String.valueOf(cal.getTimeInMillis())});
                }

            }
        }

        return checkedAchived;
    }

    /**
     * Awards the absence badge when at least the absolute setting in days has passed since the
     * stored last-start day, for example 4 days for "-4". No earlier award is checked, so every
     * start after such a gap stores another goal row, stamped at today's midnight, and queues the
     * badge again.
     */
    private static boolean checkApplocationTimerNegative(Context context, String location, int badgeType)
    {
        boolean checkedAchived = false;

        boolean isAvailable = availableLocationTimer.contains(location);
        if (!isAvailable)
        {
            return checkedAchived;
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        BadgeEntry badge = DbHelper.getInstance(context).getSession().getBadgeEntryDao().queryBuilder().where(BadgeEntryDao.Properties.BadgeType.eq(badgeType), BadgeEntryDao.Properties.BadgeSetting.eq(location)).unique();
        if (badge == null)
        {
            Rlog.d(TAG, "Badge for checkApplocationTimerNegative '" + location + "' not found!");
            return false;
        }
        else
        {
            int goal = Math.abs(Integer.valueOf(badge.getBadgeSetting()));
            // Once the badge row is found, this call moves the stored last-start day to today
            // whatever the outcome.
            int calculatedDays = getCalculatedDaysBetweenAppStarts();
            if (calculatedDays >= goal)
            {
                storeBadgeGoal(context, null, cal.getTime(), false, badge, badgeType, true);
                if (isBadgeNotify())
                {
                    currentBadgeCollection.add(badge);
                }
                checkedAchived = true;
            }
            else
            {
                checkedAchived = false;
            }
        }
        return checkedAchived;
    }

    /**
     * Streak check: records today as a visit day for the badge, then awards it when each of the
     * goal days before today also has a record. Example: setting "7" on the 10th checks the 3rd
     * through the 9th; today's record is not among them. A second call on the same day returns
     * false before storing anything.
     */
    private static boolean checkApplocationTimer(Context context, String location, int badgeType)
    {
        boolean checkedAchived = false;

        boolean isAvailable = availableLocationTimer.contains(location);
        if (!isAvailable)
        {
            return false;
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        BadgeGoalEntryDao gDao = DbHelper.getInstance(context).getSession().getBadgeGoalEntryDao();
        BadgeEntryDao bDao = DbHelper.getInstance(context).getSession().getBadgeEntryDao();

        BadgeEntry badge = bDao.queryBuilder().where(BadgeEntryDao.Properties.BadgeType.eq(badgeType), BadgeEntryDao.Properties.BadgeSetting.eq(location)).unique();

        if (badge == null)
        {
            Rlog.d(TAG, "Badge for ApplocationTimer '" + location + "' not found!");
            return false;
        }
        else
        {
            int goal = Integer.valueOf(badge.getBadgeSetting());

            // relevantDate lies goal days before today's midnight and is the first day the streak
            // needs.
            Calendar relevantDate = (Calendar) cal.clone();
            relevantDate.add(Calendar.DAY_OF_MONTH, goal * -1);

            // Get all relevant goals
            List<BadgeGoalEntry> entries = new ArrayList<>(gDao.queryBuilder().where(BadgeGoalEntryDao.Properties.BadgeId.eq(badge.getId())).whereOr(BadgeGoalEntryDao.Properties.EntryTime.ge(relevantDate.getTime()), BadgeGoalEntryDao.Properties.EntryTime.le(cal.getTime())).list());

            // There is already an entry for today, don't add another entry
            boolean skip = false;
            // Date.equals matches only records stamped at exactly this midnight, which is how this
            // method stores them.
            for (BadgeGoalEntry entry : entries)
            {
                if (entry.getEntryTime().equals(cal.getTime()))
                {
                    skip = true;
                    break;
                }
            }
            if (skip)
            {
                return false;
            }

            // This call also sets the badge's activated flag to false, so a badge activated by an
            // earlier streak stays unset until the streak is met again.
            entries.add(storeBadgeGoal(context, null, cal.getTime(), false, badge, badgeType, false));

            // Fewer records than goal days cannot cover the run; with enough records the
            // day-by-day walk below still decides.
            if (entries.size() >= goal)
            {
                Calendar c = (Calendar) relevantDate.clone();
                // One day back because the loop advances before each test.
                c.add(Calendar.DATE, -1);

                for (int i = 0; i < goal; i++)
                {
                    c.add(Calendar.DATE, 1);
                    boolean hasEntry = false;
                    for (BadgeGoalEntry entry : entries)
                    {
                        if (entry.getEntryTime().equals(c.getTime()))
                        {
                            hasEntry = true;
                            break;
                        }
                    }
                    if (!hasEntry)
                    {
                        // A missing day returns here, so the cleanup delete at the end is skipped
                        // for this call.
                        return false;
                    }
                }
                checkedAchived = true;
                if (isBadgeNotify())
                {
                    currentBadgeCollection.add(badge);
                }
                // Only the badge row is marked activated; the goal rows keep activated false.
                badge.setActivated(true);
                bDao.update(badge);
            }
            else
            {
                // Not achieved yet: only drop entries before the relevant period
                cal = relevantDate;
            }

            // After an award cal is still today's midnight, so all earlier records go and the
            // streak restarts from today's record; otherwise only records before relevantDate are
            // removed.
            DbHelper.getInstance(context).getSession().getDatabase().delete("BADGE_GOAL_ENTRY", BadgeGoalEntryDao.Properties.BadgeId.columnName + " = ? AND " + BadgeGoalEntryDao.Properties.EntryTime.columnName + " < ? ", new String[]{badge.getId().toString(), String.valueOf(cal.getTimeInMillis())});
        }
        return checkedAchived;
    }

    /**
     * Awards a screen badge the first time its location is reached: the lowercased name must be in
     * availableLocations and match a BADGE_TYPE_APPLOCATION setting. With no goal row a new
     * activated one is stored, an inactive row is replaced in place by its id, and an active row
     * means the badge is already earned, so false is returned. Both award cases need a drawable
     * with the badge's image name; without one nothing is stored.
     */
    public static boolean checkApplocation(Activity a, String location)
    {
        boolean checkedAchived = false;

        boolean isAvailable = availableLocations.contains(location.toLowerCase());
        if (isAvailable)
        {
            BadgeGoalEntryDao gDao = DbHelper.getInstance(a).getSession().getBadgeGoalEntryDao();
            BadgeEntry badge = DbHelper.getInstance(a).getSession().getBadgeEntryDao().queryBuilder().where(BadgeEntryDao.Properties.BadgeType.eq(BADGE_TYPE_APPLOCATION), BadgeEntryDao.Properties.BadgeSetting.eq(location.toLowerCase())).unique();

            if (badge == null)
            {
                Rlog.d(TAG, "Badge for location '" + location.toLowerCase() + "' not found!");
                return false;
            }
            else
            {
                BadgeGoalEntry entry = gDao.queryBuilder().where(BadgeGoalEntryDao.Properties.BadgeId.eq(badge.getId())).unique();

                if (entry == null)
                {
                    int resId = getResId(a, badge);
                    if (resId > 0)
                    {
                        if (isBadgeNotify())
                        {
                            currentBadgeCollection.add(badge);
                        }
                        storeBadgeGoal(a, null, true, badge, BADGE_TYPE_APPLOCATION);
                        checkedAchived = true;
                    }
                    else
                    {
                        return checkedAchived;
                    }
                }
                else
                {
                    if (!entry.getActivated())
                    {
                        int resId = getResId(a, badge);
                        if (resId > 0)
                        {
                            if (isBadgeNotify())
                            {
                                currentBadgeCollection.add(badge);
                            }
                            storeBadgeGoal(a, entry.getId(), true, badge, BADGE_TYPE_APPLOCATION);
                            checkedAchived = true;
                        }
                    }
                    else
                    {
                        return checkedAchived;
                    }
                }
            }
        }

        return checkedAchived;
    }

    /**
     * The id passed in decides between insert and replace; null inserts a new row. badgeActivated
     * sets the badge's own activated flag. The badge is updated in
     * place, so the caller's object changes too.
     */
    private static BadgeGoalEntry storeBadgeGoal(Context context, Long id, Date date, boolean activated, BadgeEntry badge, int badgeType, boolean badgeActivated)
    {
        BadgeGoalEntryDao gDao = DbHelper.getInstance(context).getSession().getBadgeGoalEntryDao();

        BadgeGoalEntry entry = new BadgeGoalEntry();
        entry.setId(id);
        entry.setActivated(activated);
        entry.setBadgeId(badge.getId());
        entry.setBadgeType(badgeType);
        entry.setEntryTime(date);
        gDao.insertOrReplace(entry);

        // Update the badge's activated state
        BadgeEntryDao bDao = DbHelper.getInstance(context).getSession().getBadgeEntryDao();
        badge.setActivated(badgeActivated);
        bDao.update(badge);

        return entry;
    }

    /**
     * Used by the one-off awards: stamps the row with the current time rather than midnight and
     * marks the badge activated.
     */
    private static BadgeGoalEntry storeBadgeGoal(Context context, Long id, boolean activated, BadgeEntry badge, int badgeType)
    {
        return storeBadgeGoal(context, id, new Date(), activated, badge, badgeType, true);
    }

    /**
     * Returns 0 when the package has no drawable with the badge's image name, which
     * checkApplocation treats as not awardable.
     */
    private static int getResId(Context context, BadgeEntry badge)
    {
        String resName = badge.getImageName();
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    /**
     * Case-insensitive mapping from type names, spelled as they stand, to the BADGE_TYPE
     * constants; any other name gives -1, and a null name throws NullPointerException.
     */
    public static int getBadgeTypeConstantFor(String typeName)
    {
        if (typeName.equalsIgnoreCase("appstart"))
        {
            return BADGE_TYPE_APPSTART;
        }

        if (typeName.equalsIgnoreCase("applocation"))
        {
            return BADGE_TYPE_APPLOCATION;
        }

        if (typeName.equalsIgnoreCase("applocationTimer"))
        {
            return BADGE_TYPE_APPLOCATIONTIMER;
        }

        if (typeName.equalsIgnoreCase("appstartTime"))
        {
            return BADGE_TYPE_APPSTARTTIME;
        }

        if (typeName.equalsIgnoreCase("badges"))
        {
            return BADGE_TYPE_BADGES;
        }

        if (typeName.equalsIgnoreCase("checkin"))
        {
            return BADGE_TYPE_CHECKIN;
        }

        if (typeName.equalsIgnoreCase("favorit"))
        {
            return BADGE_TYPE_FAVORIT;
        }

        if (typeName.equalsIgnoreCase("produkt"))
        {
            return BADGE_TYPE_PRODUCT;
        }
        return -1;
    }

    /**
     * Returns whole days between the stored last-start midnight and today's midnight, then stores
     * today, so a second call on the same day returns 0. With nothing stored yet the result is 0.
     * Example: a last start on the 1st and today the 6th give 5.
     */
    private static int getCalculatedDaysBetweenAppStarts()
    {
        Calendar cal = Helper.resetCalendarObjectToMidnight(Calendar.getInstance());

        SharedPreferences prefs = App.getSharedPreferences();
        long lastAppStart = prefs.getLong(APP_START_LAST, -1);
        long todayTimeMillis = cal.getTimeInMillis();

        if (lastAppStart < 0)
        {
            lastAppStart = todayTimeMillis;
            prefs.edit().putLong(APP_START_LAST, lastAppStart);
        }

        // Rounded to whole days, so a day that DST makes short still counts.
        int days = (int) Math.round((todayTimeMillis - lastAppStart) / 1000d / 60 / 60 / 24);

        // commit writes the new day synchronously before the result is returned.
        prefs.edit().putLong(APP_START_LAST, todayTimeMillis).commit();

        return days;
    }

    /**
     * Read from Settings on every call; when off, badges are still stored and activated but not
     * added to the display queue.
     */
    private static boolean isBadgeNotify()
    {
        return new Settings().isBadgeNotifications();
    }
}

/*
 * Keeps the user's settings in a SettingsModel that is read once from SharedPreferences as Gson
 * JSON when an instance is created, and written back in full after every change. Food groups are
 * addressed either by their pyramid drawable resource id or by the FoodGroups enum, and both map
 * to the same goal and notification fields of the model. Per-group notification pauses live in the
 * model's off-time map as the millisecond time at which notifications resume;
 * isActiveNotificationsForFoodGroup compares that time with now.
 */
package de.velmefen.android.ernaehrungspyramide.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.velmefen.android.ernaehrungspyramide.App;
import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public class Settings {
    private String TAG = Global.LOG_PREFIX + getClass().getSimpleName();
    private Gson gson = new Gson();

    /**
     * Enum counterpart of the eight pyramid drawables: SWEET matches group1, FAT group2a,
     * MILK_AND_CHEESE group3a, FISH_AND_MEAT group3b, CEREAL group4a, FRUIT group5a, VEGETABLE
     * group5b and BEVERAGE group6.
     */
    public enum FoodGroups {
        BEVERAGE, FRUIT, VEGETABLE, CEREAL, MILK_AND_CHEESE, FISH_AND_MEAT, FAT, SWEET
    }

    /**
     * In-memory state read by every getter; an instance never reloads it, so changes written by
     * another Settings instance are seen only by instances created afterwards.
     */
    private SettingsModel settingsModel;

    public Settings() {
        // load only once
        load();
    }

    public void setNotificationPeriod(int notificationPeriod) {
        settingsModel.setNotificationPeriod(notificationPeriod);
        save();
    }

    public int getNotificationPeriod() {
        return settingsModel.getNotificationPeriod();
    }

    /**
     * A missing or empty stored string yields a model with its defaults; otherwise the saved JSON
     * is deserialized into it.
     */
    private void load() {
        String valueStore = App.getSharedPreferences().getString(App.getAppContext()
                                                                    .getString(R.string.settings_config),
                                                                 null);
        if (gson == null) {
            gson = new Gson();
        }

        if (TextUtils.isEmpty(valueStore)) {
            settingsModel = new SettingsModel();
        } else {
            settingsModel = gson.fromJson(valueStore, SettingsModel.class);
        }

        Rlog.d(TAG, "class: " + settingsModel.getStartOfWeek());
    }

    /**
     * Clears every key in the shared preferences, not only the settings entry, and does not save,
     * so the next load starts from defaults.
     */
    public void clearAll() {
        settingsModel = new SettingsModel();

        SharedPreferences.Editor prefsEditor = App.getSharedPreferences().edit();
        prefsEditor.clear();
        prefsEditor.apply();
    }

    /**
     * Serializes the whole model and writes it with apply, which stores it asynchronously; the
     * change is already visible in memory before the write finishes.
     */
    private void save() {
        Context context = App.getAppContext();
        SharedPreferences prefs = App.getSharedPreferences();
        if (gson == null) {
            gson = new Gson();
        }
        String value = gson.toJson(settingsModel);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(context.getString(R.string.settings_config), value);
        prefsEditor.apply();
    }

    /**
     * -1 marks a start of week that was never set. The first call stores today's
     * Calendar.DAY_OF_WEEK (1 for Sunday up to 7 for Saturday) and saves it. Example: if first
     * called on a Wednesday, it stores 4 and returns 4 from then on.
     */
    public int getFirstDayOfWeek() {
        if (settingsModel.getStartOfWeek() == -1) {
            Calendar calendar = Calendar.getInstance();
            settingsModel.setStartOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
            Rlog.d(TAG, "app is starting for the first time!");
            save();
        }
        return settingsModel.getStartOfWeek();
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        settingsModel.setStartOfWeek(firstDayOfWeek);
        save();
    }

    public boolean isBadgeNotifications() {
        return settingsModel.isBadgeNotifications();
    }

    public void setBadgeNotifications(boolean badgeNotifications) {
        settingsModel.setBadgeNotifications(badgeNotifications);
        save();
    }

    /**
     * Resource ids that match no group fall through to false.
     */
    public boolean getStatusShowNotification(int type) {
        switch (type) {
            case R.drawable.group1_pyramide_full:
                return settingsModel.isSweetNotification();
            case R.drawable.group2a_pyramide_full:
                return settingsModel.isFatNotification();
            case R.drawable.group3a_pyramide_full:
                return settingsModel.isMilkAndCheeseNotification();
            case R.drawable.group3b_pyramide_full:
                return settingsModel.isFishAndMeatNotification();
            case R.drawable.group4a_pyramide_full:
                return settingsModel.isCerialNotification();
            case R.drawable.group5a_pyramide_full:
                return settingsModel.isFruitNotification();
            case R.drawable.group5b_pyramide_full:
                return settingsModel.isVegetableNotification();
            case R.drawable.group6_pyramide_full:
                return settingsModel.isBeverageNotification();
        }

        return false;
    }

    /**
     * Sets the flag for one group, then either lifts or sets that group's pause, and saves.
     */
    public void setStatusShowNotification(int type, boolean status) {
        switch (type) {
            case R.drawable.group1_pyramide_full:
                settingsModel.setSweetNotification(status);
                break;
            case R.drawable.group2a_pyramide_full:
                settingsModel.setFatNotification(status);
                break;
            case R.drawable.group3a_pyramide_full:
                settingsModel.setMilkAndCheeseNotification(status);
                break;
            case R.drawable.group3b_pyramide_full:
                settingsModel.setFishAndMeatNotification(status);
                break;
            case R.drawable.group4a_pyramide_full:
                settingsModel.setCerialNotification(status);
                break;
            case R.drawable.group5a_pyramide_full:
                settingsModel.setFruitNotification(status);
                break;
            case R.drawable.group5b_pyramide_full:
                settingsModel.setVegetableNotification(status);
                break;
            case R.drawable.group6_pyramide_full:
                settingsModel.setBeverageNotification(status);
                break;
        }

        // Enabling one group also turns the global switch on and stores null as the group's
        // off-time, which isActiveNotificationsForFoodGroup treats as not paused.
        if (status) {
            // also activate notifications globally
            settingsModel.setGlobalNotifications(true);
            // clear any pending off time for this group
            settingsModel.getNotificationOffTime().put(type, null);
        } else {
            // deactivate
            Calendar instance = Calendar.getInstance();
            // Disabling pauses the group until 30 years from now, so it stays inactive unless it
            // is re-enabled or reset; that call saves once, and the save below writes again.
            instance.add(Calendar.YEAR, 30); // for 30 years
            deactivateNotificationsForFoodGroup(type, instance.getTimeInMillis());
        }
        save();
    }

    public boolean getStatusShowNotification() {
        return settingsModel.isGlobalNotifications();
    }

    /**
     * Sets the global flag and all eight group flags to the same value. The off-time map is left
     * untouched, so a group paused earlier still reports inactive in
     * isActiveNotificationsForFoodGroup until its time passes or the map is reset.
     */
    public void setStatusShowNotifications(boolean status) {
        settingsModel.setGlobalNotifications(status);
        settingsModel.setBeverageNotification(status);
        settingsModel.setFruitNotification(status);
        settingsModel.setVegetableNotification(status);
        settingsModel.setCerialNotification(status);
        settingsModel.setMilkAndCheeseNotification(status);
        settingsModel.setFishAndMeatNotification(status);
        settingsModel.setFatNotification(status);
        settingsModel.setSweetNotification(status);

        save();
    }

    // ----------------------------------------------------------------------------

    public float getFoodLimit(int key) {
        // Unknown ids leave the limit at 0f; the setters and the notification methods use the same
        // mapping from id to group.
        float limit = 0f;
        switch (key) {
            case R.drawable.group1_pyramide_full:
                limit = settingsModel.getSweetGoal();
                break;
            case R.drawable.group2a_pyramide_full:
                limit = settingsModel.getFatGoal();
                break;
            case R.drawable.group3a_pyramide_full:
                limit = settingsModel.getMilkAndCheeseGoal();
                break;
            case R.drawable.group3b_pyramide_full:
                limit = settingsModel.getFishAndMeatGoal();
                break;
            case R.drawable.group4a_pyramide_full:
                limit = settingsModel.getCerealGoal();
                break;
            case R.drawable.group5a_pyramide_full:
                limit = settingsModel.getFruitGoal();
                break;
            case R.drawable.group5b_pyramide_full:
                limit = settingsModel.getVegetableGoal();
                break;
            case R.drawable.group6_pyramide_full:
                limit = settingsModel.getBeverageGoal();
                break;
        }

        return limit;
    }

    public float getFoodLimit(FoodGroups groups) {
        float limit = 0f;
        switch (groups) {
            case SWEET:
                limit = settingsModel.getSweetGoal();
                break;
            case FAT:
                limit = settingsModel.getFatGoal();
                break;
            case MILK_AND_CHEESE:
                limit = settingsModel.getMilkAndCheeseGoal();
                break;
            case FISH_AND_MEAT:
                limit = settingsModel.getFishAndMeatGoal();
                break;
            case CEREAL:
                limit = settingsModel.getCerealGoal();
                break;
            case FRUIT:
                limit = settingsModel.getFruitGoal();
                break;
            case VEGETABLE:
                limit = settingsModel.getVegetableGoal();
                break;
            case BEVERAGE:
                limit = settingsModel.getBeverageGoal();
                break;
        }

        return limit;
    }

    /**
     * Returns the model's default goal as an int, regardless of any limit the user has set;
     * unmatched values leave 0.
     */
    public int getRecommendedFoodLimit(FoodGroups groups) {
        int recommend = 0;
        switch (groups) {
            case SWEET:
                recommend = settingsModel.getDefaultSweetGoal();
                break;
            case FAT:
                recommend = settingsModel.getDefaultFatGoal();
                break;
            case MILK_AND_CHEESE:
                recommend = settingsModel.getDefaultMilkAndCheeseGoal();
                break;
            case FISH_AND_MEAT:
                recommend = settingsModel.getDefaultFishAndMeatGoal();
                break;
            case CEREAL:
                recommend = settingsModel.getDefaultCerealGoal();
                break;
            case FRUIT:
                recommend = settingsModel.getDefaultFruitGoal();
                break;
            case VEGETABLE:
                recommend = settingsModel.getDefaultVegetableGoal();
                break;
            case BEVERAGE:
                recommend = settingsModel.getDefaultBeverageGoal();
                break;
        }

        return recommend;
    }

    /**
     * time is an absolute epoch time in milliseconds, not a duration, and it replaces any earlier
     * value for the resource.
     */
    public void deactivateNotificationsForFoodGroup(int resource, long time) {
        settingsModel.getNotificationOffTime().put(resource, time);
        save();
    }

    /**
     * Pauses the group until the next local midnight. Example: if called at 15:42 on the 31st, the
     * time fields are zeroed to 00:00 on the 31st and one day is added, giving 00:00 on the 1st of
     * the next month.
     */
    public void deactivateNotificationsForFoodGroupForRestOfDay(int resource) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.MILLISECOND, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.add(Calendar.DAY_OF_MONTH, 1);

        deactivateNotificationsForFoodGroup(resource, now.getTimeInMillis());
    }

    /**
     * Sets every stored off-time to -1, which is always at or before now, so every group that has
     * an entry becomes active again; the keys stay in the map.
     */
    public void resetNotificationsForFoodGroups(){
        Iterator<Map.Entry<Integer, Long>> iterator = settingsModel.getNotificationOffTime().entrySet().iterator();
        while (iterator.hasNext()) {
            iterator.next().setValue(-1L);
        }
        save();
    }

    /**
     * A group is active when no time is stored, the value is null, or the resume time has been
     * reached. Example: -1 is active, while a time 30 years ahead is not.
     */
    public boolean isActiveNotificationsForFoodGroup(int resource) {
        Calendar now = Calendar.getInstance();

        Long enableAgainTime = settingsModel.getNotificationOffTime().get(resource);
        return (enableAgainTime == null || enableAgainTime <= now.getTimeInMillis());
    }

    /**
     * Unmatched keys change nothing, but the model is still saved.
     */
    public void setFoodLimit(FoodGroups key, float foodLimit) {
        switch (key) {
            case SWEET:
                settingsModel.setSweetGoal(foodLimit);
                break;
            case FAT:
                settingsModel.setFatGoal(foodLimit);
                break;
            case MILK_AND_CHEESE:
                settingsModel.setMilkAndCheeseGoal(foodLimit);
                break;
            case FISH_AND_MEAT:
                settingsModel.setFishAndMeatGoal(foodLimit);
                break;
            case CEREAL:
                settingsModel.setCerealGoal(foodLimit);
                break;
            case FRUIT:
                settingsModel.setFruitGoal(foodLimit);
                break;
            case VEGETABLE:
                settingsModel.setVegetableGoal(foodLimit);
                break;
            case BEVERAGE:
                settingsModel.setBeverageGoal(foodLimit);
                break;
        }

        save();
    }

    /**
     * Works like the enum version but is keyed by drawable id; unknown ids change nothing and
     * still trigger a save.
     */
    public void setFoodLimit(int key, float foodLimit) {
        switch (key) {
            case R.drawable.group1_pyramide_full:
                settingsModel.setSweetGoal(foodLimit);
                break;
            case R.drawable.group2a_pyramide_full:
                settingsModel.setFatGoal(foodLimit);
                break;
            case R.drawable.group3a_pyramide_full:
                settingsModel.setMilkAndCheeseGoal(foodLimit);
                break;
            case R.drawable.group3b_pyramide_full:
                settingsModel.setFishAndMeatGoal(foodLimit);
                break;
            case R.drawable.group4a_pyramide_full:
                settingsModel.setCerealGoal(foodLimit);
                break;
            case R.drawable.group5a_pyramide_full:
                settingsModel.setFruitGoal(foodLimit);
                break;
            case R.drawable.group5b_pyramide_full:
                settingsModel.setVegetableGoal(foodLimit);
                break;
            case R.drawable.group6_pyramide_full:
                settingsModel.setBeverageGoal(foodLimit);
                break;
        }

        save();
    }

}

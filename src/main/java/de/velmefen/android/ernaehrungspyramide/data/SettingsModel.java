/*
 * Holds app settings as a mutable bean: a badge flag, a global notification switch, one
 * notification flag per food group, two goals per food group (a whole-number default and a current
 * float goal), a map of notification off times and a notification period. Every field has an
 * initializer, so a new instance already carries starting values. Every setter stores its argument
 * as given, with no range or null check. The class has no logic beyond its accessors, so the
 * meaning of each number lies with the code that reads it.
 */
package de.velmefen.android.ernaehrungspyramide.data;

import java.util.HashMap;
import java.util.Map;

public class SettingsModel {
    /**
     * Begins as -1 and changes only through setStartOfWeek; nothing in this class checks or
     * interprets the value.
     */
    private int startOfWeek = -1;
    /**
     * Badge notifications are on in a fresh instance, while the global switch and every per-group
     * flag below start off.
     */
    private boolean badgeNotifications = true;
    private boolean globalNotifications = false;
    /**
     * One flag per food group, in the same group order as the goal pairs further down.
     */
    private boolean beverageNotification = false;
    private boolean fruitNotification = false;
    private boolean vegetableNotification = false;
    /**
     * The spelling "cerial" differs from "cereal" used by the goal fields; the field name is a key of
     * the settings JSON that Settings stores.
     */
    private boolean cerialNotification = false;
    private boolean milkAndCheeseNotification = false;
    private boolean fishAndMeatNotification = false;
    private boolean fatNotification = false;
    private boolean sweetNotification = false;

    /**
     * Each food group has an int default and a float current goal that start equal. The current
     * goal can hold fractions such as 2.5, while the default can only be a whole number. No method
     * here copies one into the other, so setting either leaves its partner unchanged.
     */
    private int defaultBeverageGoal = 6;
    private float beverageGoal = 6;

    private int defaultFruitGoal = 2;
    private float fruitGoal = 2;

    private int defaultVegetableGoal = 3;
    private float vegetableGoal = 3;

    private int defaultCerealGoal = 4;
    private float cerealGoal = 4;

    private int defaultMilkAndCheeseGoal = 3;
    private float milkAndCheeseGoal = 3;

    private int defaultFishAndMeatGoal = 1;
    private float fishAndMeatGoal = 1;

    private int defaultFatGoal = 2;
    private float fatGoal = 2;

    private int defaultSweetGoal = 1;
    private float sweetGoal = 1;

    /**
     * Maps Integer keys to Long values. An initial capacity of 6 lets the HashMap hold six entries
     * before it resizes: the capacity rounds up to 8, and 8 × 0.75 load factor = 6.
     */
    private Map<Integer, Long> notificationOffTime = new HashMap<>(6);

    /**
     * Starts at 0 and, like the other numbers, is stored without validation.
     */
    private int notificationPeriod = 0;

    public int getStartOfWeek() {
        return startOfWeek;
    }

    public void setStartOfWeek(int startOfWeek) {
        this.startOfWeek = startOfWeek;
    }

    public int getDefaultBeverageGoal() {
        return defaultBeverageGoal;
    }

    public void setDefaultBeverageGoal(int defaultBeverageGoal) {
        this.defaultBeverageGoal = defaultBeverageGoal;
    }

    public float getBeverageGoal() {
        return beverageGoal;
    }

    /**
     * Accepts any float, including zero, negatives or NaN, and leaves defaultBeverageGoal
     * untouched; the other goal setters behave the same way.
     */
    public void setBeverageGoal(float beverageGoal) {
        this.beverageGoal = beverageGoal;
    }

    public int getDefaultFruitGoal() {
        return defaultFruitGoal;
    }

    public void setDefaultFruitGoal(int defaultFruitGoal) {
        this.defaultFruitGoal = defaultFruitGoal;
    }

    public float getFruitGoal() {
        return fruitGoal;
    }

    public void setFruitGoal(float fruitGoal) {
        this.fruitGoal = fruitGoal;
    }

    public int getDefaultVegetableGoal() {
        return defaultVegetableGoal;
    }

    public void setDefaultVegetableGoal(int defaultVegetableGoal) {
        this.defaultVegetableGoal = defaultVegetableGoal;
    }

    public float getVegetableGoal() {
        return vegetableGoal;
    }

    public void setVegetableGoal(float vegetableGoal) {
        this.vegetableGoal = vegetableGoal;
    }

    public int getDefaultCerealGoal() {
        return defaultCerealGoal;
    }

    public void setDefaultCerealGoal(int defaultCerealGoal) {
        this.defaultCerealGoal = defaultCerealGoal;
    }

    public float getCerealGoal() {
        return cerealGoal;
    }

    public void setCerealGoal(float cerealGoal) {
        this.cerealGoal = cerealGoal;
    }

    public int getDefaultMilkAndCheeseGoal() {
        return defaultMilkAndCheeseGoal;
    }

    public void setDefaultMilkAndCheeseGoal(int defaultMilkAndCheeseGoal) {
        this.defaultMilkAndCheeseGoal = defaultMilkAndCheeseGoal;
    }

    public float getMilkAndCheeseGoal() {
        return milkAndCheeseGoal;
    }

    public void setMilkAndCheeseGoal(float milkAndCheeseGoal) {
        this.milkAndCheeseGoal = milkAndCheeseGoal;
    }

    public int getDefaultFishAndMeatGoal() {
        return defaultFishAndMeatGoal;
    }

    public void setDefaultFishAndMeatGoal(int defaultFishAndMeatGoal) {
        this.defaultFishAndMeatGoal = defaultFishAndMeatGoal;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller's put or remove changes this model's
     * state directly.
     */
    public Map<Integer, Long> getNotificationOffTime() {
        return notificationOffTime;
    }

    /**
     * Replaces the map reference. Passing null makes getNotificationOffTime return null, and a
     * caller that keeps the passed map still shares it with this model.
     */
    public void setNotificationOffTime(Map<Integer, Long> notificationOffTime) {
        this.notificationOffTime = notificationOffTime;
    }

    public void setNotificationPeriod(int notificationPeriod) {
        this.notificationPeriod = notificationPeriod;
    }

    public int getNotificationPeriod() {
        return notificationPeriod;
    }

    /**
     * Uses the is- prefix because the field is a primitive boolean; every notification flag
     * follows this pattern.
     */
    public boolean isBadgeNotifications() {
        return badgeNotifications;
    }

    public void setBadgeNotifications(boolean badgeNotifications) {
        this.badgeNotifications = badgeNotifications;
    }

    public boolean isGlobalNotifications() {
        return globalNotifications;
    }

    public void setGlobalNotifications(boolean globalNotifications) {
        this.globalNotifications = globalNotifications;
    }

    public boolean isBeverageNotification() {
        return beverageNotification;
    }

    public void setBeverageNotification(boolean beverageNotification) {
        this.beverageNotification = beverageNotification;
    }

    public boolean isFruitNotification() {
        return fruitNotification;
    }

    public void setFruitNotification(boolean fruitNotification) {
        this.fruitNotification = fruitNotification;
    }

    public boolean isVegetableNotification() {
        return vegetableNotification;
    }

    public void setVegetableNotification(boolean vegetableNotification) {
        this.vegetableNotification = vegetableNotification;
    }

    public boolean isCerialNotification() {
        return cerialNotification;
    }

    public void setCerialNotification(boolean cerialNotification) {
        this.cerialNotification = cerialNotification;
    }

    public boolean isMilkAndCheeseNotification() {
        return milkAndCheeseNotification;
    }

    public void setMilkAndCheeseNotification(boolean milkAndCheeseNotification) {
        this.milkAndCheeseNotification = milkAndCheeseNotification;
    }

    public boolean isFishAndMeatNotification() {
        return fishAndMeatNotification;
    }

    public void setFishAndMeatNotification(boolean fishAndMeatNotification) {
        this.fishAndMeatNotification = fishAndMeatNotification;
    }

    public boolean isFatNotification() {
        return fatNotification;
    }

    public void setFatNotification(boolean fatNotification) {
        this.fatNotification = fatNotification;
    }

    public boolean isSweetNotification() {
        return sweetNotification;
    }

    public void setSweetNotification(boolean sweetNotification) {
        this.sweetNotification = sweetNotification;
    }

    /**
     * The fish-and-meat, fat and sweet goal accessors sit apart from their defaults but follow the
     * same store-and-return rule as the other groups.
     */
    public float getFishAndMeatGoal() {
        return fishAndMeatGoal;
    }

    public void setFishAndMeatGoal(float fishAndMeatGoal) {
        this.fishAndMeatGoal = fishAndMeatGoal;
    }

    public float getFatGoal() {
        return fatGoal;
    }

    public void setFatGoal(float fatGoal) {
        this.fatGoal = fatGoal;
    }

    public float getSweetGoal() {
        return sweetGoal;
    }

    public void setSweetGoal(float sweetGoal) {
        this.sweetGoal = sweetGoal;
    }

    public int getDefaultFatGoal() {
        return defaultFatGoal;
    }

    public void setDefaultFatGoal(int defaultFatGoal) {
        this.defaultFatGoal = defaultFatGoal;
    }

    /**
     * Returns the initializer value 1 until setDefaultSweetGoal overwrites it.
     */
    public int getDefaultSweetGoal() {
        return defaultSweetGoal;
    }

    public void setDefaultSweetGoal(int defaultSweetGoal) {
        this.defaultSweetGoal = defaultSweetGoal;
    }
}

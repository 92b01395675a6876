package de.velmefen.android.ernaehrungspyramide;

import android.content.SharedPreferences;

/**
 * Static boolean, int and string access to App.getSharedPreferences(). All writes use apply(), so
 * they are asynchronous and return before reaching disk.
 */
public class PreferenceHelper {
    public static final String ITEM_NEXT_ACTION_TAB_TO_SHOW = "the tab to show after adding an item";
    public static final String ASK_ADD_ITEM_NEXT_ACTION = "flag that indicates if we have to show or not the dialog thats asks the user what to do next after adding an item to the history";
    private static final String FIRST_START = "FIRST_START";
    private static final String SHOW_TOUR = "SHOW_TOUR";
    private static final String SHOW_WELCOME_BOX = "SHOW_WELCOME_BOX";

    /**
     * All three flags default to true, so a fresh install starts with them set.
     */
    public static void firstStart(boolean b){set(FIRST_START, b);}
    public static boolean firstStart() {
        return get(FIRST_START, true);
    }

    /**
     * Show tour
     */
    public static void showTour(boolean b){set(SHOW_TOUR, b);}
    public static boolean showTour() {
        return get(SHOW_TOUR, true);
    }

    public static void showWelcomeBox(boolean b){set(SHOW_WELCOME_BOX, b);}
    public static boolean showWelcomeBox() {
        return get(SHOW_WELCOME_BOX, true);
    }

    /**
     * The key of the selected image file, for own entries
     */
    public static final String KEY_SELECT_FILE_OWN_ENTRY = "the path of the selected image for an own entry";
    /**
     * flag that indicates if we have to show or not the dialog that asks the user to add an own product
     */
    public static final String ASK_OWN_PRODUCT = "flag that indicates if we have to show or not the dialog that asks the user to add an own product";

    /*
     * To understand the next methods ensure thats:
     * All the key-value pairs are in the Preference file
     * The application context is used
     */
    public static boolean get(String key, boolean defVal) {
		/*
		 * a preference may be stored with another type than boolean.
		 * if so, it is reset to the default value.
		 */
        SharedPreferences preferences = App.getSharedPreferences();
        // getBoolean throws ClassCastException when the key holds another type.
        try{
            return preferences.getBoolean(key, defVal);
        }
        catch(ClassCastException cce){
            // The foreign value is replaced by the default, so later reads no longer throw.
            SharedPreferences.Editor editor = App.getSharedPreferences().edit();
            editor.remove(key);
            editor.putBoolean(key, defVal);
            editor.apply();

            return defVal;
        }
    }


    public static String getString(String key) {
        return App.getSharedPreferences().getString(key, null);
    }

    /**
     * -1 means the key is absent. A key stored with another type throws here, since only
     * get(String, boolean) catches the mismatch.
     */
    public static int get(String key) {
        return App.getSharedPreferences().getInt(key, -1);
    }

    public static void set(String key, boolean value) {
        SharedPreferences.Editor editor = App.getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void set(String key, int value) {
        SharedPreferences.Editor editor = App.getSharedPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void set(String key, String value) {
        SharedPreferences p = App.getSharedPreferences();
        p.edit().putString(key, value).apply();
    }

    public static void delete(String key) {
        SharedPreferences p = App.getSharedPreferences();
        p.edit().remove(key).apply();
    }
}

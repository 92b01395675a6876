package de.velmefen.android.ernaehrungspyramide.utils;

import de.velmefen.android.ernaehrungspyramide.data.DataProvider;

/**
 * The **Global** class is supposed to hold all global definitions, including constants, flags, and static references
 * used as a compromise to initialize some of them not just once in some fragment but through every
 * class of the application instead.
 */
public class Global {

    // Prefix for log messages
    public static final String LOG_PREFIX = "RDEBUG";

    // Indicates if the application is currently in debug mode
    public static boolean DEBUG = true;

    /**
     * Key names are prefixed with the DataProvider class name, so renaming or moving that class
     * changes them and loses saved values.
     */
    public static final String PROPERTY_APP_VERSION = DataProvider.class.getName() + ".VERSION";
    public static final String PROPERTY_APP_VERSION_DATUM = "app_version_datum";
    public static final String SHARED_PREFS = DataProvider.class.getName() + ".SHARED_PREFS";

    //*************************
    // BACKEND URLs
    //*************************
    public static String BASE_URL = "https://backend.example";
    public static String BASE_URL_DEVELOPMENT = "https://backend.example";
    //*************************

}

package de.velmefen.android.ernaehrungspyramide;

import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.DbHelper;
import de.velmefen.android.ernaehrungspyramide.retrofit.RestClient;

import java.lang.reflect.Field;

/**
 * The app's singletons outlive a test and hold its application and database; each test starts
 * like a fresh install.
 */
public class TestSingletons {

    public static void reset() throws Exception {
        reset(DataProvider.class, "instance");
        reset(DbHelper.class, "mInstance");
        reset(RestClient.class, "instance");
    }

    /**
     * Nulls a private static field by reflection. A renamed field makes getDeclaredField throw
     * NoSuchFieldException, and every test that resets fails.
     */
    private static void reset(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}

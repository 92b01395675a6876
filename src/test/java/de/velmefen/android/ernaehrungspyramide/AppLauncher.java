/*
 * Starts the app the way a phone would and dumps the main screen it ends up on. The splash
 * activity is built and the clock advanced, the intent it fired is replayed to build MainActivity,
 * and the decor view is walked by print and drawn into a PNG. launch needs the splash delay to
 * pass before it asks for the next started activity. print reads the tree launch has already laid
 * out.
 */
package de.velmefen.android.ernaehrungspyramide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, as a phone would: Robolectric creates the real App, the launcher
 * activity SplashScreenActivity imports the data and, after 2.5 s, opens MainActivity. Prints what
 * the main screen shows and saves a screenshot to target/main-screen.png.
 * Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advancing the main looper by 2.5 s lets the splash's delayed start of the next screen
        // run; with less time there would be no started activity to read.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        // Robolectric records the started intent but does not act on it, so the same intent,
        // extras included, is handed to a fresh controller.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A further half second lets work posted during MainActivity's startup finish before the
        // tree is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        View root = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        print(root, "");

        // The size comes from the layout fixed by the w400dp-h760dp qualifier; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/main-screen.png");
        // Creates target/ when the build has not; the boolean result is ignored because an
        // existing directory also yields false.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Skips invisible and gone views together with their whole subtree, so hidden parts of the
        // screen are not dumped.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too and print their text; a ListView prints only a
        // row count here, and its laid-out rows are then visited as children like any other group.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ListView) {
            System.out.println(indent + "[list, " + ((ListView) view).getCount() + " rows]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level adds two spaces: a TextView three groups below the decor view prints with
            // six.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

/*
 * Robolectric tests of the food detail screen, the own-food wizard and the web image search, with
 * a fresh DataProvider and a local ImageSearchServer per test. setUp points Global.BASE_URL at
 * that server, switches to the German locale and sets the VM name property, saving the old values
 * so tearDown can restore them. detail, add and search build each activity from an intent. waitFor
 * and type drive the main looper while replies arrive on other threads. finishWizard walks the
 * wizard from the group page to its add button and returns the id the activity reports.
 */
package de.velmefen.android.ernaehrungspyramide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.ImageSearchServer;

import de.velmefen.android.ernaehrungspyramide.addFoodItem.AddActivity;
import de.velmefen.android.ernaehrungspyramide.addFoodItem.AddFragmentWizard2;
import de.velmefen.android.ernaehrungspyramide.addFoodItem.AddFragmentWizard4;
import de.velmefen.android.ernaehrungspyramide.addFoodItem.searchImage.ImageSearchActivity;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntry;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Food detail, the add-own-food wizard and the web image search, the latter against the backend
 * stand-in (stubs/backend).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetailAndAddTest.ShadowFileImageView.class)
public class DetailAndAddTest {

    /**
     * The host can't decode a file:// picture for ImageView.setImageURI (Robolectric's ImageDecoder
     * gives null for file descriptors), which the wizard uses to preview the chosen picture; such
     * URIs are decoded with BitmapFactory here, all others go to the real method.
     */
    @Implements(ImageView.class)
    public static class ShadowFileImageView extends ShadowView {
        /**
         * Robolectric injects the ImageView being shadowed, so the bitmap is set on the widget the
         * wizard shows.
         */
        @RealObject
        private ImageView real;

        @Implementation
        protected void setImageURI(Uri uri) {
            // Only file: URIs are decoded here; null and any other scheme keep the framework's
            // behaviour. If decodeFile cannot read the file it yields null, which is then set as
            // the bitmap.
            if (uri != null && "file".equals(uri.getScheme())) {
                real.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
            } else {
                // @Direct calls the framework's own method past this shadow; calling
                // real.setImageURI here would re-enter this method endlessly.
                reflector(ImageViewReflector.class, real).setImageURI(uri);
            }
        }
    }

    @ForType(ImageView.class)
    interface ImageViewReflector {
        @Direct
        void setImageURI(Uri uri);
    }

    /**
     * The preference key holding the URI of the picture chosen in the wizard; the tests read it to
     * see what was picked and whether it was cleared.
     */
    private static final String KEY_IMAGE = PreferenceHelper.KEY_SELECT_FILE_OWN_ENTRY;
    /**
     * Resolved against the working directory of the test run; the server serves these files and
     * brot.png is handed to the wizard as a gallery pick.
     */
    private static final File IMAGES = new File("stubs/backend/images");

    private ImageSearchServer server;
    private DataProvider data;
    private Locale locale;
    private String vmName;

    @Before
    public void setUp() throws Exception {
        TestSingletons.reset();
        data = DataProvider.getInstance(RuntimeEnvironment.getApplication());
        data.onStartUp();
        // With port 0 the server takes a free port, which getPort then reports, so the tests do
        // not depend on a fixed port.
        server = new ImageSearchServer(0, IMAGES).start();
        // Retrofit requires a base URL that ends in a slash.
        Global.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/";
        // The default locale and system properties are JVM-wide and would outlive this test, so
        // the old values are kept for tearDown.
        locale = Locale.getDefault();
        // Texts such as "1,5" are expected with the German decimal comma.
        Locale.setDefault(Locale.GERMANY);
        // As on a phone, Retrofit then hands its replies to the main thread, where the code
        // expects them (ImageSearchInteractorIMPL); on the JVM it would call back on OkHttp's.
        vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
    }

    @After
    public void tearDown() {
        // Restoring these keeps later test classes in the same JVM from running in German or with
        // the Dalvik VM name.
        server.stop();
        Locale.setDefault(locale);
        System.setProperty("java.vm.name", vmName);
    }

    /** Runs the main looper until the condition holds; replies of the stand-in come on their own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles first, so a reply already posted is handled at once, then sleeps 20 ms;
        // 500 rounds allow about 10 s before the final assert fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * setup() takes the activity through create, start and resume. The controller is returned so a
     * caller can drive later lifecycle steps, as the pause and resume below.
     */
    private static ActivityController<FoodDetailActivity> detail(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodDetailActivity.class)
                .putExtra(FoodDetailActivity.INTENT_EXTRA_FOOD_ID, id);
        return Robolectric.buildActivity(FoodDetailActivity.class, intent).setup();
    }

    /**
     * The name passed here is what the wizard saves; with "Omas Suppe" the saved entry's name is
     * "Omas Suppe".
     */
    private static AddActivity add(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class)
                .putExtra(AddActivity.INTENT_EXTRA_IS_FAV, false).putExtra(AddActivity.INTENT_EXTRA_FOOD_NAME, name);
        return Robolectric.buildActivity(AddActivity.class, intent).setup().get();
    }

    @Test
    public void checkInWritesHistoryAtChosenSlotAndAmount() {
        FoodDetailActivity activity = detail(10).get();   // Apfel, a built-in food
        assertEquals("Apfel", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_btn_delete).getVisibility());

        // Moves two slots past the current one, wrapping at 6, so the choice always differs from
        // the default: at slot 5, (5 + 2) % 6 = 1.
        int slot = (Helper.getCurrentCheckinTimeSpinnerPosition() + 2) % 6;
        activity.findViewById(R.id.button_checkin_time).performClick();
        // The slot dialog's view is the list itself; an item click with a null view is enough to
        // pick position slot.
        ListView times = (ListView) shadowOf(latestDialog()).getView();
        times.performItemClick(null, slot, 0);
        String[] slots = activity.getResources().getStringArray(R.array.checkin_times);
        assertEquals(slots[slot], ((TextView) activity.findViewById(R.id.button_checkin_time)).getText().toString());
        ((SeekBar) activity.findViewById(R.id.sb_portions)).setProgress(3);
        assertEquals("1,5", ((TextView) activity.findViewById(R.id.tv_portion_size)).getText().toString());

        activity.findViewById(R.id.btn_check_in_portions).performClick();
        // Asked what next: "Pyramide zeigen" with "don't ask again" ticked.
        AlertDialog next = latestDialog();
        ((CheckBox) shadowOf(next).getView().findViewById(R.id.checkBox)).setChecked(true);
        next.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the click's follow-up work and the finish run before the history is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<FoodHistoryEntry> history = data.getFoodHistoryComplete();
        assertEquals(1, history.size());
        assertEquals(10, history.get(0).getFoodEntryId());
        assertEquals(1.5f, history.get(0).getPortionSize(), 0f);
        Calendar at = Calendar.getInstance();
        at.setTime(history.get(0).getConsumedAt());
        // The stored time comes from the chosen slot, not the current clock; only the hour of day
        // is compared.
        assertEquals(Helper.getCheckinDayTimeFor(slot).get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Tab 1 was chosen through the negative button. Because "don't ask again" was ticked, the
        // choice is also stored as the next-action preference.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra(MainActivity.INTENT_EXTRA_SELECTED_TAB, -1));
        assertEquals(1, PreferenceHelper.get(PreferenceHelper.ITEM_NEXT_ACTION_TAB_TO_SHOW));

        // The next check-in goes straight to the stored tab.
        FoodDetailActivity again = detail(10).get();
        // With the stored choice no dialog appears: the history grows at once and the stored tab
        // is returned.
        again.findViewById(R.id.btn_check_in_portions2).performClick();
        assertEquals(2, data.getFoodHistoryComplete().size());
        assertEquals(1, shadowOf(again).getResultIntent().getIntExtra(MainActivity.INTENT_EXTRA_SELECTED_TAB, -1));

        // The first slot, too, stays chosen when the screen comes back.
        ActivityController<FoodDetailActivity> first = detail(10);
        first.get().findViewById(R.id.button_checkin_time).performClick();
        ((ListView) shadowOf(latestDialog()).getView()).performItemClick(null, 0, 0);
        // Pausing and resuming the same instance checks that slot 0 is still shown when the screen
        // comes back without being recreated.
        first.pause().resume();
        assertEquals(slots[0], ((TextView) first.get().findViewById(R.id.button_checkin_time)).getText().toString());
    }

    @Test
    public void favouriteAndDeleteOwnFood() {
        FoodEntry own = new FoodEntry(null, "Omas Suppe", null, null, 0f, 1.5f, 0f, 0f, 0f, 0f, 0f, 0f, false, true, false);
        // The returned row id opens the new entry's detail screen.
        long id = data.insertFoodEntry(own);
        FoodDetailActivity activity = detail(id).get();
        // 1.5 vegetable portions: one full and one half icon.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.group_icons_container)).getChildCount());
        // Unlike the built-in Apfel in the first test, an own food shows the delete button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_btn_delete).getVisibility());

        activity.findViewById(R.id.iv_btn_favorite).performClick();
        assertTrue(data.onGetFoodFavorites().stream().anyMatch(f -> f.getId() == id));
        // A second tap takes it off again.
        activity.findViewById(R.id.iv_btn_favorite).performClick();
        assertTrue(data.onGetFoodFavorites().stream().noneMatch(f -> f.getId() == id));
        ImageView star = activity.findViewById(R.id.iv_btn_favorite);
        // After the second tap the star shows the add-favourite drawable again, checked by the
        // resource it was created from.
        assertEquals(R.drawable.ic_favplus2x, shadowOf(star.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.iv_btn_delete).performClick();
        // Deleting only marks the entry; it can still be read by id afterwards.
        assertTrue(data.getFoodEntry(id).getMarkedDeleted());
        assertEquals("Omas Suppe wurde gelöscht.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mixedFoodOffersOwnProductOnce() {
        FoodDetailActivity activity = detail(80).get();   // Pizza, several groups
        // The offer appears just from opening the screen, with no click.
        AlertDialog offer = latestDialog();
        assertNotNull(offer);
        ((CheckBox) shadowOf(offer).getView().findViewById(R.id.checkBox)).setChecked(true);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clears the recorded dialog, so a null afterwards means the second opening showed none.
        ShadowAlertDialog.reset();
        detail(80);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void wizardSavesOwnFoodWithGroupsAndGalleryPicture() throws Exception {
        AddActivity activity = add("Omas Suppe");
        activity.findViewById(R.id.btn_select_picture_from_gallery).performClick();
        // The gallery request goes out as ACTION_GET_CONTENT; its reply is delivered by hand with
        // a file: URI of brot.png, which the image shadow can decode.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(IMAGES, "brot.png"))));
        // Idling lets the result handling posted to the main looper finish before the preference
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The wizard stores a different file: URI, one naming imported_from_gallery, rather than
        // the brot.png path it received.
        String picture = PreferenceHelper.getString(KEY_IMAGE);
        assertTrue(picture, picture.startsWith("file:") && picture.contains("imported_from_gallery"));
        long id = finishWizard(activity);

        FoodEntry saved = data.getFoodEntry(id);
        assertEquals("Omas Suppe", saved.getName());
        assertTrue(saved.getUserGenerated());
        assertEquals(picture, saved.getImage());
        // Fruit full gives 1 and milk half gives 0.5, as picked in finishWizard; groups not picked
        // stay 0.
        assertEquals(1f, saved.getPortionSizeFruits(), 0f);
        assertEquals(0.5f, saved.getPortionSizeMilkproducts(), 0f);
        assertEquals(0f, saved.getPortionSizeBread(), 0f);
        // The picture is not carried over to the next own food.
        assertNull(PreferenceHelper.getString(KEY_IMAGE));
    }

    @Test
    public void backButtonDropsTheChosenPicture() {
        // A picture left from earlier is preset, and leaving through btBack must clear it.
        PreferenceHelper.set(KEY_IMAGE, "file:///old.jpg");
        AddActivity activity = add("Suppe");
        activity.findViewById(R.id.btBack).performClick();
        assertTrue(activity.isFinishing());
        assertNull(PreferenceHelper.getString(KEY_IMAGE));
    }

    /** Page 2 → groups (fruit full, milk half) → summary → "hinzufügen"; returns the new id. */
    private static long finishWizard(AddActivity activity) {
        // The group button is looked up inside page 2's view; if no AddFragmentWizard2 is
        // attached, page2 stays null and the click throws a NullPointerException.
        View page2 = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddFragmentWizard2) page2 = f.getView();
        }
        page2.findViewById(R.id.btn_select_food_group).performClick();
        View done = activity.findViewById(R.id.btn_done);
        // The done button is disabled while no group is picked and enabled once fruit and milk
        // are.
        assertFalse(done.isEnabled());
        activity.findViewById(R.id.iv_fruit_full).performClick();
        activity.findViewById(R.id.iv_milk_half).performClick();
        assertTrue(done.isEnabled());
        done.performClick();
        // "hinzufügen" is the footer of the summary list.
        ListView summary = activity.findViewById(R.id.lv_food_groups);
        assertEquals(2 + 2 + 1, summary.getAdapter().getCount());   // 2 headers, 2 groups, footer
        // The summary fragment must report the icons in the order fruit, then milk.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddFragmentWizard4) assertArrayEquals(new int[]{R.drawable.group5a_pyramide_full,
                    R.drawable.group3a_pyramide_half}, ((AddFragmentWizard4) f).getSelectedFoodGroupIcons());
        }
        // Position 4 is the footer, the last of the five rows; getView builds it directly, so its
        // button can be clicked without the list laying it out.
        summary.getAdapter().getView(4, null, summary).findViewById(R.id.btn_add).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // -1 signals that no id came back.
        return shadowOf(activity).getResultIntent().getLongExtra(FoodDetailActivity.INTENT_EXTRA_FOOD_ID, -1);
    }

    private ImageSearchActivity search(Intent intent, String text) throws InterruptedException {
        ImageSearchActivity activity = Robolectric.buildActivity(ImageSearchActivity.class, intent).setup().get();
        type(activity, text);
        return activity;
    }

    /** Types the text, lets the 1.5 s pause pass and waits for the stand-in's answer. */
    private static void type(ImageSearchActivity activity, String text) throws InterruptedException {
        // Clearing dialogs first means that any dialog found after typing comes from this search.
        ShadowAlertDialog.reset();
        ((EditText) activity.findViewById(R.id.etSearchImages)).setText(text);
        // Advancing the clock 1.5 s passes the typing pause, so the search request is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        View progress = activity.findViewById(R.id.progressBar);
        // The progress bar being hidden marks the end of the request, whether it found pictures,
        // found none or failed.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }

    @Test
    public void imageSearchShowsPicturesNothingFoundAndErrors() throws Exception {
        ImageSearchActivity activity = search(new Intent(RuntimeEnvironment.getApplication(), ImageSearchActivity.class), "apfel");
        GridView grid = activity.findViewById(R.id.gridViewImages);
        View nothingFound = activity.findViewById(R.id.tvNothingFound);
        assertEquals(2, grid.getAdapter().getCount());   // apfel.png, apfelsaft.png
        assertEquals(View.INVISIBLE, nothingFound.getVisibility());

        type(activity, "kuchen");
        // An empty result shows tvNothingFound instead of the grid's content.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, nothingFound.getVisibility());

        // A blank search term is refused by the backend; its German message is shown.
        type(activity, " ");
        assertEquals("Kein Suchbegriff angegeben", shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void pickedWebPictureBecomesTheFoodsPicture() throws Exception {
        AddActivity add = add("Bananenbrot");
        add.findViewById(R.id.btnSearchImageInInternet).performClick();
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        // The wizard opens the search for a result under its own request code; that result is
        // later handed back to it below.
        assertEquals(AddActivity.REQUEST_CODE_SEARCH_IMAGE_IN_INTERNET, started.requestCode);

        ImageSearchActivity activity = search(started.intent, "banane");
        GridView grid = activity.findViewById(R.id.gridViewImages);
        View cell = grid.getAdapter().getView(0, null, grid);
        // Clicking the first cell puts that picture's URL into the result and finishes the search.
        grid.performItemClick(cell, 0, 0);
        Intent picked = shadowOf(activity).getResultIntent();
        assertTrue(activity.isFinishing());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/images/banane.png",
                picked.getStringExtra(ImageSearchActivity.EXTRA_SELECTED_IMAGE_URL));

        // When given the picked URL, the wizard stores a local file URI that must exist on disk.
        // The key is set off the main thread, hence waitFor.
        shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, picked);
        waitFor(() -> PreferenceHelper.getString(KEY_IMAGE) != null);
        String picture = PreferenceHelper.getString(KEY_IMAGE);
        assertTrue(new File(Uri.parse(picture).getPath()).isFile());
        assertEquals(picture, data.getFoodEntry(finishWizard(add)).getImage());
    }
}

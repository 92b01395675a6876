/*
 * Draws a food pyramid whose slots and legend rows show icons scaled to the width of row six.
 * After the inflated layout's first global layout pass, the listener works out an icon width and
 * scale factor and calls addIcons. That puts the empty images, disabled legend icons, blank
 * captions and default row backgrounds in place. addFood posts a runnable that, for each non-null,
 * non-zero portion in an entry, calls addFoods; addFoods compares the amount with the limit from
 * Settings and lets fillIcons replace slots with full or half images. reset repeats addIcons to
 * clear earlier entries, since filling only overwrites slots and never empties them.
 */
package de.velmefen.android.ernaehrungspyramide.extendedViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.data.Settings.FoodGroups;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.utils.PyramidCache;

public class Pyramid extends LinearLayout {

    private static final String LOG_TAG = "Pyramid";
    /**
     * Pixel width that the icon width is divided by to get iconScaleFactor; loadBitmap multiplies
     * each drawable's natural width by that factor.
     */
    private static int REFERENCE_ICON_WIDTH = 74;
    /**
     * Bottom row; its measured width sets the icon size, with six icons across.
     */
    private View row6;
    private int iconWidth;
    /**
     * Zero until the first layout pass has run, so bitmaps loaded before then are requested at
     * width 0.
     */
    private float iconScaleFactor;
    /**
     * Pixels per density unit, 1 unless setDeviceDensity is called; used for the two-unit icon
     * margin and passed on to the cache.
     */
    private float density = 1;
    /**
     * Supplies the recommended per-group limits read by getLimit.
     */
    private Settings settings;


    public Pyramid(Context context) {
        super(context);
        init();
    }

    public Pyramid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Pyramid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all constructors: inflates the pyramid layout into this view and waits for row6 to
     * be laid out, because the icon sizes depend on its width.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.addView(inflater.inflate(R.layout.pyramid_layout, null));
        this.row6 = findViewById(R.id.row6);
        this.settings = new Settings();
        this.setOrientation(VERTICAL);

        ViewTreeObserver viewTreeObserver = this.row6.getViewTreeObserver();
        // The listener detaches itself on its first call, so sizing and the initial icons run once
        // per view.
        viewTreeObserver.addOnGlobalLayoutListener(new MyLayoutListener());
    }


    /**
     * Runs after layout, when row6 has a real width.
     */
    class MyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            removeOnGlobalLayoutListener(row6, this);
            // Six icons share the row, each less two density units; e.g. width 480 at density 2
            // gives 480 / 6 = 80 (integer division), minus 4 = 76, so the scale factor is 76 / 74,
            // about 1.03.
            iconWidth = (int) (row6.getWidth() / 6 - 2 * density);
            iconScaleFactor = (float) iconWidth / REFERENCE_ICON_WIDTH;
            addIcons();
        }
    }

    /**
     * Removes the listener through the view's current observer rather than the one fetched in
     * init.
     */
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View v,
                                                    ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Puts every slot and legend row back to its empty state: "none" slot images, disabled legend
     * icons, empty captions and the plain row backgrounds. The per-group counts passed here must
     * match the numbered item ids in the layout, since addBitmapToView builds ids from them.
     */
    private void addIcons() {
        this.addBitmapToView(R.drawable.group1_pyramide_none, "group1Item", 1);
        this.addBitmapToView(R.drawable.legend_group1_dis, R.id.legendIcon1, 1);
        this.addBitmapToView(R.drawable.group2a_pyramide_none, "group2aItem", 1);
        this.addBitmapToView(R.drawable.group2b_pyramide_none, "group2bItem", 1);
        this.addBitmapToView(R.drawable.legend_group2a_dis, R.id.legendIcon2, 1);
        this.addBitmapToView(R.drawable.group3a_pyramide_none, "group3aItem", 3);
        this.addBitmapToView(R.drawable.legend_group3a_dis, R.id.legendIcon3a, 1);
        this.addBitmapToView(R.drawable.group3b_pyramide_none, "group3bItem", 1);
        this.addBitmapToView(R.drawable.legend_group3b_dis, R.id.legendIcon3b, 1);
        ((ImageView) findViewById(R.id.group4aItem1)).setImageBitmap(loadBitmap(R.drawable.group4a_pyramide_none));
        ((ImageView) findViewById(R.id.group4aItem2)).setImageBitmap(loadBitmap(R.drawable.group4a_pyramide_none));
        ((ImageView) findViewById(R.id.group4aItem3)).setImageBitmap(loadBitmap(R.drawable.group4b_pyramide_none));
        ((ImageView) findViewById(R.id.group4aItem4)).setImageBitmap(loadBitmap(R.drawable.group4a_pyramide_none));
        // The four cereal slots above are set one by one because slot 3 shows the group 4b image,
        // which fillIcons mirrors for full and half portions.
        this.addBitmapToView(R.drawable.legend_group4a_dis, R.id.legendIcon4a, 1);
        this.addBitmapToView(R.drawable.group5a_pyramide_none, "group5aItem", 2);
        this.addBitmapToView(R.drawable.legend_group5a_dis, R.id.legendIcon5a, 1);
        this.addBitmapToView(R.drawable.group5b_pyramide_none, "group5bItem", 3);
        this.addBitmapToView(R.drawable.legend_group5b_dis, R.id.legendIcon5b, 1);
        this.addBitmapToView(R.drawable.group6_pyramide_none, "group6Item", 6);
        this.addBitmapToView(R.drawable.legend_group6_dis, R.id.legendIcon6, 1);

        //hide captions
        ((TextView) findViewById(R.id.legend1caption)).setText("");
        ((TextView) findViewById(R.id.legend2caption)).setText("");
        ((TextView) findViewById(R.id.legend3acaption)).setText("");
        ((TextView) findViewById(R.id.legend3bcaption)).setText("");
        ((TextView) findViewById(R.id.legend4acaption)).setText("");
        ((TextView) findViewById(R.id.legend5acaption)).setText("");
        ((TextView) findViewById(R.id.legend5bcaption)).setText("");
        ((TextView) findViewById(R.id.legend6caption)).setText("");

        //set background
        findViewById(R.id.legend1).setBackgroundResource(R.drawable.pyramide_inner_right);
        findViewById(R.id.legend2).setBackgroundResource(R.drawable.pyramide_inner_right);
        findViewById(R.id.legend3a).setBackgroundResource(R.drawable.pyramide_inner_inner);
        findViewById(R.id.legend3b).setBackgroundResource(R.drawable.pyramide_inner_right);
        findViewById(R.id.legend4a).setBackgroundResource(R.drawable.pyramide_inner_right);
        findViewById(R.id.legend5a).setBackgroundResource(R.drawable.pyramide_inner_inner);
        findViewById(R.id.legend5b).setBackgroundResource(R.drawable.pyramide_inner_right);
        findViewById(R.id.legend6).setBackgroundResource(R.drawable.pyramide_outer_bottom_right);
    }

    /**
     * Returns a cached bitmap sized for the current scale: only the bounds are decoded to read the
     * drawable's natural width, e.g. a natural width of 74 px at factor 1.5 requests 111 px.
     */
    private Bitmap loadBitmap(int res) {
        // decode image size (decode metadata only, not the whole image)
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), res, o);

        return PyramidCache.getInstance().getBitmapById(getContext(), res, (int) (o.outWidth * this.iconScaleFactor), this.density);
    }

    /**
     * Sets the same bitmap on ids built as prefix plus 1..count, e.g. "group3aItem" with count 3
     * covers group3aItem1 to group3aItem3; getIdentifier yields 0 for a name that does not exist.
     */
    private void addBitmapToView(int bitmapID, String viewIDprefix, int count) {
        for (int rowCount = 1; rowCount <= count; rowCount++) {
            ImageView iv = findViewById((getResources().getIdentifier(viewIDprefix + rowCount, "id", getContext().getPackageName())));
            iv.setImageBitmap(this.loadBitmap(bitmapID));
            iv.invalidate();
        }
    }

    /**
     * Variant for a single known id; each pass targets the same view, so a count above 1 only
     * reloads the same bitmap.
     */
    private void addBitmapToView(int bitmapID, int viewID, int count) {
        for (int rowCount = 1; rowCount <= count; rowCount++) {
            ImageView iv = findViewById(viewID);
            iv.setImageBitmap(this.loadBitmap(bitmapID));
            iv.invalidate();
        }
    }

    /**
     * Fills one food group's icons and legend row. At or under the limit the row gets lineWithinLimit
     * and the iconWithinLimit icon; over the limit a "+n" caption is shown and the OverLimit
     * resources are used.
     */
    private void addFoods(FoodGroups group, float amount, String imgSuffix, int iconOverLimit, int iconWithinLimit, int lineOverLimit, int lineWithinLimit) {
        Resources r = getContext().getResources();
        String p = getContext().getPackageName();
        // Legend caption, icon and row ids are built from imgSuffix, e.g. "3a" gives
        // legend3acaption, legendIcon3a and legend3a.
        int caption = r.getIdentifier("legend" + imgSuffix + "caption", "id", p);
        //LIEGENDIcon - dis und en
        int icon = r.getIdentifier("legendIcon" + imgSuffix, "id", p);
        final int legendID = r.getIdentifier("legend" + imgSuffix, "id", p);

        // round fractions below one half up to a half, fractions above one half up to the next whole portion
        int intAmount = (int) amount;
        float decimal = amount % 1;
        // E.g. 2.3 becomes 2 and a half, 2.7 becomes 3, and 2.5 stays as it is.
        if (decimal > 0 && decimal < 0.5f) {
            decimal = 0.5f;
        } else if (decimal > 0.5f) {
            intAmount = intAmount + 1;
            decimal = 0;
        }

        LinearLayout row = findViewById(legendID);

        float limit = getLimit(group);
        // The comparison uses the unrounded amount, so 3.0 with a limit of 3 stays within the
        // limit while 3.2 goes over.
        if (amount <= limit) {
            this.fillIcons(group, imgSuffix, amount, limit);
            row.setBackgroundResource(lineWithinLimit);
            this.addBitmapToView(iconWithinLimit, icon, 1);
        } else {
            //show caption
            this.fillIcons(group, imgSuffix, amount, limit);
            // Slots stop at the limit, so the caption shows the excess of the rounded amount: 4.3
            // with limit 3 gives 4 - 3 = 1.0 plus the half, shown as "+1.5"; 5.0 gives "+2.0".
            float remaining = intAmount - limit;

            TextView capt = findViewById(caption);
            capt.setText("+" + (decimal > 0 ? remaining + decimal : remaining));
            this.addBitmapToView(iconOverLimit, icon, 1);
            row.setBackgroundResource(lineOverLimit);
        }
    }

    /**
     * Sets full and half slot images for one group, using the same rounding as addFoods, and
     * leaves slots beyond the rounded amount or the limit untouched. Full and half drawables are
     * found by name from imgSuffix, e.g. group5a_pyramide_full.
     */
    private void fillIcons(FoodGroups group, String imgSuffix, float amount, float limit) {
        int intAmount = (int) amount;
        float decimal = amount % 1;
        if (decimal > 0 && decimal < 0.5f) {
            decimal = 0.5f;
        } else if (decimal > 0.5f) {
            intAmount = intAmount + 1;
            decimal = 0;
        }
        String viewIDprefix = "group" + imgSuffix + "Item";

        Resources r = getContext().getResources();
        String p = getContext().getPackageName();
        int full = r.getIdentifier("group" + imgSuffix + "_pyramide_full", "drawable", p);
        int half = r.getIdentifier("group" + imgSuffix + "_pyramide_half", "drawable", p);

        // Amounts up to a half (e.g. 0.3) fill only the first slot, with a half image; fat uses
        // the group 2a half.
        if (intAmount == 0 && decimal == 0.5f) {
            if (group == FoodGroups.FAT) {
                this.addBitmapToView(R.drawable.group2a_pyramide_half, "group2aItem", 1);
            } else {
                ImageView i = findViewById((getResources().getIdentifier(viewIDprefix + "1", "id", getContext().getPackageName())));
                i.setImageBitmap(this.loadBitmap(half));
            }
        } else {
            // Fat has two fixed slots, 2a and 2b: amounts above 0.5 up to 1 fill 2a, amounts above
            // 1 up to 1.5 add a half 2b, and anything larger fills both.
            if (group == FoodGroups.FAT) {
                if (intAmount == 1 && decimal == 0f) {
                    this.addBitmapToView(R.drawable.group2a_pyramide_full, "group2aItem", 1);
                } else if (intAmount == 1 && decimal == 0.5f) {
                    this.addBitmapToView(R.drawable.group2a_pyramide_full, "group2aItem", 1);
                    this.addBitmapToView(R.drawable.group2b_pyramide_half, "group2bItem", 1);
                } else {
                    this.addBitmapToView(R.drawable.group2a_pyramide_full, "group2aItem", 1);
                    this.addBitmapToView(R.drawable.group2b_pyramide_full, "group2bItem", 1);
                }
            } else {
                for (int i = 1; i <= intAmount; i++) {
                    // Whole portions beyond the limit get no slot; addFoods shows them in the
                    // caption instead.
                    if (i <= limit) {
                        ImageView imageView = findViewById((getResources().getIdentifier(viewIDprefix + i, "id", getContext().getPackageName())));
                        // A null view ends filling for the whole group, including the half slot.
                        if (imageView == null) {
                            // the view may be missing
                            return;
                        }
                        // Cereal slot 3 uses the group 4b image, matching addIcons.
                        if (group == FoodGroups.CEREAL && i == 3) {
                            imageView.setImageBitmap(this.loadBitmap(R.drawable.group4b_pyramide_full));
                        } else {
                            imageView.setImageBitmap(this.loadBitmap(full));

                        }
                        // The half image goes to the slot after the last whole one if that slot is
                        // within the limit; it is rewritten on every pass, so the last pass
                        // decides it. E.g. cereal 2.5 with limit 4: pass 2 leaves the group 4b
                        // half on slot 3.
                        if (decimal == 0.5f && (intAmount + 1) <= limit) {
                            imageView = findViewById((getResources().getIdentifier(viewIDprefix + (intAmount + 1), "id", getContext().getPackageName())));
                            if (group == FoodGroups.CEREAL && i == 2) {
                                imageView.setImageBitmap(this.loadBitmap(R.drawable.group4b_pyramide_half));
                            } else {
                                imageView.setImageBitmap(this.loadBitmap(half));
                            }
                        }
                    }
                }
            }
        }
    }

    public void addFood(FoodEntry foodEntry) {
        // Queues the entry on this view's message queue; nothing is cleared first, so slots keep
        // what earlier entries drew unless this entry overwrites them.
        this.post(new AddFoodRunnable(foodEntry));
    }

    public void reset() {
        // Restores the empty images at the icon size from the first layout; that size is not
        // recomputed.
        this.addIcons();
    }

    private float getLimit(FoodGroups group) {
        return settings.getRecommendedFoodLimit(group);
    }

    /**
     * Read when the first layout sizes the icons; a later change reaches only the density passed
     * to the cache, not the icon width.
     */
    public void setDeviceDensity(float density) {
        this.density = density;
    }

    /**
     * Holds one entry until the posted run applies it.
     */
    private class AddFoodRunnable implements Runnable {
        private FoodEntry foodEntry;

        public AddFoodRunnable(FoodEntry foodEntry) {
            this.foodEntry = foodEntry;
        }

        @Override
        public void run() {
            // Null or zero portions are skipped, leaving that group's slots and legend as they
            // are. Each call passes the slot suffix, the enabled and disabled legend icons, and
            // the over-limit and within-limit row backgrounds; the within-limit backgrounds are
            // the same ones addIcons sets.
            if (this.foodEntry.getPortionSizeExtras() != null && this.foodEntry.getPortionSizeExtras() != 0) {
                Pyramid.this.addFoods(FoodGroups.SWEET, this.foodEntry.getPortionSizeExtras(), "1", R.drawable.legend_group1_en, R.drawable.legend_group1_dis, R.drawable.pyramide_line_red, R.drawable.pyramide_inner_right);
            }

            if (this.foodEntry.getPortionSizeFatAndOil() != null && this.foodEntry.getPortionSizeFatAndOil() != 0) {
                Pyramid.this.addFoods(FoodGroups.FAT, this.foodEntry.getPortionSizeFatAndOil(), "2", R.drawable.legend_group2a_en, R.drawable.legend_group2a_dis, R.drawable.pyramide_line_red, R.drawable.pyramide_inner_right);
            }

            if (this.foodEntry.getPortionSizeMilkproducts() != null && this.foodEntry.getPortionSizeMilkproducts() != 0) {
                Pyramid.this.addFoods(FoodGroups.MILK_AND_CHEESE, this.foodEntry.getPortionSizeMilkproducts(), "3a", R.drawable.legend_group3a_en, R.drawable.legend_group3a_dis, R.drawable.pyramide_line_yellow_inner, R.drawable.pyramide_inner_inner);
            }

            if (this.foodEntry.getPortionSizeMeatAndFish() != null && this.foodEntry.getPortionSizeMeatAndFish() != 0) {
                Pyramid.this.addFoods(FoodGroups.FISH_AND_MEAT, this.foodEntry.getPortionSizeMeatAndFish(), "3b", R.drawable.legend_group3b_en, R.drawable.legend_group3b_dis, R.drawable.pyramide_line_yellow, R.drawable.pyramide_inner_right);
            }

            if (this.foodEntry.getPortionSizeBread() != null && this.foodEntry.getPortionSizeBread() != 0) {
                Pyramid.this.addFoods(FoodGroups.CEREAL, this.foodEntry.getPortionSizeBread(), "4a", R.drawable.legend_group4a_en, R.drawable.legend_group4a_dis, R.drawable.pyramide_line_green, R.drawable.pyramide_inner_right);
            }

            if (this.foodEntry.getPortionSizeFruits() != null && this.foodEntry.getPortionSizeFruits() != 0) {
                Pyramid.this.addFoods(FoodGroups.FRUIT, this.foodEntry.getPortionSizeFruits(), "5a", R.drawable.legend_group5a_en, R.drawable.legend_group5a_dis, R.drawable.pyramide_line_green_inner, R.drawable.pyramide_inner_inner);
            }

            if (this.foodEntry.getPortionSizeVegetables() != null && this.foodEntry.getPortionSizeVegetables() != 0) {
                Pyramid.this.addFoods(FoodGroups.VEGETABLE, this.foodEntry.getPortionSizeVegetables(), "5b", R.drawable.legend_group5b_en, R.drawable.legend_group5b_dis, R.drawable.pyramide_line_green, R.drawable.pyramide_inner_right);
            }

            if (this.foodEntry.getPortionSizeBeverages() != null && this.foodEntry.getPortionSizeBeverages() != 0) {
                Pyramid.this.addFoods(FoodGroups.BEVERAGE, this.foodEntry.getPortionSizeBeverages(), "6", R.drawable.legend_group6_en, R.drawable.legend_group6_dis, R.drawable.pyramide_line_green_bottom, R.drawable.pyramide_outer_bottom_right);
            }
        }
    }
}

/*
 * Feeds the tour pager: the page count comes from the picture array, and each position builds a
 * new page fragment for its picture.
 */
package de.velmefen.android.ernaehrungspyramide.tour;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.velmefen.android.ernaehrungspyramide.R;

/**
 * One tour page per picture, in the order of TOUR_IMAGES.
 */
public class TourAdapter extends FragmentPagerAdapter {

    private static final int[] TOUR_IMAGES = {R.drawable.tour_1, R.drawable.tour_2, R.drawable.tour_3};

    public TourAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to getCount() - 1, so position 2 yields the page for tour_3.
        return TourPageFragment.build(TOUR_IMAGES[position]);
    }

    @Override
    public int getCount() {
        return TOUR_IMAGES.length;
    }
}

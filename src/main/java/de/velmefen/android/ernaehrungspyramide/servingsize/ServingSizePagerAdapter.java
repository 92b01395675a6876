/*
 * Pager adapter that creates one ImagePageFragment for each image resource ID in the given list,
 * in list order, with a page count equal to the list size.
 */
package de.velmefen.android.ernaehrungspyramide.servingsize;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ServingSizePagerAdapter extends FragmentStatePagerAdapter {

    private List<Integer> images;

    public ServingSizePagerAdapter(FragmentManager fm, List<Integer> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        Integer imageResourceId = images.get(position);
        return ImagePageFragment.build(imageResourceId);
    }

    @Override
    public int getCount() {
        return images.size();
    }
}

package de.velmefen.android.ernaehrungspyramide.addFoodItem.searchImage;

import de.velmefen.android.ernaehrungspyramide.mvp.BaseView;
import de.velmefen.android.ernaehrungspyramide.pojos.Link;

import java.util.List;

/**
 * Contract the presenter uses to drive the image search screen.
 */
public interface ImageSearchActivityView extends BaseView {

    /**
     * Shows the given images in the view
     * @param list the images found by the search
     */
    void showSearchedImages(List<Link> list);

    /**
     * Closes the keyboard
     */
    void closeKeyboard();

    /**
     * Hides the "nothing found" text
     */
    void hideNothingFoundText();

    /**
     * Shows the "nothing found" text
     */
    void showNothingFoundText();

    /**
     * Removes all images from grid view
     */
    void cleanImageList();

    /**
     * Closes the view and returns the given url
     * @param url the selected image url
     */
    void finishActivityWithReturnParameter(String url);
}

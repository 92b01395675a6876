package de.velmefen.android.ernaehrungspyramide.addFoodItem.searchImage;

import de.velmefen.android.ernaehrungspyramide.mvp.BasePresenter;

/**
 * Presenter for the image search screen.
 */
public interface ImageSearchPresenter extends BasePresenter {

    /**
     * Has to be called when the text has changed
     * @param text the current search text
     */
    void afterTextChanged(String text);

    /**
     * Has to be called with the selected url
     * @param url the url of the clicked image
     */
    void onImageClicked(String url);
}

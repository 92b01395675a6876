/*
 * Declares the asynchronous image search whose outcome is reported through an ImageSearchCallback.
 */
package de.velmefen.android.ernaehrungspyramide.addFoodItem.searchImage;

import de.velmefen.android.ernaehrungspyramide.mvp.BaseInteractor;

public interface ImageSearchInteractor extends BaseInteractor {

    void searchImages(String searchString, ImageSearchInteractorIMPL.ImageSearchCallback callback);
}

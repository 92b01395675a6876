/*
 * Turns typing into searches, and search results into view updates. Each text change stores the
 * latest text and restarts a delayed task on a Handler, so only the text present when the delay
 * ends is searched. Non-empty text goes to the interactor, whose callback updates the progress
 * bar, the "nothing found" text, the keyboard and the grid. Empty text only clears the grid. A
 * clicked URL is handed straight back to the view to finish the screen.
 */
package de.velmefen.android.ernaehrungspyramide.addFoodItem.searchImage;

import android.content.Context;
import android.os.Handler;

import de.velmefen.android.ernaehrungspyramide.pojos.ImageSearchTransporter;
import de.velmefen.android.ernaehrungspyramide.retrofit.ApiService;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

public class ImageSearchPresenterIMPL implements ImageSearchPresenter {

    private static final String TAG = ImageSearchPresenterIMPL.class.getSimpleName();

    private final Context context;
    private final ApiService apiService;
    private final ImageSearchActivityView view;
    private final ImageSearchInteractor interactor;

    /**
     * Bound to the looper of the thread that builds the presenter, which is the activity's
     * onCreate, so the delayed search and the view calls it makes run on that thread.
     */
    final Handler handler = new Handler();
    /**
     * Written on every edit and read only when the delayed task fires, so it always holds the
     * latest text.
     */
    private String searchString;

    public ImageSearchPresenterIMPL(Context context, ApiService apiService, ImageSearchActivityView view) {
        this.context = context;
        this.apiService = apiService;
        this.view = view;
        this.interactor = new ImageSearchInteractorIMPL(context, apiService);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // A search still waiting for its delay is dropped with the screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void afterTextChanged(String text) {
        this.searchString = text;
        launchSearchTimer();
    }

    @Override
    public void onImageClicked(String url) {
        view.finishActivityWithReturnParameter(url);
    }

    // Debounces typing: the search only starts 1.5 s after the last change
    private void launchSearchTimer() {
        // Dropping everything queued first is what restarts the timer: typing "ap" and then
        // "apple" within 1.5 s leaves one pending search, for "apple".
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchImages();
            }
        }, 1500);
    }

    private void searchImages() {
        // Empty text, for example after deleting the whole field, clears the grid instead of
        // calling the API.
        if (!searchString.isEmpty()) {
            Rlog.d(TAG, "Searching for " + searchString);
            view.showProgress();

            interactor.searchImages(searchString, new ImageSearchInteractorIMPL.ImageSearchCallback() {
                @Override
                public void onFinished(ImageSearchTransporter transporter) {
                    // With hits, the keyboard is closed and the notice hidden; with none, the
                    // notice shows. Either way the grid receives the list, so an empty result
                    // empties it.
                    if (!transporter.getItems().isEmpty()) {
                        view.closeKeyboard();
                        view.hideNothingFoundText();
                    } else {
                        view.showNothingFoundText();
                    }
                    view.showSearchedImages(transporter.getItems());
                    view.hideProgress();
                }

                @Override
                public void onError(Throwable error) {
                    // The progress bar is hidden on both the success and the error path, so it
                    // never stays visible after a request ends.
                    view.showError(error);
                    view.hideProgress();
                }
            });
        } else {
            view.cleanImageList();
        }
    }
}

/*
 * Runs the image search as an asynchronous Retrofit call and reports its outcome through one of
 * two callback methods. A response with an HTTP success status passes its parsed body to
 * onFinished. A non-success status is turned into a Throwable by ErrorHelper and goes to onError.
 * A network or conversion failure passes its Throwable to onError unchanged.
 */
package de.velmefen.android.ernaehrungspyramide.addFoodItem.searchImage;

import android.content.Context;

import de.velmefen.android.ernaehrungspyramide.pojos.ImageSearchTransporter;
import de.velmefen.android.ernaehrungspyramide.retrofit.ApiService;
import de.velmefen.android.ernaehrungspyramide.utils.ErrorHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageSearchInteractorIMPL implements ImageSearchInteractor {

    /**
     * Each search calls exactly one of these two methods.
     */
    public interface ImageSearchCallback {
        void onFinished(ImageSearchTransporter transporter);

        void onError(Throwable error);
    }

    private final Context context;
    private final ApiService apiService;

    public ImageSearchInteractorIMPL(Context context, ApiService apiService) {
        this.context = context;
        this.apiService = apiService;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void searchImages(String searchString, final ImageSearchCallback callback) {
        apiService.searchImages(searchString)
                .enqueue(new Callback<ImageSearchTransporter>() {
                    @Override
                    public void onResponse(Call<ImageSearchTransporter> call, Response<ImageSearchTransporter> response) {
                        // Retrofit calls onResponse for every HTTP response, including 4xx and 5xx
                        // statuses, so success has to be checked here.
                        if (!response.isSuccessful()) {
                            callback.onError(ErrorHelper.getErrorFromResponse(response));
                        } else {
                            callback.onFinished(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<ImageSearchTransporter> call, Throwable t) {
                        callback.onError(t);
                    }
                });
    }
}

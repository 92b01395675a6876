package de.velmefen.android.ernaehrungspyramide.retrofit;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sits in front of every backend call and download; it passes each request on unchanged.
 */
public class MyRequestInterceptor implements Interceptor {

    /**
     * The context is neither used nor kept.
     */
    public MyRequestInterceptor(Context context) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The same request goes on, and its response comes back unchanged.
        return chain.proceed(chain.request());
    }
}

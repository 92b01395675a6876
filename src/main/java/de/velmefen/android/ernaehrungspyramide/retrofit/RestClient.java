/*
 * Builds one process-wide Retrofit ApiService over an OkHttp client with a 15 s connect timeout
 * and a 30 s read timeout. The client has a request interceptor and, in debug builds, full body
 * logging. getApiService creates the client on its first call and returns the same service
 * afterwards.
 */
package de.velmefen.android.ernaehrungspyramide.retrofit;

import android.content.Context;

import de.velmefen.android.ernaehrungspyramide.retrofit.converter.CustomConverterFactory;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RestClient {

    /**
     * Set as a side effect of the constructor, so it holds a value only once instance has been
     * created.
     */
    private static ApiService apiService;
    private static RestClient instance;
    private final String TAG = getClass().getSimpleName();
    private static long CONNECT_TIMEOUT_SECONDS = 15;
    private static long READ_TIMEOUT_SECONDS = 30;


    private RestClient(Context context) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(new MyRequestInterceptor(context));

        client.connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);


        if (Global.DEBUG) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Rlog.d("OkHttp", message);
                }
            });
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // It is added after MyRequestInterceptor, and OkHttp runs interceptors in the order
            // they were added, so this logs each request as that interceptor left it.
            client.addInterceptor(logging);
        }

        OkHttpClient httpClient = client.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Global.BASE_URL)
                .addConverterFactory(CustomConverterFactory.create())
                .client(httpClient)
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Only the Context passed on the first call reaches MyRequestInterceptor; later calls ignore
     * their argument.
     */
    public static ApiService getApiService(Context context) {
        if (instance == null)
            instance = new RestClient(context);

        return apiService;
    }


}

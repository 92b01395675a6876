/*
 * Turns a failed Retrofit response into a BackendException whose message depends on the device
 * language. A German locale gets the German server message, and any other locale gets the default
 * message. Either one falls back to the exception message when it is empty. Any failure while
 * reading or parsing the error body is logged, and the generic "Unknown error" exception is
 * returned instead.
 */
package de.velmefen.android.ernaehrungspyramide.utils;

import de.velmefen.android.ernaehrungspyramide.pojos.BackendException;
import de.velmefen.android.ernaehrungspyramide.pojos.ServerError;
import de.velmefen.android.ernaehrungspyramide.retrofit.converter.BaseMapperFactory;

import java.util.Locale;

import retrofit2.Response;

public class ErrorHelper {

    private static final String TAG = "ErrorHelper";

    public static BackendException getErrorFromResponse(Response response) {
        // This default is returned whenever a later step throws, for example when the body cannot
        // be parsed as a ServerError.
        BackendException error = new BackendException("Unknown error in backend");
        try {
            String languageIsoCode = Locale.getDefault().getLanguage();
            String json = response.errorBody().string();
            ServerError serverError = BaseMapperFactory.getInstance().getServerErrorReader().readValue(json);
            String message;
            // For example, a device language of "de" picks getMessageDE, while "en" picks
            // getMessage.
            if (languageIsoCode.equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
                message = (!serverError.getMessageDE().isEmpty()) ? serverError.getMessageDE() : serverError.getExceptionMessage();
            } else {
                message = (!serverError.getMessage().isEmpty()) ? serverError.getMessage() : serverError.getExceptionMessage();
            }
            error = new BackendException(message);
        } catch (Exception e) {
            Rlog.e(TAG, e);
        }
        return error;
    }

}

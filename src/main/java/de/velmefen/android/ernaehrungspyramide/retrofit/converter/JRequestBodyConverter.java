/*
 * Serializes a request value to JSON bytes with a type-specific Jackson writer and wraps them in
 * an OkHttp body labelled application/json with UTF-8.
 */
package de.velmefen.android.ernaehrungspyramide.retrofit.converter;

import com.fasterxml.jackson.databind.ObjectWriter;

import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class JRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private final ObjectWriter adapter;

    JRequestBodyConverter(ObjectWriter adapter) {
        this.adapter = adapter;
    }

    @Override public RequestBody convert(T value) throws IOException {
        byte[] bytes = adapter.writeValueAsBytes(value);

        // The debug log serializes the value a second time, using the shared mapper's pretty
        // printer, so the logged text is produced separately from the bytes that are sent.
        if(Global.DEBUG) {
            Rlog.d("Retrofit Request Json", "\n\n" +
                    BaseMapperFactory.getInstance().getMapper().writerWithDefaultPrettyPrinter().writeValueAsString(value) +
                    "\n\n");
        }

        return RequestBody.create(MEDIA_TYPE, bytes);
    }
}

/*
 * Reads a whole response body as text, then parses it into the call's result type with a
 * type-specific Jackson reader.
 */
package de.velmefen.android.ernaehrungspyramide.retrofit.converter;

import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class JResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Type type;
    private final ObjectReader adapter;

    JResponseBodyConverter(ObjectReader adapter, Type type) {
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            Reader reader = value.charStream();
            StringBuilder sb = new StringBuilder("");
            char[] chars = new char[1024];
            int count = 0;
            // read returns at most 1024 chars per call and -1 at the end. For a 2500-char body the
            // loop might append 1024, 1024 and 452 chars, then stop.
            while ((count = reader.read(chars)) != -1){
                sb.append(new String(chars, 0, count));
            }

            return adapter.readValue(sb.toString());
        } finally {
            // Closing the body closes its reader too and releases the connection.
            value.close();
        }
    }
}

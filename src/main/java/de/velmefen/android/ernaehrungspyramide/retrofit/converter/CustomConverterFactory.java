/*
 * Retrofit converter factory that turns request and response bodies into JSON with Jackson.
 * create() uses the shared mapper from BaseMapperFactory. For each body type Retrofit asks about,
 * it builds a type-specific reader or writer and wraps it in JResponseBodyConverter or
 * JRequestBodyConverter.
 */
package de.velmefen.android.ernaehrungspyramide.retrofit.converter;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class CustomConverterFactory extends Converter.Factory {

    private final ObjectMapper mapper;

    public static CustomConverterFactory create() {
        return create(BaseMapperFactory.getInstance().getMapper());
    }

    public static CustomConverterFactory create(ObjectMapper mapper) {
        return new CustomConverterFactory(mapper);
    }

    private CustomConverterFactory(ObjectMapper mapper) {
        // Fails at construction, rather than on the first call, when no mapper is given.
        if (mapper == null)
            throw new NullPointerException("mapper == null");

        this.mapper = mapper;
    }

    /**
     * Returns a converter for every type and never null, so this factory never declines a response
     * type.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        // constructType keeps generic arguments, so a type such as List<X> is read as a list of X
        // rather than a list of maps.
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectReader adapter = mapper.readerFor(javaType);
        return new JResponseBodyConverter<>(adapter,type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectWriter writer = mapper.writerFor(javaType);
        return new JRequestBodyConverter<>(writer);
    }

}

package com.cytelix.piaoquanvideoplus.http.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 展开传递自定义的 Gson ，用户对反序列化有特殊要求的
 *
 * @see GsonConverterFactory
 */

public class MyGsonConverterFactory extends Converter.Factory {

    /**
     * Defaults to true, but the constructor always overwrites it, so the value a caller gets is
     * whatever the chosen create overload passes in.
     */
    private boolean validateResponseCode = true;
    /**
     * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static MyGsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Uses a plain Gson; pass false to skip the CoreResponse status check so bodies that are not
     * wrapped in a CoreResponse still parse.
     */
    public static MyGsonConverterFactory create(boolean validateResponseCode) {
        return create(new Gson(),validateResponseCode);
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static MyGsonConverterFactory create(Gson gson) {
        return new MyGsonConverterFactory(gson,true);
    }

    public static MyGsonConverterFactory create(Gson gson,boolean validateResponseCode) {
        return new MyGsonConverterFactory(gson,validateResponseCode);
    }

    private final Gson gson;

    private MyGsonConverterFactory(Gson gson,boolean validateResponseCode) {
        // Fails at construction so a null Gson can't surface later inside a converter.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
        this.validateResponseCode = validateResponseCode;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // The adapter is resolved once per call and declared type, then shared by every response
        // that goes through the returned converter.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new MyGsonResponseBodyConverter<>(gson, adapter,validateResponseCode);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // Request bodies are never status-checked; only the response side takes the validation
        // flag.
        return new MyGsonRequestBodyConverter<>(gson, adapter);
    }
}

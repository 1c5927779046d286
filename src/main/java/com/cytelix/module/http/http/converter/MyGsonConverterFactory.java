/*
 * Supplies Retrofit with Gson-based converters: for each response or request type it asks the
 * shared Gson instance for a TypeAdapter and wraps it in a response or request converter. The
 * validateResponseCode flag chosen at creation is handed to every response converter, which
 * decides whether the body's business code is checked before the payload is parsed.
 */
package com.cytelix.module.http.http.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class MyGsonConverterFactory extends Converter.Factory {

    /**
     * The default of true is always overwritten by the constructor; the create overloads that take
     * no flag pass true.
     */
    private boolean validateResponseCode = true;

    public static MyGsonConverterFactory create() {
        return create(new Gson());
    }

    public static MyGsonConverterFactory create(boolean validateResponseCode) {
        return create(new Gson(), validateResponseCode);
    }

    public static MyGsonConverterFactory create(Gson gson) {
        return new MyGsonConverterFactory(gson,true);
    }

    public static MyGsonConverterFactory create(Gson gson,
                                                boolean validateResponseCode) {
        return new MyGsonConverterFactory(gson,validateResponseCode);
    }


    private final Gson gson;

    private MyGsonConverterFactory(Gson gson,boolean validateResponseCode) {
        // Fails at construction instead of at the first conversion call.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
        this.validateResponseCode = validateResponseCode;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new MyGsonResponseBodyConverter<>(gson, adapter,validateResponseCode);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        // The request converter receives no validation flag; only responses are checked.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new MyGsonRequestBodyConverter<>(gson, adapter);
    }
}

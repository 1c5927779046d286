/*
 * Turns a Retrofit response body into T. The whole body is read into a string and, if validation
 * is on, checked as a CoreResponse envelope whose non-ok result is raised as ApiException with its
 * code and message. The same text is then re-encoded and fed to the TypeAdapter, so one body that
 * can only be read once serves both the check and the typed parse.
 */
package com.cytelix.module.http.http.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.cytelix.module.http.http.ApiException;
import com.cytelix.module.http.http.CoreResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

public class MyGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson mGson;
    private final TypeAdapter<T> adapter;
    private boolean validateResponseCode = true;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public MyGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter,
                                       boolean validateResponseCode) {
        this.mGson = gson;
        this.adapter = adapter;
        this.validateResponseCode = validateResponseCode;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() consumes the stream, so every later step works from this copy.
        String content = value.string();
        if (validateResponseCode) {
            CoreResponse response = mGson.fromJson(content, CoreResponse.class);
            // 业务错误码转为ApiException抛出
            if (!response.isOk()) {
                value.close();
                throw new ApiException(response.getCode(), response.getMsg());
            }
        }
        MediaType contentType = value.contentType();
        // charset(UTF_8) falls back to UTF-8 when the Content-Type has no charset parameter, and a
        // missing Content-Type also means UTF-8.
        Charset charset = contentType != null ? contentType.charset(UTF_8) : UTF_8;
        ByteArrayInputStream is = new ByteArrayInputStream(content.getBytes(charset));
        Reader reader = new InputStreamReader(is, charset);
        JsonReader jsonReader = mGson.newJsonReader(reader);
        try {
            return adapter.read(jsonReader);
        } finally {
            // Closing in finally releases the body whether the adapter returns or throws.
            value.close();
        }
    }

}

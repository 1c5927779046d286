/*
 * Parses a Retrofit response body in up to two passes. The body is read into one string. When
 * validateResponseCode is set, that string is first parsed as a CoreResponse, and a status that is
 * not ok closes the body and throws ApiException with its code and message. Otherwise the same
 * text goes to the target type's adapter, and the body is closed once the adapter read finishes or
 * fails.
 */
package com.cytelix.piaoquanvideoplus.http.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.cytelix.piaoquanvideoplus.http.ApiException;
import com.cytelix.piaoquanvideoplus.http.CoreResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 先校验CoreResponse状态码，再解析响应
 * @see GsonResponseBodyConverter
 * @param <T> 目标类型
 */
public class MyGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Gson mGson;
    private final TypeAdapter<T> adapter;
    private boolean validateResponseCode;

    public MyGsonResponseBodyConverter(Gson mGson, TypeAdapter<T> adapter, boolean validateResponseCode) {
        this.mGson = mGson;
        this.adapter = adapter;
        this.validateResponseCode = validateResponseCode;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() drains the body, so the text is held here to be parsed by both CoreResponse and
        // the adapter.
        String json = value.string();
        //解析状态码CoreResponse
        if(validateResponseCode){
            CoreResponse coreResponse = mGson.fromJson(json,CoreResponse.class);
            if (!coreResponse.isOk()) {
                //CoreResponse:不是ok，可以获取ErrorMsg
                value.close();
                throw new ApiException(coreResponse.getCode(),coreResponse.getMsg());
            }
        }

        MediaType contentType = value.contentType();
        // A missing Content-Type, or one without a charset parameter, falls back to UTF-8.
        Charset charset = contentType != null ? contentType.charset(UTF_8) : UTF_8;
        // The text is re-encoded with the same charset and read back through a stream, so the
        // adapter gets a JsonReader just as it would from the raw body.
        InputStream inputStream = new ByteArrayInputStream(json.getBytes(charset));
        Reader reader = new InputStreamReader(inputStream, charset);
        JsonReader jsonReader = mGson.newJsonReader(reader);
        try {
            return adapter.read(jsonReader);
        } finally {
            value.close();
        }

    }
}

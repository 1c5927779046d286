/*
 * Generic response envelope holding data, a code, ext data and a message. isOk compares the code
 * with RESULT_OK (0), so the default code of -1 reads as not ok until a code is set. getData and
 * getResult return the same field.
 */
package com.cytelix.module.http.http;

import com.google.gson.Gson;
import com.cytelix.module.http.bean.ExtData;

public class CoreResponse<T> {

    public final int RESULT_OK = 0;
    private T data;
    private int code = -1;
    private ExtData extData; // ABTest 数据等
    private String msg = "";

    public T getData() {
        return data;
    }

    public T getResult() {
        return data;
    }

    public void setResult(T result) {
        this.data = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ExtData getExtData() {
        return extData;
    }

    public void setExtData(ExtData extData) {
        this.extData = extData;
    }

    public boolean isOk() {
        return code == RESULT_OK;
    }

    @Override
    public String toString() {
        // Creates a new Gson on each call and embeds data and extData as JSON text, so nested
        // objects show their field values.
        return "CoreResponse{" +
                "RESULT_OK=" + RESULT_OK +
                ", data=" + new Gson().toJson(data) +
                ", code=" + code +
                ", extData=" + new Gson().toJson(extData) +
                ", msg='" + msg + '\'' +
                '}';
    }

}

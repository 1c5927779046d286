package com.cytelix.piaoquanvideoplus.http;

import com.google.gson.Gson;
import com.cytelix.piaoquanvideoplus.bean.ExtData;

/**
 * Envelope for a server response: payload, result code, message and ExtData. code starts at -1, so
 * a response whose code was never set reports not ok.
 */
public class CoreResponse<T> {

    public final int RESULT_OK = 0;

    private T data;
    private int code = -1;
    private ExtData extData;
    private String msg = "";

    public T getData() {
        return data;
    }

    /**
     * Reads the same field as getData.
     */
    public T getResult() {
        return data;
    }

    public void setResult(T data) {
        this.data = data;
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

    /**
     * Compares with the literal 0, the same value as RESULT_OK.
     */
    public boolean isOk() {
        return code == 0;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call to serialize data and extData.
        return "CoreResponse{" +
                "RESULT_OK=" + RESULT_OK +
                ", data=" + new Gson().toJson(data) +
                ", code=" + code +
                ", extData=" + new Gson().toJson(extData) +
                ", msg='" + msg + '\'' +
                '}';
    }
}

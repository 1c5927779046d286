/*
 * Pairs an unwrapped payload with its ext data. BaseResponseSubscriber.onNext passes the payload
 * to its callbacks and the ext data to the global store.
 */
package com.cytelix.module.http.http;

import com.cytelix.module.http.bean.ExtData;

public class ResponseDataWrapper<T> {

    private T t;
    private ExtData extData;

    public ResponseDataWrapper(T t, ExtData extData) {
        this.t = t;
        this.extData = extData;
    }

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

    public ExtData getExtData() {
        return extData;
    }

    public void setExtData(ExtData extData) {
        this.extData = extData;
    }

}

/*
 * Holds a decoded payload together with its ExtData. BaseResponseSubscriber.onNext stores the
 * ExtData on the App and passes the payload on.
 */
package com.cytelix.piaoquanvideoplus.http;

import com.cytelix.piaoquanvideoplus.bean.ExtData;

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

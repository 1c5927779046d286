/*
 * Subscriber that ignores the result; errors still pass through the base class, optionally shown
 * as a toast.
 */
package com.cytelix.module.http.http;

public class EmptyResponseSubscriber extends BaseResponseSubscriber<String> {

    public EmptyResponseSubscriber() {
    }

    public EmptyResponseSubscriber(boolean toastErrorMessage) {
        super(toastErrorMessage);
    }

    @Override
    protected void responseOnNext(String result) {
        // 不需要处理
    }

}

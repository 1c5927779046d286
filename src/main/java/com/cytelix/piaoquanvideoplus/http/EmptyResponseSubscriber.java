/*
 * Subscriber that ignores the String result; only the base error handling applies.
 */
package com.cytelix.piaoquanvideoplus.http;

public class EmptyResponseSubscriber extends BaseResponseSubscriber<String> {

    @Override
    protected void responseOnNext(String s) {

    }
}

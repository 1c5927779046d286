// Stand-in for jsbridge's CallBackFunction (com.github.lzyzsd.jsbridge): receives the answer to a call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}

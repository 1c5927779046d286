// Stand-in for jsbridge's BridgeHandler (com.github.lzyzsd.jsbridge): answers a call made from JS.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}

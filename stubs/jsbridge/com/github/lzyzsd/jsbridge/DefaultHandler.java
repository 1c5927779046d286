// Stand-in for jsbridge's DefaultHandler (com.github.lzyzsd.jsbridge): answers calls to unregistered names.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}

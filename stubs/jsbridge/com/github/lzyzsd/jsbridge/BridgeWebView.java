// Stand-in for jsbridge's BridgeWebView (com.github.lzyzsd.jsbridge): a WebView whose page can call the
// handlers registered here and be called by name from here.
// Page side, installed after each load: window.WebViewJavascriptBridge.callHandler(name, data, callback)
// runs the registered BridgeHandler (the DefaultHandler for unknown names) and passes its answer to
// callback; WebViewJavascriptBridge.registerHandler(name, fn) lets callHandler below reach fn(data,
// responseCallback). Messages go through an addJavascriptInterface object named "JsBridgeNative".
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String BRIDGE_JS =
            "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},hs={},n=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='js_'+(n++);if(cb)cbs[id]=cb;"
            + "JsBridgeNative.send(name,typeof data==='string'?data:JSON.stringify(data),id);},"
            + "registerHandler:function(name,fn){hs[name]=fn;},"
            + "_answer:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}},"
            + "_call:function(name,data,id){var fn=hs[name];if(fn)fn(data,function(r){"
            + "JsBridgeNative.answer(id,typeof r==='string'?r:JSON.stringify(r));});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long nextId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), "JsBridgeNative");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler registered under handlerName; its answer goes to callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "native_" + (nextId++);
        if (callBack != null) {
            callbacks.put(id, callBack);
        }
        // The call is sent at once and never queued, so a call made before a page has installed
        // window.WebViewJavascriptBridge is dropped by that guard, while jsbridge holds such
        // startup calls and delivers them once onPageFinished has run.
        evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._call("
                + JSONObject.quote(handlerName) + "," + JSONObject.quote(data == null ? "" : data) + ","
                + JSONObject.quote(id) + ");", null);
    }

    private void answerPage(final String id, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("WebViewJavascriptBridge._answer(" + JSONObject.quote(id) + ","
                        + JSONObject.quote(data == null ? "" : data) + ");", null);
            }
        });
    }

    private class NativeSide {
        @JavascriptInterface
        public void send(final String name, final String data, final String id) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(name);
                    // Any name without a registered handler falls to the default handler here,
                    // whereas jsbridge uses its default handler only for messages sent without a
                    // handler name and ignores names it has no handler for.
                    if (handler == null) handler = defaultHandler;
                    if (handler == null) return;
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String response) {
                            answerPage(id, response);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void answer(final String id, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callBack = callbacks.remove(id);
                    if (callBack != null) callBack.onCallBack(data);
                }
            });
        }
    }
}

/*
 * Abstract RxJava subscriber that unwraps a ResponseDataWrapper on success and turns any stream
 * error into a short user message. onNext passes the ext data to HttpModuleGlobal, then calls both
 * responseOnNext overloads and then requestComplete. onError chooses a message, may report an API
 * error code, then calls responseOnError and requestComplete. Subclasses must implement the
 * one-argument responseOnNext and may override the other hooks; onStart, onCompleted and onError
 * are final.
 */
package com.cytelix.module.http.http;

import android.app.Activity;
import android.net.ParseException;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.cytelix.module.common.NetworkUtil;
import com.cytelix.module.http.HttpModuleGlobal;
import com.cytelix.module.http.bean.ExtData;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

import rx.Subscriber;

public abstract class BaseResponseSubscriber<T> extends Subscriber<ResponseDataWrapper<T>> {

    private WeakReference<Activity> mActivityWeakReference;
    private boolean mToastErrorMessage = false;

    public BaseResponseSubscriber() {
    }

    public BaseResponseSubscriber(Activity activity) {
        mActivityWeakReference = new WeakReference<>(activity);
    }

    public BaseResponseSubscriber(boolean toastErrorMessage) {
        mToastErrorMessage = toastErrorMessage;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public void onNext(ResponseDataWrapper<T> t) {
        // Ext data is handed on before either callback runs, and the one-argument callback is
        // called before the two-argument one.
        HttpModuleGlobal.INSTANCE.appendAbInfoData(t.getExtData());
        BaseResponseSubscriber.this.responseOnNext(t.getT());
        BaseResponseSubscriber.this.responseOnNext(t.getT(), t.getExtData());

        BaseResponseSubscriber.this.requestComplete();
    }

    @Override
    public final void onCompleted() {
    }

    @Override
    public final void onError(Throwable e) {
        String errorMsg;
        // Connectivity is checked first. With no network, every error, even an ApiException, gets
        // the no-connection message and responseOnErrorCode is skipped.
        if (!NetworkUtil
                .isConnected(HttpModuleGlobal.INSTANCE.getProvider().getApplicationContext())) {
            errorMsg = "没有网络连接";
        } else if (e instanceof HttpException || e instanceof ConnectException
                || e instanceof SocketTimeoutException) {
            errorMsg = "网络不给力";
            e.printStackTrace();
        } else if (e instanceof ApiException) {
            // The ApiException's own message becomes the user message, and its result code goes to
            // responseOnErrorCode.
            errorMsg = e.getMessage();
            BaseResponseSubscriber.this
                    .responseOnErrorCode(((ApiException) e).getResult(), e.getMessage());
            e.printStackTrace();
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            errorMsg = "数据解析错误";
            e.printStackTrace();
        } else if (e instanceof UnknownHostException) {
            errorMsg = "网络不给力";
            e.printStackTrace();
        } else {
            errorMsg = "出错了哦～请重试";
            e.printStackTrace();
        }
        BaseResponseSubscriber.this.responseOnError(errorMsg);

        // requestComplete closes the error path just as it closes onNext, so it runs once for each
        // delivered item or error.
        BaseResponseSubscriber.this.requestComplete();
    }

    protected abstract void responseOnNext(T result);

    protected void responseOnNext(T t, ExtData extData) {
    }

    protected void requestComplete() {
    }

    protected void responseOnError(String msg) {
        // A toast appears only when the subscriber was built with toastErrorMessage true and msg
        // is non-empty; it shows centered for LENGTH_SHORT.
        if (mToastErrorMessage && !TextUtils.isEmpty(msg)) {
            Toast toast = Toast.makeText(
                    HttpModuleGlobal.INSTANCE.getProvider().getApplicationContext(),
                    msg,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    protected void responseOnErrorCode(int errorCode, String msg) {
        // By default the code is only forwarded to the provider's onHttpErrorCode.
        HttpModuleGlobal.INSTANCE.getProvider().onHttpErrorCode(errorCode);
    }

}

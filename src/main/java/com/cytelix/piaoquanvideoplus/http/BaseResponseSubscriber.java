package com.cytelix.piaoquanvideoplus.http;

import android.app.Activity;
import android.net.ParseException;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.cytelix.piaoquanvideoplus.App;
import com.cytelix.piaoquanvideoplus.bean.ExtData;
import com.cytelix.piaoquanvideoplus.util.LogUtils;
import com.cytelix.piaoquanvideoplus.util.LoginUtilKt;
import com.cytelix.piaoquanvideoplus.util.NetworkUtil;
import com.cytelix.piaoquanvideoplus.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

import rx.Subscriber;

/**
 * Base RxJava 1 subscriber for calls whose result arrives as a ResponseDataWrapper. onNext first
 * hands the ExtData to the App for A/B info, then calls both responseOnNext overloads with the
 * payload, then requestComplete. onError turns the exception into a user message, passes it to
 * responseOnError, and also calls requestComplete. Subclasses must implement the single-argument
 * responseOnNext and may override the other hooks. onStart, onCompleted and onError are final.
 */
public abstract class BaseResponseSubscriber<T> extends Subscriber<ResponseDataWrapper<T>> {
    /**
     * Only the boolean constructor can turn this on. When it is true, responseOnError shows the
     * message as a toast.
     */
    private boolean mToastErrorMessage = false;
    private WeakReference<Activity> mActivityWeakReference;

    public BaseResponseSubscriber() {
        mToastErrorMessage = false;
    }

    /**
     * 绑定activity
     *
     * @param activity
     */
    public BaseResponseSubscriber(Activity activity) {
        // The Activity is held weakly so a pending request does not keep it alive.
        this.mActivityWeakReference = new WeakReference<>(activity);
    }

    public BaseResponseSubscriber(boolean toastErrorMessage) {
        this.mToastErrorMessage = toastErrorMessage;
    }

    @Override
    public final void onStart() {
        // 这里可以定义请求发起和用户体验相关代码

    }

    @Override
    public final void onCompleted() {
        // 这里可以统计请求个数，如果请求个数大于1, 在隐藏loading框
    }

    /**
     * Connectivity is checked before the exception type, so with no connection every error yields
     * the no-network message and no stack trace is printed. Otherwise, HTTP errors, connect
     * failures, timeouts and unknown hosts share the weak-network message and are logged.
     * ApiException keeps the server's message and is also passed to responseOnErrorCode. Parse
     * failures get the parse-error message, and anything else gets the generic retry message.
     */
    @Override
    public final void onError(Throwable e) {
        String message = "";
        //没有网络连接
        if (!NetworkUtil.isConnected(App.get())) {
            message = "没有网络连接";
        } else {
            if (e instanceof HttpException) {
                message = "网络不给力";
                LogUtils.INSTANCE.e("HTTP", "error:" + e + "   class:" + this.toString());
            } else if (e instanceof ConnectException) {
                message = "网络不给力";
                LogUtils.INSTANCE.e("HTTP", "error:" + e + "   class:" + this.toString());
            } else if (e instanceof SocketTimeoutException) {
                message = "网络不给力";
                LogUtils.INSTANCE.e("HTTP", "error:" + e + "   class:" + this.toString());
            } else if (e instanceof ApiException) {
                ApiException exception = (ApiException) e;
                message = e.getMessage();
                responseOnErrorCode(exception.getResult(), e.getMessage());

            } else if (e instanceof JsonParseException
                    || e instanceof JSONException
                    || e instanceof ParseException) {
                message = "数据解析错误";
            } else if (e instanceof UnknownHostException) {
                message = "网络不给力";
                LogUtils.INSTANCE.e("HTTP", "error:" + e + "   class:" + this.toString());
            } else {
                message = "出错了哦～请重试";
            }
            e.printStackTrace();
        }
        responseOnError(message);
        requestComplete();

        // 这里可以定义请求错误时的操作
    }

    /**
     * For -994, logs out the stored user if there is one. With no user, the case falls through to
     * default and does nothing. Other codes are ignored unless a subclass overrides this.
     */
    protected void responseOnErrorCode(int errorCode, String errorMessage) {
        switch (errorCode) {
            // 用户未登录
            case -994:
                if (null != LoginUtilKt.getCurrentUser()) {
                    LoginUtilKt.logout();
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void onNext(ResponseDataWrapper<T> response) {
        // Runs before the callbacks so the A/B data is already stored when subclass code runs.
        App.get().appendAbInfoData(response.getExtData());
        responseOnNext(response.getT());
        responseOnNext(response.getT(),response.getExtData());

        requestComplete();

    }

    /**
     * 页面上的loading消失
     */
    protected void requestComplete() {
    }

    protected abstract void responseOnNext(T result);

    protected void responseOnNext(T result, ExtData extData) {
    }

    /**
     * Does nothing unless toasts were enabled and the message is non-empty.
     */
    protected void responseOnError(String msg) {
        if (mToastErrorMessage && !TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(msg);
        }
    }

}

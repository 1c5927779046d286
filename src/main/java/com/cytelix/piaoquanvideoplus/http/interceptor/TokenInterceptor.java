/*
 * Adds shared client fields to each outgoing OkHttp request: platform, version, session ids,
 * device JSON, timestamp, network, machine code, app type, plus token and loginUid when a user is
 * logged in. POST requests with a FormBody are rebuilt field by field, and the extra fields are
 * appended to the form. Any other request keeps its method and body, and the fields are appended
 * to the URL as query parameters. Along the way, form fields named extParams and abInfoData are
 * rewritten through the helper methods below.
 */
package com.cytelix.piaoquanvideoplus.http.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.cytelix.piaoquanvideoplus.App;
import com.cytelix.piaoquanvideoplus.AppConstants;
import com.cytelix.piaoquanvideoplus.bean.MachineInfo;
import com.cytelix.piaoquanvideoplus.util.DeviceUtil;
import com.cytelix.piaoquanvideoplus.util.LoginUtilKt;
import com.cytelix.piaoquanvideoplus.util.MidUtils;
import com.cytelix.piaoquanvideoplus.util.NetworkUtil;
import com.cytelix.piaoquanvideoplus.util.PackageUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {

    private static final String HTTP_POST = "POST";
    private static final String HTTP_GET = "GET";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Request oldRequest = chain.request();
            // Without a current user, token stays empty and uid stays 0, and both values are then
            // left out of the request.
            String token = "";
            if (LoginUtilKt.getCurrentUser() != null) {
                token = LoginUtilKt.getCurrentUser().getAccessToken();
            }
            int uid = 0;
            if (LoginUtilKt.getCurrentUser() != null) {
                uid = LoginUtilKt.getCurrentUser().getUid();
            }
            String versionCode = String.valueOf(PackageUtil.getVersionCode(App.get()));
            String uid2 = MidUtils.getUniqueID(App.get());
            String appType = String.valueOf(AppConstants.INSTANCE.appType());

            String brand = DeviceUtil.getBrand();
            String model = DeviceUtil.getModel();
            String version = DeviceUtil.getOSVersion();
            MachineInfo machineInfo = new MachineInfo(brand, model, "Android " + version, "android");

            String network = NetworkUtil.getNetwork(App.get());

            //post请求重新构造request，get请求直接加参数
            if (HTTP_POST.equals(oldRequest.method()) && oldRequest.body() instanceof FormBody) {

                // A new builder is needed because a built FormBody cannot be changed.
                FormBody.Builder newBuilder = new FormBody.Builder();
                FormBody oldFormBody = (FormBody) oldRequest.body();
                boolean hasTokenParam = false;
                // Original fields are copied in their order. Names are compared in their encoded
                // form.
                for (int i = 0; i < oldFormBody.size(); i++) {
                    if ("extParams".equals(oldFormBody.encodedName(i))) {
                        // When extParams holds videoFiledReport, measureType and measureId are
                        // added as their own form fields before the trimmed extParams field.
                        String extParamsJSONValue = addFromExtParams(oldFormBody.value(i), newBuilder);
                        newBuilder.add(oldFormBody.name(i),extParamsJSONValue);
                    }else if ("abInfoData".equals(oldFormBody.encodedName(i))) {

                        String abInfoData = oldFormBody.value(i);
                        // The sent value is kept unless it is empty and App.sAbInfoDataMap has
                        // entries. In that case the map is serialized to JSON and added encoded,
                        // so it is not percent-encoded again.
                        if (!TextUtils.isEmpty(abInfoData) || App.sAbInfoDataMap.size() <= 0) {
                            newBuilder.add("abInfoData",abInfoData);
                        }else {
                            //Gson 序列化存的服务器ab参数
                            newBuilder.addEncoded("abInfoData",new Gson().toJson(App.sAbInfoDataMap));
                        }
                    }else {
                        // Fields are copied in encoded form, so values that are already encoded
                        // are not encoded twice.
                        newBuilder.addEncoded(oldFormBody.encodedName(i),oldFormBody.encodedValue(i));
                    }
                    // The check runs for every field, so a token the caller sent stops the stored
                    // token from being added later.
                    if ("token".equals(oldFormBody.encodedName(i))) {
                        hasTokenParam = true;
                    }
                }

                // These are appended after the original fields. FormBody keeps repeated names, so
                // a caller field with the same name ends up in the body twice.
                newBuilder
                        .addEncoded("platform", "android")
                        .addEncoded("versionCode", versionCode)
                        .addEncoded("sessionId", App.get().sessionId)
                        .addEncoded("subSessionId", App.get().subSessionId)
                        .addEncoded("machineInfo", new Gson().toJson(machineInfo))
                        .addEncoded("clientTimestamp", String.valueOf(System.currentTimeMillis()))
                        .addEncoded("machineSystem", "android")
                        .addEncoded("network", network)
                        .addEncoded("networkType", network)
                        .addEncoded("machineCode", uid2);

                newBuilder.addEncoded("appType", appType);
                if (!TextUtils.isEmpty(token) && !hasTokenParam) {
                    newBuilder.addEncoded("token", token);
                }
                //添加loginUid==当前登录的uid
                if (uid != 0) {
                    newBuilder.addEncoded("loginUid", String.valueOf(uid));
                }
                FormBody newFormBody = newBuilder.build();
                // post() swaps in the rebuilt body and sets the method to POST.
                Request newRequest = oldRequest.newBuilder().post(newFormBody).build();

                return chain.proceed(newRequest);
            } else {
                // This branch also handles a POST whose body is not a FormBody. addQueryParameter
                // encodes each value and appends it after any existing parameter with the same
                // name.
                HttpUrl.Builder builder = oldRequest.url()
                        .newBuilder()
                        .addQueryParameter("platform", "android")
                        .addQueryParameter("machineCode", uid2)
                        .addQueryParameter("appType", appType)
                        .addQueryParameter("sessionId", App.get().sessionId)
                        .addQueryParameter("subSessionId", App.get().subSessionId)
                        .addQueryParameter("machineInfo", new Gson().toJson(machineInfo))
                        .addQueryParameter("clientTimestamp", String.valueOf(System.currentTimeMillis()))
                        .addQueryParameter("machineSystem", "android")
                        .addQueryParameter("network", network)
                        .addQueryParameter("networkType", network)
                        .addQueryParameter("versionCode", versionCode);

                // Unlike the form branch, there is no check for a token the caller already set, so
                // the URL may carry two token parameters.
                if (!TextUtils.isEmpty(token)) {
                    builder.addQueryParameter("token", token);
                }
                //查询参数 添加loginUid==当前登录的uid
                if (uid != 0) {
                    builder.addQueryParameter("loginUid", String.valueOf(uid));
                }
                // Only the URL changes; the original method and body are reused.
                Request requestBuilder = oldRequest.newBuilder().method(oldRequest.method(), oldRequest.body())
                        .url(builder.build()).build();

                return chain.proceed(requestBuilder);
            }
        } catch (Exception e) {
            // The exception is logged and rethrown, so the call still fails for the caller.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns the extParams JSON to send. Only when parsing gives an object that contains
     * videoFiledReport is that key removed and the measure fields moved out. For example,
     * {"videoFiledReport":1,"measureType":"a","x":2} adds the form field measureType=a and returns
     * {"x":2}. With no such key, a null parse result or a parse error, the input string is
     * returned unchanged.
     */
    private String addFromExtParams(String extParamsJSONValue, FormBody.Builder newBuilder) {
        try {
            JSONObject extParamsJSONObject = JSON.parseObject(extParamsJSONValue);
            if (extParamsJSONObject != null && extParamsJSONObject.containsKey("videoFiledReport")) {
                extParamsJSONObject.remove("videoFiledReport");
                Log.e("getValAndAdd", " extParamsJSONValue = " + extParamsJSONValue);
                getValAndAdd(extParamsJSONObject,"measureType",newBuilder);
                getValAndAdd(extParamsJSONObject,"measureId",newBuilder);
                return extParamsJSONObject.toJSONString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return extParamsJSONValue;
    }

    /**
     * An absent key gives null, and nothing is added. A present value is added as already encoded
     * and then removed from the JSON, so it is not sent twice.
     */
    private void getValAndAdd(JSONObject jsonObject, String key, FormBody.Builder builder) {
        String val = jsonObject.getString(key);
        if(val != null){
            builder.addEncoded(key,val);
            jsonObject.remove(key);
            Log.e("getValAndAdd", " key = " + key + " , val = " + val);
        }
    }
}

/*
 * Attaches shared client parameters to every outgoing request: token, login id, session ids,
 * device and OS details, app version, network type and a timestamp, pulled on each call from the
 * HttpModuleGlobal provider and device helpers. POST requests with a form body are rebuilt field
 * by field, with extParams and abInfoData rewritten on the way and the common fields appended
 * after the original ones. All other requests get the same values as URL query parameters and keep
 * their method and body. Any exception is printed and rethrown, so the call still fails.
 */
package com.cytelix.module.http.http.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.cytelix.module.common.DeviceUtil;
import com.cytelix.module.common.NetworkUtil;
import com.cytelix.module.common.PackageUtil;
import com.cytelix.module.http.HttpModuleGlobal;
import com.cytelix.module.http.bean.HttpCommonParams;
import com.cytelix.module.http.bean.MachineInfo;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp3拦截器,为请求附加公共参数
 */
public class TokenInterceptor implements Interceptor {
    private static final String HTTP_POST = "POST";
	private static final String HTTP_GET = "GET";

    private static final Charset UTF8 = Charset.forName("UTF-8");

	@Override
	public Response intercept(Chain chain) throws IOException {
        try {
            Request request = chain.request();

            // Params are fetched on each request, so a changed token or session takes effect on
            // the next call without rebuilding the client.
            HttpCommonParams params = HttpModuleGlobal.INSTANCE.getProvider().injectHttpCommonParams();

            //token
            String token = params.getToken();
            //loginUid
            int loginUid = params.getLoginUid();

            // 版本号
            String versionCode = String.valueOf(PackageUtil.getVersionCode(HttpModuleGlobal.INSTANCE.getProvider().getApplicationContext()));

            //machineCode
            String machineCode = params.getMachineCode();
            //appType
            String appType = params.getAppType();

            //brand
            String brand = DeviceUtil.getBrand();
            //model
            String model = DeviceUtil.getModel();
            //系统版本
            String system = "Android " + DeviceUtil.getOSVersion();
            //androidId
            String androidId = params.getAndroidId();

            // Serialized to JSON below and sent as a single machineInfo field.
            MachineInfo info = new MachineInfo(brand,model,system,"android");

            //网络类型
            String network = NetworkUtil.getNetwork(HttpModuleGlobal.INSTANCE.getProvider().getApplicationContext());

            // Only a FormBody can be rebuilt field by field; a POST with any other body type falls
            // through to the query-parameter branch, as do GET and every other method.
            if (HTTP_POST.equals(request.method()) && request.body() instanceof FormBody) {
                FormBody.Builder newFormBody = new FormBody.Builder();
                FormBody oldFormBody = (FormBody) request.body();
                boolean haveToken = false;
                for (int i = 0; i < oldFormBody.size(); i++) {
                    if ("extParams".equals(oldFormBody.encodedName(i))) {
                        // The helper may add measureType and measureId to the new body before
                        // extParams itself is added, so those fields come before it.
                        String newExtParams = addFromExtParams(oldFormBody.value(i),newFormBody);
                        newFormBody.add(oldFormBody.name(i), newExtParams);
                    } else if ("abInfoData".equals(oldFormBody.encodedName(i))) {
                        String sAbInfoData = oldFormBody.value(i);
                        // An empty abInfoData is filled from the global map as JSON; if the map is
                        // empty too, the empty value is passed on.
                        if (TextUtils.isEmpty(sAbInfoData) && HttpModuleGlobal.INSTANCE.getSAbInfoDataMap().size() > 0) {
                            newFormBody.addEncoded("abInfoData", new Gson().toJson(HttpModuleGlobal.INSTANCE.getSAbInfoDataMap()));
                        } else {
                            // The value was read in decoded form, so add encodes it once again.
                            newFormBody.add("abInfoData", sAbInfoData);
                        }
                    } else {
                        // Other fields are copied in their encoded form, so their encoding is not
                        // applied twice.
                        newFormBody.addEncoded(oldFormBody.encodedName(i), oldFormBody.encodedValue(i));
                    }
                    // Checked for every field, including those handled above, so a token supplied
                    // by the caller suppresses the stored one.
                    if ("token".equals(oldFormBody.encodedName(i))) {
                        haveToken = true;
                    }
                }
                // Common fields are appended after the originals; a caller's field with the same
                // name is not removed, so both copies are sent.
                newFormBody
                        .addEncoded("platform", "android")
                        .addEncoded("versionCode", versionCode)
                        .addEncoded("sessionId",params.getSessionId())
                        .addEncoded("subSessionId",params.getSubSessionId())
                        .addEncoded("machineInfo", new Gson().toJson(info))
                        .addEncoded("clientTimestamp", String.valueOf(System.currentTimeMillis()))
                        .addEncoded("machineSystem", "android")
                        .addEncoded("network", network)
                        .addEncoded("networkType", network)
                        .addEncoded("system", system)
                        .addEncoded("systemVersion", system)
                        .addEncoded("androidID", androidId)
                        .addEncoded("machineCode", machineCode)
                        .addEncoded("appType",appType);
                // Example: a stored token "abc" with no token field in the form adds token=abc; if
                // the form already had a token field, only the caller's is sent.
                if (!TextUtils.isEmpty(token) && !haveToken) {
                    newFormBody.addEncoded("token", token);
                }
                // A loginUid of 0 is treated as no logged-in user and the field is left out.
                if (loginUid != 0) {
                    newFormBody.addEncoded("loginUid",String.valueOf(loginUid));
                }
                FormBody newBody = newFormBody.build();
                Log.d("retrofit","");
                Log.d("retrofit","=====================");
                Log.d("retrofit",request.url().toString());
                StringBuilder builder = new StringBuilder("");
                // The log line mirrors the final body as name=value pairs joined by &, with the
                // token value masked.
                for (int i = 0; i < newBody.size(); i++) {
                    builder.append(newBody.name(i));
                    builder.append("=");
                    // token不写入日志
                    if ("token".equals(newBody.name(i))) {
                        builder.append("***");
                    } else {
                        builder.append(newBody.value(i));
                    }

                    if(i != newBody.size() - 1){
                        builder.append("&");
                    }
                }
                Log.d("retrofit",request.url().toString() + "?" + builder.toString());
                Log.d("retrofit","=====================");
                Log.d("retrofit","");

                // The original request is reused with the new body, keeping its headers and URL.
                return chain.proceed(request.newBuilder().post(newBody).build());
            } else {
                HttpUrl.Builder newHttpUrl = request.url().newBuilder()
                        .addQueryParameter("platform", "android")
                        .addQueryParameter("machineCode", machineCode)
                        .addQueryParameter("appType",appType)
                        .addQueryParameter("sessionId", params.getSessionId())
                        .addQueryParameter("subSessionId", params.getSubSessionId())
                        .addQueryParameter("machineInfo",new Gson().toJson(info))
                        .addQueryParameter("clientTimestamp",String.valueOf(System.currentTimeMillis()))
                        .addQueryParameter("machineSystem","android")
                        .addQueryParameter("network",network)
                        .addQueryParameter("system",system)
                        .addQueryParameter("systemVersion",system)
                        .addQueryParameter("androidID",androidId)
                        .addQueryParameter("networkType",network)
                        .addQueryParameter("versionCode", versionCode);
                // Unlike the form branch, a token already present in the URL does not stop this
                // one from being added.
                if (!TextUtils.isEmpty(token)) {
                    newHttpUrl.addQueryParameter("token", token);
                }
                if (loginUid != 0) {
                    newHttpUrl.addQueryParameter("loginUid",String.valueOf(loginUid));
                }
                // The original method and body are kept; only the URL changes.
                return chain.proceed(request.newBuilder().method(request.method(), request.body()).url(newHttpUrl.build()).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
	}

    /**
     * Returns the extParams JSON unchanged unless it holds videoFiledReport; then that key is
     * dropped, measureType and measureId are moved out to top-level form fields, and the reduced
     * JSON is returned. Input that fails to parse is returned as it was.
     */
    private String addFromExtParams(String extParamsJSONValue, FormBody.Builder newFormBody) {
        try {
            JSONObject extParams = JSON.parseObject(extParamsJSONValue);
            if (extParams != null && extParams.containsKey("videoFiledReport")) {
                extParams.remove("videoFiledReport");
                Log.e("getValAndAdd", " extParamsJSONValue = " + extParamsJSONValue);
                getValAndAdd(extParams, "measureType", newFormBody);
                getValAndAdd(extParams, "measureId", newFormBody);
                extParamsJSONValue = extParams.toJSONString();
            }
        } catch (Exception ignored) {
        }
        return extParamsJSONValue;
    }

    /**
     * Moves one key out of the JSON: a present value is added to the form and removed from the
     * object, while a missing key leaves both untouched.
     */
    private void getValAndAdd(JSONObject extParams, String key, FormBody.Builder newFormBody) {
        String extParamsJSONValue = extParams.getString(key);
        if (extParamsJSONValue != null) {
            newFormBody.addEncoded(key, extParamsJSONValue);
            extParams.remove(key);
            Log.e("getValAndAdd", " key = " + key + " , val = " + extParamsJSONValue);
        }
    }
}

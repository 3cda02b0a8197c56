/*
 * Turns an HttpBean task into an OkHttp request, runs it synchronously and writes the result back
 * into the same task. excute sets the order: fillRequest sets the URL and, for POST, the body;
 * addHeaders adds the token, user agent and language headers; then the call runs and
 * handleResponse stores the status code, headers, body text and, if asked for, a JSONObject on the
 * task. getClient builds the OkHttpClient that excute takes, with optional cookie persistence.
 * Failures are only logged, so callers judge success from the task's stored state.
 */
package com.zaldavan.orm.lib.cibase.http;

import android.content.Context;
import android.util.Pair;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.http.HttpBean;
import com.zaldavan.orm.base.http.IHttpExec;
import com.zaldavan.orm.base.http.PersistentCookieStore;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.utils.DeviceUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.UserAgent;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.cibase.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpExec implements IHttpExec {
    private Context context;

    @NotProguard
    public HttpExec(Context context) {
        // Only the application context is kept, so a long-lived executor does not hold on to an
        // Activity or other short-lived context passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Sets the URL and method from the task: POST sends the args as a UTF-8 form body, and GET
     * appends them to the base URL as a query string. Keys and values are URL-encoded, a null
     * value becomes an empty string and null pairs are skipped.
     */
    protected void fillRequest(HttpBean task, Request.Builder builder) throws UnsupportedEncodingException {
        if (task.isPost()) {
            logger.i("Http Request Url: " + task.getBaseUrl());
            builder.url(task.getBaseUrl());
            StringBuffer sb = new StringBuffer();
            boolean firstKey = true;
            // Pairs are joined by '&'. For args (name, "a b") and (x, null) the body is
            // "name=a+b&x=", because URLEncoder turns a space into '+'.
            for (Pair<String, Object> pair : task.getArgs()) {
                if (null != pair) {
                    String key = URLEncoder.encode(pair.first, "UTF-8");
                    String value = null == pair.second ? "" : "" + URLEncoder.encode(pair.second.toString(), "UTF-8");
                    if (logger.debugFlag)
                        logger.i("HTTP post: " + key + "=" + value);
                    if (firstKey) {
                        firstKey = false;
                        sb.append(key).append("=").append(value);
                    } else {
                        sb.append("&").append(key).append("=").append(value);
                    }
                }
            }
            MediaType type = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
            RequestBody body = RequestBody.create(type, sb.toString());
            // With no files the plain form body is posted. Otherwise a multipart form is sent, and
            // its first part is that same encoded form text.
            if (null == task.getFileData() || task.getFileData().isEmpty()) {
                builder.post(body);
            } else {
                MultipartBody.Builder mBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                mBuilder.addPart(body);
                if (null != task.getFileData() && !task.getFileData().isEmpty()) {
                    Iterator<Pair<String, File>> it = task.getFileData().iterator();
                    while (it.hasNext()) {
                        Pair<String, File> pair = it.next();
                        String k = pair.first;
                        File localFile = pair.second;
                        String key = URLEncoder.encode(k, "UTF-8");
                        // A file that does not exist, or whose encoded key fails
                        // StringUtils.notNull, is skipped without error, and the request still
                        // goes out without it.
                        if (localFile.exists() && StringUtils.notNull(key)) {
                            if (logger.debugFlag)
                                logger.i("HTTP post: " + key + "=" + k + " filename=" + localFile.getName());
                            // Each file is sent as application/octet-stream and carries its own
                            // file name, not the form key.
                            mBuilder.addFormDataPart(key, localFile.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), localFile));
                        }
                    }
                }
                RequestBody formBody = mBuilder.build();
                builder.post(formBody);
            }
        } else {
            String url = task.getBaseUrl();
            StringBuffer sb = new StringBuffer(url);
            boolean firstKey = true;
            // With no args the base URL is used unchanged. For args a=1 and b=2, the base "/list"
            // gives "/list?a=1&b=2" and "/list?x=0" gives "/list?x=0&a=1&b=2".
            if (task.getArgs().size() > 0) {
                for (Pair<String, Object> pair : task.getArgs()) {
                    if (null != pair) {
                        String key = URLEncoder.encode(pair.first, "UTF-8");
                        String v = null == pair.second ? "" : "" + URLEncoder.encode(pair.second.toString(), "UTF-8");
                        logger.i("HTTP get : " + key + "=" + v);
                        if (firstKey) {
                            firstKey = false;
                            // '?' is added only when the base URL has none; otherwise '&' joins
                            // the existing query unless the URL already ends with '?' or '&'.
                            if (!url.contains("?"))
                                sb.append("?");
                            else if (!url.endsWith("?") && !url.endsWith("&"))
                                sb.append("&");
                            sb.append(key).append("=").append(v);
                        } else {
                            sb.append("&").append(key).append("=").append(v);
                        }
                    }
                }
            }
            if (logger.debugFlag)
                logger.e("Http Request Url: " + sb.toString());
            builder.url(sb.toString());
        }
    }

    /**
     * The status code and headers are copied into the task before the body is looked at, so they
     * are recorded for failed responses too. The body is read once: on success it becomes the
     * task's response text, otherwise it is only logged.
     */
    protected void handleResponse(HttpBean task, Response s) throws IOException, JSONException {
        int code = s.code();
        task.setStatusCode(code);
        logger.e("Http Response StateCode: " + code);
        Headers headers = s.headers();
        if (null != headers) {
            try {
                Set<String> keys = headers.names();
                for (String key : keys) {
                    logger.i("Http Response Header: key=" + key + ", value=" + headers.get(key));
                    // Headers.get returns the last value for a name, so a header that repeats in
                    // the response is stored once, with its last value.
                    task.getResponseHeader().put(key, headers.get(key));
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        if (s.isSuccessful()) {
            String bodyText = s.body().string();
            logger.d("Http Response  data: " + bodyText);
            task.setResponsetext(bodyText);
            // 1: the response is expected to be JSON
            if (task.getResponseDataType() == 1) {
                // An empty body gives an empty JSONObject. A body that is not valid JSON throws
                // JSONException, which excute catches, so the response text is set but the JSON is
                // not.
                if(StringUtils.notNull(bodyText)) {
                    task.setResponseJson(new JSONObject(StringUtils.nullToString(bodyText)));
                }else {
                    task.setResponseJson(new JSONObject());
                }
            }
        } else {
            logger.e("Http Response  data: " + s.body().string());
        }
    }

    /**
     * Writes the token, User-Agent and Accept-Language entries into the task's own header map,
     * replacing any values a caller put under those keys, then copies every entry onto the
     * request. Values are joined to "", so a null value is sent as the text "null".
     */
    protected void addHeaders(HttpBean task, Request.Builder builder) {
        task.getmHeaderData().put("X-TOKEN", PreferPJUtils.getInstance(context).getToken());
        task.getmHeaderData().put("User-Agent", UserAgent.getUserAgent(context).getUserAgent());
        task.getmHeaderData().put("Accept-Language", DeviceUtils.getLanguage(context));
        logger.e("------------Request--------------Header--------START-----------");
        Set<String> keyset = task.getmHeaderData().keySet();
        Iterator<String> it = keyset.iterator();
        while (it.hasNext()) {
            String key = it.next();
            // the token value is kept out of the log
            String logValue = "X-TOKEN".equals(key) ? "***" : "" + task.getmHeaderData().get(key);
            logger.i("Http Request Header: key=" + key + ", value=" + logValue);
            builder.addHeader(key, "" + task.getmHeaderData().get(key));
        }
        logger.e("------------Request--------------Header--------END-----------");
    }

    /**
     * Blocks the calling thread until the response arrives, so it cannot run on the Android main
     * thread. The URL and body are set before the headers. Every exception from building, sending
     * or parsing is caught and logged, so a call that fails before a response arrives sets no
     * status code or response text on the task.
     */
    @Override
    @NotProguard
    public void excute(HttpBean task, OkHttpClient client) {
        try {
            Request.Builder builder = new Request.Builder();
            fillRequest(task, builder);
            addHeaders(task, builder);
            Call call = null;
            Response s = null;

            call = client.newCall(builder.build());
            s = call.execute();
            handleResponse(task, s);
        } catch (Exception ee) {
            logger.e(ee);
        }
    }

    /**
     * 获取连接 超时的网络请求
     *
     * @param writeTimeout   写超时时间，单位是秒
     * @param connectTimeout 连接超时时间，单位是秒
     * @param readTimeout    读超时时间，单位是秒
     */
    @Override
    @NotProguard
    public OkHttpClient getClient(long writeTimeout, long connectTimeout, long readTimeout) {
        // Passes noSaveCooike as false, so clients from this overload load and store cookies
        // through PersistentCookieStore.
        return getClient(writeTimeout, connectTimeout, readTimeout, false);
    }

    /**
     * 获取连接 超时的网络请求
     *
     * @param writeTimeout   写超时时间，单位是秒
     * @param connectTimeout 连接超时时间，单位是秒
     * @param readTimeout    读超时时间，单位是秒
     * @param noSaveCooike   是否不需要进行cookie的保存
     */
    @Override
    @NotProguard
    public OkHttpClient getClient(long writeTimeout, long connectTimeout, long readTimeout, boolean noSaveCooike) {
        // Each call builds a separate client with its own settings and connection pool.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS);
        // OkHttp does not retry a failed connection on its own; the failure comes out as an
        // exception, which excute logs.
        builder.retryOnConnectionFailure(false);
        //添加cookie支持
        if (!noSaveCooike) {
            logger.e("网络请求时附加本地保存的cookie值");
            // The jar reads and writes through PersistentCookieStore.getInstance with
            // BaseApplication's instance, not through the context this executor holds.
            builder.cookieJar(new CookieJar() {

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    logger.e("use cookie url : " + url);

                    List<Cookie> cookies = PersistentCookieStore.getInstance(BaseApplication.getInstance()).get(url);
                    if (null != cookies && cookies.size() > 0) {
                        for (Cookie cookie : cookies) {
                            logger.e("use cookie : " + cookie.name());
                        }
                    }
                    return cookies;
                }

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    logger.e("add cookie url: " + url);
                    // Each cookie from the response is added to the store one at a time, under the
                    // response URL.
                    if (null != cookies && cookies.size() > 0) {
                        for (Cookie cookie : cookies) {
                            logger.e("add cookie : " + cookie.name());
                            PersistentCookieStore.getInstance(BaseApplication.getInstance()).add(url, cookie);
                        }
                    }
                }
            });
        }
        return builder.build();
    }


}

/*
 * Lets a web page send HTTP requests and read or write a key/value store, with every answer
 * returned by calling JavaScript functions under cipNetData. handleRequest turns a positional
 * string array into an HttpBean, adding parameters, headers and files. It then either answers from
 * the store at once or starts an HttpTask that reports back through the shared httpCallback. The
 * callback stores successful bodies, replays stored data for cache types 2 and 3, shows and hides
 * the loading dialog, and reports start, finish and failure to OrmCountUtil. getLocalData and
 * setLocalData reach the same store as the request cache, keyed by the same ids.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.util.Pair;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.count.OrmCountUtil;
import com.zaldavan.orm.base.http.HttpBean;
import com.zaldavan.orm.base.http.HttpTask;
import com.zaldavan.orm.base.http.IHttp;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName:CIPNetData <br/>
 * Function: http请求 <br/>
 *
 */
public class CIPNetData extends CIPlugin {

    public CIPNetData(CIInterface cIInterface) {
        super(cIInterface);
    }

    /**
     * Built on first use by getResolver and reused afterwards; it stays null as long as no
     * activity is available.
     */
    private NetDataResolver resolver = null;

    /**
     * Maximum age of a type-2 cache entry: 1000*60*60*24 = 86,400,000 ms, one day, compared with
     * the time saved with each entry.
     */
    private int cacheTimeoutMillis = 1000 * 60 * 60 * 24;

    /**
     * Can return null when no activity exists yet, so every caller checks the result before using
     * it.
     */
    private NetDataResolver getResolver() {
        if (resolver == null && cipCxt.getCIActivity() != null) {
            resolver = new NetDataResolver(cipCxt.getCIActivity());
        }
        return resolver;
    }

    /**
     * 解析文件json参数，如：{"name":["file1","file2"],"name2":"file3"}
     *
     * @param json 文件参数json
     * @return 参数名与文件对
     */
    private static List<Pair<String, File>> parseFileArgs(String json) {
        List<Pair<String, File>> list = new ArrayList<Pair<String, File>>();
        try {
            // Empty input, the two-character text "" or the text null give an empty list instead
            // of a parse error.
            if (StringUtils.isNull(json) || "\"\"".equals(json) || "null".equals(json)) {
                return list;
            }
            JSONObject o = new JSONObject(json);
            Iterator<String> it = o.keys();
            while (it.hasNext()) {
                // Each key has its own try, so a bad entry is logged and skipped while the pairs
                // already added stay in the list.
                try {
                    String key = it.next();
                    String files = o.optString(key);
                    // A value starting with [ is read as an array of paths that all share the key,
                    // so {"img":["a.png","b.png"]} gives (img,a.png) and (img,b.png).
                    if (files.startsWith("[")) {
                        JSONArray array = new JSONArray(files);
                        for (int i = 0; i < array.length(); i++) {
                            String path = array.optString(i);
                            list.add(new Pair<String, File>(key, new File(path)));
                        }
                    } else {
                        list.add(new Pair<String, File>(key, new File(files)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 扁平化json字符串
     *
     * @param fk 父级键名
     * @param json json字符串
     * @param list 扁平化后的键值对
     */
    public static void flattenJson(String fk, String json, List<Pair<String, Object>> list) throws JSONException {
        // Recursively turns nested JSON into form-style keys and appends them to list: a child of
        // fk is named fk[child] and an array item fk[index]. For example {"a":{"b":1},"c":[2,3]}
        // gives a[b]=1, c[0]=2 and c[1]=3. Text that is neither an object nor an array is only
        // logged.
        if (StringUtils.notNull(json)) {
            if (json.startsWith("{") && json.endsWith("}")) {
                JSONObject obj = new JSONObject(json);
                Iterator<?> next = obj.keys();
                while (next.hasNext()) {
                    Object key = next.next();
                    Object value = obj.get(key.toString());
                    String subKey;
                    // At the top level fk is empty, so the bare key becomes the prefix for the
                    // nested values instead of a bracketed one.
                    if (value instanceof JSONArray) {
                        if (!StringUtils.isNull(fk)) {
                            subKey = new StringBuilder().append(fk).append("[").append(key.toString()).append("]").toString();
                        } else {
                            subKey = key.toString();
                        }
                        flattenJson(subKey, value.toString(), list);
                    } else if (value instanceof JSONObject) {
                        if (!StringUtils.isNull(fk)) {
                            subKey = new StringBuilder().append(fk).append("[").append(key.toString()).append("]").toString();
                        } else {
                            subKey = key.toString();
                        }
                        flattenJson(subKey, value.toString(), list);
                    } else {
                        if (StringUtils.isNull(fk)) {
                            list.add(new Pair<String, Object>(key.toString(), value));
                        } else {
                            subKey = new StringBuilder().append(fk).append("[").append(key.toString()).append("]").toString();
                            list.add(new Pair<String, Object>(subKey, value));
                        }
                    }
                }
            } else if (json.startsWith("[") && json.endsWith("]")) {
                // Array items are named by their index; with an empty fk, a top-level array [5]
                // gives the key [0].
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    int k = i;
                    Object value = arr.get(i);
                    if (value instanceof JSONArray) {
                        flattenJson(new StringBuilder().append(fk).append("[").append(k).append("]").toString(), value.toString(),
                                list);
                    } else if (value instanceof JSONObject) {
                        flattenJson(new StringBuilder().append(fk).append("[").append(k).append("]").toString(), value.toString(),
                                list);
                    } else {
                        if (StringUtils.isNull(fk)) {
                            list.add(new Pair<String, Object>(new StringBuilder().append("[").append(k).append("]").toString(), value));
                        } else {
                            list.add(new Pair<String, Object>(new StringBuilder().append(fk).append("[").append(k).append("]").toString(), value));
                        }
                    }
                }
            } else {
                logger.e("json format error !!!!");
            }
        } else {
            logger.e("json strin is null !!!!");
        }
    }


    /**
     * app http请求
     */
    private void handleRequest(String[] args) {
        // Reads positional arguments: 0 URL, 1 cache id, 2 cache type, 3 loading flag, 4 method, 5
        // params JSON, 6 headers JSON, 7 files JSON, 8 prefix flag, 9 read timeout in seconds, 10
        // param style, 11 no-cache flag. Missing trailing entries keep their defaults.
        if (null == args || args.length < 1){
            errorCallback("send", "http request url is null");
            return;
        }

        String baseUrl = args[0];
        String uniqueType = "0";
        String method = "get";
        // A null or empty URL is reported at the end as a sendRequest error, and nothing is sent.
        if (!StringUtils.isNull(baseUrl)) {
            // cacheId
            if (args.length > 1) {
                try {
                    // The cache id is both the key in the store and, through its hashCode, the
                    // unique type of the request.
                    uniqueType = args[1];
                } catch (Exception e) {
                    logger.e(e);
                }
            }
            // 缓存策略
            // 1:请求正常请求服务器数据，不缓存。
            // 2:如果缓存数据没过期，就直接返回缓存数据，如果过期了，先返回缓存数据，再请求服务器数据并缓存数据（注意：回调函数会被执行多次）,数据过期时间见cacheTimeoutMillis变量
            // 3:请求服务器正常的处理返回数据，并缓存数据,如果请求服务器失败，则返回缓存数据
            int cacheType = 1;
            if (args.length > 2) {
                try {
                    // A value that is not a number is logged, and plain type 1 is kept.
                    cacheType = Integer.parseInt(args[2]);
                } catch (Exception e) {
                    logger.e(e);
                }
            }
            // 是否显示加载动画
            boolean isShowLoading = true;
            if (args.length > 3) {
                try {
                    // Only "1" shows the dialog, so "0", "true" or any other text hides it.
                    isShowLoading = "1".equals(args[3]) ? true : false;
                } catch (Exception e) {
                    logger.e(e);
                }
            }
            // 请求method
            if (args.length > 4) {
                // Later only "post", in any letter case, makes setPost true; every other value is
                // treated the same as get.
                method = args[4];
            }

            // 请求参数
            String params = null;
            if (args.length > 5) {
                params = args[5];
            }

            // 请求头
            String paramsHeader = null;
            if (args.length > 6) {
                paramsHeader = args[6];
            }

            // 上传的文件
            String filePathsJson = null;
            if (args.length > 7) {
                filePathsJson = args[7];
            }

            // 是否添加url前缀:0不加，1加
            int isUrlPrefix = 0;
            if (args.length > 8) {
                try {
                    isUrlPrefix = Integer.parseInt(args[8]);
                } catch (Exception e) {
                    logger.e(e);
                }
            }

            // 响应超时时间（单位秒）
            int readTimeout = 30;
            if (args.length > 9) {
                try {
                    int timeout = Integer.parseInt(args[9]);
                    // Values under 10 seconds are ignored, so "5" keeps 30 while "45" gives 45.
                    if (timeout >= 10) {
                        readTimeout = timeout;
                    }
                } catch (Exception e) {
                    logger.e(e);
                }
            }
            // 参数格式：0扁平化json，1按顶层键直接传递
            int isParamsStyle = 0;
            if (args.length > 10) {
                try {
                    isParamsStyle = Integer.parseInt(args[10]);
                    // Anything other than 1 falls back to 0, so "2" flattens the parameters like
                    // the default.
                    if (isParamsStyle != 1) {
                        isParamsStyle = 0;
                    }
                } catch (Exception e) {
                    logger.e(e);
                }
            }
            
            boolean isNoCacheRequest = false;
            if (args.length > 11) {
                try {
                    isNoCacheRequest = "1".equals(args[11]) ? true : false;
                } catch (Exception e) {
                    logger.e(e);
                }
            }

            HttpBean httpData = new HttpBean();

            httpData.setShowLoading(isShowLoading);
            httpData.setReadTimeout(readTimeout);
            // 每个模块对应id与请求身份id
            httpData.setCacheId(uniqueType);
            httpData.setUniqueType(uniqueType.hashCode());
            httpData.setNoCacheRequest(isNoCacheRequest);

            httpData.setCacheType(cacheType);

            String realBaseUrl;
            // Whatever getUrlPrefix returns is put in front of the URL only when argument 8 parsed
            // to exactly 1.
            if (isUrlPrefix == 1) {
                realBaseUrl = getUrlPrefix() + baseUrl;
            } else {
                realBaseUrl = baseUrl;
            }
            httpData.setBaseUrl(realBaseUrl);

            // If the params text fails to parse, the error is logged and setArgs is never called,
            // so the request goes out without arguments.
            try {
                if (!StringUtils.isNull(params)) {
                    List<Pair<String, Object>> list = new ArrayList<Pair<String, Object>>();
                    // Style 0 sends {"u":{"id":7}} as u[id]=7; style 1 sends the key u with the
                    // JSONObject itself as its value.
                    if (isParamsStyle == 0) {
                        flattenJson("", params, list);
                    } else {
                        JSONObject json = new JSONObject(params);
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = StringUtils.nullToString((Object) keys.next());
                            if (StringUtils.notNull(key)) {
                                list.add(new Pair<String, Object>(key, json.get(key)));
                            }
                        }
                    }
                    httpData.setArgs(list);
                }
            } catch (Exception e) {
                logger.e(e);
            }

            try {
                if (!StringUtils.isNull(paramsHeader)) {
                    // The header JSON is merged into the bean's header map; a parse failure is
                    // logged and the request goes on without these headers.
                    httpData.getmHeaderData().putAll(JsonUtils.parseJSON2Map(paramsHeader));
                }
            } catch (Exception e) {
                logger.e(e);
            }

            httpData.setResponseDataType(2);
            httpData.setPost("post".equals(method.toLowerCase()));

            // 设置上传的文件
            try {
                if (!StringUtils.isNull(filePathsJson)) {
                    httpData.getFileData().addAll(parseFileArgs(filePathsJson));
                }
            } catch (Exception e) {
                logger.e(e);
            }
            // Type 2: an entry saved no more than a day ago answers the page with status "304" and
            // no request is made. An entry saved 2 h ago passes; one saved 25 h ago starts a task.
            if (httpData.getCacheType() == 2) {
                Pair<String, Long> cacheData = null;
                if (getResolver() != null) {
                    cacheData = getResolver().queryData(httpData.getCacheId());
                }
                // An entry with an empty body counts as missing, so a request is started.
                if (cacheData != null && !StringUtils.isNull(cacheData.first)) {
                    int timeout = cacheTimeoutMillis;
                    if (cacheData.second >= (System.currentTimeMillis() - timeout)) {
                        try {
                            execJs("cipNetData.cbRequest", httpData.getBaseUrl(), httpData.getCacheId(),
                                    "304", cacheData.first);
                        } catch (Exception e) {
                            logger.e(e);
                        }
                        return;
                    } else {
                        // The cache goes to the page when the request starts (onHttpPreExecute).
                        new HttpTask(httpData, httpCallback, cipCxt.getCIActivity());
                        return;
                    }
                } else {
                    new HttpTask(httpData, httpCallback, cipCxt.getCIActivity());
                    return;
                }
            } else if (httpData.getCacheType() == 1
                    || httpData.getCacheType() == 3) {
                new HttpTask(httpData, httpCallback, cipCxt.getCIActivity());
            } else {
                new HttpTask(httpData, httpCallback, cipCxt.getCIActivity());
            }
        } else {
            errorCallback("sendRequest", "http request url is null");
        }

    }

    private IHttp httpCallback = new IHttp() {
        // Marks type-2 beans whose page already got cached data in onHttpPreExecute. It compares
        // by identity, so each bean counts on its own whatever its equals says, and the
        // synchronized wrapper orders adds and removes.
        final Set<HttpBean> cacheHits = Collections.synchronizedSet(
                Collections.newSetFromMap(new IdentityHashMap<HttpBean, Boolean>()));

        public boolean doHttpInBackground(HttpBean httpData, Object obj) {
            // Only status 200 returns true; for every cache type except 1 the body is saved with
            // the current time, which the type-2 age check reads later.
            if (httpData.getStatusCode() == 200) {
                if (httpData.getCacheType() != 1 && getResolver() != null) {
                    getResolver().saveData(httpData.getCacheId(), StringUtils.nullToString(httpData.getResponsetext()), System.currentTimeMillis());
                }
                return true;
            } else {
                return false;
            }
        }

        public void onHttpProgressUpdate(HttpBean data, Integer errCode, Object extr0) {
        }

        public void onHttpExecuteFailed(HttpBean httpData, Object ob) {
            // The mark is removed before any branch runs, so it never outlives this request.
            boolean cacheHit = cacheHits.remove(httpData);
            try {
                // A type-2 page that already got cached data gets no second callback; the failure
                // is only reported to OrmCountUtil.
                if (httpData.getCacheType() == 2 && cacheHit) {
                    logger.e("---------execJs---cache-----over---------");
                    OrmCountUtil.ormAjax(cipCxt.getCIActivity(), httpData.getBaseUrl(), httpData.getCacheId(),
                            3, finder.getString("cipnetdata_fail"));
                } else if (httpData.getCacheType() == 3) {
                    // Type 3 falls back to the stored body with status "304"; with no entry the
                    // page gets the real status code and response text.
                    Pair<String, Long> data = null;
                    if (getResolver() != null) {
                        data = getResolver().queryData(httpData.getCacheId());
                    }

                    if (data != null) {
                        execJs("cipNetData.cbRequest", httpData.getBaseUrl(), httpData.getCacheId(),
                                "304", data.first);
                        OrmCountUtil.ormAjax(cipCxt.getCIActivity(), httpData.getBaseUrl(), httpData.getCacheId(),
                                3, data.first);
                    } else {
                        execJs("cipNetData.cbRequest", httpData.getBaseUrl(), httpData.getCacheId(),
                                "" + httpData.getStatusCode(), httpData.getResponsetext());
                        OrmCountUtil.ormAjax(cipCxt.getCIActivity(), httpData.getBaseUrl(), httpData.getCacheId(),
                                3, httpData.getResponsetext());
                    }
                } else {
                    execJs("cipNetData.cbRequest", httpData.getBaseUrl(), httpData.getCacheId(),
                            "" + httpData.getStatusCode(), httpData.getResponsetext());
                    OrmCountUtil.ormAjax(cipCxt.getCIActivity(), httpData.getBaseUrl(), httpData.getCacheId(),
                            3, httpData.getResponsetext());
                }

                // The dialog is dismissed only for requests that asked for it.
                if (httpData.isShowLoading()) {
                    cipCxt.dismissCiBufferDialog();
                }
            } catch(Exception e) {
                logger.e(e);
            }
        }

        public void onHttpPreExecute(HttpBean httpData, Object object) {
            // Reports the start as stage 1 before the dialog or cache is handled.
            OrmCountUtil.ormAjax(cipCxt.getCIActivity(), httpData.getBaseUrl(), httpData.getCacheId(),
                    1, finder.getString("cipnetdata_start"));
            if (httpData.getCacheType() == 2) {
                // Clears any earlier mark on this bean before deciding again.
                cacheHits.remove(httpData);
                Pair<String, Long> data = null;
                if (getResolver() != null) {
                    data = getResolver().queryData(httpData.getCacheId());
                }

                // A stored entry goes to the page at once as "304" and no dialog is shown; the
                // network answer follows later as a second cbRequest call.
                if (data != null) {
                    execJs("cipNetData.cbRequest", httpData.getBaseUrl(), httpData.getCacheId(),
                            "304", data.first);
                    cacheHits.add(httpData);
                } else if (httpData.isShowLoading()) {
                    cipCxt.showCiBufferDialog();
                }
            } else if (httpData.isShowLoading()) {
                cipCxt.showCiBufferDialog();
            }

        }

        public void onHttpExecuteSuccess(HttpBean httpData, Object ob) {
            // The status and body go to the page even if cached data went there first.
            cacheHits.remove(httpData);
            // After a cached answer (type 2), the server's data follows.
            execJs("cipNetData.cbRequest", httpData.getBaseUrl(), httpData.getCacheId(),
                    "" + httpData.getStatusCode(), httpData.getResponsetext());
            OrmCountUtil.ormAjax(cipCxt.getCIActivity(), httpData.getBaseUrl(), httpData.getCacheId(),
                    2, finder.getString("cipnetdata_finish"));
            if (httpData.isShowLoading()) {
                cipCxt.dismissCiBufferDialog();
            }

        }

        public void onHttpCancelled(HttpBean httpData, Object object) {
            // A cancelled request drops its mark so the set does not keep the bean.
            cacheHits.remove(httpData);
        }
    };

    /**
     * 获取本地数据
     *
     * @param args 参数：键
     */
    private void handleGetLocalData(String[] args) {
        // Without a key the page gets an error and no lookup runs.
        if (null == args || args.length < 1) {
            errorCallback("getLocalData", "args error");
            return;
        }

        final String key = args[0];
        logger.e("---------getLocalData-------------");
        // The lookup runs on the thread pool; the page always gets cbGetLocalData, with an empty
        // string when there is no entry or no resolver.
        cipCxt.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Pair<String, Long> data = null;
                if (getResolver() != null) {
                    data = getResolver().queryData(key);
                }
                if (data != null) {
                    execJs("cipNetData.cbGetLocalData", data.first);
                } else {
                    execJs("cipNetData.cbGetLocalData", "");
                }

            }
        });
    }

    /**
     * 设置本地数据
     *
     * @param args 参数：键、值
     */
    private void handleSetLocalData(String[] args) {
        // Needs a key and a value; any further arguments are ignored.
        if (null == args || args.length < 2) {
            errorCallback("setLocalData", "args error");
        } else {

            final String key = args[0];
            final String value = args[1];
            logger.e("---------setLocalData-------------");

            cipCxt.getThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    if (getResolver() != null) {
                        // Saved with the current time, so a type-2 request using this key as its
                        // cache id treats the value as fresh for one day.
                        getResolver().saveData(key, value, System.currentTimeMillis());
                    }
                }
            });
        }
    }

    private String getUrlPrefix() {
        // 请求URL的公共前缀
        return "";
    }

    @Override
    public String getPluginName() {
        // Matches the cipNetData prefix of the JavaScript functions this plugin calls.
        return "cipNetData";
    }

    @Override
    public boolean onCreate() {
        // None of the four lifecycle hooks does any work; each returns false.
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    /*************************************************************************************************
     * 下面是对外提供JS接口,webview调用 *
     * ************************************************************************************************/
    /**
     * 获取本地数据
     *
     * @param args 参数：键
     */
    @ORMPluginInteface
    @NotProguard
    public void getLocalData(String args[], CIArgs cb) {
        // The result comes back through cipNetData.cbGetLocalData, not through cb.
        handleGetLocalData(args);
    }

    /**
     * 设置本地数据
     *
     * @param args 参数：键、值
     */
    @ORMPluginInteface
    @NotProguard
    public void setLocalData(String args[], CIArgs cb) {
        handleSetLocalData(args);
    }

    /**
     * 发送http请求
     *
     * @param args 请求参数
     */
    @ORMPluginInteface
    @NotProguard
    public void request(String args[], CIArgs cb) {
        // Results come back through cipNetData.cbRequest, once or twice depending on the cache
        // type.
        handleRequest(args);
    }


    @Override
    public void reset() {
        // Deletes every stored entry through a new resolver for the current activity, which clears
        // request caches and local data alike.
        new NetDataResolver(cipCxt.getCIActivity()).deleteAll();
    }
}

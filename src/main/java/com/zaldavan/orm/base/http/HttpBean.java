/*
 * Carries one HTTP request and its result. Callers fill in the URL, ordered parameters, headers,
 * files and options. HttpTask passes this same object to the executor and then to every IHttp
 * callback, so anything stored on it during execution is visible to those callbacks. The
 * collection getters return the live lists and maps rather than copies, so changes made through
 * them alter the request.
 */
package com.zaldavan.orm.base.http;

import android.util.Pair;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@NotProguard
public class HttpBean implements Serializable {

	private static final long serialVersionUID = -3621073717516223092L;
	/**
	 * 请求的类型：1 直接请求数据
	 */
	public static final int HTTP_CACHE_TYPE_NET = 1;
	/**
	 * 请求的类型：2 从缓存获取数据
	 */
	public static final int HTTP_CACHE_TYPE_CACHE_NET = 2;
	/**
	 * 请求的类型：3 从网络获取数据后写入缓存
	 */
	public static final int HTTP_CACHE_TYPE_NET_CACHE = 3;
	/**
	 * A list of pairs rather than a map, so parameter order is preserved and the same key can
	 * appear more than once.
	 */
	private List<Pair<String, Object>> mPostData = new ArrayList<Pair<String, Object>>();
	private Map<String, Object> mHeaderData = new HashMap<String, Object>();
	private String baseUrl;
	private JSONObject responseJson;
	private String responsetext;
	private Map<String, Object> responseHeader = new HashMap<String, Object>();
	private int statusCode;
	private String dataCode;
	private String dataMsg;
	private Map<String, Object> otherData = new HashMap<String, Object>();
	/**
	 * Defaults to true, so a request counts as POST unless setPost(false) is called.
	 */
	private boolean isPost = true;
	public static final int HTTP_RESPONSE_DATA_TYPE_JSON = 1;
	public static final int HTTP_RESPONSE_DATA_TYPE_STRING = 2;
	/**
	 * Defaults to HTTP_RESPONSE_DATA_TYPE_JSON (1); the only other defined value is
	 * HTTP_RESPONSE_DATA_TYPE_STRING (2).
	 */
	private int responseDataType = HTTP_RESPONSE_DATA_TYPE_JSON;
	/**
	 * Part of HttpTask's client-cache key, so requests that differ only in this flag get separate
	 * OkHttpClient instances.
	 */
	private boolean noCacheRequest = false;
	// 设置读取超时
	private int readTimeout = -1;
	// 网络请求时是否显示加载进度条
	private boolean showLoading = true;
	// 接口唯一值：用来标记请求统一结构类型的标志
	private int uniqueType;
	/**
	 * Files to upload, each paired with its field name, kept in insertion order.
	 */
	private List<Pair<String, File>> fileData = new ArrayList<Pair<String, File>>();
	// 缓存类型（HTTP_CACHE_TYPE_NET 请求的类型：1 直接请求数据 HTTP_CACHE_TYPE_CACHE_NET
	// 请求的类型：2 从缓存获取数据 HTTP_CACHE_TYPE_NET_CACHE 请求的类型：3 从网络获取数据后写入缓存
	private int cacheType;
	// 缓存标识
	private String cacheId;
	// 服务器时间
	private long serverTime;

	public List<Pair<String, Object>> getArgs() {
		return mPostData;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getCacheId() {
		return cacheId;
	}

	public int getCacheType() {
		return cacheType;
	}

	public String getDataCode() {
		return dataCode;
	}

	public String getDataMsg() {
		return dataMsg;
	}

	public List<Pair<String, File>> getFileData() {
		return fileData;
	}

	public Map<String, Object> getmHeaderData() {
		return mHeaderData;
	}

	public Map<String, Object> getOtherData() {
		return otherData;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public int getResponseDataType() {
		return responseDataType;
	}

	public Map<String, Object> getResponseHeader() {
		return responseHeader;
	}

	public JSONObject getResponseJson() {
		return responseJson;
	}

	public String getResponsetext() {
		return responsetext;
	}

	public long getServerTime() {
		return serverTime;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getUniqueType() {
		return uniqueType;
	}

	public boolean isNoCacheRequest() {
		return noCacheRequest;
	}

	public boolean isPost() {
		return isPost;
	}

	public boolean isShowLoading() {
		return showLoading;
	}

	/**
	 * 添加一个请求参数
	 * 
	 * @param key
	 * @param obj
	 */
	public void setArgs(final String key, final Object obj) {
		// Appends without checking for an existing key, so setting the same key twice keeps both
		// pairs.
		mPostData.add(new Pair<String, Object>(key, obj));
	}

	/**
	 * 添加请求参数
	 * 
	 * @param postArgs
	 */
	public void setArgs(final List<Pair<String, Object>> postArgs) {
		// A null list is ignored; otherwise every pair is appended after the existing ones, in the
		// list's order.
		if (postArgs != null)
			mPostData.addAll(postArgs);
	}

	/**
	 * 设置网络请求的参数
	 * 
	 * @param data
	 */
	public void setArgs(final Map<String, Object> data) {
		// A null map is ignored. Pairs are appended in the map's own key iteration order, which a
		// HashMap does not fix, so pass a LinkedHashMap if parameter order matters.
		if (data != null) {
			Set<String> keys = data.keySet();
			for (String key : keys) {
				mPostData.add(new Pair<String, Object>(key, data.get(key)));
			}
		}
	}

	/**
	 * 设置基础URL 地址
	 * 
	 * @param url
	 */
	public void setBaseUrl(final String url) {
		this.baseUrl = url;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	/**
	 * Defaults to 0, which matches none of the three HTTP_CACHE_TYPE constants.
	 */
	public void setCacheType(int cacheType) {
		this.cacheType = cacheType;
	}

	public void setDataCode(String dataCode) {
		this.dataCode = dataCode;
	}

	public void setDataMsg(String dataMsg) {
		this.dataMsg = dataMsg;
	}

	public void setNoCacheRequest(boolean noCacheRequest) {
		this.noCacheRequest = noCacheRequest;
	}

	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}

	/**
	 * 设置读超时 默认是使用系统设置中的读超时
	 * 
	 * @param readTimeout
	 */
	public void setReadTimeout(int readTimeout) {
		// HttpTask treats values below VALID_TIMEOUT (5), including the default -1, as unset and
		// replaces them with the stored default or 30. For example, 3 falls back, while 10 is used
		// as it is.
		this.readTimeout = readTimeout;
	}

	public void setResponseDataType(int type) {
		this.responseDataType = type;
	}

	public void setResponseJson(JSONObject responseJson) {
		this.responseJson = responseJson;
	}

	public void setResponsetext(String responsetext) {
		this.responsetext = responsetext;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * 设置接口的唯一类型值
	 * 
	 * @param type
	 *            关联服务器的类型
	 */
	public void setUniqueType(int type) {
		this.uniqueType = type;
	}

}

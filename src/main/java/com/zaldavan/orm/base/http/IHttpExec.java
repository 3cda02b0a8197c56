package com.zaldavan.orm.base.http;

import com.zaldavan.orm.base.annotation.NotProguard;

import okhttp3.OkHttpClient;

/**
 * 网络访问接口
 */
@NotProguard
public interface IHttpExec {
	/**
	 * 访问网络操作
	 * 
	 * @param bean
	 *            {@link HttpBean}
	 * @param client
	 *            okHttpClient
	 */
	public void excute(HttpBean bean, OkHttpClient client);

	/**
	 * 获取OKHttpClient
	 * 
	 * @param writeTimeout
	 *            写超时时间
	 * @param connectTimeout
	 *            连接超时时间
	 * @param readTimeout
	 *            读超时时间
	 */
	public OkHttpClient getClient(long writeTimeout, long connectTimeout,
			long readTimeout);
	/**
	 * 获取OKHttpClient
	 * 
	 * @param writeTimeout
	 *            写超时时间
	 * @param connectTimeout
	 *            连接超时时间
	 * @param readTimeout
	 *            读超时时间
	 * @param noCacheRequest
	 *            是否不使用缓存
	 */
	public OkHttpClient getClient(long writeTimeout, long connectTimeout,
			long readTimeout, boolean noCacheRequest);
}

/*
 * Loads the IHttpExec implementation named in configuration under the "http" key and exposes it
 * through a single shared factory that builds OkHttpClient instances and runs requests. It
 * instantiates the class through a public constructor taking a Context, passing the context from
 * the first getInstance call. If loading fails, httpExec stays null, getClient returns null and
 * excute does nothing.
 */
package com.zaldavan.orm.base.http;

import android.content.Context;

import com.zaldavan.orm.base.ConfFactory;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import okhttp3.OkHttpClient;

/**
 * 网络工厂类
 */
public final class HttpFactory {

	private IHttpExec httpExec;
	private static HttpFactory instance;

	@NotProguard
	private HttpFactory(Context ctx) {
		try {
			String cls = ConfFactory.getInstance(ctx).getValue("http");
			if (StringUtils.notNull(cls)) {
				// These two log lines only resolve and print the class and its Context
				// constructor; a missing class or constructor already throws here, before
				// instantiation.
				logger.e("=======>" + Class.forName(cls).getName());
				logger.e("=========>"
						+ Class.forName(cls).getConstructor(Context.class));
				httpExec = (IHttpExec) Class.forName(cls)
						.getConstructor(Context.class).newInstance(ctx);
			} else {
				logger.e("--------------your project not implement IHttpExec--------------");
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	/**
	 * 获取HttpFactory
	 * 
	 * @param ctx
	 * @return
	 */
	@NotProguard
	public static final HttpFactory getInstance(Context ctx) {
		// Later calls return the existing instance and ignore their context.
		if (instance == null)
			instance = new HttpFactory(ctx);
		return instance;
	}

	/**
	 * 获取OKHttpClient
	 * 
	 * @param timeOut
	 *            超时时间
	 * @param connectTimeout
	 *            连接超时时间
	 * @param readTimeout
	 *            读超时时间
	 */
	@NotProguard
	public OkHttpClient getClient(long timeOut, long connectTimeout,
			long readTimeout) {
		try {

		if (httpExec != null) {
			return httpExec.getClient(timeOut, connectTimeout, readTimeout);

		}
		} catch (Exception e) {
			logger.e(e);
		}
	return null;
	}

	/**
	 * 获取OKHttpClient
	 * 
	 * @param timeOut
	 *            超时时间
	 * @param connectTimeout
	 *            连接超时时间
	 * @param readTimeout
	 *            读超时时间
	 * @param noCacheRequest
	 *            是否不使用缓存
	 */
	@NotProguard
	public OkHttpClient getClient(long timeOut, long connectTimeout,
			long readTimeout, boolean noCacheRequest) {
		try {
			if (httpExec != null) {
				return httpExec.getClient(timeOut, connectTimeout, readTimeout,
						noCacheRequest);
			}
		} catch (Exception e) {
			logger.e(e);
		}
		// HttpTask caches whatever this returns under its timeout key, null included.
		return null;
	}

	/**
	 * 访问网络操作
	 * 
	 * @param bean
	 *            {@link HttpBean}
	 * @param client
	 *            okHttpClient
	 */
	@NotProguard
	public void excute(final HttpBean bean, final OkHttpClient client) {
		try {
			if (httpExec != null) {
				// Any Exception from the executor is logged and swallowed, so HttpTask goes on to
				// call doHttpInBackground regardless.
				httpExec.excute(bean, client);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}
}

/*
 * Runs one HttpBean request on a shared cached thread pool, reuses one OkHttpClient per timeout
 * setting, and reports each phase to an IHttp callback. Constructing the task starts it: the
 * constructor picks the client and calls executeOnExecutor, after which onPreExecute,
 * doInBackground, and then onPostExecute or onCancelled follow as AsyncTask orders them. The
 * background step checks connectivity, hands the bean to HttpFactory.excute and then to
 * doHttpInBackground, whose boolean selects the success or failure callback.
 */
package com.zaldavan.orm.base.http;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.utils.logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

@NotProguard
public class HttpTask extends AsyncTask<HttpBean, Integer, Void> {
	/**
	 * Set from doHttpInBackground. true leads to onHttpExecuteSuccess; false, including when no
	 * network was found, leads to onHttpExecuteFailed.
	 */
	private boolean errorCode = false;
	final public static int VALID_TIMEOUT = 5;
	private IHttp task;
	/**
	 * Static and shared by all tasks, keyed by timeout and cache flag; entries are never removed.
	 */
	private static Map<String, OkHttpClient> clientMap = new HashMap<String, OkHttpClient>();
	private static ExecutorService executor = Executors.newCachedThreadPool();
	private OkHttpClient curClient;
	private Object cxt;
	private HttpBean bean;

	public HttpTask(final HttpBean bean, final IHttp task, final Context ctx) {
		this.bean = bean;
		this.task = task;
		this.cxt = ctx;
		curClient = getClient(bean, ctx);
		// An AsyncTask runs only once, so calling execute on this object again would throw.
		executeOnExecutor(getExecutor(), bean);
	}

	public HttpTask(final HttpBean bean, final IHttp task, final Fragment ctx) {
		this.bean = bean;
		this.task = task;
		this.cxt = ctx;
		curClient = getClient(bean, ctx.getActivity());
		executeOnExecutor(getExecutor(), bean);
	}

	/**
	 * 获取okHttpClient，相同超时配置的请求共用同一个实例
	 * 
	 * @param bean
	 * @param cxt
	 * @return
	 */
	public static OkHttpClient getClient(final HttpBean bean, final Context cxt) {
		int readTimeout;
		// 若接口数据未单独设置超时时间 则使用系统默认的 超时时间
		if (bean.getReadTimeout() >= VALID_TIMEOUT) {
			readTimeout = bean.getReadTimeout();
		} else {
			int DefaultNetworkTimeout = PreferCIUtils.getInstance(cxt)
					.getDefaultNetTimeOut();
			if (DefaultNetworkTimeout >= VALID_TIMEOUT) {
				readTimeout = DefaultNetworkTimeout;
			} else {
				// Example: a bean timeout of -1 with a stored default of 0 gives 30, while a bean
				// timeout of 12 gives 12 whatever the default.
				readTimeout= 30;
			}
		}

		logger.e("readTimeout : " + readTimeout);

		final int local_catch_time = 5;

		// readTimeout appears twice, so a timeout of 30 without noCacheRequest gives the key
		// "key53030false".
		String key = "key" + local_catch_time + readTimeout + readTimeout + bean.isNoCacheRequest();
		OkHttpClient framework = clientMap.get(key);
		if (framework == null) {
			logger.e("网络请求时创建新的OkHttpClient");
			// The fixed 5 goes in as the first timeout, and readTimeout as both the connect and
			// the read timeout.
			OkHttpClient clientTemp = HttpFactory.getInstance(cxt).getClient(
					local_catch_time, readTimeout, readTimeout,
					bean.isNoCacheRequest());
			// A null client is stored too, but the next lookup sees null and asks the factory
			// again.
			clientMap.put(key, clientTemp);
			return clientTemp;
		} else {
			logger.e("网络请求时使用已有的OkHttpClient");
		}
		return framework;
	}

	/**
	 * 获取单例任务池
	 * 
	 * @return
	 */
	private static ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

	@Override
	protected Void doInBackground(HttpBean... params) {
		boolean isConnected;
		if (NetworkUtil.getIS_CONNECTED()) {
			isConnected = true;
		} else {
			// The cached flag is refreshed only for a Fragment, Activity or Service context; for
			// any other context the earlier false value decides.
			if(cxt instanceof Fragment){
				NetworkUtil.getNetworkInfo(((Fragment)cxt).getActivity());
			}else if(cxt instanceof Activity){
				NetworkUtil.getNetworkInfo((Activity)cxt);
			}else if(cxt instanceof Service){
				NetworkUtil.getNetworkInfo((Service)cxt);
			}
			
			isConnected = NetworkUtil.getIS_CONNECTED();
		}

		if (isConnected) {
			// A plain Context resolves to null here; that matters only if the factory singleton
			// has not been built yet, since getInstance otherwise ignores its argument.
			HttpFactory.getInstance(
					cxt instanceof Fragment ? ((Fragment) cxt).getActivity()
							: cxt instanceof Activity ? (Activity) cxt
									: cxt instanceof Service ? (Service) cxt
											: null).excute(bean, curClient);
			errorCode = task.doHttpInBackground(bean, cxt);
		} else {
			logger.e("----network is disconnect--cancel http request--");
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		task.onHttpCancelled(bean, cxt);
	}

	@Override
	protected void onPostExecute(Void result) {
		if (cxt != null) {
			boolean isOK = false;

			if (cxt instanceof Fragment) {
				// Callbacks run only for a visible Fragment, an Activity that is not finishing, or
				// a Service; for a plain Context isOK stays false and neither result callback
				// fires.
				isOK = ((Fragment) cxt).isVisible();
			} else if (cxt instanceof Activity) {
				isOK = !((Activity) cxt).isFinishing();
			} else if (cxt instanceof Service) {
				isOK = true;
			}

			if (isOK) {
				if (errorCode) {
					task.onHttpExecuteSuccess(bean, cxt);
				} else {
					task.onHttpExecuteFailed(bean, cxt);
				}
			} else {
				logger.e("-------不用执行onPostExecute方法了...");
			}
		} else {
			logger.e("------cxt------is---null--");
		}
	}

	@Override
	protected void onPreExecute() {
		task.onHttpPreExecute(bean, cxt);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		logger.e(values);
	}

}

/*
 * Lets script code register numbered uploaders, attach request headers and send one file per
 * uploader as a multipart POST, reporting back through cipUploaderMgr JavaScript callbacks. The
 * create, upload and close calls are queued as handler messages and replayed by onHandleMessage
 * into handleCreate, handleUpload and handleClose, while setHeaders runs at once on the caller's
 * thread. handleCreate stores a CipFormFile per id holding the target URL, and handleUpload fills
 * in the local file, marks it busy and runs doUpload on a new thread. Headers live in one map
 * shared by every uploader and are copied into each request, and all uploads use one lazily built
 * OkHttpClient.
 */
package com.zaldavan.orm.lib.ci.plugin.uploadermgr;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.utils.UrlChange;
import com.zaldavan.orm.base.utils.logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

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

import org.json.JSONObject;

/**
 * 文件上传
 * 
 * <br>
 * 主要接口：
 * 
 * <pre>
 * 1）创建上传实例	：createUploader(ns, uploadFileUrl);
 * 2）上传文件			：uploadFile(ns, filePath, formField);
 * 3）删除实例			：closeUploader(ns);
 * 4）设置请求头		：setHeaders(ns, jsonHeaders);
 * 
 *  ns  命名空间数字 必须为数字
 * </pre>
 */
public class CIPUploaderMgr extends CIPlugin {
	
	private String prefix = "";
	/**
	 * Keyed by the numeric uploader id parsed from script arguments; an entry exists from a
	 * successful create until close.
	 */
	private HashMap<Integer, CipFormFile> uploadFiles = new HashMap<Integer, CipFormFile>();
	/**
	 * Header name to value, applied to every request whatever the uploader id; a later setHeaders
	 * with the same name overwrites the value. Access is synchronized on the map itself because it
	 * is written on the caller's thread and read on upload threads.
	 */
	private HashMap<String,String> headers = new HashMap<String,String>();
	
	/**
	 * Static, so one client and its cookie jar serve every plugin instance; built on first use by
	 * getHttpClient.
	 */
	private static OkHttpClient httpClient;
	
	public CIPUploaderMgr(CIInterface mAdapter) {
		super(mAdapter);
	}
	
	/**
	 * 执行上传文件
	 * @param uploaderId 实例ID
	 */
	private String doUpload(final CipFormFile formFile, final UploadPercentage percentCb,
			final int uploaderId, final String formField ) {
		String entityString = null;
		
	     // Each progress event first records the total length and id in percentCb, then posts a
	     // status-0 callback; the percent uses integer division, so 512 of 2048 bytes gives 25.
	     final ProgressRequestListener progressListener = new ProgressRequestListener() {
	            @Override
	            public void onRequestProgress(long bytesWrite, long contentLength, boolean done) {
	                logger.e("TAG", "bytesWrite:" + bytesWrite);
	                logger.e("TAG", "contentLength" + contentLength);
	                long progress = 100 * bytesWrite / contentLength;
	                logger.e("TAG", progress + " % done ");
	                logger.e("TAG", "done:" + done);
	                logger.e("TAG", "================================");
	                //ui层回调
	                percentCb.update(contentLength, uploaderId);
	                percentCb.onProgress((int) progress);
	            }
	        };
		
		// Runs on the upload thread, so the blocking execute below is allowed; any exception, such
		// as a missing file or a network error, ends in a single status-2 callback.
		try{
			Request.Builder builder = new Request.Builder();
			// Copies the shared header map into this request when the upload starts, so headers
			// set afterwards only reach later uploads.
			addHeaders(builder);
	    	    

			// The body below is one form part named by formField, sent as application/octet-stream
			// and passed through ProgressHelper.addProgressRequestListener with the listener
			// above.
			OkHttpClient client = getHttpClient();
	        //构建请求体
	    	RequestBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
	                 .addPart(
	                	 Headers.of("Content-Disposition", "form-data; name=\"" +
	                			 formField + "\";filename=\"" + formFile.getFileName() + "\""),
	                			 RequestBody.create(MediaType.parse("application/octet-stream"), new File(formFile.getFilePath())
	                	 		)
	                 )
	                 .build();
	    	//构建请求
		     final Request request = builder
		             .url(formFile.getUrl()) //地址
		             .post(ProgressHelper.addProgressRequestListener(multipartBody, progressListener))//添加请求体
		             .build();
		     // execute blocks this thread until the response arrives or a 300-second timeout
		     // expires.
		     final Response response = client.newCall(request).execute();
		     if(response.isSuccessful()){
		    	 // On success two callbacks follow: status 0 at 100 percent with no body, then
		    	 // status 1 carrying the response text. Arguments are always id, total length,
		    	 // percent, response, status.
		    	 execJs("cipUploaderMgr.onStatus", uploaderId+"",percentCb.contentLength+"","100","","0");
		         //成功
		    	String jsonData = response.body().string();
		    	 execJs("cipUploaderMgr.onStatus", uploaderId+"",percentCb.contentLength+"","100",jsonData,"1");
		     }else{
		    	 // A failed response has its body closed unread and reports status 2 with zero
		    	 // length and percent.
		    	 response.body().close();
		    	 execJs("cipUploaderMgr.onStatus", uploaderId+"","0","0","","2");
		     }
		}catch(Exception e){
			logger.e(e);
			execJs("cipUploaderMgr.onStatus", uploaderId+"","0","0","","2");
		}
		return entityString;
	}
	
	 /**
	  * Creates the static client on first call with 300-second connect, write and read timeouts
	  * and an in-memory cookie jar.
	  */
	 private OkHttpClient getHttpClient() {
	     if (httpClient == null) {
	         httpClient = new OkHttpClient.Builder()
	                 .connectTimeout(300, TimeUnit.SECONDS)
	                 .writeTimeout(300, TimeUnit.SECONDS)
	                 .readTimeout(300, TimeUnit.SECONDS)
	                 .cookieJar(new CookieJar() {
	                     // Cookies are keyed by the full request URL, so they go back only to that
	                     // exact URL, and each response replaces the list stored for its URL.
	                     private final HashMap<HttpUrl, List<Cookie>> cookies = new HashMap<HttpUrl, List<Cookie>>();

	                     @Override
	                     public void saveFromResponse(HttpUrl url, List<Cookie> cook) {
	                         cookies.put(url, cook);
	                     }

	                     @Override
	                     public List<Cookie> loadForRequest(HttpUrl url) {
	                         List<Cookie> cook = cookies.get(url);
	                         // Returns an empty list instead of null when nothing is stored for
	                         // the URL.
	                         return cook != null ? cook : new ArrayList<Cookie>();
	                     }
	                 }).build();
	     }
	     return httpClient;
	 }
	
	/**
	 * Progress reporter created fresh for each upload in handleUpload; update must run before
	 * onProgress so the id and length are set.
	 */
	public class UploadPercentage{
		
		int uploaderId = 0;
		long contentLength;
		String statusText = null;
		String errorText = null;
		DecimalFormat df = new DecimalFormat();
		
		public void onProgress(int percent) {
			// Status 0 means in progress; the percent comes from the listener in doUpload.
			execJs("cipUploaderMgr.onStatus", uploaderId+"",contentLength+"",percent+"","","0");
		}

		public void update(long contentLength,int uploaderId) {
			this.contentLength = contentLength;
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(0);
			this.uploaderId = uploaderId;
		}
		
	}
	
	/**
	 * 插入要处理的headers。
	 * @param builder
	 */
	private void addHeaders(Request.Builder builder) {
		if (builder != null) {
			// Holds the lock for the whole copy so a concurrent setHeaders cannot change the map
			// mid-iteration.
			synchronized (headers) {
				for (Map.Entry<String, String> one : headers.entrySet()) {
					builder.addHeader(one.getKey(), one.getValue());
				}
			}
		}
	}
	
	
	/**
	 * Checks only that an id and URL were given; format checks happen later in handleCreate on the
	 * handler thread, which message code 1 reaches.
	 */
	private void sendCreateMessage(final String[] data, CIArgs callback) {
		if(data == null || data.length < 2){
			errorCallback("createUploader", "error params!");
			return;
		}
		//不能直接操作，放入Handler循环队列里执行。
		Message msg = new Message();
		msg.what = 1;
		msg.obj = this;
		Bundle bundle = new Bundle();
		bundle.putStringArray("data", data);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * True only for a non-empty run of digits: "12" passes, while null, "", "-1" and "1.5" fail
	 * because the pattern allows no sign or dot.
	 */
	public static boolean isNumeric(String str){
		if(str == null || str.length() == 0){
			return false;
		}
	    Pattern pattern = Pattern.compile("[0-9]*");
	    return pattern.matcher(str).matches();
	}
	
	/**
	 * Code 3 reaches handleClose; only the id is required.
	 */
	private void sendCloseMessage(final String[] data, CIArgs callback) {
		if(data == null || data.length < 1){
			errorCallback("closeUploader", "error params!");
			return;
		}
		//不能直接操作，放入Handler循环队列里执行。
		Message msg = new Message();
		msg.what = 3;
		msg.obj = this;
		Bundle bundle = new Bundle();
		bundle.putStringArray("data", data);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Code 2 reaches handleUpload, which needs id, file path and form field name.
	 */
	private void sendUploadMessage(final String[] data, CIArgs callback) {
		if(data == null || data.length < 3){
			errorCallback("closeUploader", "error params!");
			return;
		}
		//不能直接操作，放入Handler循环队列里执行。
		Message msg = new Message();
		msg.what = 2;
		msg.obj = this;
		Bundle bundle = new Bundle();
		bundle.putStringArray("data", data);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Runs directly on the caller's thread. Missing arguments, a non-numeric id or an id with no
	 * uploader are ignored silently; otherwise each JSON key is read as a string and merged into
	 * the shared map, so {"Token":"abc"} sets Token for all later uploads.
	 */
	private void setHeadersInternal(String[] data, CIArgs callback) {
		if(null == data){
			return ;
		}
		if(data.length < 2){
			return;
		}
		
		String uploaderId = data[0];
		String jsonHeader = data[1];
		if(!isNumeric(uploaderId)){
			return;
		}
		CipFormFile  form= uploadFiles.get(Integer.parseInt(uploaderId));
		if(null == form){
			return ;
		}
		
		try {
			JSONObject  headerJson = new JSONObject(jsonHeader);
			Iterator<String>  keys = headerJson.keys();
			String  key;
			String  value;
			while(keys.hasNext()){
				key = keys.next();
				value = headerJson.getString(key);
				synchronized (headers) {
					headers.put(key, value);
				}
			}
		} catch (Exception e) {
			// Keys merged before a parse or value error stay in effect.
			e.printStackTrace();
		}
	}
	
	/**
	 * Replies through cbCreateUploader with the id and "1" when a new uploader is stored, or "0"
	 * when the id exists or the URL is not http or https. A short array or non-numeric id returns
	 * with no callback.
	 */
	public void handleCreate(String[] data) {
		if(data == null || data.length < 2){
			return;
		}
		String uploaderId = data[0];
		String url = data[1];
		if(!isNumeric(uploaderId)){
			return;
		}
		String[] cbParams ;
		// An existing id is never replaced, so creating the same id twice keeps the first URL.
		if(uploadFiles.containsKey(Integer.parseInt(uploaderId))){
			cbParams = new String[]{uploaderId , "0"};
		}else if(url != null && url.length() != 0 && (url.startsWith("http://") || url.startsWith("https://"))){
			// The second constructor argument is ignored by CipFormFile; the file path is filled
			// in at upload time.
			uploadFiles.put(Integer.parseInt(uploaderId),new CipFormFile(url,null));
			cbParams = new String[]{uploaderId , "1"};
		}else{
			cbParams = new String[]{uploaderId , "0"};
		}
		execJs("cipUploaderMgr.cbCreateUploader", cbParams);
	}
	
	public void handleClose(String[] data) {
		if(data == null || data.length < 1){
			return;
		}
		String uploaderId = data[0];
		if(!isNumeric(uploaderId)){
			return;
		}
		// An upload thread already running keeps its own reference to the form file and carries
		// on.
		uploadFiles.remove(Integer.parseInt(uploaderId));
	}
	
	public void handleUpload(String[] data) {
		if(data == null || data.length < 3){
			return;
		}
		// Arguments are id, local path or URL, form field name, and optionally two numbers that
		// are only parsed.
		final String uploaderId = data[0];
		String url = data[1];
		final String formField = data[2];
		// 可选参数只做解析，结果不使用
		try{
			if(data.length == 4){
				Integer.parseInt(data[3]);
			}
			if(data.length == 5){
				Integer.parseInt(data[3]);
				if(!TextUtils.isEmpty(data[4])){
					Float.valueOf(data[4]).floatValue();
				}
			}
		}catch(NumberFormatException e){
			logger.e(e);
		}
		if(!isNumeric(uploaderId)){
			return;
		}
		// An empty path fails at once with status 2, before the id is looked up.
		if(url == null || url.length() == 0){
			execJs("cipUploaderMgr.onStatus", uploaderId+"","0","0","","2");
			return;
		}	
		url = UrlChange.formatURLForLocalAndNet(url);
		//是否没有创建就进行上传后操作
		final CipFormFile formFile = uploadFiles.get(Integer.parseInt(uploaderId));
		// An id never created is dropped with no callback.
		if(formFile == null){
			return ;
		}
		// status works as a busy flag, 0 idle and 1 uploading; a second upload on the same id
		// while one runs is dropped with no callback.
		if(formFile.status != 0){
			return;
		}
		// Set before the checks; each early failure below puts it back to 0 so the id can be
		// reused.
		formFile.status = 1;
		
		try{
			// An absolute path must exist; its name and path are stored, so /sdcard/docs/a.pdf
			// gives fileName a.pdf.
			if(url.startsWith("/")){
				File file = new File(url);
				if(!file.exists()){
					formFile.status = 0;
					execJs("cipUploaderMgr.onStatus", uploaderId+"","0","0","","2");
					return;
				}
				formFile.fileName = file.getName();
				formFile.filePath = url;
			}else{
				// Other paths set only fileName from the text after the last slash, so
				// res/img/b.png gives b.png; filePath is left as it was.
				int index = url.lastIndexOf("/");
				formFile.fileName = url.substring(index + 1);
			}
		}catch(Exception e){
			formFile.status = 0;
			execJs("cipUploaderMgr.onStatus", uploaderId+"","0","0","","2");
			logger.e(e);
			return ;
		}
		
		final UploadPercentage percentCb = new UploadPercentage();
	    // One new thread per upload, so doUpload blocks on the network there rather than on the
	    // handler thread.
	    Thread thread = new Thread("ORM-cipUpload"){
	           public void run(){
	        	   doUpload(formFile,percentCb,Integer.parseInt(uploaderId),formField);
	        	   // Done either way: the uploader takes the next file.
	        	   formFile.status = 0;
	           }
	    };
	    thread.start();
	}
	
	/**
	 * 定义支持的接口。
	 */
	@ORMPluginInteface
	@NotProguard
	public void createUploader(String[] args,CIArgs callback){
		// Entry points queue the call on the handler instead of handling it on the calling thread.
		sendCreateMessage(args,callback);
	}
	
	@ORMPluginInteface
	@NotProguard
	public void closeUploader(String[] args,CIArgs callback){
		sendCloseMessage(args,callback);
	}
	
	@ORMPluginInteface
	@NotProguard
	public void uploadFile(String[] args,CIArgs callback){
		sendUploadMessage(args,callback);
	}
	
	@ORMPluginInteface
	@NotProguard
	public void setHeaders(String[] args,CIArgs callback){
		// Unlike the other three entry points, setHeaders bypasses the handler queue and applies
		// at once.
		setHeadersInternal(args,callback);
	}

	@Override
	public String getPluginName() {
		return "cipUploaderMgr";
	}

	@Override
	public boolean onCreate() {
		// Lifecycle hooks do nothing here and return false.
		return false;
	}

	@Override
	public boolean onDestroy() {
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
	public void onHandleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		Bundle b = msg.getData();
		String[] data = b.getStringArray("data");
		// Dispatches the codes posted by the send methods, 1 create, 2 upload and 3 close; other
		// codes are ignored.
		switch (msg.what) {
		case 1:
			handleCreate(data);
			break;
		case 2:
			handleUpload(data);
			break;
		case 3:
			handleClose(data);
			break;
		default:
			break;
		}
	}
	
}

/*
 * Uploads one local file to a server in chunks, resuming from the byte offset the server reports.
 * run calls doUpload, which checks the file exists, asks initUpload for the position and chunk
 * URLs (stored in the shared UploadInfo so a later run can skip that request), reads the start
 * offset and status via fetchCurPos, then reads and POSTs one chunk per loop pass. Progress,
 * completion and errors go to the Uploader callback. cancelTask and deleteTask run on another
 * thread: they set a volatile flag and disconnect the in-flight connection, so a blocked write or
 * read fails and the loop stops quietly.
 */
package com.zaldavan.orm.lib.cibase.upload;

import android.util.Pair;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.http.HttpBean;
import com.zaldavan.orm.base.http.HttpFactory;
import com.zaldavan.orm.base.http.HttpTask;
import com.zaldavan.orm.base.http.NetworkUtil;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.utils.FileUtils;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.cibase.BaseApplication;
import com.zaldavan.orm.lib.cibase.upload.aidl.UploadInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class IUploaderTask implements Runnable {
	/**
	 * Both flags are written by cancelTask or deleteTask on another thread and polled by the
	 * upload loop only between chunks, so they are volatile.
	 */
	public volatile boolean cancelled = false;
	public volatile boolean deleted = false;
	private Uploader callback;
	private UploadInfo uploadInfo;
	/**
	 * Default chunk size of 200 KiB; doUpload replaces it according to the network type before
	 * allocating the buffer.
	 */
	private int bufferSize = 1024 * 200;
	/**
	 * Holds the chunk connection now in use so that cancelTask and deleteTask can disconnect it
	 * from another thread.
	 */
	private volatile HttpURLConnection connection = null;

	@NotProguard
	public IUploaderTask(Uploader callback, UploadInfo uploadInfo) {
		this.callback = callback;
		this.uploadInfo = uploadInfo;
	}

	@Override
	@NotProguard
	public void run() {
		// Any exception from doUpload, including the IOException thrown when a chunk fails, is
		// logged and reported through a single handleError.
		try {
			doUpload();
		} catch (Exception e) {
			logger.e(e);
			if (callback != null) {
				callback.handleError();
			}
		}
	}

	/**
	 * Only configures the request and does not connect; the position query and every chunk upload
	 * use it.
	 */
	private HttpURLConnection openConnection3(String curUrl) throws IOException {
		logger.e(curUrl);
		URL url = new URL(curUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");

		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setRequestProperty("User-Agent", "android");
		conn.setRequestProperty("Connection", "Close");
		conn.setReadTimeout(60000);
		conn.setConnectTimeout(60000);

		conn.setDoInput(true);
		return conn;
	}

	/**
	 * Returns true with no network call when both URLs are already stored, which is what lets a
	 * repeated run resume. Otherwise it sends a GET with the file's metadata.
	 */
	private boolean initUpload() {
		try {
			logger.d("----getUploadUrl----init--");
			if (StringUtils.notNull(uploadInfo.getCurUploadUrl())
					&& StringUtils.notNull(uploadInfo.getCurPosUrl())) {
				logger.e("init is finish...");
				return true;
			}
			File file = new File(uploadInfo.getLocalUrl());
			HttpBean bean = new HttpBean();
			bean.setBaseUrl(uploadInfo.getUrl());
			bean.setPost(false);
			bean.setArgs("fileTitle", uploadInfo.getUploadName());
			bean.setArgs("fileDesc", uploadInfo.getDesc());
			try {
				// The remote name is "fo_" plus the hash code of the local name plus its
				// extension; if that throws, the current time replaces the hash.
				bean.setArgs(
						"fileName",
						"fo_" + file.getName().hashCode()
								+ StringUtils.getExtensionName(file.getName(), true));
			} catch (Exception e) {
				logger.e(e);
				bean.setArgs("fileName", "fo_" + System.currentTimeMillis()
						+ StringUtils.getExtensionName(file.getName(), true));
			}

			bean.setArgs("fileCreateTime", Long.valueOf(uploadInfo.getFileCreateTime()));
			// This reads the whole file to compute the MD5 before anything is uploaded.
			bean.setArgs("fileMd5", FileUtils.getFileMD5(file));
			bean.setArgs("fileSize", Long.valueOf(uploadInfo.getFileSize()));
			bean.setArgs("userId", PreferPJUtils.getInstance(BaseApplication.getInstance())
					.getRLUserId());
			bean.setArgs("clientType", "2");
			bean.setArgs("fileType", Integer.valueOf(uploadInfo.getFileType()));
			logger.e("--------------- mItem.getFileType()------------------------"
					+ uploadInfo.getFileType());
			HttpFactory.getInstance(BaseApplication.getInstance()).excute(bean,
					HttpTask.getClient(bean, BaseApplication.getInstance()));
			JSONObject jsonobj = bean.getResponseJson();
			if (jsonobj != null) {
				logger.e(jsonobj.toString());
				String code = JsonUtils.getString(jsonobj, "code");
				logger.e("-----getDownloadUrl--code:---" + code);
				// The URL prefix and PARAM query make both endpoints: for URL value P and PARAM
				// value q, the position URL is P + "getLastUploadPos.msp?" + q + "&clientType=2".
				if ("UP-00000".equals(code)) {
					String posUrl = JsonUtils.getString(jsonobj, "URL");
					String param = JsonUtils.getString(jsonobj, "PARAM");
					String id = JsonUtils.getString(jsonobj, "ID");
					uploadInfo.setTargetId(id);
					uploadInfo.setCurPosUrl(posUrl + "getLastUploadPos.msp?" + param + "&clientType=2");
					uploadInfo.setCurUploadUrl(posUrl + "fileUpload.msp?" + param + "&clientType=2");
					// The size is reset to the file's real length because the upload loop compares
					// the offset against it to detect the end.
					uploadInfo.setFileSize(file.length());
					callback.updateInfo(uploadInfo.getTargetId(), uploadInfo.getFileSize());
					return true;
				}
			}
		} catch (Exception e) {
			logger.e(e);
		}
		// A null response, any other code, or an exception gives false, which doUpload reports as
		// an error.
		return false;
	}

	/**
	 * POSTs an empty body to the position URL, stores the response "code" as the current status
	 * and returns START and END; returns null if the request or parsing fails.
	 */
	private Pair<Long, Long> fetchCurPos() {
		try {
			logger.d("----getCurPos----init--");
			// 获取当前上传位置
			HttpURLConnection conn = openConnection3(uploadInfo.getCurPosUrl());

			String json = convertStreamToString(conn.getInputStream());
			logger.e(json);
			JSONObject jsonobj = new JSONObject(json);
			uploadInfo.setCurStatus(JsonUtils.getString(jsonobj, "code"));
			long pos = JsonUtils.getLong(jsonobj, "START");
			long size = JsonUtils.getLong(jsonobj, "END");
			logger.e(Long.valueOf(pos));
			logger.e(Long.valueOf(size));
			logger.e(uploadInfo.getCurStatus());
			return new Pair<Long, Long>(pos, size);
		} catch (Exception e) {
			logger.e(e);
		}
		return null;
	}

	private void doUpload() throws IOException {
		File toUpload = new File(uploadInfo.getLocalUrl());
		if (!toUpload.exists()) {
			// 上传文件不存在
			if (callback == null) {
				return;
			}
			callback.handleError();
			return;
		}
		if (callback != null) {
			callback.handleStart();
		}
		if (!initUpload()) {
			if (callback != null) {
				callback.handleError();
			}
			return;
		}
		Pair<Long, Long> curPos = fetchCurPos();
		long pos = curPos.first;
		curPos.second.longValue();
		logger.e("start uploading");

		// The status from the position query chooses between uploading chunks, finishing at once
		// on "UP-00013", or reporting an error.
		if ("UP-00000".equals(uploadInfo.getCurStatus())) {
			RandomAccessFile raf = new RandomAccessFile(toUpload, "rw");
			// chunk size depends on the network type
			if (NetworkUtil.getNET_TYPE() == "2") {
				bufferSize = 1024 * 30;
			} else if (NetworkUtil.getNET_TYPE() == "3") {
				bufferSize = 1024 * 100;
			} else {
				bufferSize = 1024 * 200;

			}
			byte[] buffer = new byte[bufferSize];
			int length = 0;

			OutputStream output = null;
			try {
			while (!cancelled && !deleted) {

				logger.e(Long.valueOf(pos));
				// Each pass seeks to the confirmed offset, so a chunk is read again only from
				// where the server's accepted bytes end.
				raf.seek(pos);
				length = raf.read(buffer);
				if (length != -1) {
					// more data to upload
					HttpURLConnection conn = openConnection3(uploadInfo.getCurUploadUrl() + "&startPos="
							+ pos + "&endPos=" + (pos + length));
					connection = conn;
					conn.connect();
					try {
						logger.d("----write----");
						output = conn.getOutputStream();
						output.write(buffer, 0, length);
						output.flush();
						logger.d("----write---end-");
						logger.d("----read----");
						String json = convertStreamToString(conn.getInputStream());
						logger.d("----read----end-");
						JSONObject jsonobj = new JSONObject(json);
						uploadInfo.setCurStatus(JsonUtils.getString(jsonobj, "code"));
						logger.d("---status----" + uploadInfo.getCurStatus());

						// status result
						if ("UP-00000".equals(uploadInfo.getCurStatus())) {// 上传成功
							if (callback != null) {
								callback.handleProgress(pos + length);
							}
							// update pos
							pos = pos + length;
							if (pos >= uploadInfo.getFileSize()) {
								if (callback != null) {
									callback.handleComplete();
								}
								break;
							}
						} else if ("UP-00013".equals(uploadInfo.getCurStatus())) {
							uploadInfo.setSourceId(JsonUtils.getString(jsonobj, "ID"));
							if (callback != null) {
								callback.handleComplete();
							}
							break;
						} else {
							if (callback != null) {
								callback.handleError();
							}
							break;
						}
					} catch (Exception e) {
						logger.e(e);
						if (cancelled || deleted) {
							break;
						}
						throw new IOException();
					} finally {
						if (output != null) {
							output.close();
						}

						if (conn != null) {
							conn.disconnect();
						}
					}
				} else {
					// No more data to upload
					if (callback != null) {
						callback.handleError();
					}
					break;
				}
			}
			} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
					logger.e(e);
				}
			}
			}
		} else if ("UP-00013".equals(uploadInfo.getCurStatus())) {
			// 这次只是提交
			if (callback == null) {
				return;
			}
			callback.handleComplete();
		} else {
			// cannot start uploading
			if (callback == null) {
				return;
			}
			callback.handleError();
		}
	}

	/**
	 * 将InputStream 读取成String（逐行拼接，不保留换行），并关闭流
	 * 
	 * @param in
	 * @return
	 */
	@NotProguard
	public String convertStreamToString(InputStream in) {
		// InputStreamReader here uses the platform default charset. A read error is logged and the
		// text read so far is returned.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// Line breaks are dropped, so a JSON reply split across lines still parses.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			logger.e(e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				logger.e(e);
			}
		}
		return sb.toString();
	}

	@NotProguard
	public void cancelTask() {
		cancelled = true;
		try {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	@NotProguard
	public void deleteTask() {
		deleted = true;
		try {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

}

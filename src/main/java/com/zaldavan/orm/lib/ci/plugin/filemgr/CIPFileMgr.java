package com.zaldavan.orm.lib.ci.plugin.filemgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.FileUtils;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.PermissionUtils.PermissionGrant;
import com.zaldavan.orm.base.utils.PermissionUtils.REQUESTCODE;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.UrlChange;
import com.zaldavan.orm.base.utils.ZipUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.plugin.filemgr.vo.FileSizeDataVO;
import com.zaldavan.orm.lib.ci.plugin.filemgr.vo.ResultFileSizeVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method carrying the plugin annotations is a thin entry point that forwards its
 * argument array to a private worker; none of them reads the CIArgs parameter. Callback names are
 * cipFileMgr. followed by a cb name. Most replies pass the caller's id first, so the script side
 * can match a reply to its request.
 */
public class CIPFileMgr extends CIPlugin {

	/**
	 * Open file handles keyed by the id the script side chooses. The create, open and secure
	 * variants add entries, closeFile removes and closes one, and the read, write, seek, size,
	 * path and type queries look entries up here. An unknown id makes those queries raise a
	 * parameter error or return an empty string. None of the worker threads started in this class
	 * reads this map.
	 */
	private HashMap<String, CIPFile> openFiles = new HashMap<String, CIPFile>();
	/**
	 * The activity taken from the interface in the constructor; it serves asset access, toasts and
	 * the keyed CIPFile objects.
	 */
	Context context;

	public CIPFileMgr(CIInterface cInterface) {
		super(cInterface);
		context = cInterface.getCIActivity();
	}

	@ORMPluginInteface
	@NotProguard
	public void cleanSystemCache(String[] params, CIArgs args) {
		cleanCacheAsync(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void closeFile(String[] params, CIArgs args) {
		closeOpenFile(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void copyFile(String[] params, CIArgs args) {
		copyFilesTo(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void createDir(String[] params, CIArgs args) {
		createDirectory(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void createFile(String[] params, CIArgs args) {
		createNewFile(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void createSecure(String[] params, CIArgs args) {
		createSecureFile(params);
	}

	@ORMPluginInteface
	@NotProguard
	public String deleteFileByID(String[] params, CIArgs args) {
		return removeFileById(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void deleteFileByPath(String[] params, CIArgs args) {
		removeFileByPath(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void explorer(String[] params, CIArgs args) {
		openExplorer(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void getFileLastModifiedTime(String[] params, CIArgs args) {
		queryFileLastModifiedTime(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void getFileListByPath(String[] params, CIArgs args) {
	    listFilesByPath(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void getFileMD5(String[] params, CIArgs args) {
	   queryFileMd5(params);
	}

	@ORMPluginInteface
	@NotProguard
	public String getFilePath(String[] params, CIArgs args) {
		return queryFilePath(params);
	}

	@ORMPluginInteface
	@NotProguard
	public String getFileRealPath(String[] params, CIArgs args) {
		return queryRealPath(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void getFileSize(String[] params, CIArgs args) {
		queryFileSize(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void getFileSizeByPath(String[] params, CIArgs args) {
		queryFileSizeByPath(params);
	}

	@ORMPluginInteface
	@NotProguard
	public String getFileTypeByID(String[] params, CIArgs args) {
		return queryFileTypeById(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void getFileTypeByPath(String[] params, CIArgs args) {
		queryFileTypeByPath(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void getImageThumb(String[] params, CIArgs args) {
		createImageThumb(params);
	}

	@ORMPluginInteface
	@NotProguard
	public String getReaderOffset(String[] params, CIArgs args) {
		return queryReaderOffset(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void getStorageFreeSize(String[] params, CIArgs args) {
		queryStorageFreeSize(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void getSystemCacheSize(String[] params, CIArgs args) {
		querySystemCacheSize(params);
	}

	@ORMPluginInteface
	@NotProguard
	public String isFileExistByID(String[] params, CIArgs args) {
		return checkFileExistsById(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void isFileExistByPath(String[] params, CIArgs args) {
		checkFileExistsByPath(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void multiExplorer(String[] params, CIArgs args) {
		openMultiExplorer(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void openFile(String[] params, CIArgs args) {
		openFileHandle(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void openSecure(String[] params, CIArgs args) {
		openSecureFile(params);
	}

	@ORMPluginInteface
	@NotProguard
	public String readFile(String[] params, CIArgs args) {
		return readFileContent(params);
	}

	@ORMPluginInteface
	@NotProguard
	public String readNext(String[] params, CIArgs args) {
		return readNextChunk(params);
	}

	@ORMPluginInteface
	@NotProguard
	public String readPercent(String[] params, CIArgs args) {
		return readFileAtPercent(params);
	}

	@ORMPluginInteface
	@NotProguard
	public String readPre(String[] params, CIArgs args) {
		return readPreChunk(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void renameFile(String[] params, CIArgs args) {
		renameFileByPath(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void search(String[] params, CIArgs args) {
		searchFiles(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void seekBeginOfFile(String[] params, CIArgs args) {
		seekToBegin(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void seekEndOfFile(String[] params, CIArgs args) {
		seekToEnd(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void seekFile(String[] params, CIArgs args) {
		seekToOffset(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void unzip(String[] params, CIArgs args) {
		// Unzip needs at least an id, an archive and a destination, and an optional fourth element
		// is the password. Short input still answers the script with a failure on cbUnzip, so the
		// script is not left without a reply.
		if (params != null && params.length >= 3) {
			extractFiles(params);
		} else {
			execJs("cipFileMgr.cbUnzip", "", "0", "");
		}
	}

	@ORMPluginInteface
	@NotProguard
	public void writeFile(String[] params, CIArgs args) {
		writeToFile(params);
	}

	@ORMPluginInteface
	@NotProguard
	public void zip(String[] params, CIArgs args) {
		// Same length rule as unzip, with the failure reported on cbZip.
		if (params != null && params.length >= 3) {
			compressFiles(params);
		} else {
			execJs("cipFileMgr.cbZip", "", "0", "");
		}
	}

	@Override
	public String getPluginName() {
		return "cipFileMgr";
	}

	/**
	 * Reads from an open file starting at a percentage position and expects exactly [fileId,
	 * offsetPercent, length]. Any other count returns an empty string with no callback. Both
	 * numbers go through Integer.parseInt, so non-numeric text throws NumberFormatException out of
	 * this call. An unknown id returns an empty string silently. A hit both calls back and returns
	 * the text, so synchronous and callback callers see the same value.
	 */
	private String readFileAtPercent(String[] params) {
		String jsonCallback = "cipFileMgr.cbReadPercent";
		String result = "";
		if (params.length != 3) {
			return result;
		}
		String fileId = params[0];
		String offsetPercent = params[1];
		String length = params[2];

		CIPFile file = openFiles.get(fileId);
		if (file != null) {
			result = file.readPercent(Integer.parseInt(offsetPercent),
					Integer.parseInt(length));
			execJs(jsonCallback, fileId, result);
		}

		return result;
	}

	/**
	 * Advances through the open file by the given length through CIPFile.readNext and expects
	 * [fileId, length]. The text is both sent on cbReadNext and returned. A wrong count or an
	 * unknown id returns an empty string without a callback, and a non-numeric length throws
	 * NumberFormatException.
	 */
	private String readNextChunk(String[] params) {
		String jsonCallback = cbReadNext;
		String result = "";
		if (params.length != 2) {
			return result;
		}
		String fileId = params[0];
		String length = params[1];

		CIPFile file = openFiles.get(fileId);
		if (file != null) {
			result = file.readNext(Integer.parseInt(length));
			execJs(jsonCallback, fileId, result);
		}

		return result;
	}

	/**
	 * Backward counterpart of readNextChunk: it uses CIPFile.readPre, replies on cbReadPre and
	 * follows the same argument and unknown-id rules.
	 */
	private String readPreChunk(String[] params) {
		String jsonCallback = cbReadPre;
		String result = "";
		if (params.length != 2) {
			return result;
		}
		String fileId = params[0];
		String length = params[1];

		CIPFile file = openFiles.get(fileId);
		if (file != null) {
			result = file.readPre(Integer.parseInt(length));
			execJs(jsonCallback, fileId, result);
		}

		return result;
	}

	private final String cbReadPre = "cipFileMgr.cbReadPre";

	private final String cbReadNext = "cipFileMgr.cbReadNext";

	/**
	 * Opens an existing file through a key and expects [id, path, length, key]; any other count
	 * returns with no reply. All the work happens in the permission handlers, so the script hears
	 * back on cbOpenSecure only after the permission request resolves. Constructor errors go to
	 * errorCallback instead.
	 */
	private void openSecureFile(final String[] params) {
		if (params.length != 4) {
			return;
		}
		final String callbackId = params[0];
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				new PermissionGrant() {
					@Override
					public boolean isDefaultHandleDenied() {
						return true;
					}

					@Override
					public void onPermissionGranted(REQUESTCODE requestcode) {
						String path = params[1];
						String len = params[2];
						String key = params[3];
						String jsonCallback = "cipFileMgr.cbOpenSecure";
						if (StringUtils.isNull(path)) {
							execJs(jsonCallback, callbackId, "0");
							return;
						}
						// A new id builds a CIPFile from the resolved path, the parsed length and
						// the key. If the constructor sets errorCode 1 or 2, reportPathError
						// raises the error and nothing is stored. A known id whose state is 0 is
						// set to 1 with no reply at all, and a known id already at state 1 answers
						// 0.
						CIPFile file = openFiles.get(callbackId);
						if (file == null) {
							path = resolveFilePath(path);
							// A non-numeric length throws NumberFormatException from
							// Integer.parseInt inside the granted handler.
							file = new CIPFile(0, path,
									Integer.parseInt(len), context, key);
							if (reportPathError("openSecure", file.errorCode,
									callbackId, path)) {
								return;
							}
							file.state = 1;
							openFiles.put(callbackId, file);
							execJs(jsonCallback, callbackId, "1");
						} else {
							if (file.state == 0) {
								file.state = 1;
							} else {
								execJs(jsonCallback, callbackId, "0");
							}
						}
					}

					@Override
					public void onPermissionDenied(REQUESTCODE requestcode) {
						String jsonCallback = "cipFileMgr.cbOpenSecure";
						execJs(jsonCallback, callbackId, "0");
					}
				});

	}

	/**
	 * Creates a keyed file for [id, path, key]. The id must not already be in openFiles, the path
	 * must be non-empty, and the resolved path must lie outside the template directory. Each
	 * refusal answers 0 on cbCreateSecure. The CIPFile gets 0 and the fixed value 4 as its first
	 * and third arguments and is stored only when reportPathError finds no error code.
	 */
	private void createSecureFile(final String[] params) {
		if (params.length != 3) {
			return;
		}
		final String callbackId = params[0];

		PermissionGrant permissionGrant = new PermissionGrant() {

			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				String path = params[1];
				String key = params[2];
				String jsonCallback = "cipFileMgr.cbCreateSecure";

				if (openFiles.containsKey(callbackId)) {
					execJs(jsonCallback, callbackId, "0");
					return;
				}

				if (StringUtils.isNull(path)) {
					execJs(jsonCallback, callbackId, "0");
					return;
				}

				path = resolveFilePath(path);

				if (isProtectedPath(path)) {
					execJs(jsonCallback, callbackId, "0");
					return;
				}

				CIPFile file = new CIPFile(0, path, 4, context,
						key);

				if (reportPathError("createSecure", file.errorCode, callbackId, path)) {
					return;
				}

				openFiles.put(callbackId, file);
				execJs(jsonCallback, callbackId, "1");

			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {
				String jsonCallback = cbCreateSecure;
				execJs(jsonCallback, callbackId, "0");

			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	private static final String cbCreateSecure = "cipFileMgr.cbCreateSecure";

	/**
	 * Measures a path off the main thread and takes the positional arguments path, unit and id.
	 * Directories are summed recursively by getDirSize, and a plain file uses getAvailableSize.
	 * The error codes are stored in the result: -2 for a missing path and -3 for any exception
	 * while measuring. Only the id and the data reach the script.
	 */
	private class GetFileSizeAsyncTask extends
			AsyncTask<String, Integer, ResultFileSizeVO> {
		protected ResultFileSizeVO doInBackground(String... params) {
			String path = params[0];
			String unit = params[1];
			String id = params[2];

			ResultFileSizeVO result = new ResultFileSizeVO();
			result.setId(id);

			File file = new File(path);
			long blockSize = 0;
			if (file.exists()) {
				try {
					if (file.isDirectory()) {
						blockSize = getDirSize(file);
					} else {
						blockSize = getAvailableSize(file);
					}
					result.setErrorCode(0);
					result.setData(String.valueOf(blockSize));
					result.setUnit(unit);
					return result;
				} catch (Exception e) {
					e.printStackTrace();
					result.setErrorCode(-3);
					return result;
				}
			} else {
				result.setErrorCode(-2);
				return result;
			}
		}

		/**
		 * AsyncTask runs onPostExecute on the main thread, so the script callback is issued from
		 * there.
		 */
		protected void onPostExecute(ResultFileSizeVO result) {
			if (result != null) {
				this.notifyResult(result);
			}
		}

		private void notifyResult(ResultFileSizeVO result) {
			String jsonCallback = "cipFileMgr.cbGetFileSizeByPath";
			execJs(jsonCallback, result.getId(), result.getData());
		}

	}

	/**
	 * Expects [id, path]. An existing file's modification time is formatted as yyyy-MM-dd HH:mm:ss
	 * in the device's default time zone. A missing file and a denied permission both reply with
	 * the string 0 in place of a timestamp.
	 */
	private void queryFileLastModifiedTime(final String[] params) {
		if (params.length != 2) {
			return;
		}
		final String callbackId = params[0];

		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				new PermissionGrant() {
					@Override
					public boolean isDefaultHandleDenied() {
						return true;
					}

					@Override
					public void onPermissionGranted(REQUESTCODE requestcode) {
						String absolutePath = params[1];
						String path = resolveFilePath(absolutePath);
						File file = new File(path);

						String lastModifiedTime = "0";
						if (file.exists()) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							lastModifiedTime = sdf.format(new Date(file
									.lastModified()));
						}

						String jsonCallback = "cipFileMgr.cbGetFileLastModifiedTime";
						execJs(jsonCallback, callbackId, lastModifiedTime);
					}

					@Override
					public void onPermissionDenied(REQUESTCODE requestcode) {
						String jsonCallback = "cipFileMgr.cbGetFileLastModifiedTime";
						execJs(jsonCallback, callbackId, "0");

					}
				});
	}

	/**
	 * params[0] is a JSON object whose oldFilePath and newFilePath may use any scheme. Both are
	 * resolved, and each is checked against the template directory; a protected side answers with
	 * the resolved old path and 0. Otherwise File.renameTo decides the outcome on the UI thread,
	 * and the final reply carries only 1 or 0 with no id. Malformed JSON or an empty field
	 * therefore also ends as a bare 0.
	 */
	private void renameFileByPath(final String[] params) {
		PermissionGrant permissionGrant = new PermissionGrant() {
			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			/**
			 * 只有当真正的有权限时才执行
			 */
			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				cipCxt.getCIActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String jsonCallback = cbRename;
						boolean res = false;
						String json = params[0];
						JSONObject jsonObject;
						String oldFilePath = null;
						String newFilePath = null;
						try {
							jsonObject = new JSONObject(json);
							oldFilePath = jsonObject.optString("oldFilePath");
							newFilePath = jsonObject.optString("newFilePath");
						} catch (JSONException e) {
							logger.e(e);
						}

						if (!TextUtils.isEmpty(oldFilePath)
								&& !TextUtils.isEmpty(newFilePath)) {

							String tmpOld = resolveFilePath(oldFilePath);

							if (isProtectedPath(tmpOld)) {
								execJs(jsonCallback, tmpOld, "0");
								return;
							}

							String tmpNew = resolveFilePath(newFilePath);

							if (isProtectedPath(tmpNew)) {
								execJs(jsonCallback, tmpOld, "0");
								return;
							}

							File oldFile = new File(tmpOld);
							File newFile = new File(tmpNew);
							res = oldFile.renameTo(newFile);
						}
						if (res) {
							execJs(jsonCallback, "1");
						} else {
							execJs(jsonCallback, "0");
						}
					}
				});

			}

			// The denied branch still parses the JSON so it can echo oldFilePath back. If the JSON
			// is malformed, that value stays null.
			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {
				String jsonCallback = "cipFileMgr.cbRenameFile";
				String json = params[0];
				JSONObject jsonObject;
				String oldFilePath = null;
				try {
					jsonObject = new JSONObject(json);
					oldFilePath = jsonObject.optString("oldFilePath");
				} catch (JSONException e) {
					logger.e(e);
				}
				execJs(jsonCallback, oldFilePath, "0");
			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	private static final String cbRename = "cipFileMgr.cbRenameFile";

	private static final String cbSearch = "cipFileMgr.cbSearch";

	/**
	 * Search is handed to the plugin's handler as message what=1, with the raw argument array in
	 * the bundle under the key data. onHandleMessage then calls startSearch, which does the walk
	 * on its own thread. A null or empty array is rejected before any permission request.
	 */
	private void searchFiles(String[] params) {
		if (params == null || params.length < 1) {
			errorCallback("search", "error params!");
			return;
		}
		final String[] param = params;
		PermissionGrant grant = new PermissionGrant() {

			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				// msg.obj carries this plugin; onHandleMessage reads only what and the bundle.
				Message msg = new Message();
				msg.obj = CIPFileMgr.this;
				msg.what = 1;
				Bundle b = new Bundle();
				b.putStringArray("data", param);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {
				String jsonCallback = cbSearch;
				execJs(jsonCallback, "0", "");
			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE, grant);
	}

	/**
	 * Lists the direct children of params[0] as a JSON array of {fileName, filePath, fileType}
	 * objects, with fileType 1 for a directory and 0 otherwise. An empty, protected or missing
	 * path replies with an empty string, as does an unlistable directory for which listFiles
	 * returns null. An empty but readable directory replies with []. The listing runs on a new
	 * thread once permission is granted.
	 */
	private void listFilesByPath(final String[] params) {
		if (params.length < 1) {
			// An empty argument array is only logged, and the script gets no reply.
			Log.i("uexFileMgr", "getFileListByPath");
			return;
		}
		PermissionGrant permissionGrant = new PermissionGrant() {
			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {
				execJs(getFileListByPath, "");
			}

			/**
			 * 只有当真正的有权限时才执行
			 */
			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				String jsonCallback = getFileListByPath;
				String path = params[0];
				if (StringUtils.isNull(path)) {
					execJs(jsonCallback, "");
					return;
				}
				final String realPath = resolveFilePath(path);

				if (isProtectedPath(realPath)) {
					execJs(jsonCallback, "");
					return;
				}

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							File rootFile = new File(realPath);
							if (!rootFile.exists()) {
								execJs(jsonCallback, "");
								return;
							}
							File[] fileList = rootFile.listFiles();
							if (fileList == null) {
								execJs(jsonCallback, "");
								return;
							}
							JSONArray result = new JSONArray();

							int fileType = 0;
							for (int i = 0; i < fileList.length; i++) {
								File file = fileList[i];
								if (file.isDirectory()) {
									fileType = 1;
								} else {
									fileType = 0;
								}
								JSONObject obj = new JSONObject();
								obj.put("fileName", file.getName());
								obj.put("filePath", file.getAbsolutePath());
								obj.put("fileType", fileType);
								result.put(obj);
							}
							String resultStr = result.toString();
							execJs(jsonCallback, resultStr);
						} catch (SecurityException e) {
							// A SecurityException shows a toast and other exceptions are only
							// printed, so in those cases the callback never fires.
							RLToast.showRLToast(context,
									finder.getString("cipfilemgr_error_no_permisson_rw"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	private static final String getFileListByPath = "cipFileMgr.cbGetFileListByPath";

	/**
	 * Expects [id, path] and fixes the unit to B, which is forwarded without any conversion; the
	 * size itself comes from GetFileSizeAsyncTask. Unlike most grants in this class,
	 * isDefaultHandleDenied returns false here. The denied branch replies with params[0], which
	 * holds the id, followed by 0.
	 */
	private void queryFileSizeByPath(final String[] params) {
		if (params == null || params.length < 2) {
			errorCallback("getFileSizeByPath", "error params!");
			return;
		}
		PermissionGrant permissionGrant = new PermissionGrant() {
			@Override
			public boolean isDefaultHandleDenied() {
				return false;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				FileSizeDataVO vo = new FileSizeDataVO();
				vo.setId(params[0]);
				vo.setPath(params[1]);
				vo.setUnit("B");

				// vo was constructed just above, so only an empty path can end the handler here,
				// and it ends without a reply.
				if (vo == null || TextUtils.isEmpty(vo.getPath())) {
					return;
				}

				String path = resolveFilePath(vo.getPath());
				String unit = vo.getUnit();
				String id = vo.getId();
				new GetFileSizeAsyncTask().execute(path, unit, id);
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {
				String path = params[0];
				String jsonCallback = "cipFileMgr.cbGetFileSizeByPath";
				execJs(jsonCallback, path, "0");
			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	/**
	 * params[0] equal to 1 selects the external SD card. Any other value, a missing value or
	 * unparsable text selects primary storage. The first callback argument echoes which storage
	 * was measured, and the second is FileUtils' figure turned into a string. This request uses
	 * the write permission, and a denial sends nothing back.
	 */
	private void queryStorageFreeSize(final String[] params) {
		PermissionGrant permissionGrant = new PermissionGrant() {
			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				int sdcard = 0;
				if (params != null && params.length > 0) {
					try {
						sdcard = Integer.parseInt(params[0]);
					} catch (Exception e) {
						logger.e(e);
					}
				}
				String jsonCallback = cbGetStorageFreeSize;
				if (sdcard == 1) {
					execJs(jsonCallback, "1",
							"" + FileUtils.getExtSDCardFreeSpace());
				} else {
					execJs(jsonCallback, "0", ""
							+ FileUtils.getSDcardFreeSpace());
				}
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {

			}
		};
		requestPermission(REQUESTCODE.CODE_WRITE_EXTERNAL_STORAGE,
				permissionGrant);
	}

	private static final String cbGetStorageFreeSize = "cipFileMgr.cbGetStorageFreeSize";

	/**
	 * Expects [id, source, output, optional password]; zip has already checked the length. After
	 * write permission is granted, the work runs on a new thread. Both paths go through
	 * UrlChange.formatURL rather than resolveFilePath, and the output must lie outside the
	 * template directory. ZipUtils.zip either succeeds, giving the reply (id, 1, output path), or
	 * throws, giving (id, 0, empty).
	 */
	private void compressFiles(final String[] params) {
		final String callBackId = params[0];
		final String filePath = params[1];
		final String outPath = params[2];

		PermissionGrant permissionGrant = new PermissionGrant() {
			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				new Thread() {
					@Override
					public void run() {
						String filePath0 = UrlChange.formatURL(filePath);

						String outPath0 = UrlChange.formatURL(outPath);
						if (isProtectedPath(outPath0)) {
							execJs(cbZip, callBackId, "0", "");
							return;
						}
						try {
							String password = "";
							// Without a fourth element the password stays an empty string.
							if (params.length >= 4) {
								password = params[3];
							}
							ZipUtils.zip(filePath0, outPath0, password);
							String jsonCallback = cbZip;
							execJs(jsonCallback, callBackId, "1", outPath0);
						} catch (Exception e) {
							logger.e(e);
							String jsonCallback = cbZip;
							execJs(jsonCallback, callBackId, "0", "");
						}
					}
				}.start();
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {
				String jsonCallback = cbZip;
				execJs(jsonCallback, callBackId, "0", "");
			}
		};
		requestPermission(REQUESTCODE.CODE_WRITE_EXTERNAL_STORAGE,
				permissionGrant);
	}

	/**
	 * Same flow as compressFiles but for unzip. The output directory gets a trailing separator
	 * when it has none, so /sd/out becomes /sd/out/. That final form is what the success reply
	 * reports.
	 */
	private void extractFiles(final String[] params) {
		final String callbackId = params[0];
		final String inPath = params[1];
		final String outPath = params[2];
		PermissionGrant permissionGrant = new PermissionGrant() {

			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				new Thread() {
					@Override
					public void run() {
						String inPath0 = UrlChange.formatURL(inPath);
						String outPath0 = UrlChange.formatURL(outPath);
						if (isProtectedPath(outPath0)) {
							execJs(cbUnzip, callbackId, "0", "");
							return;
						}
						if (!outPath0.endsWith(File.separator)) {
							outPath0 += File.separator;
						}
						try {
							String pass = "";
							if (params.length >= 4) {
								pass = params[3];
							}
							ZipUtils.unzip(inPath0, outPath0, pass);
							String jsonCallback = cbUnzip;
							execJs(jsonCallback, callbackId, "1", outPath0);
						} catch (Exception e) {
							logger.e(e);
							String jsonCallback = cbUnzip;
							execJs(jsonCallback, callbackId, "0", "");
						}
					}
				}.start();
			}

			@Override
			public void onPermissionDenied(REQUESTCODE permissionname) {
				String jsonCallback = cbUnzip;
				execJs(jsonCallback, callbackId, "0", "");
			}

		};
		requestPermission(REQUESTCODE.CODE_WRITE_EXTERNAL_STORAGE,
				permissionGrant);
	}

	private void copyFilesTo(final String[] params) {
		if (params.length != 3) {
			return;
		}
		final String callbackID = params[0];
		PermissionGrant permissionGrant = new PermissionGrant() {

			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				String srcFilePath = params[1];
				String objFilePath = params[2];
				boolean isAsset = false;
				if (srcFilePath.startsWith("asset://")) {
					isAsset = true;
				}
				String srcFileRealPath = resolveFilePath(srcFilePath);
				logger.i("srcFileRealPath", srcFileRealPath);
				File srcFile = new File(srcFileRealPath);
				String objRealPath = resolveFilePath(objFilePath);
				logger.i("objRealPath", objRealPath + srcFile.getName());

				if (isProtectedPath(objRealPath)) {
					execJs(cbCopyFile, callbackID, "0");
					return;
				}

				if (isAsset && null != srcFileRealPath) {
					InputStream inputStream = null;
					FileOutputStream fileOutputStream = null;
					try {
						inputStream = context.getAssets().open(
								srcFilePath.replace("asset://",
										""));
						// totalSize is InputStream.available() at open time and becomes the
						// expected length in the check after copying. This branch does not create
						// the target directory.
						int totalSize = inputStream.available();
						File descFile = new File(objRealPath,
								srcFile.getName());
						fileOutputStream = new FileOutputStream(descFile);
						byte[] buffer = new byte[1024];
						int byteCount = 0;
						while ((byteCount = inputStream.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, byteCount);
						}
						if (inputStream != null) {
							inputStream.close();
						}

						if (fileOutputStream != null) {
							fileOutputStream.flush();
							fileOutputStream.close();
						}
						File objSuccess = new File(objRealPath,
								srcFile.getName());
						if (objSuccess.exists()
								&& objSuccess.length() == totalSize) {
							execJs(cbCopyFile, callbackID, "1");
						} else {
							execJs(cbCopyFile, callbackID, "0");
						}

					} catch (IOException e) {
						Log.e("tag", "Failed to copy asset file: "
								+ srcFileRealPath, e);
						execJs(cbCopyFile, callbackID, "0");
					} finally {
						FileUtils.closeQuietly(inputStream);
						FileUtils.closeQuietly(fileOutputStream);
					}
				} else {
					// For ordinary sources the target directory is created with mkdirs when it is
					// missing. The bytes then move in a single FileChannel.transferTo call from
					// position 0 over the whole source size.
					File cn = new File(objRealPath);
					if (!cn.exists()) {
						cn.mkdirs();
					}
					FileInputStream fosfrom = null;
					FileOutputStream fosto = null;
					try {
						fosfrom = new FileInputStream(
								srcFileRealPath);
						fosto = new FileOutputStream(new File(
								cn, srcFile.getName()));

						FileChannel inChannel = fosfrom.getChannel();
						FileChannel outChannel = fosto.getChannel();
						inChannel.transferTo(0, inChannel.size(), outChannel);
						if (inChannel != null) {
							inChannel.close();
						}
						if (outChannel != null) {
							outChannel.close();
						}

						if (fosto != null) {
							fosto.close();
						}
						if (fosfrom != null) {
							fosfrom.close();
						}
						File objSuccess = new File(cn, srcFile.getName());
						// Comparing the copy's length with the source's is the only success test,
						// so a short transfer shows up as a 0 reply.
						if (objSuccess.exists()
								&& objSuccess.length() == srcFile.length()) {
							execJs(cbCopyFile, callbackID, "1");
						} else {
							execJs(cbCopyFile, callbackID, "0");
						}

					} catch (IOException e) {
						Log.e("tag", "Failed to copy sdcard file: "
								+ srcFileRealPath, e);
						execJs(cbCopyFile, callbackID, "0");
					} finally {
						FileUtils.closeQuietly(fosfrom);
						FileUtils.closeQuietly(fosto);
					}
				}
			}

			@Override
			public void onPermissionDenied(REQUESTCODE permissionname) {
				String jsonCallback = cbCopyFile;
				execJs(jsonCallback, callbackID, "0");
			}

		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	private static final String cbGetImageThumb = "cipFileMgr.cbGetImageThumb";

	private static final String cbZip = "cipFileMgr.cbZip";

	private static final String cbUnzip = "cipFileMgr.cbUnzip";

	private static final String cbCopyFile = "cipFileMgr.cbCopyFile";

	private static final String getFileRealPath = "cipFileMgr.cbGetFileRealPath";
	private static final String getFilePath = "cipFileMgr.cbGetFilePath";
	private static final String getFileSize = "cipFileMgr.cbGetFileSize";
	private static final String getReaderOffset = "cipFileMgr.cbGetReaderOffset";

	/**
	 * Writes text into an open file at an offset and expects [fileId, offset, data]. The
	 * template-directory check runs here because entries stored by openFile and openSecure were
	 * not checked when they were created. The reply is (id, 1) or (id, 0) from CIPFile.write. An
	 * unknown id raises the parameter error instead, and a non-numeric offset throws
	 * NumberFormatException.
	 */
	private void writeToFile(String[] params) {
		if (params.length != 3) {
			return;
		}
		String fileId = params[0];
		String offset = params[1];
		String buf = params[2];

		String jsonCallback = "cipFileMgr.cbWriteFile";
		CIPFile file = openFiles.get(fileId);
		if (file != null) {
			if (isProtectedPath(file.getPath())) {
				execJs(jsonCallback, fileId, "0");
				return;
			}
			execJs(
					jsonCallback,
					file.write(buf, Integer.parseInt(offset)) ? new String[] {
							fileId, "1" } : new String[] { fileId, "0" });
		} else {
			errorCallback("writeFile", finder
					.getString("cipfilemgr_error_parameter"));
		}
	}

	/**
	 * Reads length units from an open file with CIPFile.read and expects [fileId, length]. A null
	 * or empty read becomes an empty string in both the reply and the return value. An unknown id
	 * raises the parameter error and returns an empty string.
	 */
	private String readFileContent(String[] params) {
		if (params.length != 2) {
			return "";
		}
		String fileId = params[0];
		String length = params[1];

		String jsonCallback = "cipFileMgr.cbReadFile";
		CIPFile file = openFiles.get(fileId);
		if (file != null) {
			String result = file.read(Integer.parseInt(length));
			if (TextUtils.isEmpty(result)) {
				execJs(jsonCallback, fileId, "");
				return "";
			} else {
				execJs(jsonCallback, fileId, result);
				return result;
			}
		}
		errorCallback("writeFile", finder
				.getString("cipfilemgr_error_parameter"));
		return "";
	}

	/**
	 * Replies on cbGetFileSize with CIPFile.getSize for the id in params[0], and an unknown id
	 * raises the parameter error. The array needs at least one element, or indexing throws.
	 */
	private void queryFileSize(String[] params) {

		String fileId = params[0];

		CIPFile file = openFiles.get(fileId);
		if (file != null) {
			long remain = file.getSize();
			String result = "" + remain;
			execJs(getFileSize, fileId, result);
		} else {
			errorCallback("writeFile", finder
					.getString("cipfilemgr_error_parameter"));
		}
	}

	/**
	 * Sends and returns the path stored for an open id. An unknown id raises the parameter error
	 * and returns an empty string.
	 */
	private String queryFilePath(String[] params) {
		String fileId = params[0];
		CIPFile file = openFiles.get(fileId);

		if (file != null) {
			String filePath = file.getPath();
			execJs(getFilePath, fileId, filePath);
			return filePath;
		} else {
			errorCallback("writeFile", finder
					.getString("cipfilemgr_error_parameter"));
		}
		return "";
	}

	private String queryRealPath(String[] params) {
		String oldpath = params[0];
		String path = resolveFilePath(oldpath);
		if (params.length == 2) {
			String jsonCallback = "cipFileMgr." + params[1];
			execJs(jsonCallback, path);
			return path;
		} else {
			String jsonCallback = getFileRealPath;
			execJs(jsonCallback, path);
			return "";
		}
	}

	/**
	 * Sends the current read position of an open file as a decimal string and also returns it. An
	 * unknown id raises the parameter error.
	 */
	private String queryReaderOffset(String[] params) {
		String fileId = params[0];
		String jsonCallback = getReaderOffset;
		CIPFile file = openFiles.get(fileId);
		if (file != null) {
			long offset = file.getOffset();
			execJs(jsonCallback, fileId, String.valueOf(offset));
			return "" + offset;
		}
		errorCallback("getReaderOffset", finder
				.getString("cipfilemgr_error_parameter"));
		return "";
	}

	private static final String removeFileByID = "cipFileMgr.cbDeleteFileByID";
	private static final String cbDeleteFileByPath = "cipFileMgr.cbDeleteFileByPath";

	/**
	 * Deletes the file or directory tree behind an open id and expects exactly one element. A
	 * protected path, a null stored path, a missing path and an unknown id all reply and return 0.
	 * The reply 1 is sent as soon as deleteRecursively returns. The entry stays in openFiles.
	 */
	private String removeFileById(String[] params) {
		if (params.length != 1) {
			return "";
		}
		String fileId = params[0];
		CIPFile file = openFiles.get(fileId);

		try {
			if (file != null) {
				String path = file.getPath();
				if (path != null) {
					if (isProtectedPath(path)) {
						execJs(removeFileByID, fileId, "0");
						return "0";
					}
					File rootFile = new File(path);
					if (rootFile.exists()) {
						deleteRecursively(rootFile);
						execJs(removeFileByID, fileId, "1");
						return "1";
					} else {
						execJs(removeFileByID, fileId, "0");
						return "0";
					}
				} else {
					execJs(removeFileByID, fileId, "0");
					return "0";
				}
			} else {
				execJs(removeFileByID, fileId, "0");
				return "0";
			}
		} catch (SecurityException e) {
			// A SecurityException shows a toast and returns an empty string with no callback.
			RLToast.showRLToast(context,
					finder.getString("cipfilemgr_error_no_permisson_rw"));
			return "";
		}
	}

	/**
	 * Depth-first delete: children go before their directory, because File.delete does not remove
	 * a non-empty directory. A path that no longer exists is skipped.
	 */
	private void deleteRecursively(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Builds a thumbnail from [id, path, width?, height?, quality?, ext?]. The defaults are 100 by
	 * 100 at quality 70, with the extension taken from the file name. Each optional number that
	 * fails to parse keeps its default, and a sixth element replaces the detected extension. A
	 * missing file replies with an empty image string; otherwise a MyThread does the encoding.
	 */
	private void createImageThumb(final String[] params) {

		// Fewer than two elements raise the parameter error without any permission request.
		if (params.length < 2) {
			errorCallback("getImageThumb", finder
					.getString("cipfilemgr_error_parameter"));
		} else {
			final String id = params[0];
			PermissionGrant grant = new PermissionGrant() {

				@Override
				public boolean isDefaultHandleDenied() {
					return true;
				}

				@Override
				public void onPermissionGranted(REQUESTCODE requestcode) {
					String fullpath = resolveFilePath(params[1]);
					int width = 100;
					int height = 100;
					int quality = 70;
					String ext = "";

					if (StringUtils.isNull(id)) {
						errorCallback("getImageThumb", finder
								.getString("cipfilemgr_error_parameter"));
						return;
					}

					// resolveFilePath returns an empty string for a relative path without a
					// scheme, so this check rejects those as well.
					if (StringUtils.isNull(fullpath)) {
						errorCallback("getImageThumb", finder
								.getString("cipfilemgr_error_parameter"));
						return;
					}

					File file = new File(fullpath);

					if (!file.exists()) {
						execJs(cbGetImageThumb, id, "");
						return;
					}

					ext = getFileExtension(fullpath);
					try {
						if (params.length > 2) {
							width = Integer.parseInt(params[2]);
						}
					} catch (Exception e) {
						logger.e(e);
					}
					try {
						if (params.length > 3) {
							height = Integer.parseInt(params[3]);
						}
					} catch (Exception e) {
						logger.e(e);
					}
					try {
						if (params.length > 4) {
							quality = Integer.parseInt(params[4]);
						}
					} catch (Exception e) {
						logger.e(e);
					}
					if (params.length > 5) {
						ext = params[5];
					}
					MyThread myThread = new MyThread(fullpath, id, width,
							height, quality, ext);
					myThread.start();

				}

				@Override
				public void onPermissionDenied(REQUESTCODE requestcode) {
					execJs(cbGetImageThumb, id, "");
				}
			};

			requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE, grant);
		}

	}

	/**
	 * 获取文件扩展名
	 */
	public static String getFileExtension(String filename) {
		// Returns the text after the last dot, so photo.tar.gz gives gz. A name with no dot, or
		// one ending in a dot such as notes., comes back whole. Null or empty input is returned
		// unchanged.
		if ((filename != null) && (filename.length() > 0)) {
			int i = filename.lastIndexOf('.');

			if ((i > -1) && (i < (filename.length() - 1))) {
				return filename.substring(i + 1);
			}
		}
		return filename;
	}

	private static final String cbIsFileExistByPath = "cipFileMgr.cbIsFileExistByPath";
	private static final String cbIsFileExistById = "cipFileMgr.cbIsFileExistById";

	private void checkFileExistsByPath(final String[] params) {
		PermissionGrant permissionGrant = new PermissionGrant() {
			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				String callbackId = null;
				String path = null;
				if (params.length == 1) {
					callbackId = "0";
					path = params[0];
				} else if (params.length == 2) {
					callbackId = params[0];
					path = params[1];
				}
				if (StringUtils.isNull(path)) {
					errorCallback(
							"isFileExistByPath",
							finder.getString("cipfilemgr_error_parameter"));
					return;
				}

				String realPath = resolveFilePath(path);

				try {
					if (realPath.startsWith("/")) {
						File file = new File(realPath);
						if (file.exists()) {
							execJs(cbIsFileExistByPath, callbackId, "1");
							return;
						} else {
							execJs(cbIsFileExistByPath, callbackId, "0");
							return;
						}
					} else {
						InputStream is = null;
						try {
							is = cipCxt.getCIActivity().getAssets()
									.open(realPath.replace("file:///android_asset/", ""));
							if (is == null) {
								execJs(cbIsFileExistByPath, callbackId, "0");
							} else {
								execJs(cbIsFileExistByPath, callbackId, "1");
							}
						} catch (IOException e) {
							// A missing asset surfaces from AssetManager.open as an IOException
							// and is reported as 0.
							execJs(cbIsFileExistByPath, callbackId, "0");
							e.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} catch (SecurityException e) {
					RLToast.showRLToast(
							context,
							finder.getString("cipfilemgr_error_no_permisson_rw"));
				}
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {
				String callbackId = "";
				if (params.length == 1) {
					callbackId = "0";
				} else if (params.length == 2) {
					callbackId = params[0];
				}
				execJs(cbIsFileExistByPath, callbackId, "0");
			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	/**
	 * Runs the same existence test on the path held by an open id and returns the 1 or 0 it sends.
	 * A stored path that is not absolute is passed to AssetManager.open unchanged, with no prefix
	 * removed. An unknown id raises the parameter error and returns an empty string.
	 */
	private String checkFileExistsById(String[] params) {

		InputStream is = null;

		if (params.length != 1) {
			return "";
		}
		String fileId = params[0];

		CIPFile file = openFiles.get(fileId);

		try {
			if (file != null) {
				String path = file.getPath();
				if (path.startsWith("/")) {
					File file1 = new File(file.getPath());
					if (file1.exists()) {
						execJs(cbIsFileExistById, fileId, "1");
						return "1";
					} else {
						execJs(cbIsFileExistById, fileId, "0");
						return "0";
					}
				} else {
					try {
						is = cipCxt.getCIActivity().getAssets().open(path);
						if (is == null) {
							execJs(cbIsFileExistById, fileId, "0");
							return "0";
						} else {
							execJs(cbIsFileExistById, fileId, "1");
							return "1";
						}
					} catch (IOException e) {
						execJs(cbIsFileExistById, fileId, "0");
						e.printStackTrace();
						return "0";
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				errorCallback(
						"isFileExistByID",
						finder.getString("cipfilemgr_error_parameter"));
				return "";
			}
		} catch (SecurityException e) {
			RLToast.showRLToast(
					cipCxt.getCIActivity(),
					finder.getString("cipfilemgr_error_no_permisson_rw"));
			return "";
		}
	}

	private static final String getFileTypeByPath = "cipFileMgr.cbGetFileTypeByPath";
	private static final String getFileTypeById = "cipFileMgr.cbGetFileTypeById";

	/**
	 * Expects [id, path] and replies 0 for a file and 1 for a directory. The reply is -1 when the
	 * resolved path is neither, which includes a path that does not exist. No template-directory
	 * check applies here, and a denied permission replies with an empty type.
	 */
	private void queryFileTypeByPath(final String[] params) {
		if (params.length != 2) {
			return;
		}
		final String callbackId = params[0];
		PermissionGrant permissionGrant = new PermissionGrant() {
			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				String path = params[1];
				if (StringUtils.isNull(path)) {
					errorCallback(
							"getFileTypeByPath",
							finder.getString("cipfilemgr_error_parameter"));
					return;
				}

				String realPath = resolveFilePath(path);

				try {
					File file = new File(realPath);
					int fileType = -1;
					if (file.isFile()) {
						fileType = 0;
					} else if (file.isDirectory()) {
						fileType = 1;
					}
					execJs(getFileTypeByPath, callbackId, "" + fileType);
				} catch (SecurityException e) {
					RLToast.showRLToast(context,
							finder.getString("cipfilemgr_error_no_permisson_rw"));
					return;
				}
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {
				execJs(getFileTypeByPath, callbackId, "");
			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	/**
	 * Gives the same classification for an open id and also returns it as a string. An unknown id
	 * or a wrong argument count returns an empty string with no callback.
	 */
	private String queryFileTypeById(String[] params) {
		String callbackId = "";
		if (params.length != 1) {
			return "";
		}
		String fileId = params[0];
		CIPFile file = openFiles.get(fileId);
		if (file != null) {
			try {
				File file_ = new File(file.getPath());
				int fileType = -1;
				if (file_.isFile()) {
					fileType = 0;
				} else if (file_.isDirectory()) {
					fileType = 1;
				}
				execJs(getFileTypeById, fileId, "" + fileType);
				return fileType + "";
			} catch (SecurityException e) {
				RLToast.showRLToast(context,
						finder.getString("cipfilemgr_error_no_permisson_rw"));
				return "";
			}
		}
		return callbackId;
	}

	private static final String cbExplorer = "cipFileMgr.cbExplorer";
	private static final String cbMultiExplorer = "cipFileMgr.cbMultiExplorer";

	private void openExplorer(final String[] params) {
		PermissionGrant permissionGrant = new PermissionGrant() {

			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				Bundle b = null;
				String path = "ci://";

				if (params != null && params.length != 0) {
					path = params[0];
				}

				String types = "";
				if (params.length >= 2) {
					types = params[1];
				}

				try {
					String realPath = resolveDirPath(path);

					// resolveDirPath gives an empty string for unknown names and for anything
					// under the template directory, so those requests end here with a parameter
					// error.
					if (!StringUtils.notNull(realPath)) {
						logger.e(3);
						errorCallback(
								"explorer",
								finder.getString("cipfilemgr_error_parameter"));
						return;
					}
					try {
						realPath = URLDecoder.decode(realPath, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					File file = new File(realPath.replace("file://", ""));
					logger.e(realPath);
					if (!file.exists() || !file.isDirectory()) {
						logger.e(2);
						errorCallback(
								"explorer",
								finder.getString("cipfilemgr_error_parameter"));
						return;
					}
					logger.e(1);
					b = new Bundle();
					b.putString("path", file.getAbsolutePath());
					// flag is false here and true in openMultiExplorer, and that is the only
					// difference between the two bundles.
					b.putBoolean("flag", false);
					b.putString("ends", types);
					Intent intent = NtFragActivity.initIntent(
							cipCxt.getCIActivity(),
							FilexplorerFragment.class,
							b
					);
					startActivityForResult(intent, REQ_EXPLORER);
				} catch (SecurityException e) {
					RLToast.showRLToast(context,
							finder.getString("cipfilemgr_error_no_permisson_rw"));
				}
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {

			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	/**
	 * Same as openExplorer, except that flag is true and the result returns under
	 * REQ_MULTI_EXPLORER. A denied permission sends no reply.
	 */
	private void openMultiExplorer(final String[] params) {
		PermissionGrant permissionGrant = new PermissionGrant() {

			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				Bundle b = null;
				String types = "";
				String path = "ci://";
				if (params != null && params.length != 0) {
					path = params[0];
				}

				if (params.length >= 2) {
					types = params[1];
				}

				try {
					String realPath = resolveDirPath(path);

					if (!StringUtils.notNull(realPath)) {
						errorCallback(
								"multiExplorer",
								finder.getString("cipfilemgr_error_parameter"));
						return;
					}
					try {
						realPath = URLDecoder.decode(realPath, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					realPath = realPath.replace("file://", "");
					File file = new File(realPath);
					if (!file.exists() || !file.isDirectory()) {
						errorCallback(
								"multiExplorer",
								finder.getString("cipfilemgr_error_parameter"));
						return;
					}
					b = new Bundle();
					b.putString("path", file.getAbsolutePath());
					b.putBoolean("flag", true);
					b.putString("ends", types);
					Intent i = NtFragActivity.initIntent(
							cipCxt.getCIActivity(),
							FilexplorerFragment.class,
							b
					);
					startActivityForResult(i, REQ_MULTI_EXPLORER);
				} catch (SecurityException e) {
					RLToast.showRLToast(context,
							finder.getString("cipfilemgr_error_no_permisson_rw"));
				}
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {

			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	/**
	 * Passes the offset text straight to CIPFile.seek and raises the parameter error only when
	 * seek returns false. A wrong argument count or an unknown id gets no reply.
	 */
	private void seekToOffset(String[] params) {
		if (params.length != 2) {
			return;
		}
		String fileId = params[0];
		String offset = params[1];

		CIPFile file = openFiles.get(fileId);
		if (file != null) {
			if (!file.seek(offset)) {
				errorCallback("seekFile", finder
						.getString("cipfilemgr_error_parameter"));
			}

		}
	}

	/**
	 * Cleans the cache of the type in params[0] on the plugin's thread pool; the type is 0 when
	 * absent or unparsable. It then replies (type, 1) on the UI thread, whatever cleanAllFile did.
	 */
	private void cleanCacheAsync(final String[] params) {
		cipCxt.getThreadPool().execute(
				new Runnable() {
					@Override
					public void run() {
						int cacheType = 0;
						if (params != null && params.length > 0) {
							try {
								cacheType = Integer.parseInt(params[0]);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						DirUtils.getInstance().cleanAllFile(cacheType);
						final String typeStr = "" + cacheType;
						cipCxt.getCIActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								execJs(cbCleanSystemCache, typeStr, "1");
							}
						});
					}
				});
	}

	/**
	 * Totals the cache of the chosen type on the thread pool and posts the megabyte figure from
	 * bytesToMegabytes to the UI thread. If anything throws, the reply goes out from the worker
	 * thread with the literal 0MB.
	 */
	private void querySystemCacheSize(final String[] params) {
		cipCxt.getThreadPool().execute(
				new Runnable() {
					@Override
					public void run() {
						int cacheType = 0;
						try {
							if (params != null && params.length > 0) {
								try {
									cacheType = Integer.parseInt(params[0]);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							final long size = DirUtils.getInstance()
									.getAllFileSize(cacheType);
							final String typeStr = "" + cacheType;
							cipCxt.getCIActivity().runOnUiThread(
									new Runnable() {
										@Override
										public void run() {
											execJs(cbGetSystemCacheSize,
													typeStr,
													bytesToMegabytes(size));
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
							execJs(cbGetSystemCacheSize, cacheType + "",
									"0MB");
						}
					}
				});

	}

	/**
	 * Converts bytes to megabytes of 1024 by 1024 and rounds away from zero to three decimals.
	 * 1572864 gives 1.500, and 1000 gives 0.001 rather than 0.000, so any non-empty cache shows a
	 * non-zero size. Zero bytes give 0.000.
	 */
	public static String bytesToMegabytes(long bytes) {
		double megabyte = bytes / 1024.0 / 1024;
		BigDecimal b = new BigDecimal(megabyte);
		return b.setScale(3, BigDecimal.ROUND_UP).toString();
	}

	private static final String cbCleanSystemCache = "cipFileMgr.cbCleanSystemCache";
	private static final String cbGetSystemCacheSize = "cipFileMgr.cbGetSystemCacheSize";

	/**
	 * Moves an open file to its start. A false return from CIPFile raises the parameter error, and
	 * an unknown id gets no reply. params needs at least one element.
	 */
	private void seekToBegin(String[] params) {
		String fileId = params[0];

		CIPFile file = openFiles.get(fileId);
		if (file != null) {
			if (!file.seekToBegin()) {
				errorCallback("seekBeginOfFile",
						finder.getString("cipfilemgr_error_parameter"));
			}
		}
	}

	/**
	 * Moves an open file to its end, with the same error and unknown-id rules as seekToBegin.
	 */
	private void seekToEnd(String[] params) {
		String fileId = params[0];

		CIPFile file = openFiles.get(fileId);

		if (file != null) {
			if (!file.seekToEnd()) {
				errorCallback("seekEndOfFile",
						finder.getString("cipfilemgr_error_parameter"));
			}
		}
	}

	/**
	 * The entry is removed before close is called, so the id is free for a later create or open
	 * even if close throws. An unknown id raises the parameter error.
	 */
	private void closeOpenFile(String[] params) {
		String fileId = params[0];
		CIPFile file = openFiles.remove(fileId);
		if (file != null) {
			file.close();
		} else {
			errorCallback("closeFile",
					finder.getString("cipfilemgr_error_parameter"));
		}
	}

	private static String resolveFilePath(String oldPath) {
		logger.d("old path-->" + oldPath);
		if (StringUtils.isNull(oldPath)) {
			oldPath = "file://" + DirUtils.getSDcardPath();
		}
		String path = oldPath;
		String protocal;
		String replaceTo;
		if (oldPath.startsWith("ci://")) {
			protocal = "ci://";
			replaceTo = DirUtils.getInstance().getCIDir();
			path = oldPath.replace(protocal, replaceTo);
		} else if (oldPath.startsWith("file://")) {
			protocal = "file://";
			replaceTo = "";
			path = oldPath.replace(protocal, replaceTo);
		} else if (oldPath.startsWith("asset://")) {
			protocal = "asset://";
			replaceTo = "file:///android_asset/ormres";
			path = oldPath.replace(protocal, replaceTo);
		} else if (oldPath.startsWith("citp://")) {
			protocal = "citp://";
			replaceTo = DirUtils.getInstance().getTemplateDir();
			path = oldPath.replace(protocal, replaceTo);
		} else {
			if (!oldPath.startsWith("/")) {
				path = "";
			}
		}
		logger.d("new path-->" + path);
		return path;
	}

	private static String resolveDirPath(String oldPath) {
		logger.d("old path-->" + oldPath);
		if (StringUtils.isNull(oldPath)) {
			oldPath = "ci://";
		}
		String path = "";
		String protocal;
		String replaceTo;
		if (oldPath.startsWith("ci://")) {
			protocal = "ci://";
			replaceTo = DirUtils.getInstance().getCIDir();
			path = oldPath.replace(protocal, replaceTo);
		} else if (oldPath.startsWith("file://")) {
			protocal = "file://";
			replaceTo = "";
			path = oldPath.replace(protocal, replaceTo);
		} else if (!oldPath.startsWith("asset://")) {
			if (oldPath.startsWith("/")) {
				path = oldPath;
			} else if ("video".equals(oldPath.toLowerCase())) {
				path = DirUtils.getInstance().getVideoFileDir();
			} else if ("audio".equals(oldPath.toLowerCase())) {
				path = DirUtils.getInstance().getAudioFileDir();
			} else if ("camera".equals(oldPath.toLowerCase())) {
				path = DirUtils.getInstance().getCameraDir();
			} else if ("image".equals(oldPath.toLowerCase())) {
				path = DirUtils.getInstance().getPicDir();
			}
		} else {
			protocal = "asset://";
			replaceTo = "file:///android_asset/ormres";
			path = oldPath.replace(protocal, replaceTo);
		}
		if (path.startsWith(DirUtils.getInstance().getTemplateDir())) {
			logger.e("no permission : " + oldPath);
			path = "";
		}
		logger.d("new path-->" + path);
		return path;
	}

	/**
	 * Creates a file for [id, path] and registers it under the id. Each refusal answers 0 on
	 * cbCreateFile: an id already in use, an empty path, a path in the template directory, or a
	 * denied permission. Constructor errors 1 and 2 go through reportPathError instead. The
	 * CIPFile gets 0 as its first argument, 4 as its third and no key.
	 */
	private void createNewFile(String[] params) {
		if (params == null || params.length != 2) {
			return;
		}
		final String callbackId = params[0];

		PermissionGrant permissionGrant = new PermissionGrant() {
			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				String path = params[1];
				String jsonCallback = "cipFileMgr.cbCreateFile";

				if (openFiles.containsKey(callbackId)) {
					execJs(jsonCallback, callbackId, "0");
					return;
				}

				if (StringUtils.isNull(path)) {
					execJs(jsonCallback, callbackId, "0");
					return;
				}

				path = resolveFilePath(path);

				if (isProtectedPath(path)) {
					execJs(jsonCallback, callbackId, "0");
					return;
				}

				CIPFile file = new CIPFile(0, path, 4, cipCxt
						.getCIActivity(), null);

				if (reportPathError("createFile", file.errorCode, callbackId, path)) {
					return;
				}

				openFiles.put(callbackId, file);
				execJs(jsonCallback, callbackId, "1");
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {
				String jsonCallback = "cipFileMgr.cbCreateFile";
				execJs(jsonCallback, callbackId, "0");
			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	/**
	 * Follows the same sequence as createNewFile with the reply cbCreateDir. The only difference
	 * is the first CIPFile argument, 1 instead of 0. The new directory is registered in openFiles
	 * under the id like a file.
	 */
	private void createDirectory(final String[] params) {
		if (params.length != 2) {
			return;
		}
		final String callbackId = params[0];

		PermissionGrant permissionGrant = new PermissionGrant() {
			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				String path = params[1];
				String jsonCallback = "cipFileMgr.cbCreateDir";

				if (openFiles.containsKey(callbackId)) {
					execJs(jsonCallback, callbackId, "0");
					return;
				}

				if (StringUtils.isNull(path)) {
					execJs(jsonCallback, callbackId, "0");
					return;
				}

				path = resolveFilePath(path);

				if (isProtectedPath(path)) {
					execJs(jsonCallback, callbackId, "0");
					return;
				}

				CIPFile file = new CIPFile(1, path, 4, cipCxt
						.getCIActivity(), null);

				if (reportPathError("createDir", file.errorCode, callbackId, path)) {
					return;
				}

				openFiles.put(callbackId, file);
				execJs(jsonCallback, callbackId, "1");
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {
				String jsonCallback = "cipFileMgr.cbCreateDir";
				execJs(jsonCallback, callbackId, "0");
			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	/**
	 * Recursively sums getAvailableSize over every file below dir. If a directory cannot be
	 * listed, listFiles returns null and the loop throws NullPointerException, which
	 * GetFileSizeAsyncTask catches as error -3.
	 */
	public static long getDirSize(File dir) throws IOException {
		File[] fileList = dir.listFiles();
		long size = 0;
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getDirSize(fileList[i]);
			} else {
				size = size + getAvailableSize(fileList[i]);
			}
		}
		return size;
	}

	/**
	 * Uses InputStream.available() on a freshly opened stream as the size and closes the stream in
	 * finally. An unreadable file throws from the constructor, before the try is entered.
	 */
	public static long getAvailableSize(File file) throws IOException {
		FileInputStream fis = null;
		long size = 0;
		fis = new FileInputStream(file);
		try {
			size = size + fis.available();
		} finally {
			fis.close();
		}
		return size;
	}

	/**
	 * Expects [id, path]. An empty resolved path raises the parameter error, and a missing file
	 * replies at once with an empty string. Otherwise the hash is computed on a new thread and the
	 * reply is sent from there. Like queryFileSizeByPath, this grant returns false from
	 * isDefaultHandleDenied.
	 */
	private void queryFileMd5(final String[] params) {
		if (params.length != 2) {
			return;
		}
		final String callbackId = params[0];
		PermissionGrant permissionGrant = new PermissionGrant() {
			@Override
			public boolean isDefaultHandleDenied() {
				return false;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				String path = params[1];
				String realPath = resolveFilePath(path);

				if (StringUtils.isNull(realPath)) {
					errorCallback("getFileMD5",
							finder.getString("cipfilemgr_error_parameter"));
					return;
				}
				String jsonCallback = "cipFileMgr.cbGetFileMD5";
				final File file = new File(realPath);
				String MD5 = "";
				if (!file.exists()) {
					execJs(jsonCallback, callbackId, MD5);
					return;
				}
				Thread thread = new Thread() {
					@Override
					public void run() {
						String MD5 = computeMd5(file);
						String jsonCallback = "cipFileMgr.cbGetFileMD5";
						execJs(jsonCallback, callbackId, MD5);
					}
				};
				thread.start();
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {
				String jsonCallback = "cipFileMgr.cbGetFileMD5";
				execJs(jsonCallback, callbackId, "");

			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	/**
	 * 计算MD5
	 */
	public static String computeMd5(File file) {
		// Anything that is not a regular file, directories included, gives null. Any failure while
		// reading gives an empty string.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			FileUtils.closeQuietly(in);
		}
		// The digest is printed as lowercase hex padded to 32 digits because BigInteger drops
		// leading zero bytes. A digest starting with byte 0x0f therefore prints as 0f followed by
		// the rest, not f.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}

	public void startSearch(final String[] p) {
		if (p.length < 1) {
			RLToast.showRLToast(context,
					finder.getString("cipfilemgr_invalid_params"));
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject o = new JSONObject(p[0]);
					String path = o.getString("path");
					int option = 0;
					if (o.has("option")) {
						option = o.getInt("option");
					}
					JSONArray keywords = null;
					if (o.has("keywords")) {
						keywords = o.getJSONArray("keywords");
					}
					JSONArray suffixes = null;
					if (o.has("suffixes")) {
						suffixes = o.getJSONArray("suffixes");
					}
					String realPath = resolveFilePath(path);
					if (isProtectedPath(realPath)) {
						execJs(cbSearch, realPath, "0");
						return;
					}
					JSONObject result = searchWithOption(realPath, option,
							keywords, suffixes);
					boolean success = JsonUtils.getBoolean(result, "isSuccess");
					execJs(cbSearch, success ? "1" : "0", StringUtils
							.nullToString(result.optJSONArray("result"))
							.toString());
				} catch (JSONException e) {
					RLToast.showRLToast(context,
							finder.getString("cipfilemgr_json_format_error"));
				}
			}
		});
		thread.start();
	}

	/**
	 * what 1 is the search request that searchFiles posts; every other code goes to the base
	 * plugin.
	 */
	@Override
	public void onHandleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case 1:
			String[] paramArray = bundle.getStringArray("data");
			startSearch(paramArray);
			break;
		default:
			super.onHandleMessage(msg);
		}
	}

	/**
	 * option picks the walk: 0 to 3 look only at the direct children of path, and 4 to 7 recurse.
	 * Even options list files only. Odd options also list folders, except that option 1 does so
	 * only when no suffixes are given. Options 2, 3, 6 and 7 need keywords and match them exactly,
	 * while the rest match by substring. Any other option yields an empty successful result.
	 */
	private JSONObject searchWithOption(String path, int option,
			JSONArray keywords, JSONArray suffixes) {
		JSONObject result = new JSONObject();
		try {
			ArrayList<String> foundFiles = new ArrayList<String>();
			// The trailing slash is removed so that hits can be made relative further down. With
			// path /sd/docs/ and a hit at /sd/docs/a/b.txt, the reported entry is a/b.txt.
			if (path.endsWith("/")) {
				path = path.substring(0, path.lastIndexOf("/"));
			}
			switch (option) {
			case 0:
				collectFilesInDir(path, foundFiles, suffixes, keywords, false,
						false);
				break;
			case 1:
				if (suffixes == null || suffixes.length() <= 0) {
					collectFilesInDir(path, foundFiles, suffixes, keywords,
							false, true);
				} else {
					collectFilesInDir(path, foundFiles, suffixes, keywords,
							false, false);
				}
				break;
			case 2:
				if (keywords == null || keywords.length() == 0) {
					RLToast.showRLToast(context, finder
							.getString("cipfilemgr_need_keywords"));
					result.put("isSuccess", false);
					return result;
				}
				collectFilesInDir(path, foundFiles, suffixes, keywords, true,
						false);
				break;
			case 3:
				if (keywords == null || keywords.length() == 0) {
					RLToast.showRLToast(context, finder
							.getString("cipfilemgr_need_keywords"));
					result.put("isSuccess", false);
					return result;
				}
				collectFilesInDir(path, foundFiles, suffixes, keywords, true,
						true);
				break;
			case 4:
				collectAllFiles(path, foundFiles, suffixes, keywords,
						false, false);
				break;
			case 5:
				collectAllFiles(path, foundFiles, suffixes, keywords,
						false, true);
				break;
			case 6:
				if (keywords == null || keywords.length() == 0) {
					RLToast.showRLToast(context, finder
							.getString("cipfilemgr_need_keywords"));
					result.put("isSuccess", false);
					return result;
				}
				collectAllFiles(path, foundFiles, suffixes, keywords,
						true, false);
				break;
			case 7:
				if (keywords == null || keywords.length() == 0) {
					RLToast.showRLToast(context, finder
							.getString("cipfilemgr_need_keywords"));
					result.put("isSuccess", false);
					return result;
				}
				collectAllFiles(path, foundFiles, suffixes, keywords,
						true, true);
				break;
			default:
				break;
			}
			JSONArray resultArray = new JSONArray();
			for (int i = 0; i < foundFiles.size(); i++) {
				resultArray.put(i, foundFiles.get(i).replace(path + "/", ""));
			}
			result.put("result", resultArray);
			result.put("isSuccess", true);
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// IOException and JSONException from the walk end up here and report failure with no
		// result array.
		try {
			result.put("isSuccess", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 递归查找：assets路径走assets查找，其余按文件系统查找
	private void collectAllFiles(String filePath,
			ArrayList<String> foundFiles, JSONArray suffixes,
			JSONArray keywords, boolean isAll, boolean findFolder)
			throws IOException, JSONException {
		if (filePath.startsWith("asset://")) {
			collectAssetFiles(filePath, foundFiles, suffixes, keywords, isAll,
					findFolder);
			return;
		}
		collectFiles(new File(filePath), foundFiles, suffixes, keywords,
				isAll, findFolder);
	}

	/**
	 * Depth-first walk, in which a start that is not a directory is tested on its own. Matching
	 * folders are added with a trailing slash, and every folder is descended into whether or not
	 * it matched. Files are added by absolute path. A null listing, such as for an unreadable
	 * directory, is skipped.
	 */
	private void collectFiles(File srcDir, ArrayList<String> foundFiles,
			JSONArray suffixes, JSONArray keywords, boolean isAll,
			boolean findFolder) throws IOException, JSONException {
		if (!srcDir.isDirectory()) {
			if (matchesSuffix(srcDir.getName(), suffixes)
					&& matchesKeyword(srcDir.getAbsolutePath(), keywords, isAll)) {
				foundFiles.add(srcDir.getAbsolutePath());
			}
			return;
		}
		File files[] = srcDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				if (findFolder
						&& matchesSuffix(f.getName(), suffixes)
						&& matchesKeyword(f.getAbsolutePath(), keywords, isAll)) {
					foundFiles.add(f.getAbsolutePath() + "/");
				}
				collectFiles(f, foundFiles, suffixes, keywords, isAll,
						findFolder);
			} else {
				if (matchesSuffix(f.getName(), suffixes)
						&& matchesKeyword(f.getAbsolutePath(), keywords, isAll)) {
					foundFiles.add(f.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Null or empty suffixes accept every name. Otherwise the name must end with one of the
	 * strings exactly as given. With ['.txt'], a.txt is accepted and b.TXT is rejected, because
	 * endsWith is case-sensitive.
	 */
	private boolean matchesSuffix(String fileName, JSONArray suffixes)
			throws JSONException {
		if (suffixes != null) {
			if (suffixes.length() == 0) {
				return true;
			}
		} else {
			return true;
		}
		int count = suffixes.length();
		for (int i = 0; i < count; ++i) {
			if (fileName.endsWith(suffixes.getString(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null or empty keywords accept everything. For a file the compared name is the last path
	 * segment without its extension, so /sd/docs/report.v2.pdf gives report.v2. For a directory,
	 * or a name without a dot, it is the whole segment. With all set, a keyword must equal that
	 * name; otherwise containing any one keyword is enough.
	 */
	private boolean matchesKeyword(String filePath, JSONArray keywords,
			boolean all) throws IOException, JSONException {
		if (keywords != null) {
			if (keywords.length() == 0) {
				return true;
			}
		} else {
			return true;
		}
		int start = 0;
		int end = 0;
		// For an asset path, an empty listing marks a file, whose extension is cut, and a
		// non-empty listing marks a folder, whose name is kept whole.
		if (filePath.startsWith("asset://")) {
			String[] files = context
					.getResources()
					.getAssets()
					.list(
							filePath.replace("asset://", ""));
			if (files == null || files.length == 0) {
				start = filePath.lastIndexOf("/") + 1;
				end = filePath.lastIndexOf(".");
			} else {
				start = filePath.lastIndexOf("/") + 1;
				end = filePath.length();
			}
		} else {
			File file = new File(filePath);
			logger.e("====>path:" + filePath);
			if (!file.isDirectory() && filePath.lastIndexOf(".") != -1
					&& filePath.lastIndexOf("/") <= filePath.lastIndexOf(".")) {
				start = filePath.lastIndexOf("/") + 1;
				end = filePath.lastIndexOf(".");
			} else {
				start = filePath.lastIndexOf("/") + 1;
				end = filePath.length();
			}
		}

		String fileName = filePath.substring(start, end);
		int count = keywords.length();
		for (int i = 0; i < count; ++i) {
			if (all) {
				if (fileName.equals(keywords.getString(i))) {
					return true;
				}
			} else {
				if (fileName.contains(keywords.getString(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 递归查找assets中的文件
	 *
	 * @param isAll
	 *            为true时，关键字全部匹配；为false时，关键字部份匹配
	 * @param findFolder
	 *            为true时，查找包括文件夹；为false时，查找不包括文件夹；
	 */
	private void collectAssetFiles(String filePath,
			ArrayList<String> foundFiles, JSONArray suffixes,
			JSONArray keywords, boolean isAll, boolean findFolder)
			throws IOException, JSONException {
		// AssetManager.list returns an empty array for a file, so an empty listing here means the
		// start path is itself a file, tested with substring keyword matching. Each child is
		// listed again to tell files from folders. Matching folders get a trailing slash, and
		// every folder is descended into.
		String[] files = context.getResources().getAssets().list(filePath);
		if (files == null || files.length == 0) {
			if (matchesSuffix(filePath, suffixes)
					&& matchesKeyword(filePath, keywords, false)) {
				foundFiles.add(filePath);
			}
			return;
		}
		for (int i = 0; i < files.length; i++) {
			String[] filess = context.getResources().getAssets()
					.list(filePath + "/" + files[i]);
			if (filess == null || filess.length == 0) {// 文件
				if (matchesSuffix(files[i], suffixes)
						&& matchesKeyword(filePath + "/" + files[i], keywords,
								isAll)) {
					foundFiles.add(filePath + "/" + files[i]);
				}
			} else {
				if (findFolder && matchesSuffix(files[i], suffixes)
						&& matchesKeyword(filePath + "/" + files[i], keywords,
								isAll)) {
					foundFiles.add(filePath + "/" + files[i] + "/");
				}
				collectAssetFiles(filePath + "/" + files[i], foundFiles,
						suffixes, keywords, isAll, findFolder);
			}
		}
	}

	/**
	 * 在指定目录查找文件
	 *
	 * @param isAll
	 *            true关键字全部匹配；false关键字部份匹配
	 * @param findFolder
	 *            true查找包括文件夹；false查找不包括文件夹
	 */
	private void collectFilesInDir(String filePath,
			ArrayList<String> foundFiles, JSONArray suffixes,
			JSONArray keywords, Boolean isAll, boolean findFolder)
			throws IOException, JSONException {
		// Single-level search. With findFolder, every matching child is added, folders without a
		// trailing slash; without it, only children that are not directories. A start path that is
		// not a directory is tested on its own.
		String[] files;
		if (filePath.startsWith("asset://")) {
			String[] lists = context.getResources().getAssets()
					.list(filePath.replace("asset://", ""));
			if (lists == null || lists.length == 0) {
				if (matchesSuffix(filePath, suffixes)
						&& matchesKeyword(filePath, keywords, isAll)) {
					foundFiles.add(filePath);
				}
				return;
			} else {
				files = context
						.getResources()
						.getAssets()
						.list(filePath.replace("asset://",
								""));
				for (int j = 0; j < files.length; j++) {
					if (!matchesSuffix(files[j], suffixes)
							|| !matchesKeyword(filePath + "/" + files[j],
									keywords, isAll)) {
						continue;
					}
					if (findFolder) {
						foundFiles.add(filePath + "/" + files[j]);
					} else {
						String[] children = context
								.getResources()
								.getAssets()
								.list(filePath + "/" + files[j]);
						// A child whose own listing is empty counts as a file, so only such
						// children are added when folders are excluded.
						if (children == null || children.length == 0) {
							// 文件
							foundFiles.add(filePath + "/" + files[j]);
						}
					}

				}
			}
		} else {
			File file = new File(filePath);
			if (file.isDirectory()) {
				File[] listFiles = new File(filePath).listFiles();
				for (File file2 : listFiles) {
					if (matchesSuffix(file2.getName(), suffixes)
							&& matchesKeyword(file2.getAbsolutePath(),
									keywords, isAll)) {
						if (findFolder) {
							foundFiles.add(file2.getAbsolutePath());
						} else {
							if (!file2.isDirectory()) {
								foundFiles.add(file2.getAbsolutePath());
							}
						}
					}
				}
			} else {
				if (matchesSuffix(file.getName(), suffixes)
						&& matchesKeyword(file.getAbsolutePath(), keywords,
								isAll)) {
					foundFiles.add(file.getAbsolutePath());
				}
				return;
			}

		}
	}

	private static final String cbOpenFile = "cipFileMgr.cbOpenFile";

	/**
	 * Opens a file without a key and expects [id, path, length]. A new id resolves the path and
	 * builds a CIPFile from 0 and the parsed length; the file is stored at state 1 and the reply
	 * is 1. A known id at state 0 moves to state 1 with no reply, and one already at state 1
	 * replies 0. A non-numeric length throws NumberFormatException in the handler.
	 */
	private void openFileHandle(final String[] params) {
		if (params.length != 3) {
			return;
		}
		final String callbackId = params[0];

		PermissionGrant permissionGrant = new PermissionGrant() {
			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				String path = params[1];
				String len = params[2];
				String jsonCallback = cbOpenFile;

				if (StringUtils.isNull(path)) {
					execJs(jsonCallback, callbackId, "0");
					return;
				}

				CIPFile file = openFiles.get(callbackId);
				if (file == null) {
					path = resolveFilePath(path);
					file = new CIPFile(0, path, Integer
							.parseInt(len), cipCxt.getCIActivity(), null);
					if (reportPathError("openFile", file.errorCode, callbackId, path)) {
						return;
					}
					file.state = 1;
					openFiles.put(callbackId, file);
					execJs(cbOpenFile, callbackId, "1");
				} else {
					if (file.state == 0) {
						file.state = 1;
					} else {
						execJs(cbOpenFile, callbackId, "0");
					}
				}

			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {

				String jsonCallback = cbOpenFile;
				execJs(jsonCallback, callbackId, "0");
			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);

	}

	/**
	 * Deletes a file or a whole directory tree at [id, path]. Empty, protected and missing paths
	 * reply 0, and an existing path replies 1 after deleteRecursively. A SecurityException shows a
	 * toast and sends nothing. openFiles is not touched, so an id opened on the deleted path keeps
	 * its entry.
	 */
	private void removeFileByPath(final String[] params) {
		if (params.length != 2) {
			return;
		}
		final String callbackId = params[0];
		PermissionGrant permissionGrant = new PermissionGrant() {
			@Override
			public boolean isDefaultHandleDenied() {
				return true;
			}

			@Override
			public void onPermissionGranted(REQUESTCODE requestcode) {
				String path = params[1];
				if (StringUtils.isNull(path)) {
					execJs(cbDeleteFileByPath, callbackId, "0");
					return;
				}

				final String realPath = resolveFilePath(path);

				if (isProtectedPath(realPath)) {
					execJs(cbDeleteFileByPath, callbackId, "0");
					return;
				}

				try {
					File rootFile = new File(realPath);
					if (rootFile.exists()) {
						deleteRecursively(rootFile);
						execJs(cbDeleteFileByPath, callbackId, "1");
					} else {
						execJs(cbDeleteFileByPath, callbackId, "0");
					}
				} catch (SecurityException e) {
					RLToast.showRLToast(context,
							finder.getString("cipfilemgr_error_no_permisson_rw"));
					return;
				}
			}

			@Override
			public void onPermissionDenied(REQUESTCODE requestcode) {
				execJs(cbDeleteFileByPath, callbackId, "0");
			}
		};
		requestPermission(REQUESTCODE.CODE_READ_EXTERNAL_STORAGE,
				permissionGrant);
	}

	/**
	 * Worker that produces one thumbnail. frontPath holds the caller's id rather than a path and
	 * is the first argument of every reply.
	 */
	class MyThread extends Thread {
		String path;
		int width;
		int height;
		int quality;
		String frontPath;
		String extension;

		public MyThread(String path, String frontPath, int width, int height,
				int quality, String extension) {
			super("ORM-getImageThumb");
			this.path = path;
			this.width = width;
			this.height = height;
			this.quality = quality;
			this.frontPath = frontPath;
			this.extension = extension;
		}

		@Override
		public void run() {
			try {
				// Only png, jpg and jpeg, compared without case, are decoded. Any other extension,
				// including null, replies with an empty image string. Every reply echoes width,
				// height, quality and extension after the id and data.
				if (this.extension != null
						&& ("png".equals(this.extension.toLowerCase())
								|| "jpg".equals(this.extension.toLowerCase()) || "jpeg"
								.equals(this.extension.toLowerCase()))) {
					Bitmap map = IImage.getImageThumbnail(this.path, this.width,
							this.height);
					String str = IImage.bitmapToString(map, this.quality,
							this.extension);
					logger.e(str);
					logger.e(str.length());
					execJs(cbGetImageThumb, this.frontPath, str, "" + this.width,
							"" + this.height, "" + this.quality, this.extension);
				} else {
					execJs(cbGetImageThumb, this.frontPath, "", "" + this.width,
							"" + this.height, "" + this.quality, this.extension);
				}
			} catch (Exception e) {
				// A decoding or encoding failure replies the same way as an unsupported type, with
				// an empty image string.
				logger.e(e);
				execJs(cbGetImageThumb, this.frontPath, "", "" + this.width,
						"" + this.height, "" + this.quality, this.extension);
			}
		}
	}

	/**
	 * Request codes for the two browser launches, which onActivityResult uses to tell their
	 * results apart.
	 */
	private static final int REQ_EXPLORER = 3;
	private static final int REQ_MULTI_EXPLORER = 8;

	/**
	 * For single selection the extra passes through a JSON object and is read back with optString,
	 * which turns a missing extra into an empty string. Multi selection sends the extra as it is.
	 * A result other than RESULT_OK sends nothing, and other request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		JSONObject json = new JSONObject();
		try {
			switch (requestCode) {
			case REQ_EXPLORER:
				if (resultCode == Activity.RESULT_OK) {
					json.put("url", data.getStringExtra("returnExplorerPath"));
					execJs(cbExplorer, json.optString("url"));
				}
				break;
			case REQ_MULTI_EXPLORER:
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				execJs(cbMultiExplorer, data.getStringExtra("returnExplorerPath"));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * These lifecycle hooks do nothing and return false.
	 */
	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onResume() {
		return false;
	}

	/**
	 * Closes each file still held in openFiles without removing the entries. The try wraps the
	 * whole loop, so an exception from one close ends the loop and is only printed.
	 */
	@Override
	public boolean onDestroy() {
		try {
			if (openFiles != null) {
				for (CIPFile file : openFiles.values()) {
					file.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 汇报路径错误信息
	 *
	 * @param funcName
	 *            插件方法名
	 * @param errCode
	 *            错误码
	 * @param callbackId
	 *            操作ID
	 * @param fileId
	 *            操作对象
	 * @return 是否有错误
	 */
	private boolean reportPathError(String funcName, int errCode,
			String callbackId, String fileId) {
		// Only CIPFile error codes 1 and 2 count as errors: 1 maps to the parameter message and 2
		// to the missing-file message, both sent through errorCallback under funcName. Any other
		// code, including 0, returns false, and callbackId and fileId are not used.
		String msg;
		switch (errCode) {
		case 1:
			msg = finder.getString("cipfilemgr_error_parameter");
			break;
		case 2:
			msg = finder.getString("error_file_does_not_exist");
			break;
		default:
			return false;
		}
		errorCallback(funcName, msg);
		return true;
	}

	private boolean isProtectedPath(String path) {
		if (path == null || path.startsWith("citp://")) {
			return true;
		}
		String templateDir = DirUtils.getInstance().getTemplateDir();
		if (StringUtils.isNull(templateDir)) {
			return false;
		}
		try {
			String target = new File(path).getCanonicalPath();
			String base = new File(templateDir).getCanonicalPath();
			return target.equals(base)
					|| target.startsWith(base + File.separator);
		} catch (IOException e) {
			logger.e(e);
			return true;
		}
	}

}

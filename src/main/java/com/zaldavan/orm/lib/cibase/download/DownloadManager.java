/*
 * Forms the public entry point of the download feature. Most calls build a DownloadInfo holding
 * only the fields the operation needs, put it in an Intent with one of the action strings below,
 * and start DownloadService to carry out the work. isExist, queryDownloadInfobyUrl and stopAll
 * instead work on DownloadResolver or FileDownloader directly on the caller's thread. init marks
 * recorded downloads paused and then initializes FileDownloader.
 */
package com.zaldavan.orm.lib.cibase.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.dl.DownloadInfo;
import com.zaldavan.orm.base.dl.IDownload;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.cibase.BaseApplication;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.List;

/**
 * 文件下载服务使用引入
 * 
 */
@NotProguard
public class DownloadManager implements IDownload {
	// 在文件下载服务SDK初始化的时候调用
	public static void init(Context mContext) {
		// 应用启动的时候将正在下载的下载状态置为暂停
		new DownloadResolver(mContext).pauseAll();
		//初始化FileDownload SDK
		FileDownloader.init(mContext);
	}

	/**
	 * Static fields are set when the class first loads, including through the static init call.
	 * BaseApplication.getInstance() must therefore already return the application before any use
	 * of this class.
	 */
	private final static String pkg = BaseApplication.getInstance().getPackageName();
	/**
	 * Intent extra that DownloadActivity reads to choose its starting page; 1 opens the second
	 * page, and anything else stays on the first.
	 */
	public final static String	TAB_TYPE="tab_type";
	/**
	 * Each action is the package name plus a fixed suffix; for package com.example.app, CREATE is
	 * "com.example.app.action.download.create". DOWNLOADCHANGE is the broadcast DownloadActivity
	 * registers for.
	 */
	public final static String	CREATE=pkg+".action.download.create";
	public final static String	START=pkg+".action.download.start";
	public final static String	STARTALL=pkg+".action.download.startall";
	public final static String	PAUSE=pkg+".action.download.pause";
	public final static String	PAUSEALL=pkg+".action.download.pauseall";
	public final static String	DELETE=pkg+".action.download.delete";
	public final static String	DELTETFILE=pkg+".action.download.deletefile";
	public final static String	DELETEALL=pkg+".action.download.deleteall";
	public final static String	DELETEDELETEFILE=pkg+".action.download.deletedeletefile";
	public final static String	DOWNLOADCHANGE=pkg+".action.download.change";
	public final static String	STOPALL=pkg+".action.download.stopall";
	public final static String CALLBACK_CAREATE=pkg+".action.download.callback_careate";
	public final static String CHANGE_DOWNLOAD_SIZE=pkg+".action.download.changedownloadsize";

	
	
	/**
	 * 下载文件的详细信息 该方法可以用户添加下载链接对应的业务相关参数，params依次填入10个扩展字段
	 * 
	 * @param url
	 *            下载的文件地址
	 * @param title
	 *            下载的文件名称
	 * @param resId
	 *            栏目id
	 * @param fileType
	 *            文件类型 IDownload.FILE_TYPE_UNKNOWN, IDownload.FILE_TYPE_VIDEO,IDownload.FILE_TYPE_AUDIO,IDownload.FILE_TYPE_DOCUMENT,IDownload.FILE_TYPE_IMAGE,
	 *            IDownload.FILE_TYPE_ZIP,IDownload.FILE_TYPE_APK,IDownload.FILE_TYPE_OTHER
	 * @param handleType
	 *            下载文件的处理方式
	 * @param groupId
	 *            节目id
	 * @param groupName
	 *            节目名称
	 * @param tag
	 *            业务标示
	 * @param params
	 *            扩展字段1到扩展字段10
	 */
	public void create(String url, String title, String picUrl, String resId, int fileType, int handleType,
			String groupId, String groupName, String groupPicUrl, String tag, String... params) {
		DownloadInfo info = new DownloadInfo();
		info.url = url;
		info.title = title;
		info.resId = resId;
		info.fileType = fileType;
		info.handleType = handleType;
		info.groupId = groupId;
		info.groupName = groupName;
		info.tag = tag;
		info.picUrl = picUrl;
		info.groupPicUrl = groupPicUrl;
		// Each parameter index i fills extend(i+1): with three params, extend1 to extend3 are set
		// and the rest keep their defaults. Indices past 9 match no case and are ignored.
		if (params != null && params.length > 0) {
			for (int i = 0; i < params.length; i++) {
				switch (i) {
				case 0:
					info.extend1 = params[i];
					break;
				case 1:
					info.extend2 = params[i];
					break;
				case 2:
					info.extend3 = params[i];
					break;
				case 3:
					info.extend4 = params[i];
					break;
				case 4:
					info.extend5 = params[i];
					break;
				case 5:
					info.extend6 = params[i];
					break;
				case 6:
					info.extend7 = params[i];
					break;
				case 7:
					info.extend8 = params[i];
					break;
				case 8:
					info.extend9 = params[i];
					break;
				case 9:
					info.extend10 = params[i];
					break;
				}
			}
		}
		// The Intent names DownloadService explicitly and is started from the application context.
		// The DownloadInfo rides as the "info" extra, which DownloadActivity also reads back as a
		// Serializable.
		Intent startSevice = new Intent(BaseApplication.getInstance(), DownloadService.class);
		startSevice.setAction(CREATE);
		startSevice.putExtra("info", info);
		BaseApplication.getInstance().startService(startSevice);
	}

	/**
	 * 下载文件的详细信息
	 * 
	 * @param url
	 *            下载的文件地址
	 * @param title
	 *            下载的文件名称
	 * @param resId
	 *            栏目id
	 * @param fileType
	 *            文件类型 IDownload.FILE_TYPE_UNKNOWN, IDownload.FILE_TYPE_VIDEO,IDownload.FILE_TYPE_AUDIO,IDownload.FILE_TYPE_DOCUMENT,IDownload.FILE_TYPE_IMAGE,
	 *            IDownload.FILE_TYPE_ZIP,IDownload.FILE_TYPE_APK,IDownload.FILE_TYPE_OTHER
	 * @param handleType
	 *            下载文件的处理方式
	 * @param groupId
	 *            节目id
	 * @param groupName
	 *            节目名称
	 * @param tag
	 *            业务标示
	 */
	public void create(String url, String title, String picUrl, String resId, int fileType, int handleType,
			String groupId, String groupName, String groupPicUrl, String tag) {
		// Same as the varargs overload, except that no extend fields are set.
		DownloadInfo info = new DownloadInfo();
		info.url = url;
		info.title = title;
		info.resId = resId;
		info.fileType = fileType;
		info.handleType = handleType;
		info.groupId = groupId;
		info.groupName = groupName;
		info.tag = tag;
		info.picUrl = picUrl;
		info.groupPicUrl = groupPicUrl;
		Intent startSevice = new Intent(BaseApplication.getInstance(), DownloadService.class);
		startSevice.setAction(CREATE);
		startSevice.putExtra("info", info);
		BaseApplication.getInstance().startService(startSevice);
	}

	/**
	 * 判断是否已经下载，但不代表已经下载完成
	 * 
	 * @param mContext
	 *            Context上下文信息
	 * @param url
	 *            下载地址或者资源ID
	 * @return true：表示已经在下载列表的不代表是否下载成功，false：表示未在下载列表中
	 */
	public boolean isExist(Context mContext, String url) {
		// Runs a resolver query on the caller's thread, unlike the create and start calls.
		return new DownloadResolver(mContext).isHasInfors(url);
	}

	/**
	 * 批量判断是否已经下载，
	 * 
	 * @param mContext
	 *            Context上下文信息
	 * @param urls
	 *            需要判断的下载地址或者资源ID
	 * @return 返回，判断是否存在字符串返回：true：表示已经在下载列表的不代表是否下载成功，false：表示未在下载列表中
	 */
	public String isExist(Context mContext, List<String> urls) {
		// Returns the text form of whatever the resolver's batch query produces.
		return new DownloadResolver(mContext).queryAllResIdExist(urls).toString();
	}

	/**
	 * 开始某个文件的下载
	 * 
	 * @param downloadId
	 *            开始下载的下载id
	 */
	public void start(int downloadId) {
		// Only downloadId is filled in; every other field keeps its default. pause, delete and
		// deleteFile build their Intent the same way.
		DownloadInfo info = new DownloadInfo();
		info.downloadId = downloadId;
		Intent startSevice = new Intent(BaseApplication.getInstance(), DownloadService.class);
		startSevice.setAction(START);
		startSevice.putExtra("info", info);
		BaseApplication.getInstance().startService(startSevice);
	}
	
	/**
	 * 开始所有文件的下载
	 */
	public void startAll() {
		Intent startSevice = new Intent(BaseApplication.getInstance(), DownloadService.class);
		startSevice.setAction(STARTALL);
		BaseApplication.getInstance().startService(startSevice);
	}
	
	/**
	 * 暂停下载文件列表：暂停所有正在下载的文件
	 * 
	 * @param mContext
	 *            Context上下文信息
	 */
	public void stopAll(Context mContext){
		// Unlike pauseAll, this works synchronously and does not go through DownloadService. It
		// marks every record paused in the database first, then pauses the FileDownloader tasks
		// and unbinds FileDownloader's service.
		logger.e("================stopAll==============");
		new DownloadResolver(mContext).updataAllPause();
		FileDownloader.getImpl().pauseAll();
		FileDownloader.getImpl().unBindService();
	}

	/**
	 * 根据某个文件的id暂停该该文件
	 */
	public void pause(int downloadId) {
		DownloadInfo info = new DownloadInfo();
		info.downloadId = downloadId;
		Intent startSevice = new Intent(BaseApplication.getInstance(), DownloadService.class);
		startSevice.setAction(PAUSE);
		startSevice.putExtra("info", info);
		BaseApplication.getInstance().startService(startSevice);
	}

	/**
	 * 暂停所有文件
	 */
	public void pauseAll() {
		// Carries no DownloadInfo; the action alone tells the service to pause everything.
		// startAll, deleteAll and deleteAllFile work the same way.
		Intent startSevice = new Intent(BaseApplication.getInstance(), DownloadService.class);
		startSevice.setAction(PAUSEALL);
		BaseApplication.getInstance().startService(startSevice);
	}

	/**
	 * 删除某个下载
	 * 
	 * @param downloadId
	 *            下载id
	 */
	public void delete(int downloadId) {
		DownloadInfo info = new DownloadInfo();
		info.downloadId = downloadId;
		Intent startSevice = new Intent(BaseApplication.getInstance(), DownloadService.class);
		startSevice.setAction(DELETE);
		startSevice.putExtra("info", info);
		BaseApplication.getInstance().startService(startSevice);
	}

	/**
	 * 删除所有下载
	 */
	public void deleteAll() {
		Intent startSevice = new Intent(BaseApplication.getInstance(), DownloadService.class);
		startSevice.setAction(DELETEALL);
		BaseApplication.getInstance().startService(startSevice);
	}

	/**
	 * 删除某个下载数据库及sdcard的文件
	 * 
	 * @param downloadId
	 *            下载id
	 */
	public void deleteFile(int downloadId) {
		DownloadInfo info = new DownloadInfo();
		info.downloadId = downloadId;
		Intent startSevice = new Intent(BaseApplication.getInstance(), DownloadService.class);
		startSevice.setAction(DELTETFILE);
		startSevice.putExtra("info", info);
		BaseApplication.getInstance().startService(startSevice);
	}

	/**
	 * 删除所有下载数据库及sdcard的文件
	 */
	public void deleteAllFile() {
		Intent startSevice = new Intent(BaseApplication.getInstance(), DownloadService.class);
		startSevice.setAction(DELETEDELETEFILE);
		BaseApplication.getInstance().startService(startSevice);
	}

	/**
	 * 跳转到下载管理的Activity，已经在文件服务框架暴露的界面
	 * 
	 * @param mActivity
	 *            Context上下文信息
	 * @param type
	 *            下载管理Activity的的默认显示Tab
	 */
	public void openDownloadManager(Activity mActivity, int type) {
		// The Intent names DownloadActivity and the caller's package; type becomes the TAB_TYPE
		// extra.
		Intent intent = new Intent(mActivity, DownloadActivity.class);
		intent.setPackage(mActivity.getPackageName());
		intent.putExtra(TAB_TYPE, type);
		mActivity.startActivity(intent);
	}

	// 根据下载url地址查询出DownloadInfo
	public DownloadInfo queryDownloadInfobyUrl(Context mContext, String url) {
		return new DownloadResolver(mContext).queryDownloadInfoByUrl(url);
	}

	/**
	 * Exposes the action strings through IDownload, so callers can register for the create
	 * callback and change broadcasts without referring to this class.
	 */
	@Override
	public String getAction_CALLBACK_CAREATE() {
		return CALLBACK_CAREATE;
	}

	@Override
	public String getAction_DOWNLOADCHANGE() {
		return DOWNLOADCHANGE;
	}

	@Override
	public void setDownloadingCount(int count) {
		Intent startSevice = new Intent(BaseApplication.getInstance(), DownloadService.class);
		startSevice.setAction(CHANGE_DOWNLOAD_SIZE);
		startSevice.setPackage(BaseApplication.getInstance().getPackageName());
		BaseApplication.getInstance().startService(startSevice);
	}

}

package com.zaldavan.orm.base.dl;

import android.app.Activity;
import android.content.Context;

import com.zaldavan.orm.base.annotation.NotProguard;

import java.util.List;

/**
 * 下载封装接口类（插件式）
 */
@NotProguard
public interface IDownload {
	/** 下载状态:未开始 */
	byte INVALID_STATUS = 0;
	/** 下载状态:等待下载 */
	byte pending = 1;
	/** 下载状态:初始化连接建立 */
	byte connected = 2;
	/** 下载状态:下载中 */
	byte progress = 3;
	/** 下载状态:块下载完成 */
	byte blockComplete = 4;
	/** 下载状态:下载错误 */
	byte error = -1;
	/** 下载状态:下载暂停 */
	byte paused = -2;
	/** 下载状态:下载完成 */
	byte completed = -3;
	/** 下载状态:警告 */
	byte warn = -4;
	/** 下载状态:重试 */
	byte retry = 5;
	/** 下载状态:下载已开始 */
	byte started = 6;
	/** 进入到新的下载池 */
	byte toLaunchPool = 10;
	/** 已在文件下载池,放入到任务池(保存到数据库) */
	byte toFileDownloadService = 11;

	/**
	 * 查询本地下载数据库中是否文件
	 * 
	 * @param context
	 * @param lst
	 *            文件URI的集合
	 * @return 返回String类型 URI地址+“_”+“文件localPath” 都返回则表示 数据库不存在该数据
	 */
	String isExist(final Context context, final List<String> lst);

	/**
	 * 查询本地下载数据库中是否文件
	 * 
	 * @param context
	 * @param url
	 *            文件URI
	 * @return true：存在 false：不存在
	 */
	boolean isExist(final Context context, final String url);

	/**
	 * 暂停下载任务
	 * 
	 * @param taskId
	 *            下载任务ID
	 */
	void pause(final int taskId);

	/**
	 * 暂停所有任务
	 */
	void pauseAll();

	/**
	 * 开始下载任务
	 * 
	 * @param taskId
	 *            下载任务ID
	 */
	void start(final int taskId);

	/**
	 * 全部开始
	 */
	void startAll();

	/**
	 * 全部停止，停止所有下载，释放资源
	 * 
	 * @param context
	 */
	void stopAll(final Context context);

	/**
	 * 删除下载任务
	 * 
	 * @param taskId
	 *            任务ID
	 */
	void delete(final int taskId);

	/**
	 * 删除所有任务
	 */
	void deleteAll();

	/**
	 * 删除下载任务及其本地文件
	 * 
	 * @param downloadId
	 *            下载任务主键 ID
	 */
	void deleteFile(final int downloadId);

	/**
	 * 删除所有下载文件
	 */
	void deleteAllFile();

	/**
	 * 通过下载路径URI 查询该任务的实体对象
	 * 
	 * @param context
	 * @param url
	 *            下载路径URI
	 * @return {@link DownloadInfo}
	 */
	DownloadInfo queryDownloadInfobyUrl(Context context, String url);

	/**
	 * 设置 同时下载数
	 * 
	 * @param count
	 */
	void setDownloadingCount(int count);

	/**
	 * 获取对下载状态的广播的Action
	 */
	String getAction_DOWNLOADCHANGE();

	/**
	 * 获取对创建下载任务 成功的广播 Action
	 */
	String getAction_CALLBACK_CAREATE();

	/**
	 * 创建一条 新的下载任务
	 * 
	 * @param url
	 *            下载URI
	 * @param localPath
	 *            本地下载路径
	 * @param title
	 *            文件title （显示的文件名称）
	 * @param picUrl
	 *            文件图标 URI
	 * @param fileType
	 *            下载文件类型 （见 {@link DownloadInfo} 的文件类型常量)
	 * @param sourceType
	 *            下载任务来源 (0.活动 1.资源)
	 * @param resId
	 *            资源的ID （备用字段：活动组ID/资源ID）
	 * @param groupId
	 *            下载任务的父级ID(若是 视频&音频&office 则为生成的PDFID
	 *            若是文件&pdf&图片文档则为生成的groupID，若为单独文件 该值为null)
	 * @param groupName
	 *            文件父级名称（pdf的文件名称）
	 * @param groupPicUrl
	 *            文件父级实体图标
	 */
	void create(final String url, final String localPath, final String title, final String picUrl, final int fileType, final int sourceType, final String resId,
			final String groupId, final String groupName, final String groupPicUrl);
	/**
	 * 
	 * @param url
	 *            下载URI
	 * @param localPath
	 *            本地下载路径
	 * @param title
	 *            文件title （显示的文件名称）
	 * @param picUrl
	 *            文件图标 URI
	 * @param fileType
	 *            下载文件类型 （见 {@link DownloadInfo} 的文件类型常量)
	 * @param sourceType
	 *            下载任务来源 (0.活动 1.资源)
	 * @param resId
	 *            资源的ID （备用字段：活动组ID/资源ID）
	 * @param groupId
	 *            下载任务的父级ID(若是 视频&音频&office 则为生成的PDFID
	 *            若是文件&pdf&图片文档则为生成的groupID，若为单独文件 该值为null)
	 * @param groupName
	 *            文件父级名称（pdf的文件名称）
	 * @param groupPicUrl
	 *            文件父级实体图标
	 * @param groupRelatedId
	 *            组相关ID(用于标记存在一个groupId对应多个downloadId：
	 *            如一个公告 存在多个附件 但是他们的groupId为一个值 这时需要groupRelatedId 标记每条数据的唯一性
	 *            )//建议为downloadId 也可为资源ID
	 */
	void create(final String url, final String localPath, final String title, final String picUrl, final int fileType, final int sourceType, final String resId,
			final String groupId, final String groupName, final String groupPicUrl,final String...groupRelatedId);
	
	
    /**
     * No behavior is defined here. DlFactory forwards the Activity and fragmentId unchanged, and
     * does nothing when no implementation is loaded.
     */
    void openDownloadManager(final Activity ctx,final int fragmentId);
}

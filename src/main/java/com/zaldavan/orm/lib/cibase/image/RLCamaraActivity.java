/*
 * Abstract activity that sends a list of ImageItem one at a time to the upload service and reports
 * progress, errors and completion to subclasses through three abstract callbacks. uploadPicList
 * starts at index 0, and uploadFromIndex builds an UploadInfo per item. The receiver registered in
 * onCreate and unregistered in onDestroy moves on to the next index when a state-1 status arrives.
 * Each item's sort is sent as the source param and read back as its list index, so sort must equal
 * the item's position in the list.
 */
package com.zaldavan.orm.lib.cibase.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.cibase.upload.UploadInfoResolver;
import com.zaldavan.orm.lib.cibase.upload.UploadServiceManager;
import com.zaldavan.orm.lib.cibase.upload.aidl.UploadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class RLCamaraActivity extends RLPicActivity {

    @Override
    @NotProguard
    public boolean needChangeImage() {
        return false;// 使用上传接口不需要
    }

    UploadInfoResolver uploadInfoResolver = null;

    @Override
    @NotProguard
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadInfoResolver = new UploadInfoResolver(getBaseContext());
        // The two action strings must match the ones the upload service broadcasts, or status and
        // progress never arrive.
        IntentFilter filter = new IntentFilter("com.zaldavan.orm.lib.cibase.action.upload.status");
        filter.addAction("com.zaldavan.orm.lib.cibase.action.upload.progress");
        registerReceiver(uploadReceiver, filter);
    }

    List<ImageItem> imageItems = new ArrayList<ImageItem>();// 将要上传的图片集合

    @NotProguard
    public void uploadPicList(List<ImageItem> imageItems) {
        this.imageItems = imageItems;
        // A null or empty list does nothing, and onUploaded is not called.
        if (this.imageItems != null && this.imageItems.size() > 0) {
            uploadFromIndex(0);// 开始上传列表
        }
    }

    private void uploadFromIndex(int index) {
        // Running past the last index is the single completion point: onUploaded gets the same
        // list with onlineId filled in where it was found.
        if (index >= imageItems.size()) {
            // 所有完成
            onUploaded(imageItems);
        } else {
            String url = "";
            if (StringUtils.isNull(url)) {
                logger.e("-------------error------------------error-------------");
                logger.e("------image upload url is null in application---------");
                logger.e("-------------error------------------error-------------");
            } else {
                ImageItem item = imageItems.get(index);
                // The same path always gives the same id, so the lookup below finds the stored
                // record of any earlier upload of that path.
                String sourceId = item.url.hashCode() + "";
                File file = new File(item.url);
                UploadInfo info = new UploadInfo();
                info.setSourceId(sourceId);
                info.setSourceParam(item.sort + "");
                info.setLocalUrl(item.url);
                info.setUploadId(sourceId);
                info.setFileSize(file.length());
                info.setFileType(1);
                info.setUrl(url);
                info.setFileCreateTime(file.lastModified());
                info.setUploadName(item.name + "_" + item.sort);
                info.setCreateTime(System.currentTimeMillis());
                UploadInfo uploadInfo = uploadInfoResolver.queryUploadInfoByUploadId(info.getUploadId());
                // A stored record in state 1 counts as already uploaded: its target id is reused
                // and the next index starts at once, recursing once per skipped item.
                if (uploadInfo != null && uploadInfo.getState() == 1
                        && StringUtils.notNull(uploadInfo.getUploadId())) {
                    item.onlineId = uploadInfo.getTargetId();
                    uploadFromIndex(index + 1);
                } else {
                    // Otherwise the item is queued, and the chain only continues when a status
                    // broadcast for it arrives.
                    UploadServiceManager.getInstance(this).createUploadInfo(info);
                }
            }
        }
    }

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.zaldavan.orm.lib.cibase.action.upload.status".equals(intent.getAction())) {
                    logger.e(intent.getExtras());
                    // The payload is a marshalled UploadInfo under "extra_object".
                    UploadInfo uploadInfo = UploadInfo.unmarshall(intent.getByteArrayExtra("extra_object"));
                    if (uploadInfo != null && imageItems != null) {
                        if (uploadInfo.getState() == 1) {
                            // The target id is read from the stored record for this upload id, not
                            // from the broadcast payload.
                            UploadInfo uploadInfo1 = new UploadInfoResolver(getBaseContext())
                                    .queryUploadInfoByUploadId(uploadInfo.getUploadId());
                            // stringToInt gives 0 for a missing or unparsable param, which points
                            // at the first item.
                            int postion = stringToInt(uploadInfo.getSourceParam());
                            if (uploadInfo1 == null || postion < 0 || postion >= imageItems.size()) {
                                onUploadError();
                                return;
                            }
                            ImageItem imageItem = imageItems.get(postion);
                            imageItem.onlineId = uploadInfo1.getTargetId();
                            // Completion of item n starts item n + 1, so items upload strictly in
                            // list order.
                            uploadFromIndex(postion + 1);
                        } else if (uploadInfo.getState() == -1) {
                            onUploadError();
                        }
                    }
                } else if ("com.zaldavan.orm.lib.cibase.action.upload.progress".equals(intent.getAction())) {
                    logger.e(intent.getExtras());
                    UploadInfo uploadInfo = UploadInfo.unmarshall(intent.getByteArrayExtra("extra_object"));
                    if (uploadInfo != null && imageItems != null) {
                        // Unlike the status branch, parseInt throws on a bad param here; the outer
                        // catch logs it and no progress is reported.
                        int position = Integer.parseInt(uploadInfo.getSourceParam());
                        int size = imageItems.size();
                        logger.e(uploadInfo.getSourceId() + "-" + uploadInfo.getSourceParam() + "-"
                                + uploadInfo.getProgress());
                        int progress = (int) uploadInfo.getProgress();
                        // A finished item is capped at 99 so the total cannot reach 100 before
                        // onUploaded; for the last of 4 items, (300 + 99) / 4 = 99.75, truncated
                        // to 99.
                        progress = progress == 100 ? progress - 1 : progress;
                        // Overall percent is (position × 100 + progress) / size; e.g. item 2 of 4
                        // at 50 gives 250 / 4 = 62.5, truncated to 62.
                        int totalProgress = (int) (((position * 100) + progress) * 1.0 / size / 100 * 100);
                        onUploadProgressChange(totalProgress);
                    }
                }
            } catch (Exception e) {
                logger.e(e);
            }
        }
    };

    @Override
    @NotProguard
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; afterwards no further callbacks reach this
        // activity.
        unregisterReceiver(uploadReceiver);
    }

    /**
     * 图片上传成功回调函数
     *
     * @param imageItems
     */
    @NotProguard
    public abstract void onUploaded(List<ImageItem> imageItems);

    /**
     * 图片上传出错回调函数
     */
    @NotProguard
    public abstract void onUploadError();

    /**
     * 图片上传进度改变函数
     */
    @NotProguard
    public abstract void onUploadProgressChange(int progress);

    /**
     * Returns 0 when StringUtils.notNull rejects the input or Integer.parseInt fails, logging the
     * parse error in the second case.
     */
    @NotProguard
    public static int stringToInt(String node) {
        int i = 0;
        if (StringUtils.notNull(node)) {
            try {
                i = Integer.parseInt(node);
            } catch (Exception e) {
                logger.e(e);
            }
        }
        return i;
    }

}

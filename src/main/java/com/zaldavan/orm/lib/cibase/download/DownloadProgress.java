package com.zaldavan.orm.lib.cibase.download;

import com.zaldavan.orm.base.dl.DownloadInfo;

/**
 * Told of each change of a download's state or progress.
 */
public interface DownloadProgress {
    void onDownloadChange(DownloadInfo info);
}

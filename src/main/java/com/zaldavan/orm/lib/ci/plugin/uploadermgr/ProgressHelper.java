package com.zaldavan.orm.lib.ci.plugin.uploadermgr;

import okhttp3.RequestBody;

/**
 * Wraps a request body so that its writing reports progress.
 */
public class ProgressHelper {

    public static RequestBody addProgressRequestListener(RequestBody body, ProgressRequestListener listener) {
        return new ProgressRequestBody(body, listener);
    }
}

/*
 * Applies one shared error policy to HTTP calls through the IHttp callbacks: a response counts as
 * successful only when its status code is 2xx, and a failed execution shows a toast unless the
 * instance was built with showErrorToast false. The toast text is the message carried in the
 * HttpBean, or a localized fallback when that message is empty. The other callbacks do nothing.
 */
package com.zaldavan.orm.lib.ci.http;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.http.HttpBean;
import com.zaldavan.orm.base.http.IHttp;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.cibase.BaseApplication;

/**
 * http请求 统一错误的处理类
 */

@NotProguard
public class CIMHttp implements IHttp {

    /**
     * Defaults to true, so the no-argument constructor shows failure toasts.
     */
    private boolean showErrorToast=true;

    public CIMHttp() {
    }

    public CIMHttp(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
    }

    @Override
    public boolean doHttpInBackground(HttpBean httpBean, Object tag) {
        try {
            // Any exception while reading the status is logged and treated as failure; e.g. 204
            // returns true and 304 returns false.
            int statusCode = httpBean.getStatusCode();
            if (statusCode >= 200 && statusCode < 300) {
                return true;
            }
        } catch (Exception e) {
            logger.e(e);
        }
        return false;
    }

    @Override
    public void onHttpCancelled(HttpBean httpBean, Object tag) {

    }

    @Override
    public void onHttpExecuteFailed(HttpBean httpBean, Object tag) {
        if(showErrorToast){
            showFailedToast(httpBean,tag);
        }

    }

    @Override
    public void onHttpExecuteSuccess(HttpBean httpBean, Object tag) {

    }

    @Override
    public void onHttpPreExecute(HttpBean httpBean, Object tag) {

    }

    @Override
    public void onHttpProgressUpdate(HttpBean httpBean, Integer progress, Object tag) {

    }



    public void showFailedToast(HttpBean httpBean, Object tag){
        // Falls back to the string resource "cw_http_error" when the bean carries no message.
        if (StringUtils.isNull(httpBean.getDataMsg())) {
            RLToast.showRLToast(BaseApplication.getInstance(), ResUtils.getRes(BaseApplication.getInstance()).getString("cw_http_error"));
        } else {
            RLToast.showRLToast(BaseApplication.getInstance(), httpBean.getDataMsg());
        }
    }
}

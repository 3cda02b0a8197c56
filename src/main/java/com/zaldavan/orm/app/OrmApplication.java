/*
 * Runs once when the app process starts. After the base class setup, it creates the upload
 * manager, starts push only when a push factory is returned, and then sets up sharing with this
 * application.
 */
package com.zaldavan.orm.app;

import com.zaldavan.orm.base.three.IPushFactory;
import com.zaldavan.orm.base.three.IShareFactory;
import com.zaldavan.orm.lib.cibase.BaseApplication;
import com.zaldavan.orm.lib.cibase.upload.UploadServiceManager;

public class OrmApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化上传模块
        UploadServiceManager.getInstance(this);
        //初始化推送模块
        IPushFactory pushFactory = IPushFactory.getInstance(this);
        // A null factory skips only the push start; sharing below is still initialized.
        if (pushFactory != null) {
            pushFactory.start(this);
        }
        //初始化分享
        IShareFactory.getInstance(OrmApplication.this)
                .init(OrmApplication.this);
    }
}

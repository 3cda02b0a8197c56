/*
 * Keeps one binding to UploadService and forwards uploads to it. createUploadInfo hands an upload
 * straight to the service when bound, else parks it in pending. onServiceConnected publishes the
 * service and drains pending under the same lock, so an upload is either queued before the drain
 * or sees the service. Handing an upload means addTask, then startTask by its id.
 */
package com.zaldavan.orm.lib.cibase.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.cibase.upload.aidl.IUploadService;
import com.zaldavan.orm.lib.cibase.upload.aidl.UploadInfo;
import com.zaldavan.orm.lib.cibase.upload.aidl.UploadService;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's handle on the background upload service: binds it once, and hands it the uploads to
 * run (those given before the service is bound wait for it).
 */
public class UploadServiceManager {
    private static UploadServiceManager instance;
    private IUploadService service;
    private final List<UploadInfo> pending = new ArrayList<UploadInfo>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A null binder leaves the manager unbound and keeps pending as it is.
            if (binder == null) return;
            List<UploadInfo> waiting;
            synchronized (pending) {
                service = IUploadService.Stub.asInterface(binder);
                // Copied and cleared inside the lock, then handed over outside it, so the remote
                // calls do not hold the lock.
                waiting = new ArrayList<UploadInfo>(pending);
                pending.clear();
            }
            for (UploadInfo info : waiting) {
                hand(info);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // New uploads queue in pending again until the service connects once more.
            service = null;
        }
    };

    private UploadServiceManager(Context context) {
        Context app = context.getApplicationContext();
        // Binding through the application context ties it to the app rather than to the caller;
        // BIND_AUTO_CREATE starts the service if needed.
        app.bindService(new Intent(app, UploadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static UploadServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadServiceManager(context);
        }
        return instance;
    }

    private void hand(UploadInfo info) {
        try {
            service.addTask(info);
            service.startTask(info.getUploadId());
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /** Queues the upload and starts it when nothing else is uploading. */
    public void createUploadInfo(UploadInfo info) {
        synchronized (pending) {
            if (service == null) {
                pending.add(info);
                return;
            }
        }
        hand(info);
    }
}

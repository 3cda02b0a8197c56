/*
 * Uploads stored events to the server in batches, with separate emergency and normal pipelines. A
 * sync call first checks four things: counting is enabled, no sync of that kind is running, the
 * network is up and a root URL is set. It then queries a batch from OrmStore on a new thread,
 * packs it with encrypted device info into an HttpBean and hands it to HttpTask. The CIMHttp
 * callback updates the store from the result and calls the same sync again with the last sent id,
 * so batches chain until a query comes back empty or a check fails. Debug messages are shown
 * through a main-looper Handler.
 */
package com.zaldavan.orm.lib.cibase.count;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaldavan.orm.base.count.OrmCountIml;
import com.zaldavan.orm.base.http.HttpBean;
import com.zaldavan.orm.base.http.HttpTask;
import com.zaldavan.orm.base.http.NetworkUtil;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.base.utils.safe.DesUtils;
import com.zaldavan.orm.lib.ci.http.CIMHttp;
import com.zaldavan.orm.lib.cibase.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrmConnection {
    private OrmStore store;
    private Context context;
    /**
     * There is one flag per pipeline. It is set just before the worker thread starts and cleared
     * when a batch finds nothing or a response has been handled, so a second call made while a
     * batch is in flight returns at once.
     */
    private boolean emergencySyncing = false;
    private boolean normalSyncing = false;
    /**
     * Start id of the running pipeline, kept so every chained call reuses the start id given to
     * the first call.
     */
    private long emergencyStartId = 0;
    private long normalStartId = 0;
    private Handler handler = null;

    public OrmConnection(Context context) {
        this.context = context;
        this.store = new OrmStore(context);
        // Sync work runs on background threads, so messages are posted to this handler on the main
        // looper, which shows msg.obj as a toast.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String msgStr = msg.obj.toString();
                RLToast.showRLToast(BaseApplication.getInstance(), msgStr);
            }
        };
    }

    /**
     * startId and endId bound the batch as OrmStore interprets them. overlapp is passed to the
     * query and, on chained calls, is the success result of the previous upload.
     */
    public void syncEmergencyLogs(final long startId, final long endId, boolean overlapp) {
        if (!OrmCountIml.supprotOrmCount) {
            return;
        }
        if (emergencySyncing)
            return;
        if (!NetworkUtil.getIS_CONNECTED()) {
            showMessage(ResUtils.getRes(context).getString("cw_count_no_net"));
            // The flag is already false here; both early returns leave it false so a later call
            // can try again.
            emergencySyncing = false;
            return;
        }
        if (StringUtils.isNull(PreferCIUtils.getInstance(context).getRootUrl())) {
            showMessage(ResUtils.getRes(context).getString("cw_count_wait_next"));
            emergencySyncing = false;
            return;
        }
        emergencyStartId = startId;
        emergencySyncing = true;
        final boolean isOverlapp = overlapp;
        new Thread() {
            @Override
            public void run() {
                // The query and request setup run on this new thread, so the caller returns
                // immediately.
                final List<Event> list = store.queryEmergencyEvents(emergencyStartId, endId, isOverlapp);

                if (list != null && list.size() > 0) {
                    final HttpBean bean = new HttpBean();
                    bean.setBaseUrl(PreferCIUtils.getInstance(context).getUploadOrmLogUrl());
                    try {
                        String json = DeviceInfo.getInstance(context).toJson();
                        logger.e("=======>deviceInfo:" + json);
                        // The device JSON is encrypted by DesUtils.encrypt with a constant key
                        // string; if that throws, the request goes out without the deviceInfo
                        // argument.
                        bean.setArgs("deviceInfo", DesUtils.encrypt(json, "YOUR_DES_KEY"));
                    } catch (Exception e) {
                        logger.e(e);
                    }
                    try {
                        List<Event> sendlist = new ArrayList<Event>();
                        JSONArray logs = new JSONArray();
                        for (Event event : list) {
                            logs.put(event.toJson());
                            sendlist.add(event);
                        }
                        bean.setArgs("logs", logs.toString());
                        // The batch is also stored under "ids" in the bean's side data, which the
                        // callback reads back to know exactly which events this response covers.
                        bean.getOtherData().put("ids", sendlist);
                        showMessage(String.format(ResUtils.getRes(context).getString("cw_count_sync"), list.size() + ""));
                    } catch (Exception e) {
                        logger.e(e);
                    }
                    new HttpTask(bean, new CIMHttp() {
                        @Override
                        public boolean doHttpInBackground(HttpBean httpBean, Object dB) {
                            // The parent class performs the request, and its boolean result
                            // decides between marking the batch sent and deleting it.
                            boolean doHttpInBackground = super.doHttpInBackground(httpBean, dB);
                            List<Event> list = (List<Event>) httpBean.getOtherData().get("ids");
                            long id = 0;
                            if (list != null && !list.isEmpty()) {
                                // Event ids are numeric strings, because recorderEvent builds them
                                // from System.nanoTime(). The last event's id becomes the endId of
                                // the next chained call, and an empty list leaves it 0.
                                id = Long.parseLong(list.get(list.size() - 1).id);
                            }
                            try {
                                if (doHttpInBackground) {
                                    // On success, time1 and time2 from model.data are saved
                                    // through setCount and setCountLimit. The batch is marked sent
                                    // only when a model object is present.
                                    JSONObject json = httpBean.getResponseJson().optJSONObject("model");
                                    if (json != null) {
                                        JSONObject data = json.optJSONObject("data");
                                        if (data != null) {
                                            store.setCount(JsonUtils.getInt(data, "time1"));
                                            store.setCountLimit(JsonUtils.getInt(data, "time2"));
                                        }
                                        store.markEventsSent(list);
                                    }
                                } else {
                                    // A failed call that still got HTTP status 200 deletes the
                                    // batch instead of keeping it.
                                    if (httpBean.getStatusCode() == 200) {
                                        store.deleteEvents(list);
                                    }
                                }
                            } catch (Exception e) {
                                logger.e(e);
                            }
                            // Clearing the flag first lets the recursive call get past the
                            // in-progress check.
                            emergencySyncing = false;
                            syncEmergencyLogs(emergencyStartId, id, doHttpInBackground);
                            showMessage(ResUtils.getRes(context).getString("cw_count_jj_complete"));
                            return doHttpInBackground;
                        }
                    }, context);
                } else {
                    emergencySyncing = false;
                }

            }
        }.start();
    }

    /**
     * Shows nothing unless logger.debugFlag is set.
     */
    public void showMessage(String msg) {
        if (logger.debugFlag && handler != null) {
            handler.sendMessage(handler.obtainMessage(1, msg));
        }
    }

    /**
     * Mirrors syncEmergencyLogs step for step, but queries normal events and uses normalSyncing,
     * normalStartId and its own message strings.
     */
    public void syncNormalLogs(final long startId, final long endId, boolean overlapp) {
        if (!OrmCountIml.supprotOrmCount) {
            return;
        }
        if (normalSyncing)
            return;
        if (!NetworkUtil.getIS_CONNECTED()) {
            showMessage(ResUtils.getRes(context).getString("cw_count_no_net"));
            normalSyncing = false;
            return;
        }
        if (StringUtils.isNull(PreferCIUtils.getInstance(context).getRootUrl())) {
            showMessage(ResUtils.getRes(context).getString("cw_count_wait_next"));
            normalSyncing = false;
            return;
        }
        normalSyncing = true;
        normalStartId = startId;
        final boolean isOverlapp = overlapp;
        new Thread() {
            @Override
            public void run() {
                List<Event> list = store.queryNormalEvents(normalStartId, endId, isOverlapp);

                if (list != null && list.size() > 0) {
                    final HttpBean bean = new HttpBean();
                    bean.setBaseUrl(PreferCIUtils.getInstance(context).getUploadOrmLogUrl());
                    try {
                        String json = DeviceInfo.getInstance(context).toJson();
                        logger.e("=======>deviceInfo:" + json);
                        bean.setArgs("deviceInfo", DesUtils.encrypt(json, "YOUR_DES_KEY"));
                    } catch (Exception e) {
                        logger.e(e);
                    }
                    try {
                        List<Event> sendlist = new ArrayList<Event>();
                        JSONArray logs = new JSONArray();
                        for (Event event : list) {
                            logs.put(event.toJson());
                            sendlist.add(event);
                        }
                        bean.setArgs("logs", logs.toString());
                        bean.getOtherData().put("ids", sendlist);
                        showMessage(String.format(ResUtils.getRes(context).getString("cw_count_n_sync"), list.size() + ""));
                    } catch (Exception e) {
                        logger.e(e);
                    }
                    new HttpTask(bean, new CIMHttp() {
                        @Override
                        public boolean doHttpInBackground(HttpBean httpBean, Object dB) {
                            boolean doHttpInBackground = super.doHttpInBackground(httpBean, dB);
                            List<Event> list = (List<Event>) httpBean.getOtherData().get("ids");
                            long id = 0;
                            if (list != null && !list.isEmpty()) {
                                id = Long.parseLong(list.get(list.size() - 1).id);
                            }
                            try {
                                if (doHttpInBackground) {
                                    JSONObject json = httpBean.getResponseJson().optJSONObject("model");

                                    if (json != null) {
                                        JSONObject data = json.optJSONObject("data");
                                        if (data != null) {
                                            store.setCount(JsonUtils.getInt(data, "time1"));
                                            store.setCountLimit(JsonUtils.getInt(data, "time2"));
                                        }
                                        store.markEventsSent(list);
                                    }
                                } else {
                                    if (httpBean.getStatusCode() == 200) {
                                        store.deleteEvents(list);
                                    }
                                }
                            } catch (Exception e) {
                                logger.e(e);
                            }
                            normalSyncing = false;
                            // As in the emergency pipeline, the next batch is bounded by the last
                            // id of this one and filtered by this upload's success.
                            syncNormalLogs(normalStartId, id, doHttpInBackground);
                            showMessage(ResUtils.getRes(context).getString("cw_count_njj_complete"));
                            return doHttpInBackground;
                        }
                    }, context);
                } else {
                    normalSyncing = false;
                }
            }
        }.start();
    }
}

/*
 * Bridges JPush to a JavaScript layer. Each method annotated @ORMPluginInteface hands its args to
 * a post method. The post method checks them, wraps them in a Message (a what code plus an
 * optional "data" string array) and sends it to the inherited mHandler. onHandleMessage maps the
 * what code to the matching handle method, which parses the JSON in args[0], calls JPushInterface
 * and, for queries, replies through execJs to a "cipJPush.cb…" function. Push events flow the
 * other way: a BroadcastReceiver filtered on six actions passes each payload to a CallBack method,
 * which calls the matching "cipJPush.onReceive…" JS function. The lifecycle methods share
 * receiverRegistered and keepOnPause to register and unregister that receiver, and onResume can
 * also replay intents stored in cipJPush.db and in MyReceiver.lastIntent.
 */
package com.zaldavan.orm.lib.ci.plugin.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPlguinConsts;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.json.JsonFactory;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.plugin.jpush.db.DBFunction;
import com.zaldavan.orm.lib.ci.plugin.jpush.db.DBHelper;
import com.zaldavan.orm.lib.ci.plugin.jpush.receiver.MyReceiver;
import com.zaldavan.orm.lib.ci.plugin.jpush.vo.SetTagsResultVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JPush插件
 *
 */
@ORMPlguinConsts.Consts(@ORMPlguinConsts(key = "push", value = "com.zaldavan.orm.lib.ci.plugin.jpush.Jpush"))
public class CIPJPush extends CIPlugin implements CallBack {

    /**
     * Set only by keepPushOnPause. While it is true, onPause leaves the receiver registered, so
     * push events still reach JS while the activity is paused.
     */
    private boolean keepOnPause = false;
    /**
     * True exactly while receiver is registered with the activity. Every register path (onCreate,
     * onResume) and every unregister path (onPause, onDestroy) checks it first, so register and
     * unregister calls stay paired.
     */
    private boolean receiverRegistered = false;
    /**
     * Taken from the activity in the constructor. It is used only to cancel shown notifications in
     * handleRemoveLocalNotification and handleClearLocalNotifications, and both check it for null
     * first.
     */
    private NotificationManager notificationManager;
    /**
     * Holds the activity itself, but every handler that reads this field calls
     * getApplicationContext() before passing it to JPushInterface.
     */
    private Context context;

    public CIPJPush(final CIInterface ciCxt) {
        super(ciCxt);
        notificationManager = (NotificationManager) ciCxt.getCIActivity().getSystemService(
                Context.NOTIFICATION_SERVICE);
        this.context = ciCxt.getCIActivity();
        // 注册intentFilter
        intentFilter.addAction("com.zaldavan.orm.jpush.onReceiveRegistration");
        // Every action added here has a matching branch in receiver.onReceive; an action added
        // without a branch would be received and silently ignored.
        intentFilter.addAction("com.zaldavan.orm.jpush.onReceiveMessage");
        intentFilter.addAction("com.zaldavan.orm.jpush.onReceiveNotification");
        intentFilter.addAction("com.zaldavan.orm.jpush.onReceiveNotificationOpen");
        intentFilter.addAction("com.zaldavan.orm.jpush.onReceiveConnectionChange");
        intentFilter.addAction("com.jpush.tagandalias.action");
    }

    // 获取推送连接状态
    private void postGetConnectionState(String[] args) {
        // Every post method follows this shape: obj carries the plugin, what selects the case in
        // onHandleMessage, and only post methods whose handler needs arguments attach a Bundle.
        // This method attaches none, so its handler receives null args and does not read them.
        Message m = new Message();
        m.obj = this;
        m.what = 15;
        mHandler.sendMessage(m);

    }

    private void handleGetConnectionState(String[] args) {
        JSONObject jsonResult = new JSONObject();
        try {

            // The boolean returned by JPushInterface.g is turned into a number, 0 when true and 1
            // when false, so JS receives {"result":0} in the true case.
            jsonResult.put("result", JPushInterface.g(context.getApplicationContext()) ? 0 : 1);
            execJs("cipJPush.cbGetConnectionState", jsonResult.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 添加本地通知
    private void postAddLocalNotification(String[] args) {
        // Only the array length is checked before posting; the JSON inside args[0] is checked
        // later in handleAddLocalNotification, where a bad value is only printed and JS gets no
        // error callback.
        if (args == null || args.length < 1) {
            errorCallback("addLocalNotification", "error params!");
            return;
        }
        Message m = new Message();
        m.obj = this;
        m.what = 16;
        // The args array travels in the Message's Bundle under "data", which is the key
        // onHandleMessage reads back.
        Bundle b = new Bundle();
        b.putStringArray("data", args);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private void handleAddLocalNotification(String[] args) {
        String param = args[0];
        long br = System.currentTimeMillis();
        try {
            // builderId, notificationId and broadCastTime are read with getLong and must be
            // present, so a missing one throws JSONException, prints the stack trace and schedules
            // nothing. title, content and extras use optString and fall back to an empty string.
            JSONObject jsonObject = new JSONObject(param);
            long builderId = jsonObject.getLong("builderId");
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("content");
            String extras = jsonObject.optString("extras");
            long notificationId = jsonObject.getLong("notificationId");
            long broadCastTime = jsonObject.getLong("broadCastTime");

            JPushLocalNotification ln = new JPushLocalNotification();
            ln.setBuilderId(builderId);
            ln.setContent(content);
            ln.setTitle(title);
            ln.setNotificationId(notificationId);

            // broadCastTime是相对当前时间的毫秒数
            br = System.currentTimeMillis() + broadCastTime;
            // Example: with broadCastTime 60000 and the clock at 1000000, br is 1060000, one
            // minute ahead; setBroadcastTime receives this absolute time, not the offset.
            logger.i("xyz", br + "");
            ln.setBroadcastTime(br);
            ln.setExtras(extras);
            JPushInterface.addLocalNotification(context.getApplicationContext(), ln);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    // 移除本地通知
    private void postRemoveLocalNotification(String[] args) {
        if (args == null || args.length < 1) {
            errorCallback("removeLocalNotification", "error params!");
            return;
        }

        Message m = new Message();
        m.obj = this;
        m.what = 17;
        Bundle b = new Bundle();
        b.putStringArray("data", args);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private void handleRemoveLocalNotification(String[] args) {
        String param = args[0];
        try {
            JSONObject jsonObject = new JSONObject(param);
            long notificationId = jsonObject.getLong("notificationId");
            // The local notification is removed from JPush first, then any copy already shown is
            // cancelled with the same id. The (int) cast below keeps only the low 32 bits, so an
            // id of 4294967297 cancels id 1.
            JPushInterface.removeLocalNotification(context.getApplicationContext(), notificationId);
            // 清除通知栏
            if (notificationManager != null) {
                notificationManager.cancel((int) notificationId); // ID可以用之前设置的推送的通知ID。
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 清空所有本地通知
    private void postClearLocalNotifications(String[] args) {
        Message m = new Message();
        m.obj = this;
        m.what = 18;
        mHandler.sendMessage(m);
    }

    private void handleClearLocalNotifications(String[] args) {
        // After the JPush call, cancelAll removes every notification this app has posted,
        // including ones not created through addLocalNotification.
        JPushInterface.j(context.getApplicationContext());
        // 清除通知栏
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    // 停止推送服务
    private void postStopPush(String[] args) {
        Message m = new Message();
        m.obj = this;
        m.what = 2;
        mHandler.sendMessage(m);
    }

    private void handleStopPush(String[] args) {
        // No result is reported back to JS for this call or for handleResumePush.
        JPushInterface.c(
                cipCxt.getCIActivity().getApplicationContext());
    }

    // 唤醒推送服务
    private void postResumePush(String[] args) {
        Message m = new Message();
        m.obj = this;
        m.what = 3;
        mHandler.sendMessage(m);
    }

    private void handleResumePush(String[] args) {
        JPushInterface.b(
                cipCxt.getCIActivity().getApplicationContext());
    }

    // 检查推送服务是否已停止
    private void postIsPushStopped(String[] args) {
        Message m = new Message();
        m.obj = this;
        m.what = 4;
        mHandler.sendMessage(m);
    }

    private void handleIsPushStopped(String[] args) {
        JSONObject jsonResult = new JSONObject();
        try {
            // Uses the same mapping as handleGetConnectionState: a true result from
            // JPushInterface.d becomes 0, a false result becomes 1.
            jsonResult.put("result",
                    JPushInterface.d(
                            cipCxt.getCIActivity().getApplicationContext()) ? 0 : 1);
            execJs("cipJPush.cbIsPushStopped", jsonResult.toString());
        } catch (JSONException e) {
        }
    }

    // 设置有序标签集合与别名
    private void postSetAliasAndTags(String[] args) {
        // Like every post method that takes arguments, this rejects null or empty args at once
        // with errorCallback and posts nothing.
        if (args == null || args.length < 1) {
            errorCallback("setAliasAndTags", "error params!");
            return;
        }

        Message m = new Message();
        m.obj = this;
        m.what = 5;
        Bundle b = new Bundle();
        b.putStringArray("data", args);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private void handleSetAliasAndTags(String[] args) {
        String param = args[0];
        String alias = null;
        Set<String> tags = null;
        try {
            // Both keys are required: getString throws when alias is missing, and getJSONArray
            // throws when tags is missing or not an array. Either case ends in the error callback
            // below. Tags are collected in a HashSet, so ["a","a","b"] becomes {a, b}, and their
            // order is not kept.
            JSONObject jsonObject = new JSONObject(param);
            alias = jsonObject.getString("alias");
            JSONArray jsonArray = jsonObject.getJSONArray("tags");
            if (jsonArray != null) {
                tags = new HashSet<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    tags.add(jsonArray.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorCallback("setAliasAndTags", "error params!");
            return;
        }

        // The call is made only when parsing succeeded. The callback sends result as a string and
        // copies tags into a List so JsonFactory can serialize them.
        JPushInterface.setAliasAndTags(
                cipCxt.getCIActivity().getApplicationContext(),
                alias, JPushInterface.filterValidTags(tags), new TagAliasCallback() {
                    @Override
                    public void gotResult(int result, String alias,
                                  Set<String> tags) {
                        SetTagsResultVO vo = new SetTagsResultVO();
                        vo.setResult(String.valueOf(result));
                        vo.setAlias(alias);
                        if (tags != null) {
                            List<String> tmpList = new ArrayList<String>();
                            tmpList.addAll(tags);
                            vo.setTags(tmpList);
                        }
                        execJs("cipJPush.cbSetAliasAndTags",
                                JsonFactory.getInstance().toJson(vo));
                    }
                });
    }

    // 设置别名
    private void postSetAlias(String[] args) {
        // Rejects null or empty args before posting; a JSON problem in args[0] is reported later
        // by handleSetAlias.
        if (args == null || args.length < 1) {
            errorCallback("setAlias", "error params!");
            return;
        }
        Message m = new Message();
        m.obj = this;
        m.what = 6;
        Bundle b = new Bundle();
        b.putStringArray("data", args);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private void handleSetAlias(String[] args) {
        String param = args[0];
        try {
            JSONObject jsonObject = new JSONObject(param);
            String alias = jsonObject.getString("alias");
            // Which JPushInterface call is made depends only on whether StringUtils.isNull accepts
            // alias; both branches pass the same constant 11. Any exception, including a missing
            // alias key, reports the cipjpush_error_toast string through errorCallback.
            if (StringUtils.isNull(alias)) {
                JPushInterface.d(cipCxt.getCIActivity(), 11);
            } else {
                JPushInterface.a(cipCxt.getCIActivity()
                        .getApplicationContext(), 11, alias);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorCallback("setAlias", finder.getString("cipjpush_error_toast"));
            logger.e(e);
        }

    }

    // 设置标签
    private void postSetTags(String[] args) {
        if (args == null || args.length < 1) {
            errorCallback("setTags", "error params!");
            return;
        }
        Message m = new Message();
        m.obj = this;
        m.what = 7;
        Bundle b = new Bundle();
        b.putStringArray("data", args);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private void handleSetTags(String[] args) {
        String param = args[0];
        try {
            JSONObject jsonObject = new JSONObject(param);
            Set<String> tags = new HashSet<>();
            // On Android's org.json, getString on an array value returns the array's JSON text,
            // such as ["a"], so this test sees the raw value. When StringUtils.isNull accepts it,
            // c(activity, 11) is called and the array is never read.
            if (StringUtils.isNull(jsonObject.getString("tags"))) {
                JPushInterface.c(
                        cipCxt.getCIActivity(), 11);
                return;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("tags");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    tags.add(jsonArray.getString(i));
                }
            }
            // An empty array such as [] reaches this else branch and takes the same c(activity,
            // 11) call as an empty value. Duplicate tags have already collapsed in the HashSet.
            if (!tags.isEmpty()) {
                JPushInterface.a(cipCxt.getCIActivity()
                        .getApplicationContext(), 11, JPushInterface
                        .filterValidTags(tags));
            } else {
                JPushInterface.c(
                        cipCxt.getCIActivity(), 11);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a tags value that is a plain string such as "abc"
            // (getJSONArray then throws), reports the cipjpush_error_toast string to JS.
            errorCallback("setTags", finder.getString("cipjpush_error_toast"));
        }

    }

    // 获取注册ID
    private void postGetRegistrationID(String[] args) {
        Message m = new Message();
        m.obj = this;
        m.what = 8;
        mHandler.sendMessage(m);
    }

    /**
     * A JSONException from put is only printed. execJs runs afterwards either way, so JS still
     * gets a reply, with an empty object if the put failed.
     */
    private void handleGetRegistrationID(String[] args) {
        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put("registrationID", JPushInterface
                    .e(cipCxt.getCIActivity()
                            .getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execJs("cipJPush.cbGetRegistrationID", jsonResult.toString());
    }

    // 上报通知点开事件
    private void postReportNotificationOpened(String[] args) {
        if (args == null || args.length < 1) {
            errorCallback("reportNotificationOpened", "error params!");
            return;
        }

        Message m = new Message();
        m.obj = this;
        m.what = 9;
        Bundle b = new Bundle();
        b.putStringArray("data", args);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private void handleReportNotificationOpened(String[] args) {
        String param = args[0];
        String msgId = null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            // optString yields an empty string when msgId is absent. If args[0] is not valid JSON,
            // msgId stays null and the call below still runs with null.
            msgId = jsonObject.optString("msgId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JPushInterface.a(
                cipCxt.getCIActivity().getApplicationContext(), msgId);
    }

    // 清除通知栏所有通知
    private void postClearAllNotifications(String[] args) {
        Message m = new Message();
        m.obj = this;
        m.what = 10;
        mHandler.sendMessage(m);
    }

    private void handleClearAllNotifications(String[] args) {
        JPushInterface.f(
                cipCxt.getCIActivity().getApplicationContext());
    }

    // 清除指定通知
    private void postClearNotificationById(String[] args) {
        if (args == null || args.length < 1) {
            errorCallback("clearNotificationById", "error params!");
            return;
        }

        Message m = new Message();
        m.obj = this;
        m.what = 11;
        Bundle b = new Bundle();
        b.putStringArray("data", args);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private void handleClearNotificationById(String[] args) {
        String param = args[0];
        try {
            JSONObject jsonObject = new JSONObject(param);
            // getInt accepts a number or a numeric string. A missing or non-numeric notificationId
            // only prints the exception, and JS gets no error callback.
            int notificationId = jsonObject.getInt("notificationId");
            JPushInterface.b(
                    cipCxt.getCIActivity().getApplicationContext(),
                    notificationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 设置允许推送时间
    private void postSetPushTime(String[] args) {
        if (args == null || args.length < 1) {
            errorCallback("setPushTime", "error params!");
            return;
        }

        Message m = new Message();
        m.obj = this;
        m.what = 12;
        Bundle b = new Bundle();
        b.putStringArray("data", args);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private void handleSetPushTime(String[] args) {
        String param = args[0];
        // On a parse failure, an error is reported to JS and setPushTime is not called.
        Set<Integer> days = new HashSet<Integer>();
        int startHour = 0;
        int endHour = 0;
        try {
            JSONObject jsonObject = new JSONObject(param);
            // weekDays, startHour and endHour are all required. Duplicate days collapse in the
            // set, so {"weekDays":[1,1,5],"startHour":9,"endHour":18} calls setPushTime with {1,
            // 5}, 9 and 18.
            JSONArray jsonArray = jsonObject.getJSONArray("weekDays");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    days.add(jsonArray.getInt(i));
                }
            }
            startHour = jsonObject.getInt("startHour");
            endHour = jsonObject.getInt("endHour");

        } catch (JSONException e) {
            e.printStackTrace();
            errorCallback("setPushTime", "error params!");
            return;
        }
        JPushInterface.setPushTime(
                cipCxt.getCIActivity().getApplicationContext(), days,
                startHour, endHour);
    }

    // 设置静默时段
    private void postSetSilenceTime(String[] args) {
        if (args == null || args.length < 1) {
            errorCallback("setSilenceTime", "error params!");
            return;
        }

        Message m = new Message();
        m.obj = this;
        m.what = 13;
        Bundle b = new Bundle();
        b.putStringArray("data", args);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private void handleSetSilenceTime(String[] args) {
        String param = args[0];
        try {
            JSONObject jsonObject = new JSONObject(param);
            // All four fields are required. If any is missing, the silence time is left unchanged
            // and, unlike setPushTime, JS gets no error callback.
            int startHour = jsonObject.getInt("startHour");
            int startMinute = jsonObject.getInt("startMinute");
            int endHour = jsonObject.getInt("endHour");
            int endMinute = jsonObject.getInt("endMinute");

            JPushInterface.setSilenceTime(context.getApplicationContext(),
                    startHour, startMinute, endHour, endMinute);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 设置通知栏最大推送条数
    private void postSetLatestNotificationNumber(String[] args) {
        if (args == null || args.length < 1) {
            errorCallback("setLatestNotificationNumber", "error params!");
            return;
        }

        Message m = new Message();
        m.obj = this;
        m.what = 14;
        Bundle b = new Bundle();
        b.putStringArray("data", args);
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private void handleSetLatestNotificationNumber(String[] args) {
        String param = args[0];
        try {
            JSONObject jsonObject = new JSONObject(param);
            // maxNum is passed on unchanged. A missing or non-numeric value only prints the
            // exception.
            int maxNum = jsonObject.getInt("maxNum");
            JPushInterface.a(context.getApplicationContext(),
                    maxNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 标签操作结果回调
    public void onTagOperatorResult(JPushMessage jPushMessage) {
        // Reached from receiver when the tag/alias broadcast has flag onTagOperatorResult. The
        // error code is sent as a string, and tags stay unset when the message carries none; the
        // result goes to cipJPush.cbSetTags.
        SetTagsResultVO vo = new SetTagsResultVO();
        vo.setResult(String.valueOf(jPushMessage.getErrorCode()));
        vo.setAlias(jPushMessage.getAlias());
        if (jPushMessage.getTags() != null) {
            List<String> tmpAList = new ArrayList<String>();
            tmpAList.addAll(jPushMessage.getTags());
            vo.setTags(tmpAList);
        }
        execJs("cipJPush.cbSetTags",
                JsonFactory.getInstance().toJson(vo));
    }

    @Override
    public void onRegistrationReceived(String param) {
        // Like every CallBack method here, this passes the broadcast's "data" extra to JS
        // unchanged, so a broadcast without that extra reaches execJs as null.
        execJs("cipJPush.onReceiveRegistration", param);
    }

    /*
     * 添加本地通知
     */
    @NotProguard
    @ORMPluginInteface
    public void addLocalNotification(String[] args, CIArgs cxt) {
        // Every @ORMPluginInteface method only forwards args to its post method and ignores the
        // CIArgs parameter. Argument errors come back at once through errorCallback; results come
        // back later through execJs.
        postAddLocalNotification(args);
    }

    public void onCheckTagOperatorResult(JPushMessage arg0) {
    }

    @Override
    public void onMessageReceived(String param) {
        execJs("cipJPush.onReceiveMessage", param);
    }

    public void onAliasOperatorResult(JPushMessage arg0) {
        // Reached when the tag/alias broadcast has flag onAliasOperatorResult. Only the error code
        // and alias are set, so the JSON sent to cipJPush.cbSetAlias never contains tags.
        SetTagsResultVO vo = new SetTagsResultVO();
        vo.setResult(String.valueOf(arg0.getErrorCode()));
        vo.setAlias(arg0.getAlias());
        execJs("cipJPush.cbSetAlias",
                JsonFactory.getInstance().toJson(vo));
    }

    @Override
    public void onNotificationReceived(String param) {
        execJs("cipJPush.onReceiveNotification", param);
    }

    /*
     * 清除通知栏所有通知
     */
    @NotProguard
    @ORMPluginInteface
    public void clearAllNotifications(String[] args, CIArgs cxt) {
        postClearAllNotifications(args);
    }

    /*
     * 清除所有本地通知
     */
    @NotProguard
    @ORMPluginInteface
    public void clearLocalNotifications(String[] args, CIArgs cxt) {
        postClearLocalNotifications(args);
    }

    /*
     * 清除指定通知
     */
    @NotProguard
    @ORMPluginInteface
    public void clearNotificationById(String[] args, CIArgs cxt) {
        postClearNotificationById(args);
    }

    @Override
    public void onNotificationOpened(String param) {
        logger.i("start");
        execJs("cipJPush.onReceiveNotificationOpen", param);
    }

    @Override
    public void onConnectionChanged(String param) {
        execJs("cipJPush.onReceiveConnectionChange", param);
    }

    /*
     * 获取推送服务连接状态
     */
    @NotProguard
    @ORMPluginInteface
    public void getConnectionState(String[] args, CIArgs cxt) {
        postGetConnectionState(args);
    }

    @Override
    public String getPluginName() {
        // Matches the prefix of every execJs target in this class, such as
        // cipJPush.cbGetRegistrationID.
        return "cipJPush";
    }

    /*
     * 获取注册ID
     */
    @NotProguard
    @ORMPluginInteface
    public void getRegistrationID(String[] args, CIArgs cxt) {
        postGetRegistrationID(args);
    }

    /*
     * 检测推送服务是否停止
     */
    @NotProguard
    @ORMPluginInteface
    public void isPushStopped(String[] args, CIArgs cxt) {
        postIsPushStopped(args);
    }

    /*
     * 保持推送服务
     */
    @NotProguard
    @ORMPluginInteface
    public void keepPushOnPause(String[] args, CIArgs cxt) {
        // Only an args[0] that parses to the integer 1 sets keeping on. "0", "2", "abc", a missing
        // argument and null args all set it false. The value takes effect at the next onPause.
        if (args != null && args.length >= 1) {
            try {
                if (Integer.parseInt(args[0]) == 1) {
                    this.keepOnPause = true;
                } else {
                    this.keepOnPause = false;
                }
            } catch (Exception e) {
                logger.e(e);
                keepOnPause = false;
            }
        } else {
            this.keepOnPause = false;
        }
    }

    private void registerPushReceiver() {
        Context activity = cipCxt.getCIActivity();
        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
        // cannot send to it. Apps targeting Android 14 must give an export flag for receivers of
        // non-system broadcasts, or registration throws. This method is called only from onCreate
        // and onResume, and both guard it with receiverRegistered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public boolean onCreate() {
        // receiverRegistered is set only after registration succeeds. That keeps onPause and
        // onDestroy from calling unregisterReceiver on a receiver that is not registered, which
        // would throw, and onCreate from registering again what onResume registered.
        try {
            if (!receiverRegistered) {
                registerPushReceiver();
                receiverRegistered = true;
            }
        } catch (Exception e) {
            logger.e("registerReceiver error!");
        }
        // Every lifecycle method in this class returns false, whether or not registration worked.
        return false;
    }

    @Override
    public boolean onDestroy() {
        // Unregisters only when the flag says the receiver is registered, and clears the flag only
        // after the call succeeds. If unregisterReceiver throws, the flag stays true and the error
        // is only logged.
        try {
            if (receiverRegistered) {
                cipCxt.getCIActivity().unregisterReceiver(receiver);
                receiverRegistered = false;
                return false;
            }
        } catch (Exception e) {
            logger.e("unregisterReceiver error!");
        }
        return false;
    }

    @Override
    public void onHandleMessage(Message msg) {
        // Each case hands over the "data" array stored by the matching post method. For messages
        // sent without a Bundle, getData returns an empty Bundle and the handler gets null. Codes
        // not listed here, such as 1 or 19, go to CIPlugin.
        if (msg == null) {
            return;
        }
        Bundle b = msg.getData();
        switch (msg.what) {
            case 15:
                handleGetConnectionState(b.getStringArray("data"));
                break;
            case 16:
                handleAddLocalNotification(b.getStringArray("data"));
                break;
            case 17:
                handleRemoveLocalNotification(b.getStringArray("data"));
                break;
            case 18:
                handleClearLocalNotifications(b.getStringArray("data"));
                break;
            case 2:
                handleStopPush(b.getStringArray("data"));
                break;
            case 3:
                handleResumePush(b.getStringArray("data"));
                break;
            case 4:
                handleIsPushStopped(b.getStringArray("data"));
                break;
            case 5:
                handleSetAliasAndTags(b.getStringArray("data"));
                break;
            case 6:
                handleSetAlias(b.getStringArray("data"));
                break;
            case 7:
                handleSetTags(b.getStringArray("data"));
                break;
            case 8:
                handleGetRegistrationID(b.getStringArray("data"));
                break;
            case 9:
                handleReportNotificationOpened(b.getStringArray("data"));
                break;
            case 10:
                handleClearAllNotifications(b.getStringArray("data"));
                break;
            case 11:
                handleClearNotificationById(b.getStringArray("data"));
                break;
            case 12:
                handleSetPushTime(b.getStringArray("data"));
                break;
            case 13:
                handleSetSilenceTime(b.getStringArray("data"));
                break;
            case 14:
                handleSetLatestNotificationNumber(b.getStringArray("data"));
                break;
            default:
                super.onHandleMessage(msg);
                break;
        }
    }

    @Override
    public boolean onPause() {
        try {
            // With keepOnPause false the receiver is removed, so JS gets no push broadcasts until
            // onResume registers it again. With keepOnPause true it stays registered through the
            // pause.
            if (receiverRegistered && !this.keepOnPause) {
                cipCxt.getCIActivity().unregisterReceiver(receiver);
                receiverRegistered = false;
                return false;
            }
        } catch (Exception e) {
            logger.e("unregisterReceiver error!");
        }
        return false;
    }

    @Override
    public boolean onResume() {
        logger.i("start");
        JPushInterface.a(
                cipCxt.getCIActivity().getApplicationContext());
        // 重新发送数据库中缓存的推送Intent，然后通知删除
        if (MyReceiver.callBack != null) {
            // The replay runs only when MyReceiver.callBack is set. A writable handle to
            // cipJPush.db (version 1) is opened on this thread and handed to a background thread.
            // That thread closes the handle in finally, including on the early return when no ids
            // are stored.
            final Context context = cipCxt.getCIActivity();
            final SQLiteDatabase objSlqitedababase = new DBHelper(
                    cipCxt.getCIActivity(), "cipJPush.db", null, 1)
                    .getWritableDatabase();
            new Thread() {
                public void run() {
                    try {
                    List<Integer> listIndex = DBFunction.queryIntentIds(objSlqitedababase);
                    if (listIndex.size() == 0)
                        return;
                    for (int i = 0; i < listIndex.size(); i++) {
                        // Each stored intent is broadcast again, in the order queryIntentIds
                        // returns the ids. Only after the loop is a single delete request
                        // broadcast, limited by setPackage to this app.
                        Intent intent = DBFunction.queryIntent(objSlqitedababase, listIndex.get(i).intValue());
                        context.sendBroadcast(intent);
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.zaldavan.orm.cipjpush.BROADCAST_DELETE_INTENTS_IN_DB");
                    intent.addCategory("com.zaldavan.orm.cipjpush.transit");
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                    } finally {
                        objSlqitedababase.close();
                    }
                }
            }.start();
        }
        try {
            // lastIntent is replayed once through MyReceiver.handleIntent and then cleared, but
            // only when callBack is set; otherwise it is kept for a later onResume.
            if (MyReceiver.lastIntent != null) {
                if (MyReceiver.callBack != null) {
                    MyReceiver.handleIntent(cipCxt.getCIActivity(), MyReceiver.lastIntent);
                    MyReceiver.lastIntent = null;
                }
            }
        } catch (Exception e) {
            logger.e("registerReceiver error!");
        }

        try {
            // Registers the receiver again after onPause removed it. The flag check prevents a
            // second registration when onPause kept the receiver or onCreate registered it
            // earlier.
            if (!receiverRegistered) {
                registerPushReceiver();
                receiverRegistered = true;
            }
        } catch (Exception e) {
            logger.e("registerReceiver error!");
        }
        return false;
    }

    /*
     * 移除指定的已开启的本地通知
     */
    @NotProguard
    @ORMPluginInteface
    public void removeLocalNotification(String[] args, CIArgs cxt) {
        postRemoveLocalNotification(args);
    }

    /*
     * 上报通知点开事件
     */
    @NotProguard
    @ORMPluginInteface
    public void reportNotificationOpened(String[] args, CIArgs cxt) {
        postReportNotificationOpened(args);
    }

    /*
     * 唤醒推送服务
     */
    @NotProguard
    @ORMPluginInteface
    public void resumePush(String[] args, CIArgs cxt) {
        postResumePush(args);
    }

    /*
     * 设置别名
     */
    @NotProguard
    @ORMPluginInteface
    public void setAlias(String[] args, CIArgs cxt) {
        postSetAlias(args);
    }

    /*
     * 设置有序标签集合与别名
     */
    @NotProguard
    @ORMPluginInteface
    @Deprecated
    public void setAliasAndTags(String[] args, CIArgs cxt) {
        postSetAliasAndTags(args);
    }

    /*
     * 设置通知栏最大推送条数
     */
    @NotProguard
    @ORMPluginInteface
    public void setLatestNotificationNumber(String[] args, CIArgs cxt) {
        postSetLatestNotificationNumber(args);
    }

    /*
     * 设置允许推送时间
     */
    @NotProguard
    @ORMPluginInteface
    public void setPushTime(String[] args, CIArgs cxt) {
        postSetPushTime(args);
    }

    /*
     * 设置静默时段
     */
    @NotProguard
    @ORMPluginInteface
    public void setSilenceTime(String[] args, CIArgs cxt) {
        postSetSilenceTime(args);
    }

    /*
     * 设置标签
     */
    @NotProguard
    @ORMPluginInteface
    public void setTags(String[] args, CIArgs cxt) {
        postSetTags(args);
    }

    /*
     * 停止推送服务
     */
    @NotProguard
    @ORMPluginInteface
    public void stopPush(String[] args, CIArgs cxt) {
        postStopPush(args);
    }

    /**
     * Each of the five event actions passes the "data" string extra to its CallBack method. The
     * tag/alias action instead reads a "flag" string and a serialized JPushMessage and dispatches
     * on the flag; any other flag value is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String regValue = intent
                    .getStringExtra("data");
            if ("com.zaldavan.orm.jpush.onReceiveRegistration".equals(action)) {
                onRegistrationReceived(regValue);
            } else if ("com.zaldavan.orm.jpush.onReceiveMessage".equals(action)) {
                onMessageReceived(regValue);
            } else if ("com.zaldavan.orm.jpush.onReceiveNotification".equals(action)) {
                onNotificationReceived(regValue);
            } else if ("com.zaldavan.orm.jpush.onReceiveNotificationOpen".equals(action)) {
                onNotificationOpened(regValue);
            } else if ("com.zaldavan.orm.jpush.onReceiveConnectionChange".equals(action)) {
                onConnectionChanged(regValue);
            } else if ("com.jpush.tagandalias.action".equals(action)) {
                String flag = intent.getStringExtra("flag");
                JPushMessage msg = (JPushMessage) intent
                        .getSerializableExtra("message");
                if ("onAliasOperatorResult"
                        .equals(flag)) {
                    onAliasOperatorResult(msg);
                } else if ("onCheckTagOperatorResult"
                        .equals(flag)) {
                    onCheckTagOperatorResult(msg);
                } else if ("onTagOperatorResult"
                        .equals(flag)) {
                    onTagOperatorResult(msg);
                }
            }
        }
    };
    /**
     * Declared after the constructor in the source, but field initializers run before the
     * constructor body, so the filter already exists when the six actions are added there.
     */
    private IntentFilter intentFilter = new IntentFilter();

}

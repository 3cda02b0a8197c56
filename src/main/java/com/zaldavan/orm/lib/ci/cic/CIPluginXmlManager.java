/*
 * Builds one registry of plugins from an Android XML resource named "plugin". Each plugin class is
 * loaded by reflection, and the registry records its annotated methods and its class annotations.
 * getInstance finds the resource, builds the singleton and closes the parser. The constructor
 * seeds two action ids and then calls initClass, which walks the XML: doOnePlguin builds a plugin
 * at each plugin start tag, and the matching end tag finishes and registers it. Each finished
 * plugin writes into one shared script buffer, which is then appended to CIPScript.F_CIP_SCRIPT.
 * Class annotations fill the action map, the three item lists and ConfFactory key-value pairs.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.ConfFactory;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPlguinConsts;
import com.zaldavan.orm.base.annotation.ORMPluginAction;
import com.zaldavan.orm.base.annotation.ORMPluginAppCheck;
import com.zaldavan.orm.base.annotation.ORMPluginAppStart;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.annotation.ORMPluginMainPage;
import com.zaldavan.orm.base.iapp.AppCheckItem;
import com.zaldavan.orm.base.iapp.AppStartItem;
import com.zaldavan.orm.base.iapp.MainPageItem;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.logger;

import org.xmlpull.v1.XmlPullParser;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CIPluginXmlManager {

    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static CIPluginXmlManager instance;

    /**
     * Maps an action id to a class name. Annotation processing adds or overwrites entries but
     * skips the id "CI", so the CIFragment entry seeded in the constructor survives.
     */
    private Map<String, String> actionMap = new HashMap<String, String>();

    /**
     * Filled in the order plugins are processed; the getters return these live lists, not copies.
     */
    private List<AppCheckItem> appCheckItems = new ArrayList<AppCheckItem>();
    private List<AppStartItem> appStartItems = new ArrayList<AppStartItem>();
    private List<MainPageItem> mainPageItems = new ArrayList<MainPageItem>();


    // 所有插件
    private Map<String, CIPluginObj> plugins = new HashMap<String, CIPluginObj>();
    // 插件的脚本方法串
    private StringBuffer ormLoaderScript = new StringBuffer();


    @NotProguard
    private CIPluginXmlManager(XmlResourceParser _xmlBack, Context context) {
        // Seeded before initClass runs; both annotation branches ignore "CI", so this mapping
        // cannot be replaced by a plugin.
        actionMap.put("CI", CIFragment.class.getName());
        actionMap.put("Scanner", "com.duudu.lib.zxing.activity.CaptureFragment");
        initClass(context, _xmlBack);
    }

    /**
     * 根据插件名和类名构建插件对象
     */
    @NotProguard
    private CIPluginObj doOnePlguin(Context context, String pluginName, String classStr) throws NoSuchMethodException {
        StringBuffer SS = new StringBuffer();
        CIPluginObj CPO;
        // A null or blank class name gives null, so initClass neither finishes nor registers that
        // plugin.
        if (classStr == null || classStr.trim().length() == 0) {
            return null;
        }
        Class<?> C = CIMUtil.getClassByName(context, classStr);
        // Throws NoSuchMethodException when the class has no public constructor taking a
        // CIInterface; initClass catches it, logs it and skips the plugin.
        Constructor<?> CS = C.getConstructor(CIInterface.class);
        if (CS == null) return null;
        if (logger.debugFlag) SS.append(pluginName + ":========start===========\n");
        CPO = new CIPluginObj(CS);
        // Starts the plugin's entry under its name; initClass later calls oneObjectOver with the
        // shared script buffer to complete it.
        CPO.oneObjectBegin(pluginName);
        CPO.jclass = classStr;
        // ///// 查找插件公布的方法
        Method[] MSS = C.getDeclaredMethods();
        if (MSS != null)
            for (Method M : MSS) {
                if (M.isAnnotationPresent(ORMPluginInteface.class)) {
                    CPO.addMethod(M.getName());
                    SS.append(M.getName());
                    SS.append("\n");
                    // The two-parameter check only runs in debug mode and only logs; the method is
                    // registered either way.
                    if (logger.debugFlag && M.getParameterTypes().length != 2)
                        logger.e(pluginName + "---" + M.getName() + "----方法定义错误，缺少ciArgs参数！！！");
                }
            }
        if (logger.debugFlag)
            SS.append(pluginName + ":========end===========\n\n");
        // ///// 查找注解，并放到公共配置文档中
        Annotation[] AAS = C.getAnnotations();
        if (AAS != null) {
            if (logger.debugFlag)
                SS.append(pluginName + ":========Annotation===Count========" + AAS.length);
            for (Annotation A : AAS) {
                // Only the two constants branches assign kv and fall through to ConfFactory; every
                // other branch ends in continue.
                HashMap<String, String> kv;
                if (A instanceof com.zaldavan.orm.base.annotation.ORMPlguinConsts.Consts) {// Consts
                    com.zaldavan.orm.base.annotation.ORMPlguinConsts.Consts aConsts = (com.zaldavan.orm.base.annotation.ORMPlguinConsts.Consts) A;
                    ORMPlguinConsts[] AConsts = aConsts.value();
                    if (AConsts == null) continue;
                    kv = new HashMap<String, String>();
                    // For example, constants with keys "a" and "b" become one map holding both
                    // entries and are passed in a single addKeyValue call; a repeated key keeps
                    // the later value.
                    for (ORMPlguinConsts ss : AConsts)
                        kv.put(ss.key(), ss.value());
                } else if (A instanceof com.zaldavan.orm.base.annotation.ORMPluginAction.Actions) {// Actions
                    com.zaldavan.orm.base.annotation.ORMPluginAction.Actions aAction = (com.zaldavan.orm.base.annotation.ORMPluginAction.Actions) A;
                    ORMPluginAction[] AActions = aAction.value();
                    if (AActions != null)
                        for (ORMPluginAction aa : AActions)
                            if (!"CI".equals(aa.actionId()))
                                setActionMap(aa.actionId(), aa.actionValue());
                    // Actions only update the action map and never reach ConfFactory.
                    continue;
                } else if (A instanceof com.zaldavan.orm.base.annotation.ORMPluginAppCheck) {
                    com.zaldavan.orm.base.annotation.ORMPluginAppCheck appCheck = (com.zaldavan.orm.base.annotation.ORMPluginAppCheck) A;
                    AppCheckItem item = new AppCheckItem();
                    item.pluginName = pluginName;
                    item.clazz = appCheck.clazz();
                    item.uuid = appCheck.uuid();
                    appCheckItems.add(item);
                    continue;
                } else if (A instanceof com.zaldavan.orm.base.annotation.ORMPluginAppStart) {
                    com.zaldavan.orm.base.annotation.ORMPluginAppStart appStart = (com.zaldavan.orm.base.annotation.ORMPluginAppStart) A;
                    AppStartItem item = new AppStartItem();
                    item.pluginName = pluginName;
                    item.clazz = appStart.clazz();
                    item.uuid = appStart.uuid();
                    appStartItems.add(item);
                    continue;

                } else if (A instanceof com.zaldavan.orm.base.annotation.ORMPluginMainPage) {
                    com.zaldavan.orm.base.annotation.ORMPluginMainPage mainPage = (com.zaldavan.orm.base.annotation.ORMPluginMainPage) A;
                    MainPageItem item = new MainPageItem();
                    item.pluginName = pluginName;
                    item.clazz = mainPage.clazz();
                    item.uuid = mainPage.uuid();
                    mainPageItems.add(item);
                    continue;
                } else if (A instanceof com.zaldavan.orm.base.annotation.ORMPlguinConsts) {
                    com.zaldavan.orm.base.annotation.ORMPlguinConsts aConst = (com.zaldavan.orm.base.annotation.ORMPlguinConsts) A;
                    kv = new HashMap<String, String>();
                    kv.put(aConst.key(), aConst.value());
                } else {
                    // Handles a single ORMPluginAction; any other annotation type falls through to
                    // continue and is ignored.
                    if (A instanceof com.zaldavan.orm.base.annotation.ORMPluginAction) {
                        com.zaldavan.orm.base.annotation.ORMPluginAction aAction = (com.zaldavan.orm.base.annotation.ORMPluginAction) A;
                        if (!"CI".equals(aAction.actionId()))
                            setActionMap(aAction.actionId(), aAction.actionValue());
                    }
                    continue;
                }
                // Reached once per constants annotation, so a class with both forms of constants
                // annotation makes two calls.
                ConfFactory.getInstance(context).addKeyValue(kv);
            }
        }
        return CPO;
    }

    @NotProguard
    public static CIPluginXmlManager getInstance(Context C) {
        if (instance == null) {
            int id = ResUtils.getRes(C).getResXmlID("plugin");
            // A resource id of 0 is treated as missing, and the exception carries the string
            // resource plugin_config_no_exist as its message.
            if (id == 0)
                throw new RuntimeException(ResUtils.getRes(C).getString("plugin_config_no_exist"));
            XmlResourceParser xmlBack = C.getResources().getXml(id);
            try {
                instance = new CIPluginXmlManager(xmlBack, C);
            } finally {
                // Closes the parser even if the constructor throws. initClass catches its own
                // exceptions, so the instance is still assigned when parsing stops early.
                xmlBack.close();
            }
        }
        return instance;
    }

    @NotProguard
    private void initClass(Context C, XmlResourceParser xmlBack) {
        String pluginName = null, classStr = null;
        // Starting at START_DOCUMENT means the first loop pass only advances the parser with
        // next().
        int eventType = XmlPullParser.START_DOCUMENT;
        CIPluginObj P = null;
        try {
            // The built-in widget plugin is registered before any XML is read. If building it
            // throws or returns null, the outer catch logs the error and the whole XML is skipped.
            P = doOnePlguin(C, "cipWidget", "com.zaldavan.orm.lib.ci.cic.CIPWidget");
            P.oneObjectOver(ormLoaderScript);
            plugins.put("cipWidget", P);
            P = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {// 开始元素事件
                    if (xmlBack.getName().equals("plugin")) {
                        try {
                            pluginName = xmlBack
                                    .getAttributeValue(null, "name");
                            classStr = xmlBack
                                    .getAttributeValue(null, "clazz");
                            // A plugin tag named cipWidget is ignored so it cannot replace the
                            // built-in plugin; P stays null, so its end tag registers nothing.
                            if (!"cipWidget".equals(pluginName))
                                P = doOnePlguin(C, pluginName, classStr);
                        } catch (Exception E) {
                            logger.e("插件处理异常：" + pluginName + "---" + classStr);
                            logger.e(E);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // P is non-null only when the matching start tag built a plugin successfully.
                    // Failed plugins are dropped here and P is reset before the next tag.
                    if (xmlBack.getName().equals("plugin") && P != null) {
                        P.oneObjectOver(ormLoaderScript);
                        // A repeated plugin name overwrites the earlier map entry, but the scripts
                        // of both plugins have already been written to the buffer.
                        plugins.put(pluginName, P);
                        P = null;
                    }
                }
                eventType = xmlBack.next();
            }
            // Appended once, after every plugin has written its script, so the static script holds
            // the combined scripts of all plugins.
            CIPScript.F_CIP_SCRIPT += ormLoaderScript.toString();
        } catch (Exception E) {
            logger.e(E);
        }
    }

    /**
     * Logs every mapping at error level on each call and returns null for an unknown id.
     */
    public String getActionValue(String _actionId) {
        for (String ss : actionMap.keySet())
            logger.e(ss + "---" + actionMap.get(ss));
        return actionMap.get(_actionId);
    }


    public List<AppCheckItem> getAppCheckItems() {
        return appCheckItems;
    }

    public List<AppStartItem> getAppStartItems() {
        return appStartItems;
    }

    public List<MainPageItem> getMainPageItems() {
        return mainPageItems;
    }



    @NotProguard
    public void clean() {
        // Empties only the plugin map and the script buffer. The action map, the item lists and
        // the singleton remain, so getInstance will not parse the XML again, and CIPScript keeps
        // the text already appended.
        plugins.clear();
        ormLoaderScript = new StringBuffer();
    }

    @NotProguard
    public Map<String, CIPluginObj> getPlugins() {
        return plugins;
    }

    @NotProguard
    public void setActionMap(String _actionId, String _actionValue) {
        // Unlike annotation processing, this puts any id as given, including "CI", and overwrites
        // an existing value.
        actionMap.put(_actionId, _actionValue);
    }
}

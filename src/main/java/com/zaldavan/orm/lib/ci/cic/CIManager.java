/*
 * Creates plugin instances from the descriptors CIPluginXmlManager provides and keeps them both in
 * a list and in a map keyed by plugin name. It invokes plugin methods by reflection and forwards
 * activity lifecycle events to each plugin in the map. addJavascriptInterface must run first:
 * until then the list and the map are empty, so lookups find nothing and lifecycle calls do
 * nothing. CIChromeClient.handleJsParse searches the list by name and calls callMethod with the
 * string arguments decoded from a page prompt.
 */
package com.zaldavan.orm.lib.ci.cic;

import android.content.Intent;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 插件的生命周期管理类
 */
public class CIManager {

	private CIWebView webView;
	private CIInterface cipInterface;
	/**
	 * One plugin per name; a later plugin with the same name replaces the earlier one here.
	 */
	private Map<String, CIPlugin> pluginMap = new HashMap<String, CIPlugin>();
	/**
	 * Every instance created, in creation order and including duplicates; handleJsParse searches
	 * this list.
	 */
	private LinkedList<CIPlugin> thirdPlugins;
	
	@NotProguard
	public CIManager(CIWebView webView, CIInterface cipInterface) {
		super();
		this.webView = webView;
		this.cipInterface = cipInterface;
		thirdPlugins = new LinkedList<CIPlugin>();
	}

	private Map<String, CIPluginObj> getPluginObjects() {
		return CIPluginXmlManager.getInstance(cipInterface.getCIActivity()).getPlugins();
	}

	@NotProguard
	public void addJavascriptInterface(String params) {
		//防止被安全漏洞(security holes)
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
    	webView.removeJavascriptInterface("accessibilityTraversal");

		// "1" turns plugins off: the three interfaces are still removed, but no plugin is created.
		if("1".equals(params)) {
			logger.e("禁用所有插件");
			return;
		}
		Map<String, CIPluginObj> plugins = getPluginObjects();
		for (Map.Entry<String, CIPluginObj> entry : plugins.entrySet()) {
			CIPluginObj cip = entry.getValue();
			
			CIPlugin plugin = null;
			try {
				// A descriptor whose instance cannot be created is logged and skipped, and the
				// rest still load. Calling this method again appends new instances to the list
				// while the map keeps one per name.
				plugin = (CIPlugin) cip.jobject.newInstance(cipInterface);
			} catch (Exception e) {
				logger.e(e);
			}
			if(plugin != null) {
				thirdPlugins.add(plugin);
				pluginMap.put(plugin.getPluginName(), plugin);
			}
		}
	}
	
	@NotProguard
	public Object callMethod(CIPlugin plugin, String method, String[] params, CIArgs ciArgs){
		try {
			// Only a public method, inherited ones included, with exactly the parameters
			// (String[], CIArgs) is found. Any failure, such as no such method or an exception
			// inside it, is logged and null is returned; a void method also yields null.
			Method m = plugin.getClass().getMethod(method, String[].class, CIArgs.class);
			return m.invoke(plugin, params, ciArgs);
		} catch (Exception e) {
			logger.e(e);
		}
		return null;
	}
	
	@NotProguard
	public CIPlugin getPlugin(String name) {
		return pluginMap.get(name);
	}
	
	@NotProguard
	public LinkedList<CIPlugin> getThirdPlugins(){
		return this.thirdPlugins;
	}

	@NotProguard
	public boolean holdBackBtnPress(boolean isHold) {
		// With isHold true the loop stops at the first plugin that returns true, and later plugins
		// are not asked. With isHold false every plugin is asked and the result is false. HashMap
		// order is not defined, so which plugin is asked first is not fixed.
		Iterator<String> iter = pluginMap.keySet().iterator();
		while(iter.hasNext()){
			CIPlugin plugin = pluginMap.get(iter.next());
			if(plugin != null) {
				boolean isOk = plugin.holdBackBtnPress();
				if(isHold && isOk) {
					return true;
				}
			}
		}
		return false;
	}

	@NotProguard
	public void onCreate() {
		// This and each lifecycle method below call the same hook on each plugin in the map, once
		// per distinct name, in HashMap order.
		Iterator<String> iter = pluginMap.keySet().iterator();
		while(iter.hasNext()){
			CIPlugin plugin = pluginMap.get(iter.next());
			if(plugin != null) {
				plugin.onCreate();
			}
		}
	}

	@NotProguard
	public void onDestroy() {
		Iterator<String> iter = pluginMap.keySet().iterator();
		while(iter.hasNext()){
			CIPlugin plugin = pluginMap.get(iter.next());
			if(plugin != null) {
				plugin.onDestroy();
			}
		}
	}

	@NotProguard
	public void onNewIntent(Intent intent) {
		Iterator<String> iter = pluginMap.keySet().iterator();
		while(iter.hasNext()){
			CIPlugin plugin = pluginMap.get(iter.next());
			if(plugin != null) {
				plugin.onNewIntent(intent);
			}
		}
	}

	@NotProguard
	public void onPause() {
		Iterator<String> iter = pluginMap.keySet().iterator();
		while(iter.hasNext()){
			CIPlugin plugin = pluginMap.get(iter.next());
			if(plugin != null) {
				plugin.onPause();
			}
		}
	}

	@NotProguard
	public void onResume() {
		Iterator<String> iter = pluginMap.keySet().iterator();
		while(iter.hasNext()){
			CIPlugin plugin = pluginMap.get(iter.next());
			if(plugin != null) {
				plugin.onResume();
			}
		}
	}

	@NotProguard
	public void reset() {
		Iterator<String> iter = pluginMap.keySet().iterator();
		while(iter.hasNext()){
			CIPlugin plugin = pluginMap.get(iter.next());
			if(plugin != null) {
				plugin.reset();
			}
		}
	}
}

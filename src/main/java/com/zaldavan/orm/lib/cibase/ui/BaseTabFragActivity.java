/*
 * Hosts a bottom bar of fragment tabs inside a drawer activity, with the tab list supplied by a
 * subclass through initTabs. initTabActivity turns each TabBean into a tab: its bundleMap becomes
 * fragment arguments and its action is loaded as a class by name. It runs in onCreate and again on
 * each onResume, but only rebuilds the first time or when a stored preference flag asks for it.
 * Route tabs get no fragment; selecting one hands the bean's URL and JSON options to
 * jumpOtherAppScheme instead of switching. Badge counts arrive by local broadcast, by a content
 * observer or by direct setTabCounts calls, and update the count views registered in
 * createTabView. Activity results, cancel and image callbacks are forwarded to the current tab's
 * fragment.
 */
package com.zaldavan.orm.lib.cibase.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.db.IContentObserver;
import com.zaldavan.orm.base.http.NetworkUtil;
import com.zaldavan.orm.base.prefer.PreferBadgedUtils;
import com.zaldavan.orm.base.prefer.PreferPJUtils;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIFragment;
import com.zaldavan.orm.lib.ci.cic.ui.CIDrawerActivity;
import com.zaldavan.orm.lib.cibase.widget.FragmentTabHost;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseTabFragActivity extends CIDrawerActivity {
	/** 标准fragmentTabHost **/
	private FragmentTabHost tabHost;

	/** 当前选中的fragment **/
	private Fragment selectedFragment;

	/**tabId*/	
	protected Map<String, TabBean> tabBeans = new LinkedHashMap<String, TabBean>();

	/**数量*/
	private Map<String, TextView> tabCountViews = new HashMap<String, TextView>();
	
	/**是否初始化完成*/	
	private boolean tabsInitialized = false;
	
	/**
	 * Tag of the tab this class last switched to. The tab listener uses it to find the outgoing
	 * fragment and to switch back after a route tab was tapped.
	 */
	private String currentTag;
	
    /**
     * Registered with the local broadcast manager in onCreate. A missing count extra reads as 0,
     * which hides the badge.
     */
    private BroadcastReceiver badgeReceiver =  new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("badged_change_action".equals(action)){
				String tabId = intent.getStringExtra("tabId");
				int badge = intent.getIntExtra("count", 0);
				setTabCounts(tabId,badge);
			}
			
			
		}
    	
    };
    /**
     * Kept so that onDestroy unregisters badgeReceiver from the same manager it was registered
     * with.
     */
    private LocalBroadcastManager localBroadcastManager = null;
    
	@Override
	public int getRLCVAllLayoutId() {
		return R.layout.ba_tab_farg_main_drawer_all;
	}
	
	@Override
	public int getRLCVLeftLayoutId() {
		return R.layout.ba_tab_farg_main_drawer_left;
	}
	
	@Override
	public int getRLCVCenterLayoutId() {
		return R.layout.ba_tab_farg_main;
	}
	
	@Override
	public int getRLCVRightLayoutId() {
		return R.layout.ba_tab_farg_main_drawer_right;
	}
	
	/**
	 * 网络连接监控
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A toast shows on every connectivity broadcast, with a connected or a not-connected
			// message chosen by the flag NetworkUtil reports after getNetworkInfo is called.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				NetworkUtil.getNetworkInfo(context);
	            if(NetworkUtil.getIS_CONNECTED()){
	            	RLToast.showRLToast(
	            			getRLActivity(),
	            			ResUtils.getRes(BaseTabFragActivity.this).getString("cw_btfa_net_connect"));
	            }else{
	            	RLToast.showRLToast(
	            			getRLActivity(),
	            			ResUtils.getRes(BaseTabFragActivity.this).getString("cw_btfa_net_not_connect"));
	            }
			}
		}
	};

	@NotProguard
	public void setTabCounts(int tabId, final int counts){
		TextView tv = tabCountViews.get(""+tabId);
		if (tv != null) {
			tv.setText(""+counts);
			tv.setVisibility(counts <= 0 ? View.GONE : View.VISIBLE);
		}
	}
	
	@NotProguard
	public void setTabCounts(String tabId, final int counts) {
		TextView tv = tabCountViews.get(tabId);
		if (tv != null) {
			int countType=0;
			try {
				// The tag holds the bean's countType. If the tag is absent, unboxing null throws,
				// and the catch falls back to numeric display (1).
				countType=(Integer) tv.getTag(R.string.aa_orm_tag_tag_bean);
			} catch (Exception e) {
			  logger.e(e);
			  countType=1;
			}
			// Zero or negative hides the view. For countType 1, 7 shows as 7 and 120 shows as 99+.
			// Any other countType only makes the view visible and leaves its text unchanged.
			if (counts <= 0) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				if (countType==1) {// 数字
					final String countStr = counts > 99 ? "99+" : "" + counts;
					tv.setText(countStr);
				}
			}
		}
	}

	/**
	 * 切换tab的广播
	 */
	@NotProguard
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any component of this app can switch tabs with this action. The "tag" extra names the tab, and
			// all extras are passed on as the refresh bundle.
			if ("com.zaldavan.orm.lib.cibase.ui.action.change.tabitem".equals(action)) {
				String tag = intent.getStringExtra("tag");
				changeTab(tag,intent.getExtras());
			}
		}
	};

	/**
	 * 切换tab
	 */
	@NotProguard
	public void changeTab(String tag,Bundle bundle) {
		// Returns without change if onCreate has not yet set tabHost, if the tag is empty or
		// unknown, or if the tag is already the current tab. Exceptions are printed, not thrown.
		try {
			if (tabHost == null) {
				return;
			}
			if(StringUtils.notNull(tag  )&&tabBeans.containsKey(tag)){
				if(tag.equals(tabHost.getCurrentTabTag())){
					logger.e("---------do not need change tab ,the same tab now!-------------------");
					return;
				}
				TabBean tabBean = tabBeans.get(tag);
				// A route tab never becomes current. Its extra_page_args JSON can supply a failure
				// toast, an install URL and a preference key; the value stored under that key is
				// passed on with the bean's extra_url.
				if(isCIRoute(tabBean.actionId)){
					// The default toast survives only when extra_page_args is missing or not valid
					// JSON, because the parse then throws before alert is reassigned.
					String alert=ResUtils.getRes(BaseTabFragActivity.this).getString("cw_btfa_app_not_install");
					//跳应用
				  String jsonStr=tabBean.bundleMap.get("extra_page_args");
				  String nAlert="";
				  String partValue="";
				  try {
					  JSONObject jsonObject = new JSONObject(jsonStr);
					  alert=JsonUtils.getString(jsonObject,"routeFailToast");
					  nAlert=JsonUtils.getString(jsonObject,"routeInstallUrl");
					  String partKey=JsonUtils.getString(jsonObject,"routePartKey");
					  // With no routePartKey in the JSON, partValue stays empty.
					  if(StringUtils.notNull(partKey)){
						  partValue=PreferPJUtils.getInstance(this).getKeyValue(partKey);
					  } 
				  } catch (Exception e) {
					e.printStackTrace();
				  }
				  jumpOtherAppScheme(getRLActivity(),tabBean.bundleMap.get("extra_url"),
	                		alert,nAlert,partValue);
				}else{
					// Recorded before the switch, because the tab change listener runs during
					// setCurrentTabByTag and reads currentTag.
					currentTag = tag;
					tabHost.setCurrentTabByTag(tag);
					if(bundle!=null){
						// The refresh bundle reaches the context of the current tab view only when
						// that context is a BaseFragmentActivity; otherwise it is dropped.
						Context context=tabHost.getCurrentView().getContext();
						if(context instanceof BaseFragmentActivity){
							BaseFragmentActivity baseActivity=(BaseFragmentActivity)context;
							baseActivity.refreshDataOnTabSelect(bundle);
						}
					} 
				}
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 返回按钮 **/
	@Override
	@NotProguard
	public void doBack(View view) {
		logger.e("-------2--------");
		finish();
	}

	/**
	 * 取消选择
	 */
	@Override
	@NotProguard
	public void onSelectCancel() {
		Fragment fragmentLocal;
		try {
			// Forwards only to a CIFragment on the current tab. Other fragment types are ignored,
			// and any exception, such as from a missing tabHost, is printed.
			fragmentLocal = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
			if(null!=fragmentLocal){
			  if(fragmentLocal instanceof CIFragment){
				CIFragment ciFragment=(CIFragment)fragmentLocal;
				ciFragment.onSelectCancel();
			   }
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}		 
	}
	
	@Override
	@NotProguard
	protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
		super.onChildTitleChanged(childActivity, title);
		logger.e("----onChildTitleChanged----");
	}
	@Override
	@NotProguard
	public void onContentChanged() {
		super.onContentChanged();
		logger.e("----onContentChanged----");
	}
	
	@Override
	@SuppressLint("NewApi")
	@NotProguard
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setCIContentView();
		CIMUtil.showBtn(this);
		try {
			// Subclasses opt into observed badge counts by returning a non-null Uri. The observer
			// is built with handler, and onChange is called once by hand right after registering.
			if(getObserverUri()!=null){
				mObserver = new IContentObserver(BaseTabFragActivity.this, handler);
				getContentResolver().registerContentObserver(getObserverUri(), true, mObserver);
				mObserver.onChange(true);
			}
		} catch (Exception e) {
		  logger.e(e);
		}
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(badgeReceiver, new IntentFilter("badged_change_action"));
		 //安全模式时不写注册广播
		if(!CIMUtil.simpleSafeMode(getRLActivity())){
			try {
				 registerReceiver(networkReceiver, new IntentFilter(
						 ConnectivityManager.CONNECTIVITY_ACTION));
			} catch (Exception e) {
			  logger.e(e);
			}  
		}
		
		
		// The layout set above must contain a view with id android.R.id.tabhost. Fragments are
		// placed into R.id.realtabcontent.
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
		// Runs on each tab switch. It pauses the outgoing fragment, using currentTag to find it
		// when none is remembered. It then either resumes the incoming fragment or, for a route
		// tab, bounces back and launches the route.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				TabBean tabBean = tabBeans.get(tabId);
				if(null!=tabBean){
					String oldTag="";
					if(null!=selectedFragment){
						oldTag="old onPause ："+tabId;
						logger.e(oldTag);
						selectedFragment.onPause();
					}else{
 					    selectedFragment=getSupportFragmentManager().findFragmentByTag(currentTag);
						if(null!=selectedFragment){
							oldTag="old onPause ："+tabId; 
							logger.e(oldTag);
							selectedFragment.onPause(); 
						}
					} 
					//跳应用,不切换
					if(isCIRoute(tabBean.actionId)){ 
						// The first call switches back to the previous tab, which re-enters this
						// listener for that tab. The second call then finds the route tag is no
						// longer current and takes changeTab's route branch.
						changeTab(currentTag,null);
						changeTab(tabId,null);
					}else{
						selectedFragment = getSupportFragmentManager().findFragmentByTag(tabId);
						// The inherited currentFragment is kept in step with the fragment now
						// selected.
						currentFragment = selectedFragment;
						if (null != selectedFragment) { 
							logger.e("new onResume ："+tabId);
							currentTag=tabId;
							selectedFragment.onResume();
						}
					}
				}
				
			}
		});
		IntentFilter intentFilter = new IntentFilter("com.zaldavan.orm.lib.cibase.ui.action.change.tabitem");
		// From TIRAMISU on, only broadcasts from this app or the system reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
		logger.e("---activity--onCreate----");
		initTabActivity();
		// Read only after initTabActivity has added the tabs, because there is no current tab
		// before that.
		currentTag=tabHost.getCurrentTabTag();
		currentFragment=getSupportFragmentManager().findFragmentByTag(currentTag);
	}

	/**
	 * Message code 1 refreshes tab id "1" with getObserverCount through the integer setTabCounts
	 * overload. Other messages are ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				setTabCounts(1, getObserverCount()); 
			}
		};
	};
	private IContentObserver mObserver;

	@Override
	@NotProguard
	protected void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(badgeReceiver);
		try {
			// Same getObserverUri check as in onCreate, since mObserver is only created when a Uri
			// is given.
			if(getObserverUri()!=null)
				getContentResolver().unregisterContentObserver(mObserver);
		} catch (Exception e) {
		   logger.e(e);
		}
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		   logger.e(e);
		}
		
		 //安全模式时不写注册广播
		if(!CIMUtil.simpleSafeMode(getRLActivity())){
			try {
				unregisterReceiver(networkReceiver);
			} catch (Exception e) {
			  logger.e(e);
			}  
		}
		
		
	}

	/**
	 * 获取右边图片
	 */
	@NotProguard
	@Override
	public ImageView getRightImage() {
		ImageView imageView = (ImageView) findViewById(R.id.rl_right_image);
		return imageView;
	}
	
	/**
	 * 获取右边文字
	 */
	@NotProguard
	@Override
	public TextView getRightText() {
		TextView textView = (TextView) findViewById(R.id.rl_right_text);
		return textView;
	}
	
	@NotProguard
	@Override
	public void setRLTitle(int resId) {
		TextView titleView=(TextView)findViewById(R.id.rl_title);
		if(null!=titleView){
			titleView.setText(resId);
		}
		
	}
	
	@NotProguard
	@Override
	public void setRLTitle(String name) {
		TextView titleView=(TextView)findViewById(R.id.rl_title);
		if(null!=titleView){
			titleView.setText(name);
		}
		
	}
	
	/**
	 * 是否显示右边的功能按钮
	 * 
	 */
	@NotProguard
	@Override
	public void setRightBtnShow(boolean isShow) {
		setRightBtnShow(isShow,1);
	}

	/**
	 * 是否显示右边的按钮,
	 * 
	 */
	@NotProguard
	@Override
	public void setRightBtnShow(boolean isShow,int btnType) {
		// btnType 3 shows image and text, 2 shows the image only, and any other value shows the
		// text only. Hiding uses INVISIBLE, so the right area keeps its space.
		View view = findViewById(R.id.rl_right_layout);
		if (null != view) {
			if(isShow){
				view.setVisibility(View.VISIBLE);
				if(btnType == 3){
					getRightImage().setVisibility(View.VISIBLE);
					getRightText().setVisibility(View.VISIBLE);
				}else if(btnType == 2){
					getRightImage().setVisibility(View.VISIBLE);
					getRightText().setVisibility(View.GONE);
				}else{
					getRightImage().setVisibility(View.GONE);
					getRightText().setVisibility(View.VISIBLE);
				}
				
			}else{
				view.setVisibility(View.INVISIBLE);
			}
			 
		}
	}

	/**
	 * 设置bottom是否显示
	 */
	@Override
	@NotProguard
	public void setOrmBottomShow(boolean isShow) {
		// Needs tabHost, so it must be called after onCreate.
		tabHost.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	
	@Override
	@NotProguard
	protected void onResume() {
		super.onResume();
		logger.e("---onResume--1--");
		 // Called on every resume. initTabActivity returns at once unless the change-main-tab
		 // preference flag has been set.
		 initTabActivity();
		logger.e("---onResume--2--");
	}
	
	
	
	@Override
	@NotProguard
	protected void onPause() {
		super.onPause();
		logger.e("---onPause----");
	}
	
	/**
	 * 添加tab
	 */
	private void addTab(TabBean bean, Class<Fragment> fragmentCla, Bundle bundle, int tabIndex) {
		 
		  // The bean's tabId becomes the tab tag. The rest of this class looks fragments up by
		  // that same tag.
		  View tabItemView =createTabView(tabHost.getContext(),bean);
		  TabHost.TabSpec tSpec = tabHost.newTabSpec(bean.tabId).setIndicator(tabItemView);
		  tabHost.addTab(tSpec, fragmentCla, bundle);
	}
    /**
     * 自定义tab样式
     */
	private View createTabView(Context context,TabBean bean){
		View tabItemView=LayoutInflater.from(context).inflate(R.layout.ba_tab_item, null); 
		    
	      //item显示控制
	      TextView  countTxtView = (TextView) tabItemView.findViewById(R.id.tab_text_2);
	      
	      // Only beans with a non-zero countType get a count view registered. Type 1 shows a 10dip
	      // number; any other value shrinks the text to 1dip on the mark_s background, leaving a
	      // marker without readable text.
	      if (bean.countType != 0) {
				tabCountViews.put(bean.tabId, countTxtView);
				countTxtView.setTag(R.string.aa_orm_tag_tag_bean, bean.countType);																 
				if (bean.countType == 1) {
					countTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10); // 数字
				} else {
					countTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 1); // 角标
					countTxtView.setBackgroundResource(R.drawable.mark_s);
				}
				
				int unReadCount = PreferBadgedUtils.getInstance(this).getBadgedCount(bean.tabId);
				// Seeds the badge from the stored count so it survives a rebuild. This relies on
				// the countType tag set just above.
				setTabCounts(bean.tabId, unReadCount);
				  
			}
	       
		  ImageView tabImageView = (ImageView) tabItemView.findViewById(R.id.tab_img);
		  tabImageView.setVisibility(View.GONE);
		  
		  // A resource id takes precedence over the drawable; -1 is TabBean's default for no id.
		  // With neither set, the image stays hidden.
		  if(bean.tabImageId!=-1){
			 tabImageView.setImageResource(bean.tabImageId);
			 tabImageView.setVisibility(View.VISIBLE);
		  }else if(null!=bean.tabImageDrawable){
			  tabImageView.setImageDrawable(bean.tabImageDrawable);
			  tabImageView.setVisibility(View.VISIBLE);
		  }
		  
		  
	      /**** 设置标题文字   ******/
		  TextView  tabTxtView = (TextView) tabItemView.findViewById(R.id.tab_text);
		  // An empty label is hidden rather than shown as a blank line.
		  if(StringUtils.isNull(bean.text)){
			  tabTxtView.setText(bean.text);
			  tabTxtView.setVisibility(View.GONE); 
		  }else{
			  tabTxtView.setText(bean.text);
			  tabTxtView.setVisibility(View.VISIBLE); 
		  }
		  
		  // Custom colors apply only when customTextColor is set and a color list is given;
		  // otherwise the layout's colors stay.
		  if(bean.customTextColor){//是否定制tab字色
			  if(bean.textColorList!=null){
				  tabTxtView.setTextColor(bean.textColorList);
			  } 
		  }
		  
		  return tabItemView;
	}
	/**
	 * Subclasses fill the given map, which has just been cleared, with beans keyed by tabId.
	 * Insertion order becomes tab order.
	 */
	public abstract void initTabs(Map<String, TabBean> tabs);

	@SuppressWarnings("unchecked")
	@NotProguard
	public void initTabActivity() {
		// Skips rebuilding once the tabs exist, unless the change-main-tab preference asks for a
		// rebuild.
		if(tabsInitialized && !PreferPJUtils.getInstance(this).getChangeMainTab()) return;
		logger.e("----------initTabActivity----------");
		try {
			if (tabHost.getChildCount() > 0) {
				// Old tabs are removed before the map is refilled, so a rebuild does not duplicate
				// tabs.
				tabHost.clearAllTabs();
			}
			tabBeans.clear();
			
			//初始化tab
			this.initTabs(tabBeans);
			
			logger.e("-------init main tabs-------");
			if (tabBeans.size() > 0) {
				Iterator<TabBean> iterator = tabBeans.values().iterator();
				int tabIndex = 0;
				while (iterator.hasNext()) {
					 TabBean bean = iterator.next();
					 logger.v(bean.action);
					 Bundle bundle = new Bundle();
					 // Every bundleMap entry becomes a string argument of the tab's fragment.
					 // changeTab reads extra_url and extra_page_args from this same map for route
					 // tabs.
					 if(null!=bean.bundleMap&&!bean.bundleMap.isEmpty()){
						 Iterator<String> it= bean.bundleMap.keySet().iterator();
						 String key="";
						 while(it.hasNext()){
							 key=it.next();
							 bundle.putString(key,bean.bundleMap.get(key)) ;
						 }
					 }
					 try { 
						 //路由指定应用的tab不加载fragment
						 Class<Fragment> fragmentCla = (isCIRoute(bean.actionId))?null:(Class<Fragment>) Class.forName(bean.action);
						 addTab(bean,fragmentCla,bundle,tabIndex);
						 tabIndex++;
					} catch (Exception e) {
						logger.e(e);
					}
				}
			}
		} catch (Exception e) {
			logger.e(e);
		}
		// Set, and the preference flag cleared, even when building threw. The next onResume then
		// skips the rebuild unless the flag is set again.
		tabsInitialized = true;
		PreferPJUtils.getInstance(this).storeChangeMainTab(false);
	}
	
	/**支持路由指定应用,需要跳出去*/
	public  boolean isCIRoute(String actionId){ 
		// Only the exact string CIRoute marks a route; null gives false.
		if("CIRoute".equals(actionId)){
			return true;
		} 
		return false;
	}
	
	@Override
	@NotProguard
	public boolean needChangeImage() {
		return false;
	}
	
	/**
	 * 返回并进行图片更新
	 */
	@Override
	@NotProguard
	public void showImageChangedCallback(List<String> idList) {
		Fragment fragmentLocal;
		try {
			fragmentLocal = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
			if(null!=fragmentLocal){
			  if(fragmentLocal instanceof CIFragment){
				CIFragment ciFragment=(CIFragment)fragmentLocal;
				ciFragment.showImageChangedCallback(idList);
			   }
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	@NotProguard
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.e("---------onActivityResult---------");
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The current tab's fragment receives the result after the activity's own handling.
			Fragment fragm = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
			if(fragm != null){
				fragm.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@NotProguard
	protected TabHost getRLTabHost(){
		return tabHost;
	}
	
	@NotProguard
	public TabWidget getRLTabWidget() {
		return tabHost.getTabWidget();
	}
	
	/**
	 * 获取当前选中的tab
	 */
	@NotProguard
	public String getCurrentTabSelect(){
		// Gives null before onCreate has set tabHost, or when the lookup throws.
		try {
			if(tabHost != null){
				return tabHost.getCurrentTabTag();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@NotProguard
	public int getObserverCount() {
		// Default of 0. A subclass that supplies getObserverUri overrides this to give the count
		// shown on tab "1".
		return 0;
	}

	@NotProguard
	public Uri getObserverUri() {
		// Null by default, which leaves the content observer off in both onCreate and onDestroy.
		return null;
	}
}

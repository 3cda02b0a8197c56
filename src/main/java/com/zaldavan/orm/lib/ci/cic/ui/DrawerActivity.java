/*
 * Shows a left drawer menu whose entries are tab definitions read by CIGlobalXmlManager, and puts
 * the Fragment named by the chosen tab into the content frame. onCreate loads the tabs and turns
 * their colour strings and image paths into ready values. It then wires the list and shows tab 0.
 * List clicks and changeTab both call showTab and then refresh the adapter, which highlights the
 * row at selectedIndex. selectedTab holds the last tab shown successfully; getCurrentTabSelect
 * reports it and changeTab uses it to skip a repeat. onDestroy sends end-of-app statistics once
 * the app is no longer showing.
 */
package com.zaldavan.orm.lib.ci.cic.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.count.OrmCountUtil;
import com.zaldavan.orm.base.ui.adapter.IAdapter;
import com.zaldavan.orm.base.ui.adapter.IAdapterClick;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIGlobalXmlManager;
import com.zaldavan.orm.lib.cibase.ui.TabBean;
import com.zaldavan.orm.lib.cibase.utils.UIUtils;

import java.util.List;

/**
 * @desc : 左滑菜单首页
 */
public class DrawerActivity extends BaseFragmentActivity {

	private DrawerLayout drawerLayout;// 左侧菜单DrawerLayout
	private ContentAdapter adapter;// 左侧菜单适配器
	private ListView listView;
	private View leftDrawer;// 左侧菜单

	private List<TabBean> tabs;// 标签类

	private String extraSecond;// 左侧菜单背景参数
	/**
	 * Read by ContentAdapter.getView to choose selected or unselected styling, so it must be set
	 * before adapter.updateData redraws the rows.
	 */
	private int selectedIndex = 0;// 标记选中的Tab
	private TabBean selectedTab = null;

	private Fragment contentFragment;// 正文内容

	/**
	 * @desc 初始化Tab的颜色与图标
	 */
	private void initBars() {
		if (tabs != null && tabs.size() > 0) {
			for (TabBean tab : tabs) {
				// Colours and drawables are resolved once here, so getView only reads ready
				// fields; each colour string must be in a format Color.parseColor accepts.
				tab.tabTxtSelectColorId = Color.parseColor(tab.tabTxtSelectColor);
				tab.tabTxtUnSelectColorId = Color.parseColor(tab.tabTxtUnSelectColor);
				tab.tabSelectDrawable = CIMUtil.getDrawableFromPath(this, tab.tabSelectImg);
				tab.tabUnSelectDrawable = CIMUtil.getDrawableFromPath(this, tab.tabUnSelectImg);
			}
		} else {
			logger.e("----------------------------------------------");
			logger.e("-----page--- is empty in -----global.xml-----");
			logger.e("----------------------------------------------");
		}
	}

	/**
	 * @desc 显示Tab对应的页面
	 * @param bean
	 */
	private void showTab(TabBean bean) {
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// bean.action must be the fully qualified name of a Fragment subclass with a public
			// no-argument constructor; a missing class, a failed cast or any later error lands in
			// the catch, which finishes the activity.
			Class<?> name = Class.forName(bean.action);
			contentFragment = (Fragment) name.newInstance();
			// Keeps the inherited currentFragment pointing at the same instance as
			// contentFragment.
			currentFragment = contentFragment;

			// The Intent only serves to collect extras into a Bundle; extra_source_url is copied
			// from the launching intent last, so it overrides a bundleMap entry with the same key.
			Intent intent = new Intent();
			if (bean.bundleMap != null && !bean.bundleMap.isEmpty()) {
				for (String key : bean.bundleMap.keySet()) {
					intent.putExtra(key, bean.bundleMap.get(key));
				}
			}
			intent.putExtra("extra_source_url", getIntent().getStringExtra("extra_source_url"));
			contentFragment.setArguments(intent.getExtras());
			ft.replace(R.id.content_frame, contentFragment);
			ft.commit();
			// Set only after a successful commit, so a failed show leaves the previous tab
			// recorded.
			selectedTab = bean;
		} catch (Exception e) {
			logger.e(e);
			finish();
		}

	}

	/** 切换到指定tab **/
	@NotProguard
	public void changeTab(String tabId, Bundle bundle) {
		try {
			// A null tab list or a tabId that fails StringUtils.notNull returns without any
			// change.
			if (tabs == null || !StringUtils.notNull(tabId)) {
				return;
			}
			if (null != selectedTab) {
				if (tabId.equals(selectedTab.tabId)) {
					logger.e("---------do not need change tab ,the same tab now!-------------------");
					return;
				}
			}
			// index counts positions up to the match; with tab ids a, b, c and tabId "c" it ends
			// at 2, and an unknown id leaves tabBean null so nothing happens.
			int index = 0;
			TabBean tabBean = null;
			for (TabBean tab : tabs) {
				if (tabId.equals(tab.tabId)) {
					tabBean = tab;
					break;
				}
				index++;
			}
			if (tabBean != null) {
				showTab(tabBean);
				selectedIndex = index;
				adapter.updateData(tabs);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Intentionally empty override; this drawer page ignores requests to show or hide the bottom
	 * bar.
	 */
	@Override
	@NotProguard
	public void setOrmBottomShow(boolean visiable) {

	}

	/** 获取当前tab **/
	@NotProguard
	public String getCurrentTabSelect() {
		try {
			if (null != selectedTab) {
				return selectedTab.tabId;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

	@NotProguard
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ba_drawer_main);
		CIMUtil.showBtn(this);

		// Used below by CIMUtil.setViewBackground as the drawer's background setting.
		extraSecond = getIntent().getStringExtra("extra_second");
		try {
			tabs = CIGlobalXmlManager.parseHomeArgs(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs before the empty check, so an empty list is logged before the activity finishes.
		initBars();

		// tabs stays null when parseHomeArgs threw, which also ends here.
		if (tabs == null || tabs.isEmpty()) {
			finish();
			return;
		}

		leftDrawer = findViewById(R.id.left_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		listView = (ListView) findViewById(R.id.listView);
		// A transparent selector leaves the row highlight to the colours chosen in getView.
		listView.setSelector(R.color.transparent);

		adapter = new ContentAdapter(this, null, tabs);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike changeTab, a click on the current row rebuilds its fragment again,
				// because nothing compares it with selectedTab.
				selectedIndex = position;
				showTab(tabs.get(position));
				drawerLayout.closeDrawer(leftDrawer);
				adapter.updateData(tabs);
			}
		});
		CIMUtil.setViewBackground(this, leftDrawer, extraSecond);
		selectedIndex = 0;
		showTab(tabs.get(0));

		CIJumpPage.handleScheme(this, this.getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Statistics are sent only when the app is not showing; the casts require every tab
		// fragment to extend BaseFragment.
		boolean isShowing = UIUtils.isApplicationShowing(getPackageName(), this);
		if (!isShowing) {
			OrmCountUtil.ormEndApp(this, 1);
			if (contentFragment != null) {
				OrmCountUtil.killApp(this, ((BaseFragment) contentFragment).getSourceUrl(),
						((BaseFragment) contentFragment).getCcUrl(), 2, ((BaseFragment) contentFragment).pageId);
			}
		}
	}

	private class ContentAdapter extends IAdapter<List<TabBean>> {

		@NotProguard
		public ContentAdapter(Context context, IAdapterClick adapterClick, List<TabBean> t) {
			super(context, adapterClick, t);
		}

		@NotProguard
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows index the activity's tabs list directly, so positions match the list used by
			// the click handler and changeTab.
			TabBean bean = tabs.get(position);
			if (convertView == null) {
				// Both branches below set the image and the colour, so a recycled row never keeps
				// the styling of its earlier position.
				convertView = LayoutInflater.from(context).inflate(R.layout.ba_drawer_left_item, null);
			}
			ImageView itemImg = (ImageView) convertView.findViewById(R.id.item_imageview);
			TextView itemTxt = (TextView) convertView.findViewById(R.id.item_textview);
			itemTxt.setText(bean.text);

			if (selectedIndex == position) {
				itemImg.setImageDrawable(bean.tabSelectDrawable);
				itemTxt.setTextColor(bean.tabTxtSelectColorId);
			} else {
				itemImg.setImageDrawable(bean.tabUnSelectDrawable);
				itemTxt.setTextColor(bean.tabTxtUnSelectColorId);
			}

			return convertView;
		}

	}
}

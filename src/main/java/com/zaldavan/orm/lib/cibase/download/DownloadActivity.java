/*
 * Shows a two-page ViewPager: page 0 is the DownloadUnFinishFragment and page 1 is the
 * DownloadFinishFragment. The tab views and the pager keep each other in step: a tab click moves
 * the pager, and a page change updates the tab highlight and currentFragment. A receiver
 * registered in onCreate and unregistered in onDestroy forwards each DOWNLOADCHANGE broadcast to
 * the pages that are currently added.
 */
package com.zaldavan.orm.lib.cibase.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.dl.DownloadInfo;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;

import java.util.ArrayList;

/**
 * 文件服务框架管理界面
 * 
 *
 */
public class DownloadActivity extends BaseFragmentActivity {
	private DownloadProgress currentFragment = null;// 当前显示的是哪个fragment
	private View tab1View, tab2View;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private FragPagerAdapter pagerAdapter;
	//下载改变的BroadcastReceiver
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("info");
			try {
				// The pages are cast to DownloadProgress, so any page that does not implement it
				// throws here; that exception is caught and logged.
				if (fragments != null) {
					for (Fragment fragment : fragments) {
						// Skips pages that are not attached, so a broadcast that arrives before a
						// page is shown does not reach it.
						if(fragment.isAdded()){
							((DownloadProgress) fragment).onDownloadChange(info);
						}
					}
				}
			} catch (Exception e) {
				logger.e(e);
			}
		};
	};
	
	/*************************** 分页控制 ***************************/
	class FragPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;
		private FragmentManager fragmentManager;

		public FragPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			fragmentManager = fm;
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
	
	/**
	 * A click only moves the pager; the tab highlight is then updated by the page change listener
	 * set in initBars.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.tab_1 == v.getId()) {
				viewPager.setCurrentItem(0);
			} else if (R.id.tab_2 == v.getId()) {
				viewPager.setCurrentItem(1);
			}
		}
	};

	private DownloadFinishFragment finishFragment=null;//删除、完成的页面
	private DownloadUnFinishFragment unfinishFragment=null;//正在下载和正在等待下载的页面
	/**
	 * 初始化bar
	 */
	private void initBars() {
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
		} else {
			fragments.clear();
		}
		// Reuse the pages that the FragmentManager restored after recreation, if any.
		Fragment restored0 = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
		Fragment restored1 = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
		// Tag position 1 maps to the finished page and position 0 to the unfinished page, matching
		// the order they are added below. instanceof is also false when nothing was restored,
		// which yields a new instance.
		finishFragment = restored1 instanceof DownloadFinishFragment ? (DownloadFinishFragment) restored1 : new DownloadFinishFragment();
		unfinishFragment = restored0 instanceof DownloadUnFinishFragment ? (DownloadUnFinishFragment) restored0 : new DownloadUnFinishFragment();
		fragments.add(unfinishFragment);
		fragments.add(finishFragment);
		// The adapter is built once around the same list object; a later call clears and refills
		// that list rather than replacing it.
		if (pagerAdapter == null) {
			pagerAdapter = new FragPagerAdapter(getSupportFragmentManager(), fragments);
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				selectTab(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	
	/**
	 * 处理tab职位处理
	 * @param position
	 */
	private void selectTab(int position) {
		// Any position other than 0 is treated as the second page.
		if(position==0){
			tab1View.setSelected(true);
			tab2View.setSelected(false);
			currentFragment=unfinishFragment;
		}else{
			tab2View.setSelected(true);
			tab1View.setSelected(false);
			currentFragment=finishFragment;
		}
	}

	/*************************** 分页控制 ***************************/

	@NotProguard
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题栏
		setContentView(R.layout.download_main);
		setRLTitle(ResUtils.getRes(this).getString("cw_download_title"));
		tab1View = findViewById(R.id.tab_1);
		tab1View.setOnClickListener(tabClickListener);
		// Matches the pager's default item 0 before any page change event has fired.
		tab1View.setSelected(true);
		tab2View = findViewById(R.id.tab_2);
		tab2View.setOnClickListener(tabClickListener);
		// 初始化数据
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		initBars();
		currentFragment = unfinishFragment;// 默认显示下载文件列表
		registerReceiver(downloadReceiver,new IntentFilter(DownloadManager.DOWNLOADCHANGE));
		Intent intent=getIntent();
		// Missing extra defaults to 0. Only 1 switches pages; the listener set in initBars then
		// calls selectTab(1) to move the highlight.
		int type=intent.getIntExtra(DownloadManager.TAB_TYPE,0);
		if(type==1){
			viewPager.setCurrentItem(1);
		}
	}

	@NotProguard
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
	}

}

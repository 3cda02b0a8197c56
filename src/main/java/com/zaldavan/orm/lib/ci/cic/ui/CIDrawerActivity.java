/*
 * Base activity that chooses its layout from a JSON drawer description in the launching intent and
 * fills side drawers with fragments. onCreate records the screen width in pixels. A subclass then
 * calls setCIContentView, which reads the extra_frag_drawer array. It either sets the center-only
 * layout, or sets a drawer layout and loads one or two drawer fragments, each sized as a
 * percentage of that width. Drawer fragment classes are resolved from their action IDs through
 * CIPluginXmlManager and created by reflection.
 */
package com.zaldavan.orm.lib.ci.cic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIPluginXmlManager;
import com.zaldavan.orm.lib.cibase.image.RLPicActivity;
import com.zaldavan.orm.lib.cibase.ui.Drawer;

import org.json.JSONArray;

/**
 * 包含drawer页面的Activity基类
 */
public abstract class CIDrawerActivity extends RLPicActivity {

	/**
	 * Two-second window, in milliseconds, that subclasses use for the press-back-twice-to-exit
	 * check.
	 */
	protected final long back_time = 2 * 1000;

	/**
	 * 左侧边栏Fragment
	 */
	Fragment rlLeftFragment = null;

	/**
	 * 右侧边栏Fragment
	 */
	Fragment rlRightFragment = null;

	/**
	 * Screen width in pixels, set in onCreate. Drawer widths are computed from it, so
	 * setCIContentView must run after onCreate or every drawer gets zero width.
	 */
	int screenWidth = 0;

	public abstract int getRLCVAllLayoutId();

	public abstract int getRLCVCenterLayoutId();

	public abstract int getRLCVLeftLayoutId();

	public abstract int getRLCVRightLayoutId();

	public int getRLCVLeftContentId() {
		return R.id.left_content_frame;
	}

	public int getRLCVRightContentId() {
		return R.id.right_content_frame;
	}

	/**
	 * A type of 1 means the left drawer, and any other value is treated as right. The
	 * single-drawer layout is set first because the fragment container and the drawer view looked
	 * up afterwards live in it.
	 */
	private void initOneDrawer(Drawer drawer) {
		logger.e("drawer : " + drawer);
		int id;
		if (1 == drawer.type) {
			setContentView(getRLCVLeftLayoutId());
			rlLeftFragment = loadDrawerFrag(drawer, getRLCVLeftContentId(),
					"left");
			id = R.id.left_drawer;
		} else {
			setContentView(getRLCVRightLayoutId());
			rlRightFragment = loadDrawerFrag(drawer, getRLCVRightContentId(),
					"right");
			id = R.id.right_drawer;
		}
		updateDrawerWidth(id, drawer.width);
	}

	/**
	 * Both drawers share the combined layout and each entry is routed by its own type. If both
	 * have the same type, the second fragment replaces the first in the same container and its
	 * width is applied last.
	 */
	private void initTwoDrawer(Drawer drawer1, Drawer drawer2) {
		logger.e("drawer : " + drawer1);
		setContentView(getRLCVAllLayoutId());
		int id = 0;
		if (1 == drawer1.type) {
			rlLeftFragment = loadDrawerFrag(drawer1, getRLCVLeftContentId(),
					"left");
			id = R.id.left_drawer;
		} else {
			rlRightFragment = loadDrawerFrag(drawer1, getRLCVRightContentId(),
					"right");
			id = R.id.right_drawer;
		}
		updateDrawerWidth(id, drawer1.width);

		int id2 = 0;
		if (1 == drawer2.type) {
			rlLeftFragment = loadDrawerFrag(drawer2, getRLCVLeftContentId(),
					"left");
			id2 = R.id.left_drawer;
		} else {
			rlRightFragment = loadDrawerFrag(drawer2, getRLCVRightContentId(),
					"right");
			id2 = R.id.right_drawer;
		}
		updateDrawerWidth(id2, drawer2.width);
	}

	/**
	 * Creates the fragment whose class name is the action value mapped to pageActionID. It passes
	 * the drawer's URL, arguments, class and action as extras and places the fragment in the given
	 * container under the given tag. Any failure, such as an unknown class or one without a public
	 * no-argument constructor, is logged, the activity is finished and null is returned.
	 */
	private Fragment loadDrawerFrag(Drawer drawer, int content, String tag) {
		Fragment drawerFrag = null;
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ta = fm.beginTransaction();
			String url = CIPluginXmlManager.getInstance(this).getActionValue(
					drawer.pageActionID);
			drawerFrag = (Fragment) Class.forName(url).newInstance();

			Bundle bundle = new Bundle();
			bundle.putString("extra_url", drawer.pageUrl);
			bundle.putString("extra_page_args", drawer.pageArgs);
			bundle.putString("extra_frag_class", url);
			bundle.putString("extra_frag_action", drawer.pageActionID);
			drawerFrag.setArguments(bundle);
			ta.replace(content, drawerFrag, tag);
			ta.commit();
		} catch (Exception e) {
			logger.e(e);
			finish();
		}
		return drawerFrag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
	}

	/**
	 * Exactly one entry gives a single drawer, and two or more use only the first two. An empty
	 * array or a missing extra gives the center layout. A JSON or lookup error is only logged, so
	 * the activity keeps whatever layout was set before the failure, possibly none.
	 */
	public void setCIContentView() {
		Intent intent = getIntent();
		String strDrawer = intent.getStringExtra("extra_frag_drawer");
		if (StringUtils.notNull(strDrawer)) {
			try {
				JSONArray drawers = new JSONArray(strDrawer);
				if (drawers.length() == 1) {
					Drawer drawer = Drawer.parse(drawers.getJSONObject(0));
					initOneDrawer(drawer);
				} else if (drawers.length() > 1) {
					Drawer drawer1 = Drawer.parse(drawers.getJSONObject(0));
					Drawer drawer2 = Drawer.parse(drawers.getJSONObject(1));
					initTwoDrawer(drawer1, drawer2);
				} else {
					setContentView(getRLCVCenterLayoutId());
				}
			} catch (Exception e) {
				logger.e("drawers 参数配置错误");
				logger.e(e);
			}
		} else {
			setContentView(getRLCVCenterLayoutId());
		}
	}

	/**
	 * The drawer view must be a LinearLayout placed directly in a DrawerLayout for the casts to
	 * hold. Integer math truncates: 75 percent of a 1080-pixel screen gives 810, and 33 percent of
	 * 1000 gives 330.
	 */
	private void updateDrawerWidth(int drawerId, int percent) {
		LinearLayout menuLayout = (LinearLayout) findViewById(drawerId);
		DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) menuLayout
				.getLayoutParams();
		layoutParams.width = (percent * screenWidth) / 100;
		menuLayout.setLayoutParams(layoutParams);
	}

}

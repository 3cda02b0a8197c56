/*
 * Tabbed home activity whose tabs come from CIGlobalXmlManager.parseHomeArgs. onCreate parses the
 * tab list before calling super.onCreate. initTabs later gives each entry a state-dependent icon
 * and text color and moves it into the map it receives. Back handling closes open drawers and then
 * applies the exit setting. MainPageFactory is notified when this page is created, resumed and
 * destroyed.
 */
package com.zaldavan.orm.lib.ci.cic.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.StateSet;
import android.view.Gravity;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.count.OrmCountUtil;
import com.zaldavan.orm.base.dl.DlFactory;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.ui.dialog.ChooseDialog;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIGlobalXmlManager;
import com.zaldavan.orm.lib.ci.cic.CIPluginXmlManager;
import com.zaldavan.orm.lib.cibase.iapp.MainPageFactory;
import com.zaldavan.orm.lib.cibase.ui.BaseTabFragActivity;
import com.zaldavan.orm.lib.cibase.ui.TabBean;
import com.zaldavan.orm.lib.cibase.utils.UIUtils;

import java.util.List;
import java.util.Map;

public class CITabActivity extends BaseTabFragActivity {

    /**
     * Tab entries parsed in onCreate; initTabs empties this list after copying the entries into
     * the tab map.
     */
    private List<TabBean> tabList;
    /**
     * Value of the extra_second intent extra, applied as the tab widget background in onCreate.
     */
    private String extraSecond;
    private DrawerLayout drawerLayout = null;
    private long lastBackTime = 0;

    /**
     * Pressed and selected states show the selected image, and every other state shows the
     * unselected one. StateListDrawable uses the first matching state, so the wildcard entry must
     * stay last. Any failure while loading either image is logged and null is returned.
     */
    @SuppressWarnings("deprecation")
    private static final StateListDrawable createTabDrawable(Context context,
                                                             String selectPath, String unSelectPath) {
        try {
            Drawable selectDrawable = CIMUtil.getDrawableFromPath(context, selectPath);
            Drawable unSelectDrawable = CIMUtil.getDrawableFromPath(context, unSelectPath);

            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{android.R.attr.state_pressed},
                    selectDrawable);
            sld.addState(new int[]{android.R.attr.state_selected},
                    selectDrawable);
            sld.addState(StateSet.WILD_CARD, unSelectDrawable);
            return sld;
        } catch (Exception e) {
            logger.e(e);
        }
        return null;
    }

    /**
     * Colors line up with states by index: pressed and selected use the first color, and the empty
     * state array, placed last, matches everything else. Color.parseColor throws on an unparseable
     * string, so a bad value yields null.
     */
    private static final ColorStateList createTabTextColor(Context context,
                                                           String enbale, String disable) {
        try {
            int intEnbale = Color.parseColor(enbale);
            int intDisable = Color.parseColor(disable);

            int[] colors = new int[]{intEnbale, intEnbale, intDisable,};
            int[][] states = new int[][]{{android.R.attr.state_pressed,},
                    {android.R.attr.state_selected,},
                    new int[0],};
            return new ColorStateList(states, colors);
        } catch (Exception e) {
            logger.e(e);
        }
        return null;
    }

    @Override
    @NotProguard
    public void finish() {
        super.finish();
        logger.e("-------------finish-------------");
    }

    /**
     * Each tab gets its drawable, its color list and the launching extra_source_url. Tabs are
     * keyed by tabId, so a later entry with the same id replaces an earlier one. customTextColor
     * is set only when the colors parsed. Clearing tabList afterwards means a second call finds it
     * empty and finishes the activity, as a null or empty list from a failed parse also does.
     */
    @Override
    @NotProguard
    public void initTabs(Map<String, TabBean> tabMap) {
        if (tabList != null && tabList.size() > 0) {
            for (TabBean tabBean : tabList) {
                tabBean.tabImageDrawable = createTabDrawable(this,
                        tabBean.tabSelectImg, tabBean.tabUnSelectImg);
                tabBean.textColorList = createTabTextColor(this, tabBean.tabTxtSelectColor,
                        tabBean.tabTxtUnSelectColor);
                tabBean.bundleMap.put("extra_source_url",
                        getIntent().getStringExtra("extra_source_url"));
                if (tabBean.textColorList != null) {
                    tabBean.customTextColor = true;
                }
                tabMap.put(tabBean.tabId, tabBean);
            }
            tabList.clear();
        } else {
            logger.e("----------------------------------------------");
            logger.e("-----page--- is empty in -----global.xml-----");
            logger.e("----------------------------------------------");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike CIFragActivity, this applies whenever a drawer_layout view exists. An open start
        // drawer, then an open end drawer, is closed first. Then exit setting 1 shows the
        // confirmation dialog and 2 needs a second press within 2000 ms: presses 1.5 s apart exit,
        // while presses 2.5 s apart only show the toast again.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                return;
            } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
                return;
            }
            if (PreferCIUtils.getInstance(this).getNoticeWhenExitApp() == 1) {
                showRlDialog(1001111, null);
                return;
            } else if (PreferCIUtils.getInstance(this).getNoticeWhenExitApp() == 2) {
                if ((System.currentTimeMillis() - lastBackTime) > 2000L) {
                    RLToast.showRLToast(this, getString(R.string.cw_cfa_exit_app));
                    lastBackTime = System.currentTimeMillis();
                    return;
                } else {
                    finish();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    @NotProguard
    public void onCreate(Bundle savedInstanceState) {
		// tabList is set before super.onCreate so it is ready if the base class builds tabs during
		// its own onCreate. A parse failure leaves it null, and initTabs then finishes the
		// activity.
		try {
			tabList = CIGlobalXmlManager.parseHomeArgs(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
        extraSecond = getIntent().getStringExtra("extra_second");

        super.onCreate(savedInstanceState);

        CIMUtil.setViewBackground(this, getRLTabWidget(), extraSecond);

        CIJumpPage.handleScheme(this, getIntent());

        MainPageFactory.onMainPageIn(this, CIPluginXmlManager.getInstance(this).getMainPageItems());

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    @NotProguard
    public boolean supportHideStatusBar() {
        return true;
    }

    @Override
    @Nullable
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Same confirmation dialog as the one shown from onBackPressed: OK finishes the activity,
        // and any other choice keeps the page open.
        if (id == 1001111) {
            ChooseDialog chooseDialog = new ChooseDialog(this,
                    ResUtils.getRes(this).getString("cw_exit_dialog_content"),
                    ResUtils.getRes(this).getString("aa_orm_prompt"),
                    ResUtils.getRes(this).getString("aa_orm_confirm"),
                    ResUtils.getRes(this).getString("aa_orm_cancel"));
            chooseDialog.setListener(new ChooseDialog.OnChooseDialogListener() {
                @Override
                public boolean onChooseDialog(ChooseDialog rlDialog, int method) {
                    if (method == ChooseDialog.DIALOG_OK) {
                        CITabActivity.this.finish();
                    }
                    return false;
                }
            });
            return chooseDialog;
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    @NotProguard
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, unlike the statistics below, which are recorded only when the app
        // is no longer showing.
        DlFactory.getInstance(this).stopAll(this);

        if (!UIUtils.isApplicationShowing(getPackageName(), this)) {
            OrmCountUtil.ormEndApp(this, 1);
            // The fragment reported is the one tagged with the currently selected tab. The cast
            // assumes tab fragments are BaseFragment instances, and a missing fragment skips the
            // report.
            String tabTag = getCurrentTabSelect();
            FragmentManager fm = getSupportFragmentManager();
            BaseFragment baseFrag = (BaseFragment) fm
                    .findFragmentByTag(tabTag);
            if (baseFrag != null) {
                OrmCountUtil.killApp(this, baseFrag.getSourceUrl(),
                        baseFrag.getCcUrl(), 2, baseFrag.pageId);
            }
        }
        MainPageFactory.onMainPageOut(this,
                CIPluginXmlManager.getInstance(this).getMainPageItems());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is reported with the same main page items used on create and destroy.
        MainPageFactory.onMainPageResume(this,
                CIPluginXmlManager.getInstance(this).getMainPageItems());
    }

}

/*
 * Generic page activity that shows one center fragment, optionally with drawers, and passes
 * activity-level events on to it. onCreate sets the layout through setCIContentView before
 * creating the fragment named by the extra_frag_class extra, so the container the fragment goes
 * into already exists. Activity results are forwarded to that fragment. Picture callbacks,
 * selection cancels and new intents are forwarded only when it is a BaseFragment. Pages launched
 * with extra_page_main get drawer-aware back handling and an exit policy, and are reported to
 * MainPageFactory on create and destroy.
 */
package com.zaldavan.orm.lib.ci.cic.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.count.OrmCountUtil;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.ui.dialog.ChooseDialog;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIPluginXmlManager;
import com.zaldavan.orm.lib.cibase.iapp.MainPageFactory;
import com.zaldavan.orm.lib.cibase.utils.UIUtils;

import java.util.List;

@NotProguard
public class CIFragActivity extends CIDrawerActivity {

    /**
     * Center fragment created in loadCenterFrag; it stays null if creation failed, and every
     * forwarding method checks for that.
     */
    Fragment newFragment = null;
    private boolean isMainPage = false;
    private DrawerLayout drawerLayout = null;
    private long lastBackTime = 0;

    @Override
    public int getRLCVAllLayoutId() {
        return R.layout.ba_ci_frame_drawer_all;
    }

    @Override
    public int getRLCVCenterLayoutId() {
        return R.layout.ba_ci_frame;
    }

    @Override
    public int getRLCVLeftLayoutId() {
        return R.layout.ba_ci_frame_drawer_left;
    }

    @Override
    public int getRLCVRightLayoutId() {
        return R.layout.ba_ci_frame_drawer_right;
    }

    /**
     * The whole intent extras bundle becomes the fragment's arguments, so extra_url,
     * extra_page_args and the other launch extras reach it unchanged. Any failure is logged and
     * the activity is finished.
     */
    private void loadCenterFrag(Bundle savedInstanceState) {
        try {
            String className = getIntent().getStringExtra("extra_frag_class");
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ta = fm.beginTransaction();
            newFragment = (Fragment) Class.forName(className).newInstance();
            currentFragment = newFragment;
            newFragment.setArguments(getIntent().getExtras());
            ta.replace(R.id.content_frame, newFragment, "tag");
            ta.commit();
        } catch (Exception e) {
            logger.e(e);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        logger.e("-------------finish-------------");
    }

    @Override
    public boolean needChangeImage() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.e("---------onActivityResult---------");
        super.onActivityResult(requestCode, resultCode, data);
        if (newFragment != null) {
            newFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // Only the main page intercepts back. An open start drawer is closed first, then an open
        // end drawer. Otherwise the exit setting decides: 1 shows the confirmation dialog, 2
        // requires a second press within back_time, and any other value falls through to the
        // default back behavior.
        if (isMainPage && drawerLayout != null) {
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
                // Example: a press at time T shows the toast and stores T. A press at T+1500 then
                // finishes the activity, while one at T+2500 only shows the toast again and
                // restarts the window. lastBackTime starts at 0, so the first press always shows
                // the toast.
                if ((System.currentTimeMillis() - lastBackTime) > back_time) {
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
	public void showImageChangedCallback(List<String> result) {
		if (newFragment != null && newFragment instanceof BaseFragment) {
			((BaseFragment)newFragment).showImageChangedCallback(result);
		}
	}
    
    @Override
	public void onSelectCancel() {
		if (newFragment != null && newFragment instanceof BaseFragment) {
			((BaseFragment)newFragment).onSelectCancel();
		}
	}

    /**
     * The order matters. super.onCreate sets the screen width used for drawer sizing, and
     * setCIContentView creates the container the center fragment is placed in. drawer_layout is
     * looked up only after the layout is set; if the chosen layout lacks it, drawerLayout stays
     * null and back presses go straight to the default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainPage = getIntent().getBooleanExtra("extra_page_main", false);
        setCIContentView();
        loadCenterFrag(savedInstanceState);
        CIMUtil.showBtn(getRLActivity());
        CIJumpPage.handleScheme(this, getIntent());
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (isMainPage) {
            MainPageFactory.onMainPageIn(this, CIPluginXmlManager.getInstance(this).getMainPageItems());
        }
    }
    
    @Override
    @NotProguard
    public boolean supportHideStatusBar() {
    	return true;
    }

    @Override
    @Nullable
    protected Dialog onCreateDialog(int id, Bundle args) {
        // This id matches the one passed to showRlDialog in onBackPressed. Choosing OK finishes
        // the activity, and any other choice leaves it open.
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
                        CIFragActivity.this.finish();
                    }
                    return false;
                }
            });
            return chooseDialog;
        }
        return super.onCreateDialog(id, args);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exit statistics are recorded only when the app is no longer showing. When the center
        // fragment is a BaseFragment, its source URL, content URL and page id are also reported.
        if (!UIUtils.isApplicationShowing(getPackageName(), this)) {
            OrmCountUtil.ormEndApp(this, 1);
            if (newFragment != null && newFragment instanceof BaseFragment) {
            	BaseFragment baseFrag = (BaseFragment)newFragment;
            	OrmCountUtil.killApp(this, baseFrag.getSourceUrl(), baseFrag.getCcUrl(), 2, baseFrag.pageId);
            }
        }
        if (isMainPage) {
            MainPageFactory.onMainPageOut(this, CIPluginXmlManager.getInstance(this).getMainPageItems());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
		if (newFragment != null && newFragment instanceof BaseFragment) {
			((BaseFragment)newFragment).onNewIntent(intent);
		}
    }

}

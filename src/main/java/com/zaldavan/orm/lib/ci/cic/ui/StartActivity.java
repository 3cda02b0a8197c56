/*
 * Launch screen that shows StartFragment in the content frame and records start statistics through
 * OrmCountUtil. It may start a foreground service, and it shows toasts for a rooted device, a
 * Wi-Fi proxy or test mode. goFirstPage asks for storage, phone-state and coarse-location
 * permissions, then jumps to the first page. showFragment switches between StartFragment and
 * CheckAppFragment, which both get the launch extras. debugFlag controls whether any lifecycle
 * statistics are sent, and pageId ties those reports together.
 */
package com.zaldavan.orm.lib.ci.cic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.count.OrmCountUtil;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.three.IPushFactory;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.DeviceUtils;
import com.zaldavan.orm.base.utils.PermissionUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIGlobalXmlManager;
import com.zaldavan.orm.lib.cibase.service.AppForegoundService;

@NotProguard
public class StartActivity extends BaseFragmentActivity {

    private StartFragment startFragment;

    private CheckAppFragment checkAppFragment;

    /**
     * Cleared when the activity was only brought to front, or when CIMUtil.needX9X holds and the
     * data extra is true; then no OrmCountUtil page events are sent from any lifecycle method.
     */
    private boolean debugFlag = true;

    /**
     * Taken from System.nanoTime in onCreate and reused by the create, resume, pause and destroy
     * reports, so they share one id.
     */
    private String pageId = "";

    public void goFirstPage() {
        PermissionUtils.REQUESTCODE[] permission ={
                PermissionUtils.REQUESTCODE.CODE_WRITE_EXTERNAL_STORAGE,
                PermissionUtils.REQUESTCODE.CODE_READ_PHONE_STATE,
                PermissionUtils.REQUESTCODE.CODE_ACCESS_COARSE_LOCATION
        };
        // The granted and the denied callbacks do the same thing, calling jumpFirst with false and
        // finishing, so the first page opens whatever the user chooses.
        requestMultiPermission(permission,
                new PermissionUtils.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(PermissionUtils.REQUESTCODE requestCode) {
                        CIGlobalXmlManager.getInstance(getRLActivity()).jumpFirst(getRLActivity(), false);
                        finish();
                    }

                    @Override
                    public boolean isDefaultHandleDenied() {
                        return true;
                    }

                    @Override
                    public void onPermissionDenied(PermissionUtils.REQUESTCODE requestCode) {
                        CIGlobalXmlManager.getInstance(getRLActivity()).jumpFirst(getRLActivity(), false);
                        finish();
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {
        // Back only logs, so the user cannot leave the launch screen with the back key.
        logger.e("返回按键已屏蔽！！！！");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a running task is brought forward instead of this activity being created, it
        // finishes without a layout; clearing debugFlag keeps onDestroy from reporting.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front and not created
            logger.e("---异常启动---异常启动--111-");
            debugFlag = false;
            finish();
            return;
        }
        setContentView(R.layout.l_n_start_main);

        pageId = "" + System.nanoTime();
        startFragment = new StartFragment();
        checkAppFragment = new CheckAppFragment();
        startFragment.setArguments(getIntent().getExtras());
        checkAppFragment.setArguments(getIntent().getExtras());
        // The foreground service starts only when the meta-data value equals exactly "true".
        if ("true".equals(CIMUtil.getRLMetaDataValue(getRLActivity(), "CIP_LONG_SERVICE"))) {
            startService(new Intent(this, AppForegoundService.class));
        }

        // The data extra counts as true both when it is absent and when there is no intent.
        boolean firstFlag = getIntent() != null ? getIntent().getBooleanExtra("data", true) : true;
        if (CIMUtil.needX9X && firstFlag) {
            debugFlag = false;
        }
        if (debugFlag) {
            // The first-start event is sent once; storeFirstStart records it so later launches
            // skip it.
            if (PreferCIUtils.getInstance(getRLActivity()).getFirstStart()) {
                OrmCountUtil.ormFirstStart(getRLActivity());
                PreferCIUtils.getInstance(getRLActivity()).storeFirstStart();
            }
            OrmCountUtil.ormStartApp(getRLActivity(), 1);
            OrmCountUtil.onCreateFirst(this, this.getClass().getName(), pageId);
        }

        // Always opens with StartFragment and no animation.
        showFragment(true, false);

        // The root and proxy warnings are skipped when simpleSafeMode returns true.
        if (!CIMUtil.simpleSafeMode(getRLActivity())) {
            if (DeviceUtils.isRoot()) {
                RLToast.showRLToast(getRLActivity(), ResUtils.getRes(this).getString("cw_sa_is_root"));
            }
            if (DeviceUtils.isWifiProxy(getRLActivity())) {
                RLToast.showRLToast(getRLActivity(), ResUtils.getRes(this).getString("cw_sa_net_notice"));
            }
        }

        if (CIMUtil.isTestMode(this)) {
            RLToast.showRLToast(getRLActivity(), ResUtils.getRes(getRLActivity()).getString("cw_testmode"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (debugFlag) {
            OrmCountUtil.onDestoryFirst(this, this.getClass().getName(), pageId);
        }
    }

    /**
     * A field separate from the local firstFlag in onCreate; it makes the first onResume after
     * creation send nothing, while later resumes report through onResumeFirst.
     */
    private boolean firstFlag = true;

    @Override
    protected void onResume() {
        super.onResume();
        IPushFactory.getInstance(this).onResume(getRLActivity());
        if (firstFlag) {
            firstFlag = false;
        } else {
            if (debugFlag) {
                OrmCountUtil.onResumeFirst(this, this.getClass().getName(), pageId);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        IPushFactory.getInstance(this).onPause(getRLActivity());
        if (debugFlag) {
            OrmCountUtil.onPauseFirst(this, this.getClass().getName(), pageId);
        }
    }

    /**
     * 选择显示页面
     *
     * @param start
     */
    public void showFragment(boolean start, boolean nextAnim) {
        // No transaction is started once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // true selects StartFragment and false selects CheckAppFragment, each replacing whatever
        // is in content_frame.
        final BaseFragment needLoadFragment = start ? startFragment : checkAppFragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 设置自定义动画
        if (nextAnim) {
            ft.setCustomAnimations(R.anim.fade_in, R.anim.hold_anim);
        }
        // 替换布局
        ft.replace(R.id.content_frame, needLoadFragment);

        // commitAllowingStateLoss lets the switch go ahead even after state has been saved; the
        // change may then be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }
}

/*
 * Hosts one BaseFragment whose class name arrives in the extra "extra_frag_class"; the static
 * helpers build that intent and merge any caller Bundle into it. onCreate instantiates the class
 * by reflection, gives it all intent extras as arguments, and adds it to content_frame under the
 * tag "tag", the same tag BaseFragmentActivity.startActivity looks up. Key events, activity
 * results, the title bar back action and back presses are passed on to the fragment. After setup,
 * onCreate looks up a handleScheme method on a class loaded by name and invokes it with this
 * activity and its intent.
 */
package com.zaldavan.orm.base.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.logger;

import java.lang.reflect.Method;

/**
 * 第三方开发接入的NtFragActivity界面，主要用于原生，连接字符串等页面跳转
 */
public class NtFragActivity extends BaseFragmentActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    
    /**
     * Set in onCreate, either newly created or found by tag. It is null when creation failed or no
     * fragment carries the tag.
     */
    BaseFragment fragment = null;
    private boolean statusBarTranslucent = true;
    /**
     * 接入静态方法
     * @param act 父Activity
     * @param fragClass 要显示的BaseFragment
     * @param bundle 参数Bundle
     */
    @NotProguard
    public static void accessIn(Activity act,
            Class<? extends BaseFragment> fragClass, Bundle bundle) {
        Intent intent = new Intent(act, NtFragActivity.class);
        intent.putExtra("extra_frag_class", fragClass.getName());
        // putExtras runs after the class name is stored, so a bundle holding its own
        // extra_frag_class replaces it. The same holds in each helper below.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        act.startActivity(intent);
    }

    /**
     * 接入静态方法
     * @param act 父Activity
     * @param fragClassName 要显示的BaseFragment 类的全名
     * @param bundle 参数Bundle
     */
    @NotProguard
    public static void accessIn(Activity act, String fragClassName,
            Bundle bundle) {
        Intent intent = new Intent(act, NtFragActivity.class);
        intent.putExtra("extra_frag_class", fragClassName);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        act.startActivity(intent);
    }
    
    /**
     * 接入含回调静态方法
     * @param act 父Activity
     * @param fragClass 要显示的BaseFragment
     * @param bundle 参数Bundle
     * @param requestCode 回调码
     */
    @NotProguard
    public static void accessInForResult(Activity act,Class<? extends BaseFragment>  fragClass,
            Bundle bundle,int requestCode) {
        Intent intent = new Intent(act, NtFragActivity.class);
        intent.putExtra("extra_frag_class", fragClass.getName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        act.startActivityForResult(intent, requestCode);
    }
    /**
     * 接入含回调静态方法
     * @param act 父Activity
     * @param fragClassName 要显示的BaseFragment 类的全名
     * @param bundle 参数Bundle
     * @param requestCode 回调码
     */
    @NotProguard
    public static void accessInForResult(Activity act,String fragClassName,
            Bundle bundle,int requestCode) {
        Intent intent = new Intent(act, NtFragActivity.class);
        intent.putExtra("extra_frag_class", fragClassName);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        act.startActivityForResult(intent, requestCode);
    }
    
    @NotProguard
    public static Intent initIntent(Activity act,Class<? extends BaseFragment>  fragClass,Bundle bundle){
        // Builds the same intent as accessIn without launching it, so the caller decides how to
        // start it.
        Intent intent = new Intent(act, NtFragActivity.class);
        intent.putExtra("extra_frag_class", fragClass.getName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
    @NotProguard
    public static Intent initIntent(Activity act,String fragClassName,Bundle bundle){
        Intent intent = new Intent(act, NtFragActivity.class);
        intent.putExtra("extra_frag_class", fragClassName);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    @NotProguard
    public void doBack(View view){
        // The fragment alone decides what the title bar back button does; finish(true) runs only
        // if the fragment triggers it. This relies on fragment being set.
        fragment.doBack(view);
    }
    @Override
    @NotProguard
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView here also runs the parent's initBars, so the bars are styled before the
        // fragment is added.
        setContentView(ResUtils.getRes(this).getResLayoutID("ba_nt_frame"));
        CIMUtil.showBtn(this.getRLActivity());
        // Only on first creation. A recreated activity looks the fragment up by tag instead of
        // building a second one.
        if (savedInstanceState == null) {
            try {
                String fragClassName = getIntent()
                        .getStringExtra("extra_frag_class");
                FragmentManager fragmentManager = this
                        .getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // The class must be a BaseFragment with a public no-argument constructor. A
                // missing, wrong or null name throws here, and the catch logs it and finishes the
                // activity.
                fragment = (BaseFragment) Class
                        .forName(fragClassName).newInstance();
                // The arguments are all intent extras, including extra_frag_class itself.
                fragment.setArguments(getIntent().getExtras());
                
                ft.replace(ResUtils
                        .getRes(this).getResIdID("content_frame")
                        , fragment, "tag");
                ft.commit();
            } catch (Exception e) {
                logger.e("------无效fragment 调用-------");
                logger.e("------无效fragment 调用-------");
                logger.e("------无效fragment 调用-------");
                logger.e(e);
                finish();
            }
        } else {
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("tag");
        }
        
        try {
            // When the class is absent, the exception is logged and the activity carries on. The
            // method is invoked as static, hence the null receiver.
            Class<?> scClass = Class
                    .forName("com.zaldavan.orm.lib.ci.cic.ui.CIJumpPage");
            if (scClass != null) {
                Method method = scClass.getDeclaredMethod("handleScheme",
                        Activity.class, Intent.class);
                if (method != null) {
                    method.invoke(null, this, getIntent());
                }
            }
        } catch (Exception e) {
            logger.e(e);
        }

    }

    /**
     * Delegates to BaseFragmentActivity, so launches still pass through its JumpMode steps with
     * type 0.
     */
    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        

        super.startActivityForResult(intent, requestCode);
    }
    
    @Override
    @NotProguard
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the first chance at each key. Returning true consumes the event;
        // otherwise the activity's default handling runs.
        if (null != fragment) {
            if (fragment.onKeyDown(keyCode, event)) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @NotProguard
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (null != fragment) {
            if (fragment.onKeyUp(keyCode, event)) {
                return true;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    @NotProguard
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        logger.e("---------onActivityResult---------");
        super.onActivityResult(arg0, arg1, arg2);
        // The fragment sees each result after the activity's own handling.
        if(fragment!=null){
            fragment.onActivityResult(arg0, arg1, arg2);
        }
    }
    
    
    @Override
    protected void onDestroy() {
       
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        
        super.onPause();
    }

    @Override
    protected void onResume() {
        
        super.onResume();
    }

    @Override
    @NotProguard
    public void onBackPressed(){
        // The parent's onBackPressed already calls finish(true), so the fragment is notified after
        // finishing has begun.
        super.onBackPressed();
        if(fragment!=null){
            fragment.onBackPressed();
            }
    }
    
    @Override
    public void finish() {

        super.finish();
    }
    
}

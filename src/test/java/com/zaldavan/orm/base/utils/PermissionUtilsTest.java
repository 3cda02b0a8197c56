/*
 * Runs runtime permission requests through BaseFragmentActivity's requestPermission and
 * requestMultiPermission, and answers them by calling onRequestPermissionsResult directly with
 * chosen results. grant builds a PermissionGrant that logs "granted" or "denied" plus the request
 * code to heard. Its isDefaultHandleDenied returns the given flag, so the tests can compare runs
 * with and without the default handling of a denial.
 */
package com.zaldavan.orm.base.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runtime permissions asked through a BaseFragmentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private BaseFragmentActivity activity;
    private final List<String> heard = new ArrayList<String>();

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
    }

    /**
     * The flag is returned from isDefaultHandleDenied; a denial notice toast appears only in the
     * run where it is true.
     */
    private PermissionUtils.PermissionGrant grant(final boolean defaultHandled) {
        return new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(PermissionUtils.REQUESTCODE code) {
                heard.add("granted " + code);
            }

            @Override
            public void onPermissionDenied(PermissionUtils.REQUESTCODE code) {
                heard.add("denied " + code);
            }

            @Override
            public boolean isDefaultHandleDenied() {
                return defaultHandled;
            }
        };
    }

    @Test
    public void grantedAndDeniedPermissionsReachTheirCallbacks() {
        // With CAMERA already granted, the single request logs "granted CODE_CAMERA" with no
        // answer needed. The batch still holds CALL_PHONE, which is not granted, and logs a denial
        // under CODE_MULTI_PERMISSION.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.requestPermission(PermissionUtils.REQUESTCODE.CODE_CAMERA, grant(true));
        activity.requestMultiPermission(new PermissionUtils.REQUESTCODE[]{
                PermissionUtils.REQUESTCODE.CODE_CAMERA, PermissionUtils.REQUESTCODE.CODE_CALL_PHONE}, grant(true));
        assertEquals("[granted CODE_CAMERA, denied CODE_MULTI_PERMISSION]", heard.toString());
    }

    @Test
    public void aDeniedAnswerShowsItsNoticeOnlyWhenDefaultHandled() {
        activity.requestPermission(PermissionUtils.REQUESTCODE.CODE_CALL_PHONE, grant(false));
        // The answer comes in under request code 3 as a denial of CALL_PHONE.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // With default handling off, no toast has been shown.
        assertNull(ShadowToast.getLatestToast());

        activity.requestPermission(PermissionUtils.REQUESTCODE.CODE_CALL_PHONE, grant(true));
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        TextView text = (TextView) ShadowToast.getLatestToast().getView()
                .findViewById(ResUtils.getRes(activity).getResIdID("textView"));
        // With default handling on, the toast carries the aa_orm_error_call_phone string.
        assertEquals(ResUtils.getRes(activity).getString("aa_orm_error_call_phone"), text.getText().toString());
        // Across the two requests and two answers, heard holds four denials of CODE_CALL_PHONE.
        assertEquals("[denied CODE_CALL_PHONE, denied CODE_CALL_PHONE, denied CODE_CALL_PHONE, denied CODE_CALL_PHONE]",
                heard.toString());
    }

    @Test
    public void aBatchIsGrantedOnlyWhenEveryAnswerIs() {
        activity.requestMultiPermission(new PermissionUtils.REQUESTCODE[]{
                PermissionUtils.REQUESTCODE.CODE_CAMERA}, grant(false));
        // Cleared so that only the two answers below are counted, not what the request itself
        // logged.
        heard.clear();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        activity.onRequestPermissionsResult(9, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // One denial among the answers makes the batch denied: the first answer gives granted, the
        // second denied.
        activity.onRequestPermissionsResult(9, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("[granted CODE_MULTI_PERMISSION, denied CODE_MULTI_PERMISSION]", heard.toString());
    }
}

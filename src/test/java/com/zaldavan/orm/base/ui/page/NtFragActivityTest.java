/*
 * Checks that NtFragActivity.accessIn called from a plain activity starts an intent which, once
 * built into an NtFragActivity, hosts the given BaseFragment class under the tag "tag". TitledPage
 * uses the title bar layout as its whole view and sets its title when resumed, so the test can
 * read "Files" from rl_title.
 */
package com.zaldavan.orm.base.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.base.utils.ResUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A native page: NtFragActivity.accessIn opens a BaseFragment, which shows its title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class NtFragActivityTest {

    /** A page whose layout is the title bar alone. */
    public static class TitledPage extends BaseFragment {
        @Override
        public int getLayoutId() {
            // The layout is resolved by name at run time, so the page's view is the title bar with
            // its rl_title view.
            return ResUtils.getRes(getActivity()).getResLayoutID("v_title_bar");
        }

        @Override
        public void onResume() {
            super.onResume();
            // Set after super.onResume; the test reads it once setup() has taken the activity
            // through resume.
            setRLTitle("Files");
        }
    }

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void accessInHostsTheFragmentUnderItsTitleBar() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NtFragActivity.accessIn(from, TitledPage.class, null);
        // accessIn only starts the activity; Robolectric records the intent, and the test builds
        // the NtFragActivity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        NtFragActivity activity = Robolectric.buildActivity(NtFragActivity.class, intent).setup().get();
        BaseFragment page = (BaseFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(page instanceof TitledPage);
        TextView title = (TextView) page.getView().findViewById(ResUtils.getRes(activity).getResIdID("rl_title"));
        assertEquals("Files", title.getText().toString());
    }
}

/*
 * A plugin's hooks as the main page enters, leaves or resumes, given the activity.
 */
package com.zaldavan.orm.base.iapp;

import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;

public interface OnMainPageListener {
    void onMainPageIn(BaseFragmentActivity activity);

    void onMainPageOut(BaseFragmentActivity activity);

    void onMainPageResume(BaseFragmentActivity activity);
}

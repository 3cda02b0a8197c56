/*
 * A plugin's hooks at application start and at its end.
 */
package com.zaldavan.orm.base.iapp;

import android.app.Application;

public interface OnAppStartListener {
    void onAppStart(Application application);

    void onAppOver(Application application);
}

/*
 * Base type for share plugins; IShareFactory creates them by reflection and calls
 * init(Application).
 */
package com.zaldavan.orm.base.three;

import android.app.Application;

import com.zaldavan.orm.base.annotation.NotProguard;

@NotProguard
public abstract class IShareInit {
	public abstract void init(Application app);
}

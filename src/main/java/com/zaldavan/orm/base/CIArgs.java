/*
 * A plain holder for one public task id string, with no logic.
 */
package com.zaldavan.orm.base;

import com.zaldavan.orm.base.annotation.NotProguard;

@NotProguard
public class CIArgs {
    public String taskId;
}

/*
 * Gets the final outcome of all app checks, with a message.
 */
package com.zaldavan.orm.base.iapp;

public interface OnAllCheckOverListener {
    void onAllCheckOver(boolean viewIsShow, String showMessage);
}

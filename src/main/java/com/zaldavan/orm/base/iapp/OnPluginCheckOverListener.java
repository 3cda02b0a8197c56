/*
 * One check's result: whether all are over, plus view flag and message.
 */
package com.zaldavan.orm.base.iapp;

public interface OnPluginCheckOverListener {
    void onPluginCheckOver(boolean isAllOver, boolean viewIsShow, String showMessage);
}

package com.zaldavan.orm.base.ui.dialog;

/**
 * One entry of an action sheet: its text, text colour and (grid sheets) image url.
 */
public class ActionSheetItem {
    public String title;
    public String color;
    public String img;
}

/*
 * Holds one drawer page's settings: parse copies six JSON keys through JsonUtils into public
 * fields, and toString prints them all.
 */
package com.zaldavan.orm.lib.cibase.ui;

import com.zaldavan.orm.base.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Drawer implements Serializable {
    /**
     * Values 1 and 2 are named for the two drawer sides. parse does not check that type holds
     * either of them.
     */
    public static final int drawer_left = 1;
    public static final int drawer_right = 2;
    public String pageId;
    public int type;
    public int width;
    public String pageActionID;
    public String pageUrl;
    public String pageArgs;

    /**
     * Each field takes whatever JsonUtils returns for its key, including for keys absent from obj.
     */
    public static Drawer parse(JSONObject obj) {
        Drawer drawer = new Drawer();
        drawer.pageId = JsonUtils.getString(obj, "pageId");
        drawer.type = JsonUtils.getInt(obj, "type");
        drawer.width = JsonUtils.getInt(obj, "width");
        drawer.pageActionID = JsonUtils.getString(obj, "pageActionID");
        drawer.pageUrl = JsonUtils.getString(obj, "pageUrl");
        drawer.pageArgs = JsonUtils.getString(obj, "pageArgs");
        return drawer;
    }

    @Override
    public String toString() {
        return "Drawer{" +
                "pageId='" + pageId + '\'' +
                ", type=" + type +
                ", width=" + width +
                ", pageActionID='" + pageActionID + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", pageArgs='" + pageArgs + '\'' +
                '}';
    }
}

/*
 * Each getRes call makes a new wrapper bound to the given context, with no caching. Ids come from
 * getIdentifier in the context's own package. The string, colour and drawable getters turn a
 * missing id into "", 0 and null.
 */
package com.zaldavan.orm.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by name in the app's package; a missing name gives 0 or "".
 */
public class ResUtils {
    private final Context context;

    private ResUtils(Context context) {
        this.context = context;
    }

    public static ResUtils getRes(Context context) {
        return new ResUtils(context);
    }

    private int getId(String name, String type) {
        if (name == null || context == null) return 0;
        // getIdentifier returns 0 when no resource of that name and type exists, and every getter
        // below treats 0 as absent.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public String getString(String name) {
        int id = getId(name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    public int getResIdID(String name) {
        return getId(name, "id");
    }

    public int getResLayoutID(String name) {
        return getId(name, "layout");
    }

    public int getResStyleID(String name) {
        return getId(name, "style");
    }

    public int getResXmlID(String name) {
        return getId(name, "xml");
    }

    public int getResDrawableID(String name) {
        return getId(name, "drawable");
    }

    public int getResColorID(String name) {
        return getId(name, "color");
    }

    public int getColor(String name) {
        int id = getResColorID(name);
        // A missing colour gives 0, the same int as fully transparent black, so callers cannot
        // tell the two apart by the value.
        return id == 0 ? 0 : context.getResources().getColor(id);
    }

    public Drawable getDrawable(String name) {
        int id = getResDrawableID(name);
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}

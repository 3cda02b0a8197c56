package com.zaldavan.orm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app keeps its managers in static singletons that hold the Context of their first caller;
 * Robolectric gives every test a new application, so each test starts by dropping them.
 */
public final class TestSupport {
    private static final String[] SINGLETONS = {
            "com.zaldavan.orm.base.ConfFactory",
            "com.zaldavan.orm.base.http.HttpFactory",
            "com.zaldavan.orm.base.http.PersistentCookieStore",
            "com.zaldavan.orm.base.prefer.PreferCIUtils",
            "com.zaldavan.orm.base.prefer.PreferPJUtils",
            "com.zaldavan.orm.base.prefer.PreferBadgedUtils",
            "com.zaldavan.orm.base.db.DBFactory",
            "com.zaldavan.orm.base.utils.DirUtils",
            "com.zaldavan.orm.base.count.OrmCountIml",
            "com.zaldavan.orm.base.three.ICountFactory",
            "com.zaldavan.orm.base.three.IPushFactory",
            "com.zaldavan.orm.base.three.IShareFactory",
            "com.zaldavan.orm.base.dl.DlFactory",
            "com.zaldavan.orm.base.fit.FitFactory",
            "com.zaldavan.orm.lib.cibase.count.CountPerfer",
            "com.zaldavan.orm.lib.ci.cic.CIPluginXmlManager",
            "com.zaldavan.orm.lib.ci.cic.CIGlobalXmlManager",
    };

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}

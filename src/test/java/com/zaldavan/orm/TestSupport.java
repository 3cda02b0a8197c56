/*
 * Test helpers shared by the Robolectric suites: clearing static singletons between tests,
 * finishing the binding of a service, and capturing what a main method prints. resetSingletons
 * first empties HttpTask's static clientMap. It then loads each name in SINGLETONS and sets to
 * null every static, non-final field whose type is that class itself. connectService creates the
 * service, registers its binder with the shadow application and passes it to every connection
 * already bound. printedBy swaps System.out for the length of the call and always restores it.
 */
package com.zaldavan.orm;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app keeps its managers in static singletons that hold the Context of their first caller;
 * Robolectric gives every test a new application, so each test starts by dropping them.
 */
public final class TestSupport {
    /**
     * Loaded by name with Class.forName; a name that does not load is skipped by resetSingletons,
     * so an entry outside this test's classpath does no harm.
     */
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
            "com.zaldavan.orm.lib.cibase.upload.UploadServiceManager",
            "com.zaldavan.orm.lib.ci.plugin.device.PermissionInternalUtils.PermissionHelper",
    };

    private TestSupport() {
    }

    /**
     * Does the host's part for a bound service, which Robolectric leaves undone: creates it and
     * hands its binder to the connections the app made.
     */
    public static <T extends Service> T connectService(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        // create() runs the service's onCreate before onBind is asked for a binder with the same
        // intent.
        T service = Robolectric.buildService(cls, intent).create().get();
        IBinder binder = service.onBind(intent);
        ComponentName name = new ComponentName(app, cls);
        // Registers the binder under this component, so bindService calls made after this point
        // are answered with it.
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        // Connections the app bound before the service existed have not heard back yet; each one
        // is given the binder here.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(name, binder);
        }
        return service;
    }

    public static void resetSingletons() throws Exception {
        // HTTP clients are cached beside the HttpFactory that made them.
        Field clients = Class.forName("com.zaldavan.orm.base.http.HttpTask").getDeclaredField("clientMap");
        clients.setAccessible(true);
        ((java.util.Map<?, ?>) clients.get(null)).clear();
        for (String name : SINGLETONS) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field field : cls.getDeclaredFields()) {
                // Only static, non-final fields typed as the class itself are nulled, which is how
                // a getInstance holder is usually kept; a final field could not be set this way,
                // and static fields of other types are left as they are.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** What a program's main prints to standard output. */
    public static String printedBy(String mainClass) throws Exception {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // Autoflush is on so each print reaches the buffer at once; UTF-8 is used here and again
        // when decoding the buffer.
        System.setOut(new java.io.PrintStream(printed, true, "UTF-8"));
        try {
            // The empty String[] is cast to Object so that invoke takes it as the single main
            // argument rather than as its varargs array; anything main throws arrives wrapped in
            // InvocationTargetException.
            Class.forName(mainClass).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            // Restored in finally, so a main that throws does not leave the runner's output
            // captured.
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }
}

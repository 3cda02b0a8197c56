package com.zaldavan.orm.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldavan.orm.lib.ci.plugin.jpush.receiver.MyReceiver;

import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric runs it (it picks Test + the application's name). Robolectric matches
 * broadcasts to the manifest's receivers by action alone, so the push receivers, which forward
 * events under another category, would hear their own forwards without end. Each is put behind
 * the category its manifest filter names, as Android checks it.
 */
public class TestOrmApplication extends OrmApplication {

    @Override
    public void onCreate() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(this).getRegisteredReceivers()) {
            String category = wrapper.broadcastReceiver instanceof MyReceiver
                    ? "com.zaldavan.orm.cipjpush.transit" : getPackageName();
            if (wrapper.broadcastReceiver.getClass().getName().contains(".jpush.")) {
                wrapper.broadcastReceiver = withCategory(wrapper.broadcastReceiver, category);
            }
        }
        super.onCreate();
    }

    private static BroadcastReceiver withCategory(final BroadcastReceiver receiver, final String category) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasCategory(category)) {
                    receiver.onReceive(context, intent);
                }
            }
        };
    }
}

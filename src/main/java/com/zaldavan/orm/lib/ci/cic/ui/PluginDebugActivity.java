/*
 * Fragment that shows the welcome layout, builds the plugin and global XML managers on a
 * background thread, then on the handler's thread jumps to the first page and finishes its host
 * activity. The worker thread sends message 1, and this is the only message the handler acts on.
 * The push factory is paused and resumed along with the fragment.
 */
package com.zaldavan.orm.lib.ci.cic.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.three.IPushFactory;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIGlobalXmlManager;
import com.zaldavan.orm.lib.ci.cic.CIPluginXmlManager;

@NotProguard
public class PluginDebugActivity extends BaseFragment {

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so
     * handleMessage runs there rather than on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CIGlobalXmlManager.getInstance(getRLActivity()).jumpFirst(getRLActivity());
                getRLActivity().finish();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.l_welcome_main;
    }

    @Override
    public void onPause() {
        super.onPause();
        IPushFactory.getInstance(this.getRLActivity()).onPause(getRLActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        IPushFactory.getInstance(this.getRLActivity()).onResume(getRLActivity());

    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new Thread() {
            @Override
            public void run() {
                // The return values are discarded; message 1 is sent only after both getInstance
                // calls have returned.
                CIPluginXmlManager.getInstance(getRLActivity());
                CIGlobalXmlManager.getInstance(getRLActivity());
                handler.sendEmptyMessage(1);
            }
        }.start();
    }


}

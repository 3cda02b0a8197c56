/*
 * Gives the web layer read and write access to the system clipboard as the cipClip plugin. copy
 * stores the first argument as an unlabelled plain-text clip; getContent reads the text of the
 * first clip item, sends it to cipClip.cbGetContent and also returns it.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.utils.logger;

public class CIPClip extends CIPlugin {
    private ClipboardManager clipboardManager;

    public CIPClip(CIInterface ciInterface) {
        super(ciInterface);
        // The manager is fetched once from the host activity and reused by both calls.
        clipboardManager = (ClipboardManager) ciInterface.getCIActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public String getPluginName() {
        return "cipClip";
    }

    /**
     * 复制到粘贴板
     */
    private void setClip(String[] json) {
        if (json.length > 0) {
            ClipData clipData = ClipData.newPlainText(null, json[0]);
            clipboardManager.setPrimaryClip(clipData);
        } else {
            // An empty args array reports an error through errorCallback instead of changing the
            // clipboard.
            errorCallback("copy", "no args!");
        }
    }

    /**
     * 从粘贴板获取内容
     */

    private String readClip(String[] json) {
        try {
            // An empty clipboard or a clip item without text throws somewhere in this chain; the
            // exception is logged, no callback is sent and an empty string is returned.
            ClipData mClipData = clipboardManager.getPrimaryClip();
            ClipData.Item cdi = mClipData.getItemAt(0);
            String str = cdi.getText().toString();
            execJs("cipClip.cbGetContent", str);
            return str;
        } catch (Exception e) {
            logger.e(e);
        }
        return "";
    }

    @ORMPluginInteface
    @NotProguard
    public void copy(String[] args, CIArgs cixArgs) {
        setClip(args);
    }

    @ORMPluginInteface
    @NotProguard
    public String getContent(String[] args, CIArgs cixArgs) {
        return readClip(args);
    }

}

/*
 * Reads contactless IC cards over NFC for the web layer and reports results through cipCLCard.*
 * JavaScript callbacks. The page calls initNFC, which looks up the adapter, enables foreground
 * dispatch plus reader mode and reports the adapter state, and getCardData, which stores a
 * callback id and five card parameters. A tapped tag arrives through onNewIntent or the reader
 * callback; both end in readCard, which hands the tag to CdpfCore with the stored parameters.
 * onPause turns dispatch off and onResume turns it back on once an adapter exists.
 */
package com.zaldavan.orm.lib.ci.plugin;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;

import com.dalletra.cdpf.core.CdpfCore;
import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.plugin.impl.PcscImpl;

/**
 * 非接触式IC卡读取 插件类
 */
public class CIPCLCard extends CIPlugin {

    public static String[][] techLists;
    public static IntentFilter[] intentFilters;

    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private String callbackId;
    /**
     * Stay null until getCardData succeeds and are passed to CdpfCore as they are, so a tag read
     * before that call uses null parameters.
     */
    private String cardParam1, cardParam2, cardParam3, cardParam4, cardParam5;
    private String nfcParam = "";

    static {
        try {
            techLists = new String[][]{new String[]{IsoDep.class.getName()}};
            intentFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")};
        } catch (Exception e) {
        }
    }

    public CIPCLCard(CIInterface ciInterface) {
        super(ciInterface);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean onResume() {
        // nfcAdapter is set only by startNfc, so before initNFC nothing is enabled here.
        if (nfcAdapter != null) {
            enableNfcDispatch();
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean onPause() {
        if (nfcAdapter != null) {
            disableNfcDispatch();
        }
        cipCxt.getCIActivity().dismissLoading();
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tags from foreground dispatch arrive here because the pending intent reopens this same
        // activity with FLAG_ACTIVITY_SINGLE_TOP; the Parcelable overload of readCard casts the
        // extra to Tag.
        Parcelable tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            readCard(tag);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void startNfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(cipCxt.getCIActivity());
        if (nfcAdapter == null) {
            // "-1" means no NFC hardware; otherwise the callback gets "1" when NFC is switched on
            // and "0" when it is off.
            execJs("cipCLCard.cbInitNFC", "-1");
            RLToast.showRLToast(cipCxt.getCIActivity(), finder.getString("cipclcard_toast"));
            return;
        }
        /**
         * FLAG_ACTIVITY_SINGLE_TOP如果要启动的Activity已经位于栈顶，系统不会再创建新的实例，而是直接调用栈顶Activity实例的onNewIntent()方法
         */
        pendingIntent = PendingIntent.getActivity(
                cipCxt.getCIActivity(), 0, new Intent(cipCxt.getCIActivity(), cipCxt.getCIActivity().getClass()).addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        enableNfcDispatch();
        execJs("cipCLCard.cbInitNFC", nfcAdapter.isEnabled() ? "1" : "0");
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void enableNfcDispatch() {
        try {
            if (nfcAdapter != null) {
                // 在Activity的pause状态中功能必须被禁止 （即在onPause()方法中禁用前台调度系统）
                //参数含义：1、当前的activity，2、表示NFC的延迟意图，3、表明一个过滤器来区分discovered tag；4、这些技术指定的数组
                nfcAdapter.enableForegroundDispatch(cipCxt.getCIActivity(), pendingIntent,
                        intentFilters, techLists);

                // Reader mode additionally polls NFC-A only and skips the NDEF check, reporting
                // tags to MyReaderCallback; a failure of either call is logged and swallowed.
                nfcAdapter.enableReaderMode(cipCxt.getCIActivity(), new MyReaderCallback(),
                        NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                        null);
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void disableNfcDispatch() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(cipCxt.getCIActivity());
            nfcAdapter.disableReaderMode(cipCxt.getCIActivity());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public class MyReaderCallback implements NfcAdapter.ReaderCallback {
        @Override
        public void onTagDiscovered(Tag tag) {
            logger.e("=============onTagDiscovered============");
            readCard(tag);
        }
    }

    public String readCard(final Tag tag) {
        // Only the start notice is posted to the main looper, so it runs on the UI thread
        // whichever thread calls readCard; the card read and the onReadCard callback run on the
        // caller's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execJs("cipCLCard.onStartReadCard");
            }
        });

        try {
            PcscImpl mPcsc = new PcscImpl(tag);
            CdpfCore cdpfCore = new CdpfCore();
            // The first three entries of result are forwarded with nulls turned into empty
            // strings; a shorter array throws and ends in the "-10" branch.
            String[] result = cdpfCore.getCardData(cardParam1, cardParam2, cardParam3, cardParam4, cardParam5, mPcsc, cipCxt.getCIActivity());
            execJs("cipCLCard.onReadCard", callbackId, StringUtils.nullToString(result[0]), StringUtils.nullToString(result[1]), StringUtils.nullToString(result[2]));
        } catch (Exception e) {
            execJs("cipCLCard.onReadCard", callbackId, "-10", "", "读卡异常");
            logger.e(e);
        }
        return "";
    }


    public String readCard(Parcelable tag) {
        return readCard((Tag) tag);
    }

    @Override
    public String getPluginName() {
        return "cipCLCard";
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @ORMPluginInteface
    @NotProguard
    public void initNFC(String[] args, CIArgs ciArgs) {
        if (args != null && args.length >= 1) {
            nfcParam = args[0];
        }
        startNfc();
    }

    @ORMPluginInteface
    @NotProguard
    public void getCardData(String[] args, CIArgs ciArgs) {
        // Fewer than six arguments, or none, leave the previous callback id and parameters
        // unchanged and send no callback.
        if (args == null) {
            return;
        }
        if (args.length < 6) {
            return;
        }
        callbackId = args[0];
        cardParam1 = args[1];
        cardParam2 = args[2];
        cardParam3 = args[3];
        cardParam4 = args[4];
        cardParam5 = args[5];
    }
}

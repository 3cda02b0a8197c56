package com.zaldavan.orm.lib.ci.plugin.documentreader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zaldavan.orm.base.CIArgs;
import com.zaldavan.orm.base.CIInterface;
import com.zaldavan.orm.base.CIPlugin;
import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.annotation.ORMPluginInteface;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.DocumentUtils;
import com.zaldavan.orm.base.utils.FileUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.UrlChange;
import com.zaldavan.orm.base.utils.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CIPDocumentReader extends CIPlugin {
    /**
     * 1 routes PDFs to the in-app PdfFragment. The value is kept between calls, so a request
     * without a parsable params[1] reuses the last mode set.
     */
    private int displayMode = 1;
    /**
     * Holds the copy task in flight; cleared when the task finishes.
     */
    private FileTask fileTask = null;

    @Override
    public String getPluginName() {
        return "cipDocumentReader";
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

    public CIPDocumentReader(CIInterface ciInterface) {
        super(ciInterface);

    }


    /**
     * onPreExecute shows the loading indicator and onPostExecute opens the result, both on the UI
     * thread; only the asset copy runs in doInBackground.
     */
    class FileTask extends AsyncTask<Void, Void, String> {
        String assetPath;
        String targetName;

        public FileTask(String assetPath, String targetName) {
            this.assetPath = assetPath;
            this.targetName = targetName;
        }

        /**
         * 负责将assets中的文件复制到手机内部以作展示.
         *
         * @return 文件在内部的路径
         */
        protected String copyAsset(Void... params) {
            return resolveDocumentPath(cipCxt.getCIActivity(),assetPath.replace("asset://",""));
        }

        protected void onAssetCopied(String result) {
            // Dismissed even on failure; a null result means the copy failed and its toast has
            // already been posted.
            cipCxt.getCIFragment().dismissLoading();
            if(result!=null){
                openFilePath(result,targetName);
            }
            fileTask = null;
        }

        @Override
        protected void onPreExecute() {
            cipCxt.getCIFragment().showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            return copyAsset(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onAssetCopied(result);
        }
    }


    /**
     * Null or empty yields null. A path without a leading "/" is treated as an asset name, and the
     * text after its last "/" becomes the copy's file name. A path starting with "/" returns an
     * empty string, which openFilePath then reports as not found.
     */
    private String resolveDocumentPath(Context context,String srcPath) {
        if (srcPath == null || srcPath.length() == 0 ) {
            return null;
        }else{
            if (!srcPath.startsWith("/")) {  // asset
                String fileName;
                if (srcPath.contains("/")) {
                    fileName = srcPath.substring(srcPath.lastIndexOf("/") + 1);
                } else {
                    fileName = srcPath;
                }
                return copyAssetToCache(context,srcPath, fileName);
            }else{
                return "";
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and returns the target path. An existing
     * file of the same name is overwritten, so assets sharing a last segment in different folders
     * share one target. Returns null on any exception.
     */
    private String copyAssetToCache(Context context,String srcPath, String fileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is =context.getAssets().open(srcPath);
            if (is != null) {
                String targetDir = DirUtils.getInstance().getBigFileDir()
                        + "/cipDocument/";
                File targetDirFile = new File(targetDir);
                if (!targetDirFile.exists()) {
                    targetDirFile.mkdirs();
                }
                String targetPath = targetDir + fileName;
                fos = new FileOutputStream(targetPath);
                byte[] buf = new byte[1024];
                int count;
                while ((count = is.read(buf)) != -1) {
                    fos.write(buf, 0, count);
                }
                is.close();
                fos.close();
                return targetPath;
            }
        } catch (Exception e) {
            // Runs from doInBackground, so the toast is posted to the main looper rather than
            // shown from the worker thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    RLToast.showRLToast(context, finder.getString("cipdocumentreader_toast"));
                }
            });
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(fos);
        }
        return null;
    }



    private void openFile(File f,String targetName){
        if(!f.exists()){
            RLToast.showRLToast(cipCxt.getCIActivity(), finder.getString("cipdocumentreader_toast"));
            return;
        }
        // The suffix test is case-sensitive: "a.pdf" can open in PdfFragment, but "A.PDF" always
        // goes to DocumentUtils.
        if (f.getAbsolutePath().endsWith(".pdf") && displayMode == 1) {// PDF

            startActivity(PdfFragment.getIntent(cipCxt.getCIActivity(),f.getAbsolutePath(),targetName));

        } else {
            DocumentUtils.openDocument(cipCxt.getCIActivity(),f.getAbsolutePath());
        }
    }

    private void openFilePath(String path,String targetName){
        File f = new File(path);
        if(!f.exists()){
            RLToast.showRLToast(cipCxt.getCIActivity(),finder.getString("cipdocumentreader_toast"));
            return;
        }
        openFile(f,targetName);
    }


    private void handleOpenRequest(String[] params) {
        if (params == null || params.length < 1) {
            return;
        }
        String path = params[0];
        String title = "";
        if (params.length >= 2) {
            try {
                // A non-numeric value is logged and the previous displayMode stays in effect.
                displayMode = Integer.parseInt(params[1]);

            } catch (Exception e) {
                logger.e(e);
            }
        }
        try {
            if (params.length >= 3) {
                title = params[2];

            }
        } catch (Exception e) {
            logger.e(e);
        }
        if (path.startsWith("ci://") || path.startsWith("/")) {

            openFilePath(UrlChange.formatURLForLocalAndNet(path),title);

        } else if (path.startsWith("asset://")) {
            // A new task is created for each asset request, and the field is overwritten even if
            // an earlier task is still running.
            fileTask = new FileTask(path,title);
            fileTask.execute();
        } else {
            RLToast.showRLToast(cipCxt.getCIActivity(),finder.getString("cipdocumentreader_toast"));
        }

    }

    @ORMPluginInteface
    @NotProguard
    public void openDocumentReader(String[] params, CIArgs args) {
        handleOpenRequest(params);
    }

}

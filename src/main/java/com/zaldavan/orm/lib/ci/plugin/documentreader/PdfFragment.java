/*
 * Full-screen PDF viewer shown inside NtFragActivity, which getIntent builds with "filePath" and
 * "title" extras. After the view is created, the title bar gets a translucent copy of the app's
 * default colour. initTitleBar then validates the arguments and loads the file into PDFView. The
 * title is the given title or the file name without extension, and on every page change it gains a
 * "page / count" suffix. Missing arguments, an empty path or a missing file show a toast and
 * finish the hosting activity.
 */
package com.zaldavan.orm.lib.ci.plugin.documentreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

public class PdfFragment extends BaseFragment {

    private PDFView pdfView;

    private String fileName = "";
    private String title = "";

    /**
     * Shows a file-not-found toast and closes the hosting activity; every failure path of
     * initTitleBar ends here.
     */
    private void adjustStatusBarHeight(){

        RLToast.showRLToast(getRLActivity(), "文件不存在！");
        getRLActivity().finish();
    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {

        if(getArguments() == null){
            adjustStatusBarHeight();
            return;
        }

        title = getArguments().getString("title");
        String filePath = getArguments().getString("filePath");

        if(StringUtils.isNull(filePath)){

            adjustStatusBarHeight();
            return;
        }

        File file = new File(filePath);

        if(!file.exists()){
            adjustStatusBarHeight();
            return;
        }

        fileName = file.getName();

        // Drops only the last extension: "report.v2.pdf" becomes "report.v2", and a name without a
        // dot is kept whole.
        if (fileName.lastIndexOf(".") >= 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }

        setRLTitle(StringUtils.isNull(title) ? fileName : title);

        pdfView.setBackgroundColor(Color.LTGRAY);

        pdfView.fromFile(file)
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {

                        // The listener's page is zero-based, so the first of 12 pages with title
                        // "Guide" shows "Guide 1 / 12"; with no title the extension-less file name
                        // is used instead.
                        setRLTitle(String.format(StringUtils.isNull(PdfFragment.this.title) ? "%s %s / %s" : "%s %s / %s" ,
                                StringUtils.isNull(PdfFragment.this.title) ? PdfFragment.this.fileName : PdfFragment.this.title, page + 1, pageCount));
                    }
                })
                .enableAnnotationRendering(true)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {

                    }
                })
                .scrollHandle(new DefaultScrollHandle(getRLActivity()))
                .spacing(10) // in dp
                .load();
    }

    /**
     * The extra keys must match those read in initTitleBar.
     */
    @NotProguard
    public static Intent getIntent(Activity context,String filePath,String title){

        Bundle extras = new Bundle();
        extras.putString("filePath",filePath);
        extras.putString("title",title);

        return NtFragActivity.initIntent(context,PdfFragment.class,extras);
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_pdf_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pdfView = (PDFView) mainView.findViewById(R.id.pdfView);

        try {
            // Prefixes alpha B2 (178/255, about 70% opacity) to the stored colour without its "#":
            // "#3366FF" becomes "#B23366FF". Any parse or substring failure is logged and the bar
            // keeps its current colour.
            String titleBarBg = "#B2" + PreferCIUtils.getInstance(getRLActivity()).getDefaultTitleBarBg().substring(1);
            getRLTitleMainLayout().setBackgroundColor(Color.parseColor(titleBarBg));
        } catch (Exception e) {
            logger.e(e);
        }
        // Must come after pdfView is looked up, since initTitleBar loads the document into it.
        initTitleBar();
    }

}

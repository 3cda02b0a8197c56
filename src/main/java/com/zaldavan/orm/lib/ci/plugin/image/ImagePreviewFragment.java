/*
 * Shows a swipeable full-screen picture pager in one of two modes, picked in onActivityCreated
 * from the open-browser flag in CIPImageConfig. In browser mode the pictures, start index and
 * album-save option come from CIPImageConfig, and bottom share and grid buttons are wired up.
 * Otherwise the folder name and start position come from the fragment arguments, and a checkbox
 * adds the current picture to selectedSources or removes it, up to the configured maximum. The
 * position field is written by the page-change listener and read by the checkbox tagging, the
 * share button and the title, so all three follow the visible page. The right title button
 * finishes the activity with RESULT_OK.
 */
package com.zaldavan.orm.lib.ci.plugin.image;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.dialog.ChooseDialog;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.lib.ci.plugin.image.model.PictureInfo;
import com.zaldavan.orm.lib.ci.plugin.image.util.CIPImageConfig;
import com.zaldavan.orm.lib.ci.plugin.image.util.CIPImageUtil;

import java.util.List;

import org.json.JSONArray;

/**
 * 类描述：图片预览
 */

public class ImagePreviewFragment extends BaseFragment {

    /**
     * Obtained in onActivityCreated from CIPImageUtil.c(); supplies the picture list and, outside
     * browser mode, selectedSources.
     */
    private CIPImageUtil imageUtil;

    /**
     * 当前文件夹名称
     */
    private String folderName;
    /**
     * 选择的图片
     */
    private List<String> selectedSources;
    /**
     * 当前内容中的所有文件
     */
    private List<PictureInfo> pictures;
    /**
     * 当前的位置索引
     */
    private int position;
    /**
     * 是否已浏览器的方式打开图片
     */
    private boolean openInBrowser;

    //is support cacheToAlbum picture
    private boolean supportCacheToAlbum = false;

    /**
     * Holds whichever page was instantiated last, which need not be the visible one; the
     * long-press handler reads the URL from the pressed view's own tag and does not depend on this
     * field.
     */
    private ImageView currentImageView;

    private ViewPager viewPager;
    private CheckBox checkBox;

    private TextView checkboxLabel;
    private TextView shareText;
    private TextView gridText;
    private ChooseDialog chooseDialog;

    /**
     * Loads the data both init methods read, so it must run after openInBrowser is set and before
     * either of them. In browser mode folderName and selectedSources stay null, and every later
     * read of selectedSources is reached only when openInBrowser is false. Outside browser mode
     * getArguments() must be non-null.
     */
    private void adjustStatusBarHeight() {

        if (openInBrowser) {
            JSONArray mediaDataArray = CIPImageConfig.getInstance().getDataArray();
            pictures = imageUtil.a(mediaDataArray);
            position = CIPImageConfig.getInstance().getStartIndex();
            supportCacheToAlbum = CIPImageConfig.getInstance().isSupportCacheToAlbum();
        } else {
            // These keys match the ones PictureGridFragment.openPreview puts into the bundle.
            folderName = getArguments().getString("extra_folder_name");
            position = getArguments().getInt("image_position");
            selectedSources = imageUtil.e();
            pictures = imageUtil.b();
        }
    }

    /**
     * 初始化预览模式的标题栏
     */
    private void initTitleBar() {
        // The folder name shows only until onResume replaces the title with the page counter.
        setRLTitle(folderName);

        // The adapter has to be attached before setCurrentItem, because the pager ignores the
        // requested item while it has no adapter or an empty one.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        // The listener is set after the initial setCurrentItem, so onPageSelected does not fire
        // for the start page; onResume fills in the checkbox and title for it instead.
        viewPager.setOnPageChangeListener(pageChangeListener);

        // With nothing selected the button keeps the plain finish text from onActivityCreated;
        // with 2 selected and a maximum of 9 it shows the finish label followed by (2/9).
        if (selectedSources.size() > 0) {
            getRightText().setText(getString(R.string.cipimage_finish) + "(" + selectedSources.size() + "/" + CIPImageConfig.getInstance().getMaxImageCount() + ")");
            getRightLayout().setEnabled(true);
        }
        // The tag carries the source that the checkbox listener adds or removes. The guard skips
        // it when position is past the end, for example position 5 with 3 pictures, and the
        // listener is then attached only once the pager settles.
        if (!pictures.isEmpty() && pictures.size() > position) {
            checkBox.setTag(pictures.get(position).getSrc());
            checkBox.setOnCheckedChangeListener(checkedChangeListener);
        }
        getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing needs at least the configured minimum; with a minimum of 1 and nothing
                // selected, the at-least toast is shown instead.
                if (selectedSources.size() >= CIPImageConfig.getInstance().getMinImageCount()) {
                    getRLActivity().setResult(Activity.RESULT_OK, null);
                    getRLActivity().finish();

                } else {
                    String string = String.format(getString(R.string.cipimage_at_least_choose), "" + CIPImageConfig.getInstance().getMinImageCount());
                    RLToast.showRLToast(getRLActivity(), string);
                }
            }
        });
    }

    /**
     * Used by both modes. Each page is a freshly inflated item view and is never recycled;
     * destroyItem only detaches it.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated without a parent, so its root layout parameters are not
            // applied; container.addView below attaches it to the pager.
            View v = inflater.inflate(R.layout.plugin_image_view_pager_item, null);
            currentImageView = (ImageView) v.findViewById(R.id.image);
            // Long-press saving is offered only when the config allows caching to the album. The
            // handler returns true, so the press is consumed.
            if (CIPImageConfig.getInstance().isSupportCacheToAlbum()) {
                currentImageView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        // Any dialog still open from an earlier long press is dismissed before the
                        // field is replaced, so at most one is showing and onDestroy can reach it.
                        dismissDialog();
                        chooseDialog = new ChooseDialog(getRLActivity(), getString(R.string.cipimage_save_pictures_to_album), getString(R.string.aa_orm_prompt));
                        chooseDialog.setListener(new ChooseDialog.OnChooseDialogListener() {
                            @Override
                            public boolean onChooseDialog(ChooseDialog dialog, int chooseIndex) {
                                if (chooseIndex == ChooseDialog.DIALOG_OK) {
                                    // The URL comes from the pressed view's tag, set later in
                                    // instantiateItem, so each page saves its own picture.
                                    String dUrl = (String) (view.getTag(R.string.aa_orm_confirm));
                                    IImage.savaUrlFileToAlbum(getRLActivity(), dUrl, new IImage.OnImageLoadStatusListener() {
                                        @Override
                                        public void onStatusChange(String uri, int status, String errCode, String errMeg) {
                                            // 1：成功，2：失败，3：图片为空
                                            if (status == 2) {
                                                RLToast.showRLToast(getRLActivity(), getString(R.string.cipimage_error_image_save));
                                            } else if (status == 3) {
                                                RLToast.showRLToast(getRLActivity(), getString(R.string.cipimage_error_image_null));
                                            } else if (status == 1) {
                                                RLToast.showRLToast(getRLActivity(), getString(R.string.cipimage_saved_successfully));
                                            }
                                        }
                                    });
                                }
                                return false;
                            }
                        });
                        chooseDialog.show();
                        return true;
                    }
                });
            }
            PictureInfo pictureInfo = pictures.get(position);
            String source = pictureInfo.getSrc();

            // The source is stored under a resource-id key so the long-press handler can read it
            // back for this page.
            currentImageView.setTag(R.string.aa_orm_confirm, source);
            if (source.startsWith("http://") || source.startsWith("https://") || source.startsWith("file://")) {
                IImage.loadImage(source, currentImageView);
            } else {
                IImage.loadImage("file://" + source, currentImageView);
            }

            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Pages are matched by identity, because instantiateItem returns the root view itself
            // as the page key.
            return v == obj;
        }
    };

    // 初始化浏览器模式的控件
    private void initBrowserViews() {

        // Browser mode hides the selection checkbox and its label and shows the share and grid
        // buttons, each subject to a config flag checked below.
        shareText = (TextView) mainView.findViewById(R.id.tv_share);
        gridText = (TextView) mainView.findViewById(R.id.tv_to_grid);
        checkboxLabel = (TextView) mainView.findViewById(R.id.tv_checkbox);

        checkBox.setVisibility(View.INVISIBLE);
        checkboxLabel.setVisibility(View.INVISIBLE);
        //网格按钮显示
        gridText.setVisibility(View.VISIBLE);
        gridText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens PictureGridFragment with no argument bundle and finishes this screen, so
                // pressing back from the grid does not return here.
                NtFragActivity.accessIn(getRLActivity(), PictureGridFragment.class, null);
                getRLActivity().finish();
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the picture at position, which the page-change listener keeps in step
                // with the visible page.
                String source = pictures.get(position).getSrc();
                IImage.savaUrlFileToShare(getRLActivity(), source, new IImage.OnImageLoadStatusListener() {
                    @Override
                    public void onStatusChange(String uri, int status, String errCode, String errMeg) {
                        if (status == 2) {
                            RLToast.showRLToast(getRLActivity(), getString(R.string.cipimage_error_share));
                        } else if (status == 3) {
                            RLToast.showRLToast(getRLActivity(), getString(R.string.cipimage_error_image_null));
                        }
                    }
                });
            }
        });

        //设置是否能点击底部按钮去到网格布局来显示图片
        if (CIPImageConfig.getInstance().isEnableGrid()) {
            gridText.setVisibility(View.VISIBLE);
        } else {
            gridText.setVisibility(View.GONE);
        }
        if (CIPImageConfig.getInstance().isDisplayNavArrows()) {
            shareText.setVisibility(View.VISIBLE);
        } else {
            shareText.setVisibility(View.GONE);
        }

        checkboxLabel.setVisibility(View.GONE);

        // In browser mode the finish button needs no minimum selection.
        getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRLActivity().setResult(Activity.RESULT_OK, null);
                getRLActivity().finish();
            }
        });

        // The adapter is set before setCurrentItem for the same reason as in initTitleBar.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * ViewPager.OnPageChangeListener
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Outside browser mode the checkbox listener is detached while the user drags, so the
            // setChecked call in onPageSelected updates the box without adding or removing a
            // picture. It is reattached with the new page's tag once the pager is idle.
            if (!openInBrowser) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    checkBox.setOnCheckedChangeListener(null);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 静止后恢复选择监听
                    checkBox.setOnCheckedChangeListener(checkedChangeListener);
                    // This reads position, which onPageSelected has already updated, so later
                    // toggles act on the visible picture.
                    checkBox.setTag(pictures.get(position).getSrc());
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Saves the page for the idle handler, the share button and onResume.
            position = pos;
            if (!openInBrowser) {
                // 设置当前的选择状态
                checkBox.setChecked(
                        selectedSources.contains(pictures.get(pos).getSrc()));
            }
            if (1 == pictures.size()) {
                setRLTitle("1/" + pictures.size());
            } else {
                // For example, page index 2 of 5 shows 3/5.
                setRLTitle((position + 1) + "/" + pictures.size());
            }

        }
    };

    /**
     * 选择按钮被选择状态变化的监听器
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A new source is refused once the maximum is reached. With a maximum of 9 and 9
            // chosen, checking a tenth shows a toast and unchecks the box, which calls this
            // listener again with isChecked false. That nested call finds nothing to remove and
            // only refreshes the button.
            if (isChecked) {
                String checkTag = (String) buttonView.getTag();
                if (!selectedSources.contains(checkTag)) {
                    if (selectedSources.size() >= CIPImageConfig.getInstance().getMaxImageCount()) {
                        RLToast.showRLToast(getRLActivity(), getString(R.string.cipimage_select_max) + CIPImageConfig.getInstance().getMaxImageCount() + getString(R.string.cipimage_photo_total));
                        buttonView.setChecked(false);
                        return;
                    } else {
                        selectedSources.add(checkTag);
                    }
                }

            } else {
                String checkTag = (String) buttonView.getTag();
                if (selectedSources.contains(checkTag)) {
                    selectedSources.remove(checkTag);
                }
            }
            // The finish button is enabled only while the selection is non-empty, and its label
            // shows the count against the maximum.
            if (selectedSources.size() > 0) {
                getRightText().setText(getString(R.string.cipimage_finish) + "(" + selectedSources.size() + "/" + CIPImageConfig.getInstance().getMaxImageCount() + ")");
                getRightLayout().setEnabled(true);
            } else {
                getRightText().setText(getString(R.string.cipimage_finish));
                getRightLayout().setEnabled(false);
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.plugin_image_activity_image_preview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This temporary title is replaced by initTitleBar or onResume.
        setRLTitle(getString(R.string.cipimage_error_viewing_image));

        imageUtil = CIPImageUtil.c();
        // 获取数据
        openInBrowser = CIPImageConfig.getInstance().getIsOpenBrowser();

        // The title bar is made slightly see-through (alpha 0.9) when the base class provides one.
        View layout = getRLTitleMainLayout();
        if (layout != null)
            layout.setAlpha(0.9f);

        setRightBtnShow(true);

        getRightText().setText(R.string.cipimage_finish);

        // Both views are looked up before adjustStatusBarHeight and the init methods, which use
        // them.
        viewPager = (ViewPager) mainView.findViewById(R.id.plugin_id_viewpager);
        checkBox = (CheckBox) mainView.findViewById(R.id.plugin_id_checkbox);

        adjustStatusBarHeight();

        if (openInBrowser) {
            initBrowserViews();
        } else {
            initTitleBar();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the checkbox and the n/total title for the current position. This also covers
        // the start page, where onPageSelected has not fired. If the checkbox listener is
        // attached, setChecked matches the existing selection, so nothing is added or removed.
        if (!openInBrowser) {
            // 设置当前的选择状态
            checkBox.setChecked(selectedSources.contains(
                    pictures.get(position).getSrc()));
        }
        if (1 == pictures.size()) {
            setRLTitle(("1/" + pictures.size()));
        } else {
            setRLTitle((position + 1) + "/" + pictures.size());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog opened by a long press from outliving the screen.
        dismissDialog();
    }

    private void dismissDialog() {
        // Any exception from dismissing is caught and printed, so teardown carries on.
        try {
            if (chooseDialog != null && chooseDialog.isShowing()) {
                chooseDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

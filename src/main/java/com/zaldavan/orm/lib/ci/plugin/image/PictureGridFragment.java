/*
 * Shows pictures in a grid sorted newest first, taken either from a folder path in the arguments
 * or, when that path is empty, from the CIPImageConfig data array. In folder mode each cell has a
 * checkbox that adds its source to selectedSources or removes it, up to the configured maximum,
 * and finishing needs the configured minimum. In config mode the checkboxes are hidden and
 * finishing always succeeds. Tapping a cell opens ImagePreviewFragment: folder mode waits for its
 * result and finishes with RESULT_OK when the preview does, while config mode stores the start
 * index in CIPImageConfig and replaces this screen. onResume redraws the grid so each checkbox is
 * re-read from selectedSources.
 */
package com.zaldavan.orm.lib.ci.plugin.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.adapter.IAdapter;
import com.zaldavan.orm.base.ui.adapter.IAdapterClick;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.lib.ci.plugin.image.model.PictureInfo;
import com.zaldavan.orm.lib.ci.plugin.image.util.CIPImageConfig;
import com.zaldavan.orm.lib.ci.plugin.image.util.CIPImageUtil;
import com.zaldavan.orm.lib.ci.plugin.image.util.CommonUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * 类描述：图片网格形式显示
 */

public class PictureGridFragment extends BaseFragment {

    private CIPImageUtil imageUtil;
    /**
     * 当前文件夹路径
     */
    private String folderPath;
    /**
     * 当前文件夹名称
     */
    private String folderName;
    /**
     * 当前内容中的所有文件
     */
    private List<PictureInfo> pictures;
    /**
     * Assigned only in initTitleBar, so it stays null in config mode; getView and the checkbox
     * listener use it only when useConfigData is false.
     */
    private List<String> selectedSources;

    private MyAdapter adapter;
    private GridView gridView;
    /**
     * 是否使用配置数据
     */
    private boolean useConfigData = false;


    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Folder mode. Creating the adapter sorts pictures in place. getView reads
        // selectedSources, which is assigned just below; cells are built on a later layout pass,
        // after this method returns.
        setRLTitle(folderName);

        adapter = new MyAdapter(getRLActivity(), null, pictures);
        gridView.setAdapter(adapter);

        selectedSources = imageUtil.e();
        // 选择图片个数及确定按钮
        if (selectedSources.size() > 0) {
            getRightText()
                    .setText(getString(R.string.cipimage_finish) + "(" + selectedSources.size() + "/" + CIPImageConfig.getInstance().getMaxImageCount() + ")");
            getRightLayout().setEnabled(true);
        }
        getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSources.size() >= CIPImageConfig.getInstance().getMinImageCount()) {
                    // The empty Intent carries no data; the caller gets only RESULT_OK.
                    Intent intent = new Intent();
                    getRLActivity().setResult(Activity.RESULT_OK, intent);
                    getRLActivity().finish();

                } else {
                    String string = String.format(getString(R.string.cipimage_at_least_choose), "" + CIPImageConfig.getInstance().getMinImageCount());
                    RLToast.showRLToast(getRLActivity(), string);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.plugin_image_activity_picture_grid;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setRLTitle(getString(R.string.cipimage_choose_image));

        imageUtil = CIPImageUtil.c();
        // A missing or empty folder path selects config mode. getArguments() must be non-null
        // here.
        folderPath = getArguments().getString("extra_folder_path");

        if (TextUtils.isEmpty(folderPath)) {
            useConfigData = true;
            JSONArray mediaDataArray = CIPImageConfig.getInstance().getDataArray();
            // 图片总数据集合
            pictures = imageUtil.a(mediaDataArray);
        } else {
            // folderName is the last path segment; for example, /sdcard/DCIM/Camera gives Camera.
            folderName = new File(folderPath).getName();
            pictures = CommonUtil.a(getRLActivity(), folderPath);
            imageUtil.a(pictures);
        }
        imageUtil.a(pictures);

        setRightBtnShow(true);
        getRightText().setText(getString(R.string.cipimage_finish));

        gridView = (GridView) mainView.findViewById(R.id.plugin_id_gridview);

        // Config mode skips initTitleBar, so folderName and selectedSources stay null.
        if (useConfigData) {
            adjustStatusBarHeight();
        } else {
            initTitleBar();
        }
    }

    /**
     * Config mode shows the pictures with hidden checkboxes, and the finish button returns
     * RESULT_OK without checking a minimum.
     */
    public void adjustStatusBarHeight() {

        adapter = new MyAdapter(getRLActivity(), null, pictures);
        gridView.setAdapter(adapter);

        getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRLActivity().setResult(Activity.RESULT_OK, null);
                getRLActivity().finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 打开图片浏览界面
     *
     * @param position 点击的位置
     */
    private void openPreview(int position) {
        // folderName is null in config mode. There the start index goes through
        // CIPImageConfig.setStartIndex, which the preview reads in browser mode; in folder mode it
        // is sent as image_position, which the preview reads otherwise.
        Bundle bundle = new Bundle();
        bundle.putString("extra_folder_name", folderName);
        if (useConfigData) {
            CIPImageConfig.getInstance().setStartIndex(position);
            // Replaces this screen instead of waiting for a result.
            NtFragActivity.accessIn(getRLActivity(), ImagePreviewFragment.class, bundle);
            getRLActivity().finish();
        } else {
            bundle.putInt("image_position", position);
            // This request code must equal the one checked in onActivityResult.
            NtFragActivity.accessInForResult(getRLActivity(), ImagePreviewFragment.class, bundle,
                    10001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the preview's RESULT_OK up and closes, so finishing in the preview also closes
        // the grid; any other result leaves the grid open.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            getRLActivity().setResult(resultCode, null);
            getRLActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the visible cells so the checkboxes match selectedSources after returning from
        // the preview.
        adapter.notifyDataSetChanged();
    }

    /**
     * 选择按钮选择变化的监听器
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same rules as the preview's checkbox listener. With a maximum of 3 and 3 selected, a
            // fourth check is reverted by setChecked(false), and the nested call finds nothing to
            // remove.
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

            if (selectedSources.size() > 0) {
                getRightText().setText(getString(R.string.cipimage_finish) + "(" + selectedSources.size() + "/" + CIPImageConfig.getInstance().getMaxImageCount() + ")");
                getRightLayout().setEnabled(true);
            } else {
                getRightText().setText(getString(R.string.cipimage_finish));
                getRightLayout().setEnabled(false);
            }

        }
    };


    /**
     * Sorts the passed list in place after the base constructor runs, so the caller's pictures
     * list is reordered as well.
     */
    public class MyAdapter extends IAdapter<List<PictureInfo>> {

        public MyAdapter(Context context, IAdapterClick onClickListener, List<PictureInfo> list) {
            super(context, onClickListener, list);
            Collections.sort(list, new Comparator<PictureInfo>() {
                @Override
                public int compare(PictureInfo o1, PictureInfo o2) {
                    return compareByModified(o1, o2);
                }

                // Newest first: lastModified 200 sorts before 100, and equal values compare as 0.
                public int compareByModified(PictureInfo tempInfo, PictureInfo tempInfo1) {
                    if (tempInfo.getLastModified() < tempInfo1.getLastModified()) {
                        return 1;
                    } else if (tempInfo.getLastModified() == tempInfo1.getLastModified()) {
                        return 0;
                    } else if (tempInfo.getLastModified() > tempInfo1.getLastModified()) {
                        return -1;
                    }
                    return 0;
                }

            });
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder = null;

            // A view without a holder tag is inflated anew; a recycled view reuses its holder and
            // the listener already attached to it.
            if (view == null || view.getTag() == null) {

                holder = new ViewHolder();
                view = inflater.inflate(R.layout.plugin_image_item_grid_picture, null);
                holder.imageView = (ImageView) view.findViewById(R.id.iv_item);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);

                // The checkbox listener is attached once per inflated cell, and only in folder
                // mode.
                if (useConfigData) {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                } else {
                    holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
                }

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ImageView imageView = holder.imageView;

            PictureInfo pictureInfo = datas.get(position);
            String source = pictureInfo.getSrc();

            if (!useConfigData) {
                source = pictureInfo.getSrc();
                // The tag is set before setChecked, so if a recycled cell's listener fires it acts
                // on this cell's source and not the previous one. Because the state comes from
                // selectedSources, that call changes nothing.
                holder.checkBox.setTag(pictureInfo.getSrc());
                holder.checkBox.setChecked(selectedSources.contains(pictureInfo.getSrc()));
            } else {
                // Config mode shows the thumbnail when StringUtils.notNull accepts it, and falls
                // back to src otherwise.
                String thumb = pictureInfo.getThumb();
                if (StringUtils.notNull(thumb)) {
                    source = pictureInfo.getThumb();
                }
            }

            if (source.startsWith("http://") || source.startsWith("https://") || source.startsWith("file://")) {
                IImage.loadImage(source, imageView);
            } else {
                IImage.loadImage("file://" + source, imageView);
            }

            // A new listener is set on every bind, so the captured position always matches the
            // cell currently shown.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreview(position);
                }
            });

            return view;
        }

        private class ViewHolder {
            ImageView imageView;
            CheckBox checkBox;
        }
    }
}

/*
 * Lets the user pick one or several images from the device's media store, grouped by containing
 * folder. onViewCreated reads the multi-select flag and maximum count and wires up the image grid,
 * the folder popup and the finish button. It then starts a background scan that fills folderMap
 * and categories and sends message 1 to handler, which shows the "all" group. Grid taps add or
 * remove paths in selectedPaths, which ChildAdapter reads back to draw checkboxes; choosing a
 * folder refills currentPaths. The result is selectedPaths under "extra_first".
 */
package com.zaldavan.orm.lib.cibase.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.adapter.IAdapter;
import com.zaldavan.orm.base.ui.adapter.IAdapterClick;
import com.zaldavan.orm.base.ui.adapter.TagBean;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.lib.ci.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 从相册中选择图片
 *
 */
public class ImageSwitcherFragment extends BaseFragment {

    /**
     * // 扫描手机中的图片，添加到集合中 3.1 获得所有图片所在的文件夹 3.2 遍历所有图片 根据路径去重
     */
    private HashMap<String, List<String>> folderMap = new HashMap<>();
    /**
     * 进度框体
     */
    private ProgressDialog progressDialog = null;
    /**
     * 图片列表
     */
    private GridView imageGrid = null;
    /**
     * 已经选中图片
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * 子Adpater
     */
    private ChildAdapter childAdapter = null;
    /**
     * 当前子
     */
    private List<String> currentPaths = new ArrayList<>();
    /**
     *
     * 当前相册类别名
     */
    private String currentCategory = null;
    /**
     * 选择本地相册
     */
    private TextView categoryButton;
    /**
     * 关闭本地相册
     */
    private TextView finishButton;
    /**
     * 选择相册类别
     */
    private PopupWindow categoryPopup = null;
    /**
     * 相册类别列表
     */
    private ListView categoryList;
    /**
     * 相册类别Adapter
     */
    private MyAdapter categoryAdapter = null;
    /**
     * 相册类别实体
     */
    private List<ImageItem> categories = new ArrayList<>();
    /**
     * true:多项，false:一项
     */
    private boolean multiSelect = false;
    /**
     * 最多选择项
     */
    private int maxCount = 1;

    /**
     * Only puts currentCategory on the category button; it is called after the scan completes and
     * after each folder choice.
     */
    private void adjustStatusBarHeight() {
        categoryButton.setText(currentCategory);
    }

    @Override
    @NotProguard
    public int getLayoutId() {
        return R.layout.ba_image_switcher;
    }

    @Override
    @NotProguard
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当返回键被按下时，首先将popupWindow消除
        if (keyCode == KeyEvent.KEYCODE_BACK && categoryPopup.isShowing()) {
            categoryPopup.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("unchecked")
    @Override
    @NotProguard
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setRLTitle(ResUtils.getRes(getRLActivity()).getString("cw_isf_title"));
        // Argument keys: "extra_first" is the multi-select flag (default false) and "extra_second"
        // the maximum number of picks (default 1).
        multiSelect = getArguments().getBoolean("extra_first", false); // 是否多选
        maxCount = getArguments().getInt("extra_second", 1); // 最多选择几个
        imageGrid = (GridView) mainView.findViewById(R.id.gridView);
        // currentPaths is never replaced, only cleared and refilled in place, followed by
        // notifyDataSetChanged on this adapter.
        childAdapter = new ChildAdapter(getRLActivity(), null, currentPaths);
        imageGrid.setAdapter(childAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String currentPath = currentPaths.get(position);
                // Single-select mode: the tapped path is appended and the result returned at once,
                // so with an empty selectedPaths the result holds exactly one path.
                if (!multiSelect) {// 不是多选
                    selectedPaths.add(currentPath);
                    Intent data = new Intent();
                    data.putExtra("extra_first", (Serializable) selectedPaths);
                    getRLActivity().setResult(Activity.RESULT_OK, data);
                    getRLActivity().finish();
                    return;
                }
                // The checkbox state comes from the cell, which ChildAdapter.getView set from
                // selectedPaths when binding it.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.child_checkbox);
                boolean isChecked = checkBox.isChecked();
                // Below the limit a tap toggles the cell. For example, with maxCount 3 and two
                // picks, an unchecked cell is added and a checked one removed.
                if (selectedPaths.size() < maxCount) {
                    if (!isChecked) {
                        selectedPaths.add(currentPath);
                        checkBox.setChecked(true);
                    } else {
                        selectedPaths.remove(currentPath);
                        checkBox.setChecked(false);
                    }
                } else if (selectedPaths.size() >= maxCount) {
                    // At the limit only unchecking is allowed. With maxCount 3 and three picks,
                    // tapping an unchecked cell changes nothing, while a checked cell is removed
                    // and frees a slot.
                    if (isChecked) {
                        selectedPaths.remove(currentPath);
                        checkBox.setChecked(false);
                    }
                }
                // 更新底部导航
                updateFinishButton();
            }
        });
        // 获取屏幕的宽高
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size is needed below to size the folder popup.
        getRLActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 初始化相册类别列表
        categoryList = (ListView) LayoutInflater.from(getRLActivity()).inflate(R.layout.ba_image_switcher_fenlei, null);
        categoryList.setBackgroundColor(Color.WHITE);
        categoryAdapter = new MyAdapter(getRLActivity(), new IAdapterClick() {
            @Override
            public void onAdapterViewClick(View view, int position, int postionChild, int groupPosition) {
                // position is the row index that MyAdapter.getView stored in the TagBean for that
                // row.
                ImageItem item = categories.get(position);
                currentCategory = item.name;
                adjustStatusBarHeight();
                // 根据相册类别刷新列表
                currentPaths.clear();
                // Looked up by the group's name: folder groups use the folder name and the "all"
                // group its display string, both stored as folderMap keys by the scan.
                currentPaths.addAll(folderMap.get(currentCategory));
                // 更新
                childAdapter.notifyDataSetChanged();
                categoryPopup.dismiss();
            }

            @Override
            public void onAdapterViewLongClick(View view, int position, int postionChild, int groupPosition) {
            }
        }, categories);
        categoryList.setAdapter(categoryAdapter);
        // Full screen width and two thirds of its height; a 1920 px tall screen gives a 1280 px
        // popup.
        categoryPopup = new PopupWindow(categoryList, dm.widthPixels, dm.heightPixels * 2 / 3);
        categoryPopup.setAnimationStyle(R.style.aa_orm_ActionSheetDialogAnimation);
        // Focusable so the popup receives key events, and outside-touchable so a tap outside
        // dismisses it.
        categoryPopup.setFocusable(true);
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setBackgroundDrawable(new ColorDrawable(0));// Prevent the
        // popupWindow
        // can't be
        // off
        categoryButton = (TextView) mainView.findViewById(R.id.catogeryBtn);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View categoryButton) {
                if (categoryPopup.isShowing()) {
                    categoryPopup.dismiss();
                } else {
                    // 获取父类view
                    Rect categoryRect = new Rect();
                    ((View) categoryButton.getParent()).getGlobalVisibleRect(categoryRect);
                    // Puts the popup's bottom edge on the top of the button's parent bar: y =
                    // parent top − popup height, e.g. 1700 − 1280 = 420.
                    categoryPopup.showAtLocation(categoryButton, Gravity.NO_GRAVITY, 0, categoryRect.top
                            - categoryPopup.getHeight());
                }
            }
        });
        finishButton = (TextView) mainView.findViewById(R.id.finishBtn);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View finishButton) {
                if (categoryPopup.isShowing()) {
                    // Dismissed first so the popup window is not left attached to an activity that
                    // is finishing.
                    categoryPopup.dismiss();
                }
                Intent data = new Intent();
                // The list may be empty if the user finishes without picking anything.
                data.putExtra("extra_first", (Serializable) selectedPaths);
                getRLActivity().setResult(Activity.RESULT_OK, data);
                getRLActivity().finish();
            }
        });
        // In single-select mode a tap already returns the result, so the finish button is hidden.
        if (multiSelect) {
            updateFinishButton();// 更新按钮信息
            finishButton.setVisibility(View.VISIBLE);
        } else {
            mainView.findViewById(R.id.finishBtn).setVisibility(View.GONE);
        }
        // 相册列表
        initTitleBar();
    }

    private void initTitleBar() {
        // Without mounted external storage only a toast is shown; no scan runs, so the grid and
        // the folder list stay empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            RLToast.showRLToast(getRLActivity(), ResUtils.getRes(getRLActivity()).getString("cw_isf_no_sdcard"));
            return;
        }
        // This dialog stays up until handler dismisses it on message 1.
        progressDialog = ProgressDialog.show(getRLActivity(), null, ResUtils.getRes(getRLActivity()).getString("cw_isf_progress"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1.从相册取出所有图片
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getRLActivity().getContentResolver();
                // Sorted by date_modified newest first, so every group list, and the "all" list,
                // starts with the most recent image, which becomes the group's cover.
                Cursor cursor = contentResolver.query(mImageUri, null, null, null, "date_modified desc");
                List<String> allImagePaths = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Grouping uses only the parent folder's simple name, so directories with the
                    // same name in different locations share one group.
                    File parentFile = new File(imagePath).getParentFile();
                    String folderName = parentFile.getName();
                    // 文件夹不存在
                    if (!folderMap.containsKey(folderName)) {
                        List<String> imagePaths = new ArrayList<>();
                        imagePaths.add(imagePath);
                        folderMap.put(folderName, imagePaths);
                    } else {// 文件夹已经存在
                        List<String> imagePaths = folderMap.get(folderName);
                        imagePaths.add(imagePath);
                    }
                    allImagePaths.add(imagePath);
                }
                // 初始化全部分组
                ImageItem item = new ImageItem();
                // allImagePaths is created above, so the count is simply its size; with no images
                // the cover path is an empty string.
                item.childCount = allImagePaths == null ? 0 : allImagePaths.size();
                item.name = ResUtils.getRes(getRLActivity()).getString("cw_isf_all");
                item.url = allImagePaths != null && !allImagePaths.isEmpty() ? allImagePaths.get(0) : "";
                categories.add(item);
                // Folder entries follow HashMap iteration order; only the "all" entry has a fixed
                // place, first.
                Collection<String> keySet = folderMap.keySet();
                for (String folderName : keySet) {
                    ImageItem childImage = new ImageItem();
                    List<String> list = folderMap.get(folderName);
                    childImage.childCount = list == null ? 0 : list.size();
                    childImage.name = folderName;
                    childImage.url = list != null && !list.isEmpty() ? list.get(0) : "";
                    categories.add(childImage);
                }
                // The "all" list is stored only after categories are built, so it does not also
                // appear as a folder entry. Because it is always stored, folderMap is never empty
                // after a finished scan.
                folderMap.put(ResUtils.getRes(getRLActivity()).getString("cw_isf_all"), allImagePaths);
                cursor.close();
                // 手动通知Handler扫描图片完成
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * 更新底部信息
     */
    private void updateFinishButton() {
        // Text is the "complete" resource string followed by count/max and a closing parenthesis,
        // e.g. prefix + "2/5)" for two picks of five.
        finishButton.setText(ResUtils.getRes(getRLActivity()).getString("cw_isf_complete") + selectedPaths.size()
                + "/" + maxCount + ")");
    }

    /**
     * 填充图片到GridView中
     */
    class ChildAdapter extends IAdapter<List<String>> {

        @NotProguard
        public ChildAdapter(Context context, IAdapterClick adapterClick, List<String> datas) {
            super(context, adapterClick, datas);
        }

        /**
         * Rebinds checkbox visibility and checked state every time, so a recycled cell never keeps
         * another image's tick.
         */
        @Override
        @NotProguard
        public View getView(int position, View convertView, ViewGroup parent) {
            String imagePath = datas.get(position);
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.v_grid_child_item, null);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.child_image);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.child_checkbox);
            IImage.loadImage(imagePath, imageView);
            if (multiSelect) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            checkBox.setChecked(selectedPaths.contains(imagePath));
            // Not clickable, so a tap on the checkbox still reaches the grid's item click
            // listener, which owns the toggling.
            checkBox.setClickable(false);

            return view;
        }
    }

    /**
     * 相册分类
     */
    class MyAdapter extends IAdapter<List<ImageItem>> {
        @NotProguard
        public MyAdapter(Context context, IAdapterClick adapterClick, List<ImageItem> datas) {
            super(context, adapterClick, datas);
        }

        @Override
        @NotProguard
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row shows the group cover, name and count plus a unit string.
            // setAdapterItemClick with TagBean(position) routes row taps to the IAdapterClick
            // passed in onViewCreated.
            ImageItem item = datas.get(position);
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.ba_image_switcher_grid_item, null);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView titleText = (TextView) view.findViewById(R.id.title);
            TextView countText = (TextView) view.findViewById(R.id.count);

            IImage.loadImage(item.url, imageView);
            titleText.setText(StringUtils.nullToString(item.name));
            countText.setText(item.childCount + ResUtils.getRes(getRLActivity()).getString("cw_isf_zhang"));
            // 设置行监听
            setAdapterItemClick(view, new TagBean(position));
            return view;
        }
    }

    /**
     * Reacts only to message 1 from the scan: shows the "all" group, labels the category button
     * and closes the progress dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1 || folderMap == null || folderMap.isEmpty()) {
                return;
            }
            currentPaths.clear();
            currentPaths.addAll(folderMap.get(ResUtils.getRes(getRLActivity()).getString("cw_isf_all")));
            currentCategory = ResUtils.getRes(getRLActivity()).getString("cw_isf_all");
            childAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
            adjustStatusBarHeight();
        }
    };
}

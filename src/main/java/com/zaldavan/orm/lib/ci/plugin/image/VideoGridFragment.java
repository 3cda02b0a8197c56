/*
 * Shows the media items of one folder as a thumbnail grid, newest first, and hands the tapped item
 * back to the caller. onViewCreated reads the folder path and the serialized list from the
 * arguments, titles the page with the folder's last path segment, then calls adjustStatusBarHeight
 * to bind MyAdapter. The adapter's constructor sorts that list in place, and each cell loads the
 * item's thumb. Tapping an image calls finishWithPicture, which returns the url and thumb extras
 * with result -1 and finishes the host activity. The arguments must hold "extra_folder_path" and
 * "list" before the view is created, because neither is checked for null.
 */
package com.zaldavan.orm.lib.ci.plugin.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.adapter.IAdapter;
import com.zaldavan.orm.base.ui.adapter.IAdapterClick;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.lib.ci.plugin.image.model.PictureInfo;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能描述: 显示图片集合grid
 */

public class VideoGridFragment extends BaseFragment {
    //GridView
    private GridView gridView;
    //页面显示所需要的图片
    private List<PictureInfo> pictureInfos;
    //文件夹名
    private String folderName;
    //文件夹路径
    private String folderPath;
    //适配器
    private MyAdapter adapter;

    /**
     * Despite its name, this only binds the grid. It must run after onViewCreated has set
     * pictureInfos and gridView, because both are used here.
     */
    private void adjustStatusBarHeight() {
        // 绑定适配器
        adapter = new MyAdapter(getRLActivity(), null, pictureInfos);
        gridView.setAdapter(adapter);

    }

    /**
     * 用户选择图先之后返回到上一个页面
     */
    private void finishWithPicture(int position) {
        // The position is a grid position. MyAdapter's constructor sorted pictureInfos in place,
        // so this index follows the same newest-first order as the cells.
        PictureInfo pictureInfo = pictureInfos.get(position);
        //返回
        Intent intent = new Intent();
        intent.putExtra("url", pictureInfo.getSrc());
        intent.putExtra("thumb", pictureInfo.getThumb());
        // -1 is Activity.RESULT_OK. VideoListFragment launches this page with request 10001 and
        // forwards this intent to its own caller when it gets RESULT_OK back.
        getRLActivity().setResult(-1, intent);
        getRLActivity().finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.plugin_image_activity_picture_grid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This only finishes on request code 10001 with RESULT_OK, and it passes null as the data.
        // Any other result leaves the page open.
        if (requestCode == 10001 && resultCode == -1) {
            getRLActivity().setResult(resultCode, null);
            getRLActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onViewCreated creates the adapter before onResume runs in the fragment lifecycle, so the
        // refresh here has an adapter to act on.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setRLTitle(folderName) further down replaces this title, so the folder name is what
        // stays on screen.
        setRLTitle(getString(R.string.cipimage_viewing_video));

        //文件夹路径
        folderPath = getArguments().getString("extra_folder_path");
        //文件夹名
        folderName = new File(folderPath).getName();
        //页面所需要的数据
        pictureInfos = (List<PictureInfo>) getArguments().getSerializable("list");
        //设置页面的标题
        setRLTitle(folderName);
        //GridView
        gridView = (GridView) mainView.findViewById(R.id.plugin_id_gridview);
        //绑定适配器
        adjustStatusBarHeight();
    }

    //adapter
    public class MyAdapter extends IAdapter<List<PictureInfo>> {

        /**
         * Collections.sort reorders the caller's list itself, not a copy. For example, items
         * modified at 200 and 300 end up as [300, 200].
         */
        public MyAdapter(Context context, IAdapterClick pInterface, List<PictureInfo> infoList) {
            super(context, pInterface, infoList);
            //根据修改时间做排序
            Collections.sort(infoList, new CompareByLastModified());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View mView;
            ViewHolder viewHolder;
            //因为一个页面显示过多item时,会导致可观性能变的很低,可以通过viewholder来复用
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                mView = inflater.inflate(R.layout.plugin_image_item_grid_picture, null);

                //图片
                viewHolder.imageView = (ImageView) mView.findViewById(R.id.iv_item);
                //复选框
                viewHolder.checkBox = (CheckBox) mView.findViewById(R.id.checkbox);
                viewHolder.tempView = (View) mView.findViewById(R.id.videoTempView);
                mView.setTag(viewHolder);
            } else {
                mView = convertView;
                viewHolder = (ViewHolder) mView.getTag();

            }

            //拿到当前需要显示的图片
            ImageView imageView = viewHolder.imageView;
            // Each call sets every view of the holder again, so a recycled cell shows nothing left
            // over from the item it showed before.
            final PictureInfo pictureInfo = datas.get(position);

            //隐藏复选框
            viewHolder.checkBox.setVisibility(View.GONE);

            //显示图片
            IImage.loadImage(pictureInfo.getThumb(), viewHolder.imageView);

            //图片的点击事件
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the cell is bound. The listener is replaced on
                    // each bind, so a reused cell reports its current item.
                    finishWithPicture(position);
                }
            });
            viewHolder.tempView.setVisibility(View.VISIBLE);

            return mView;
        }

        private class ViewHolder {
            //图片
            ImageView imageView;
            //复选框
            CheckBox checkBox;
            View tempView;
        }

        //根据修改时间做排序
        private class CompareByLastModified implements Comparator {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByLastModified((PictureInfo) o1, (PictureInfo) o2);
            }

            /**
             * This gives a descending order: the newer time comes first. For example, 300 against
             * 200 gives -1, so 300 sorts ahead. Equal times give 0, and Collections.sort is
             * stable, so their input order is kept.
             */
            public int compareByLastModified(PictureInfo info1, PictureInfo info2) {
                if (info1.getLastModified() < info2.getLastModified()) {
                    return 1;
                } else if (info1.getLastModified() == info2.getLastModified()) {
                    return 0;
                } else if (info1.getLastModified() > info2.getLastModified()) {
                    return -1;
                }
                return 0;
            }
        }
    }
}

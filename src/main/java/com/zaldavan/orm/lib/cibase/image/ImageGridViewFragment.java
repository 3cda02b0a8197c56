/*
 * Shows a grid of image paths passed in the fragment arguments under "extra_first". When one is
 * tapped, it returns that position to the calling activity as an OK result and closes with an exit
 * animation. The path list is read once in onViewCreated and handed to MyAdapter, which loads each
 * cell through IImage. The back key and doBack close the activity with the same transition without
 * setting a result.
 */
package com.zaldavan.orm.lib.cibase.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.adapter.IAdapter;
import com.zaldavan.orm.base.ui.adapter.IAdapterClick;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.lib.ci.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表
 *
 */
public class ImageGridViewFragment extends BaseFragment {

    private GridView gridView = null;
    private MyAdapter adapter = null;

    /**
     * Replaced in onViewCreated by the list from the arguments, so this empty list only exists
     * before the view is built.
     */
    private List<String> imagePaths = new ArrayList<>();

    @Override
    @NotProguard
    public int getLayoutId() {
        return R.layout.ba_image_gridview_main;
    }

    @Override
    @NotProguard
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title text is looked up by resource name through ResUtils rather than by a generated
        // R id.
        setRLTitle(ResUtils.getRes(getRLActivity()).getString("cw_grid_image_title"));
    }

    @Override
    @NotProguard
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishing does not consume the key: the event still goes on to the base class
            // afterwards.
            getRLActivity().finish();
            getRLActivity().overridePendingTransition(R.anim.hold_anim, R.anim.dialog_exit_anim);
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("unchecked")
    @Override
    @NotProguard
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expects a Serializable List<String> under "extra_first"; the cast is unchecked, so a
        // list of another element type only fails later, when a cell reads it.
        imagePaths = (List<String>) getArguments().getSerializable("extra_first");
        gridView = (GridView) mainView.findViewById(R.id.gridView);
        adapter = new MyAdapter(getRLActivity(), null, imagePaths);
        gridView.setAdapter(adapter);
        gridView.setSelector(new ColorDrawable(0)); // 去掉点击GridView时背影颜色
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Only the tapped index is returned, not the path, so the caller must still hold
                // the same list to map the index back to an image.
                intent.putExtra("extra_first", position); // index
                getRLActivity().setResult(Activity.RESULT_OK, intent);
                getRLActivity().finish();
                getRLActivity().overridePendingTransition(R.anim.hold_anim, R.anim.dialog_exit_anim);
            }
        });
    }

    /**
     * One grid cell per path; a recycled convertView is reused and a new item layout is inflated
     * only when none is given.
     */
    class MyAdapter extends IAdapter<List<String>> {

        public MyAdapter(Context context, IAdapterClick adapterClick, List<String> datas) {
            super(context, adapterClick, datas);
        }

        @Override
        @NotProguard
        public View getView(int position, View convertView, ViewGroup parent) {
            String imagePath = datas.get(position);
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.ba_image_gridview_item, null);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.child_image);
            IImage.loadImage(imagePath, imageView);
            return imageView;
        }
    }

    /**
     * Toolbar back action: closes without calling setResult, so the caller gets the activity's
     * default result instead of an index.
     */
    @Override
    @NotProguard
    public void doBack(View aty) {
        getRLActivity().finish();
        getRLActivity().overridePendingTransition(R.anim.hold_anim, R.anim.dialog_exit_anim);
    }
}

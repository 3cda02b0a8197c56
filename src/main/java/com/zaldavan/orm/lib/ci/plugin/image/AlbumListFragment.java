package com.zaldavan.orm.lib.ci.plugin.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.adapter.IAdapter;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.plugin.image.model.PictureFolder;
import com.zaldavan.orm.lib.ci.plugin.image.util.CIPImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:图片文件夹列表，openPicker 的第一页。A folder opens the picture grid; the grid's OK
 * closes this page with OK too, and back closes it with 1000.
 */
public class AlbumListFragment extends BaseFragment {

    private final List<PictureFolder> folders = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ListView listView;
    private ImageView progress;

    @Override
    public int getLayoutId() {
        return R.layout.plugin_image_activity_album_list;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setRLTitle(getString(R.string.cipimage_choose_image));
        progress = (ImageView) mainView.findViewById(R.id.iv_progress_bar);
        progress.startAnimation(AnimationUtils.loadAnimation(getRLActivity(), R.anim.plugin_image_rotate_loading));
        listView = (ListView) mainView.findViewById(R.id.plugin_id_listview);
        final FolderAdapter adapter = new FolderAdapter(getRLActivity(), folders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_folder_path", folders.get(position).getFolderPath());
                NtFragActivity.accessInForResult(getRLActivity(), PictureGridFragment.class, bundle, 10001);
            }
        });
        final Context context = getRLActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PictureFolder> found = CIPImageUtil.getImageFolders(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDetached() || getActivity() == null) {
                            return;
                        }
                        progress.clearAnimation();
                        ((View) progress.getParent()).setVisibility(View.GONE);
                        folders.addAll(found);
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            getRLActivity().setResult(resultCode, data);
            getRLActivity().finish();
        }
    }

    @Override
    public void onBackPressed() {
        getRLActivity().setResult(1000, null);
        getRLActivity().finish();
    }

    private static class FolderAdapter extends IAdapter<List<PictureFolder>> {

        FolderAdapter(Context context, List<PictureFolder> list) {
            super(context, null, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.plugin_image_item_album_list, null);
            PictureFolder folder = datas.get(position);
            ((TextView) view.findViewById(R.id.textview)).setText(folder.getFolderName() + "(" + folder.getCount() + ")");
            try {
                IImage.loadImage("file://" + folder.getFirstImagePath(), (ImageView) view.findViewById(R.id.imageView));
            } catch (Exception e) {
                logger.e(e);
            }
            return view;
        }
    }
}

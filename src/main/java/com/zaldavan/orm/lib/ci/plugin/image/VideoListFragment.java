/*
 * Lists the folders that hold videos, largest count first, and relays a chosen item back to the
 * caller. onViewCreated binds FolderAdapter to the still-empty pictureFolders, starts a spinning
 * loader and calls adjustStatusBarHeight. That method scans on a new thread with
 * CIPImageUtil.getVideoFolders, sorts the folders and posts them to the main-looper handler as
 * message 1000. The handler hides the loader, refills pictureFolders and refreshes the list.
 * Tapping a folder opens VideoGridFragment with request 10001; its RESULT_OK answer is forwarded
 * together with its data. Back and the left title area finish with result code 1000 and no data.
 */
package com.zaldavan.orm.lib.ci.plugin.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.adapter.IAdapter;
import com.zaldavan.orm.base.ui.adapter.IAdapterClick;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.ui.page.NtFragActivity;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.plugin.image.model.PictureFolder;
import com.zaldavan.orm.lib.ci.plugin.image.util.CIPImageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能描述:视频文件夹列表
 */

public class VideoListFragment extends BaseFragment implements Serializable {
    private static final long serialVersionUID = 1L;
    //文件夹列表
    private ListView lvAlbumList;
    //进度条
    private ImageView ivProgressBar;
    //数据容器  List<PictureFolder>
    private List<PictureFolder> pictureFolders = new ArrayList<>();
    //主线程Handler，接收扫描结果(1000)
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1000 matches the what value set by obtainMessage in the scan thread. Any other
            // message is ignored.
            if (msg.what == 1000) {
                try {
                    // If the fragment has been detached, the update is skipped and the views stay
                    // as they were.
                    if (isDetached()) {
                        return;
                    }
                    //关闭进度显示动画
                    ivProgressBar.clearAnimation();
                    ((View) ivProgressBar.getParent()).setVisibility(View.GONE);
                    //将内存中已经扫描好的视频文件列表显示在页面
                    //显示文件夹列表
                    List<PictureFolder> allFolders = (List<PictureFolder>) msg.obj;
                    // clear plus addAll keeps the very list instance that was handed to
                    // FolderAdapter, so notifyDataSetChanged sees the new rows. A null result
                    // leaves the list empty, though the loader is still hidden.
                    pictureFolders.clear();
                    if (allFolders != null) {
                        pictureFolders.addAll(allFolders);
                    }

                    //刷新列表
                    adapter.notifyDataSetChanged();
                    // The list is shown only after the first result arrives; until then only the
                    // loader's container is visible.
                    lvAlbumList.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // Any exception raised while updating the views is logged and swallowed, so
                    // the screen stays in whatever state it had reached.
                    logger.e(e);
                }
            }
        }
    };
    //adapter
    private FolderAdapter adapter;

    /**
     * Despite its name, this starts the background scan. The folders are sorted on the worker
     * thread, and the handler only receives the list that is ready to show.
     */
    private void adjustStatusBarHeight() {
        //开启子线程扫描所有的视频文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // handler is set where the field is declared, so this check passes whenever
                    // the fragment has been constructed.
                    if (handler != null) {
                        //扫描得到视频文件夹列表
                        List<PictureFolder> folder = CIPImageUtil.getVideoFolders(getActivity());
                        //对集合进行重新排列
                        Collections.sort(folder, new CompareByCount());
                        //创建一个消息
                        Message msg = handler.obtainMessage(1000, folder);
                        //发送消息
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // If the scan or the sort throws, the error is only logged and no message is
                    // sent, so the loader keeps spinning and the list stays hidden.
                    logger.e(e);
                }
            }
        }).start();
    }

    /**
     * 点击返回
     */
    @Override
    public void doBack(View v) {
        // Back ends the page the same way a tap on the left title area does: result code 1000, no
        // data.
        onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.plugin_image_activity_album_list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The data is forwarded as is, so the caller receives the url and thumb extras set in
        // VideoGridFragment.finishWithPicture.
        if (requestCode == 10001 && resultCode == -1) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    @Override
    public void onBackPressed() {
        getRLActivity().setResult(1000, null);
        getRLActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //设置标题名称
        setRLTitle(getString(R.string.cipimage_select_video));

        getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This duplicates onBackPressed, so both exits give the caller the same result.
                getRLActivity().setResult(1000, null);
                getRLActivity().finish();
            }
        });
        // 进度条
        ivProgressBar = (ImageView) mainView.findViewById(R.id.iv_progress_bar);
        // list
        lvAlbumList = (ListView) mainView.findViewById(R.id.plugin_id_listview);
        // 绑定适配器
        adapter = new FolderAdapter(getRLActivity(), null, pictureFolders);
        // pictureFolders is still empty here, so the sort in the constructor has nothing to
        // reorder. The real ordering comes from the scan thread.
        lvAlbumList.setAdapter(adapter);
        //开启进度显示
        Animation operatingAnim = AnimationUtils.loadAnimation(getRLActivity(), R.anim.plugin_image_rotate_loading);
        // The animation is cleared, and its parent hidden, only when message 1000 is handled.
        ivProgressBar.startAnimation(operatingAnim);
        //开始扫描视频文件夹
        adjustStatusBarHeight();

        lvAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // These keys are the ones VideoGridFragment.onViewCreated reads. The position
                // indexes pictureFolders, which is the list the adapter shows.
                bundle.putString("extra_folder_path", pictureFolders.get(position).getFolderPath());
                bundle.putSerializable("list", (Serializable) pictureFolders.get(position).pictureInfos);
                // 文件夹列表项点击操作:打开文件夹预览页，并显示图片列表
                NtFragActivity.accessInForResult(getRLActivity(), VideoGridFragment.class, bundle, 10001);
            }
        });
    }

    //根据图片的数量做排序
    private class CompareByCount implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByCount((PictureFolder) o1, (PictureFolder) o2);
        }

        public int compareByCount(PictureFolder folder1, PictureFolder folder2) {
            // The arguments are swapped, which gives descending order. For example, counts 3 and 7
            // sort as [7, 3].
            return folder2.getCount().compareTo(folder1.getCount()); // 降序
        }
    }

    //FolderAdapter
    public class FolderAdapter extends IAdapter<List<PictureFolder>> {

        public FolderAdapter(Context context, IAdapterClick pInterface, List<PictureFolder> folderList) {
            super(context, pInterface, folderList);
            //根据图片的数量做排序
            Collections.sort(folderList, new CompareByCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View mView;
            ViewHolder viewHolder;
            // A view without a holder tag is inflated again rather than cast.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                mView = inflater.inflate(R.layout.plugin_image_item_album_list, null);

                viewHolder.thumbView = (ImageView) mView.findViewById(R.id.imageView);
                viewHolder.titleView = (TextView) mView.findViewById(R.id.textview);
                viewHolder.tempView = (View) mView.findViewById(R.id.videoTempView);
                mView.setTag(viewHolder);
            } else {
                mView = convertView;
                viewHolder = (ViewHolder) mView.getTag();
            }

            //当前文件夹
            PictureFolder pictureFolder = datas.get(position);
            //标题显示  folderName + "(" + folder.getCount() + ")"
            viewHolder.titleView.setText(pictureFolder.getFolderName() + "(" + pictureFolder.getCount() + ")");
            //显示图片
            if (pictureFolder.getCount() > 0) {
                IImage.loadImage(pictureFolder.getFirstImagePath(), viewHolder.thumbView);
            }
            viewHolder.tempView.setVisibility(View.VISIBLE);
            return mView;
        }

        private class ViewHolder {
            //缩略图
            ImageView thumbView;
            //文件夹名称
            TextView titleView;
            //临时
            View tempView;
        }
    }
}

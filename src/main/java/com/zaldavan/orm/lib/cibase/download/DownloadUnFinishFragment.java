/*
 * Shows the downloads that are not finished as a list and lets the user start or pause each one.
 * downloadInfos is shared with MyAdapter. It is filled on a background thread after the activity
 * is created and handed to the main thread through listHandler. Status updates come in through
 * onDownloadChange and downloadChangeReceiver, which share the same logic. A completed entry is
 * removed, a visible row is rebound in place, and an unseen entry is appended. Entries are matched
 * with List remove, indexOf and contains, so matching follows DownloadInfo.equals.
 */
package com.zaldavan.orm.lib.cibase.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.dl.DlFactory;
import com.zaldavan.orm.base.dl.DownloadInfo;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.adapter.IAdapter;
import com.zaldavan.orm.base.ui.adapter.IAdapterClick;
import com.zaldavan.orm.base.ui.adapter.TagBean;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.lib.ci.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadUnFinishFragment extends BaseFragment implements DownloadProgress {
    private ListView listView = null;
    private DownloadResolver resolver = null;
    private MyAdapter adapter = null;
    /**
     * Passed to MyAdapter when it is built. The code changes this list in place and then calls
     * notifyDataSetChanged; it never hands the adapter a new list.
     */
    private List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
    private boolean loaded = false;

    @Override
    @NotProguard
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView) v.findViewById(R.id.listView);

        adapter = new MyAdapter(getRLActivity(), new IAdapterClick() {
            @Override
            public void onAdapterViewClick(View v, int groupPosition, int childPosition, int position) {
                DownloadInfo info = downloadInfos.get(groupPosition);
                // Statuses -2, -1 and -4 (paused, error, warn, as DownloadService sets them) get a
                // start request. Pending (1) and downloading (3) get a pause request.
                if (info.status == -2 || info.status == -1 || info.status == -4) {
                    DlFactory.getInstance(getRLActivity()).start(info.downloadId);
                } else {
                    DlFactory.getInstance(getRLActivity()).pause(info.downloadId);
                }
            }
        }, downloadInfos);
        listView.setAdapter(adapter);
        return v;
    }

    private BroadcastReceiver downloadChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("info");
            if (info != null) {
                if (info.status == -3) {
                    downloadInfos.remove(info);
                } else {
                    // getView tags each row with its downloadId as an Integer. findViewWithTag
                    // compares tags with equals, so a visible row is found and updated without
                    // refreshing the whole list.
                    View child = listView.findViewWithTag(info.downloadId);
                    if (child != null) {
                        int indexOf = downloadInfos.indexOf(info);
                        DownloadInfo downloadInfo = downloadInfos.get(indexOf);
                        downloadInfo.progress = info.progress;
                        downloadInfo.status = info.status;
                        downloadInfo.localPath = info.localPath;
                        downloadInfo.speed = info.speed;
                        bindItemView(child, downloadInfo);
                        return;
                    } else {
                        // The entry has no visible row: if the list already holds it, nothing
                        // changes; otherwise it is appended and the list refreshed.
                        if (downloadInfos.contains(info)) {
                            return;
                        }
                        downloadInfos.add(info);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    @NotProguard
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resolver = new DownloadResolver(getRLActivity());
        loadDownloadInfos();
    }

    @Override
    @NotProguard
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Created on the thread that builds the fragment, so handleMessage runs there. Message what 1
     * carries the loaded list, which replaces the contents; a null list leaves it empty.
     */
    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                List<DownloadInfo> list = (List<DownloadInfo>) msg.obj;
                downloadInfos.clear();
                if (list != null) {
                    downloadInfos.addAll(list);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    // 后台查询未完成的下载并交给 listHandler 刷新列表
    private void loadDownloadInfos() {
        new Thread() {
            @Override
            public void run() {
                // The database is read off the main thread. The result goes back to the main
                // thread as message 1.
                List<DownloadInfo> list = resolver.queryAllDownloadInfo(false);
                listHandler.sendMessage(listHandler.obtainMessage(1, list));
            }
        }.start();
    }

    /**
     * Statuses -1, -4 and -2 show the paused text and the start button. Status 1 shows the waiting
     * text. Any other status shows the downloading text with the percentage (for example "…45%")
     * and the pause button.
     */
    private void bindItemView(View convertView, DownloadInfo t1) {
        TextView play = (TextView) convertView.findViewById(R.id.play);
        TextView tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
        ProgressBar progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
        progressbar.setProgress(t1.progress);
        int resId = 0;
        if (t1.status == -1 || t1.status == -4 || t1.status == -2) {
            resId = R.drawable.start_btn;
            tvProgress.setText(ResUtils.getRes(getRLActivity()).getString("cw_download_pause"));
        } else {
            if (t1.status == 1) {
                tvProgress.setText(ResUtils.getRes(getRLActivity()).getString("cw_download_waitdownload"));
            } else {
                tvProgress.setText(ResUtils.getRes(getRLActivity()).getString("cw_download_downloading") + t1.progress + "%");
            }
            resId = R.drawable.pause_btn;
        }

        play.setBackgroundResource(resId);
    }

    class MyAdapter extends IAdapter<List<DownloadInfo>> {

        public MyAdapter(Context context, IAdapterClick click, List<DownloadInfo> tList) {
            super(context, click, tList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and fully rebound. The row's tag is reset to this entry's
            // downloadId for the receiver lookups.
            DownloadInfo t1 = datas.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.download_unfinish_fragment_item, null);
            }
            TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
            ImageView ivCourse = (ImageView) convertView.findViewById(R.id.imageView);
            tvTitle.setText(t1.title);
            IImage.loadImage(t1.picUrl, ivCourse);
            bindItemView(convertView, t1);
            setAdapterItemClick(convertView.findViewById(R.id.play), new TagBean(position));
            convertView.setTag(t1.downloadId);
            return convertView;
        }

    }

    @Override
    @NotProguard
    public void onDownloadChange(DownloadInfo info) {
        if (info != null) {
            if (info.status == -3) {
                downloadInfos.remove(info);
            } else {
                View child = listView.findViewWithTag(info.downloadId);
                if (child != null) {
                    int indexOf = downloadInfos.indexOf(info);
                    DownloadInfo downloadInfo = downloadInfos.get(indexOf);
                    downloadInfo.progress = info.progress;
                    downloadInfo.status = info.status;
                    downloadInfo.localPath = info.localPath;
                    downloadInfo.speed = info.speed;
                    bindItemView(child, downloadInfo);
                    return;
                } else {
                    if (downloadInfos.contains(info)) {
                        return;
                    }
                    downloadInfos.add(info);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    @NotProguard
    public int getLayoutId() {
        // This layout must hold the R.id.listView used in onCreateView.
        return R.layout.download_fragment;
    }

}

/*
 * Lists the download records that DownloadResolver.queryAllDownloadInfo(true) returns. loadData
 * queries on a new thread and posts the result as message 1. The handler replaces the contents of
 * downloadInfos, the list given to MyAdapter, and refreshes the list. Tapping a row's play view
 * opens the file according to its fileType. A long press remembers the row and shows an action
 * sheet whose one item removes the entry and asks DlFactory to delete the file. Every download
 * change reloads the whole list.
 */
package com.zaldavan.orm.lib.cibase.download;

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
import android.widget.TextView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.dl.DlFactory;
import com.zaldavan.orm.base.dl.DownloadInfo;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.adapter.IAdapter;
import com.zaldavan.orm.base.ui.adapter.IAdapterClick;
import com.zaldavan.orm.base.ui.adapter.TagBean;
import com.zaldavan.orm.base.ui.dialog.ActionSheetListDialog;
import com.zaldavan.orm.base.ui.page.BaseFragment;
import com.zaldavan.orm.base.utils.DocumentUtils;
import com.zaldavan.orm.base.utils.FileUtils;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.cibase.image.PreImageViewFragment;
import com.zaldavan.orm.lib.cibase.player.play.PlayerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载完成的页面fragment
 *
 */
public class DownloadFinishFragment extends BaseFragment implements DownloadProgress {
	private ListView listView = null;
	private DownloadResolver resolver=null;
	private MyAdapter adapter=null;
	private List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
	private ActionSheetListDialog actionSheet = null;
 	/**
 	 * Stays -1 until a long press stores a row index, which the action sheet's callback then
 	 * removes.
 	 */
 	private int  selectedPosition=-1;
	@NotProguard
	@Override
	public int getLayoutId() {
		return R.layout.download_fragment;
	}
	
	@NotProguard
	public void loadData(){
		new Thread() {
			public void run() {
				// The query runs off the main thread; only the handler touches downloadInfos and
				// the adapter.
				handler.sendMessage(handler.obtainMessage(1, resolver.queryAllDownloadInfo(true)));
			}
		}.start();
	 }
	
	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if(msg.what==1){
				List<DownloadInfo> datas= (List<DownloadInfo>) msg.obj;
				// downloadInfos is changed in place and never reassigned, since it is the object
				// passed to MyAdapter's constructor. A null or empty result leaves the list empty.
				downloadInfos.clear();
				if (datas != null&&datas.size()>0) {
					downloadInfos.addAll(datas);
				}
				// The adapter exists by now, because onCreateView runs before onActivityCreated
				// starts the first load.
				adapter.notifyDataSetChanged();
			}
			
		};
	};
	
	
	@NotProguard
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The config has a cancel entry and an item array holding a single delete entry; a JSON
		// error is logged and leaves the sheet unconfigured.
		actionSheet=new ActionSheetListDialog(getRLActivity());
		try {
			JSONObject config=new JSONObject();
			
			JSONObject jdata1=new JSONObject();
			jdata1.put("title", ResUtils.getRes(getRLActivity()).getString("aa_orm_cancel"));
			jdata1.put("color", "#000000");
			config.put("cancel", jdata1);
			
			JSONArray array=new JSONArray();
			
			JSONObject jdata=new JSONObject();
			jdata.put("title", ResUtils.getRes(getRLActivity()).getString("aa_orm_delete"));
			jdata.put("color", "#ff2d2d");
			array.put(jdata);
			config.put("item", array);
			config.put("canceledOnTouchOutside", "0");
			actionSheet.setData(config,"");
		} catch (Exception e) {
			logger.e(e);
		}
		actionSheet.setOnItemClickListener(new ActionSheetListDialog.OnItemClickListener() {

			@Override
			public void onItemClickListener(String name, int index) {
				// With one configured item, name and index are not checked. The row is dropped
				// from the list and the view refreshed before the file deletion is requested by
				// downloadId.
				DownloadInfo info=downloadInfos.remove(selectedPosition);
				adapter.notifyDataSetChanged();
				DlFactory.getInstance(getRLActivity()).deleteFile(info.downloadId);
			}
			
		});
		// Must be set before loadData, because the background thread reads resolver.
		resolver=new DownloadResolver(getRLActivity());
		loadData();
		
	}

	@NotProguard
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listView);
        adapter=new MyAdapter(getRLActivity(), new IAdapterClick() {
			
			@Override
			public void onAdapterViewClick(View v, int pos, int adpterPos, int actionTag) {
				DownloadInfo info=downloadInfos.get(pos);
				try {
					// Dispatch by fileType: 0 plays offline, 1 opens the music player, 2 and 3
					// open a document, 4 previews an image, and 6 installs an APK. Any other
					// value, 5 included, shows the unsupported-type toast.
					if(info.fileType==0){//视频
						PlayerUtils.doOfflinePlay(getRLActivity(), info.resId, info.title, info.localPath, null, 0, 0, 0, 0, 1);
					}else if(info.fileType==1){//音频
						try {
							// The audio player gets a one-element path array and starts at index
							// 0.
							Intent intent=new Intent("com.zaldavan.orm.lib.ci.action.PMusicPlayerActivity");
							String[] filePaths=new String[1];
							filePaths[0]=info.localPath;
							intent.putExtra("audioList", filePaths);
							intent.putExtra("fileIndex", 0);
							getRLActivity().startActivity(intent);
						} catch (Exception e) {
							logger.e(e);
						}
					}else if(info.fileType==2||info.fileType==3){//文档或者其他文件
						DocumentUtils.openDocument(getRLActivity(), info.localPath);
					}else if(info.fileType==4){//图片
						PreImageViewFragment.accessIn(getRLActivity(), info.localPath);
					}else if(info.fileType==6){//apk
						FileUtils.installAPK(info.localPath, getRLActivity());
					}else{//暂不支持的类型
						RLToast.showRLToast(getRLActivity(), ResUtils.getRes(getRLActivity()).getString("cw_download_error_file_type"));
					}
					
				} catch (Exception e) {
					logger.e(e);
				}
			}
			
			@Override
			public void onAdapterViewLongClick(View v, int pos, int adpterPos, int actionTag) {
				// Recorded before showing the sheet, so the delete callback knows which row to
				// remove.
				selectedPosition=pos;
				actionSheet.show();
			}
		}, downloadInfos);
        listView.setAdapter(adapter);
		return view;
	}
	
	@NotProguard
	@Override
	public void onDownloadChange(DownloadInfo info) {
		// The changed record is not used; the whole list is queried again.
		loadData();
	}
	
	class MyAdapter extends IAdapter<List<DownloadInfo>> {

		public MyAdapter(Context context, IAdapterClick adapterClick, List<DownloadInfo> listDatas) {
			super(context, adapterClick, listDatas);
		}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			DownloadInfo bean = datas.get(arg0);
			if (arg1 == null) {
				arg1 = inflater.inflate(R.layout.download_finish_fragment_item, null);
			}
			TextView title=(TextView) arg1.findViewById(R.id.title);
			ImageView imageView=(ImageView) arg1.findViewById(R.id.imageView);
			TextView play =(TextView) arg1.findViewById(R.id.play);
			title.setText(bean.title);
			IImage.loadImage(bean.picUrl, imageView);
			// Types 0 and 1 get the play label; every other type gets the open-file label.
			if(bean.fileType==1||bean.fileType==0){//音频或者视频 显示播放
				play.setText(ResUtils.getRes(getRLActivity()).getString("cw_download_play"));
			}else{
				play.setText(ResUtils.getRes(getRLActivity()).getString("cw_download_open_file"));
			}
			// The click listener sits only on the play view, and the long click on the whole row.
			// Both tags are set on every bind, not just on inflate, because a recycled row shows a
			// different position each time.
			setAdapterItemClick(arg1.findViewById(R.id.play), new TagBean(arg0));
			setAdapterItemLongClick(arg1, new TagBean(arg0));
			return arg1;
		}
	}


	
}

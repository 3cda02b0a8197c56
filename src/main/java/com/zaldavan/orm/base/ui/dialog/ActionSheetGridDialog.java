/*
 * Shows a full-width sheet at the bottom of the screen with icon-and-label items in a grid, an
 * optional title and a cancel button. The constructor builds the window and wires up the adapter
 * and cancel handling. setData then fills in the title, the cancel button's text and colour,
 * whether the dialog can be cancelled, and the items, all from a JSON object. Tapping an item or
 * cancel reports through the listener type declared in ActionSheetListDialog, then dismisses the
 * dialog.
 */
package com.zaldavan.orm.base.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.image.IImage;
import com.zaldavan.orm.base.ui.adapter.IAdapter;
import com.zaldavan.orm.base.ui.adapter.IAdapterClick;
import com.zaldavan.orm.base.ui.adapter.TagBean;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.JsonUtils;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NotProguard
public class ActionSheetGridDialog extends Dialog {
	private GridView gridView = null;
	private TextView cancel;
	private TextView titleTxt;
	private LinearLayout titleLayout;
	private List<ActionSheetItem> list = new ArrayList<ActionSheetItem>();
	private MyAdapter adapter = null;
	private ActionSheetListDialog.OnItemClickListener clickListener = null;
	/**
	 * Text reported to the listener when cancel is tapped; it comes from a resource string at
	 * construction and is replaced by the JSON cancel title in setData.
	 */
	String cancelText = "";

	public ActionSheetGridDialog(Context context) {
		super(context, ResUtils.getRes(context).getResStyleID(
				"aa_orm_actionsheet"));
		final Context mContext = context;
		cancelText = ResUtils.getRes(context).getString("aa_orm_cancel");
		// The cast needs an Activity context; any other Context makes construction throw
		// ClassCastException.
		setOwnerActivity((Activity) context);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(ResUtils.getRes(context).getResStyleID(
				"aa_orm_ActionSheetDialogAnimation"));

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		setContentView(ResUtils.getRes(context).getResLayoutID(
				"aa_orm_actionsheet_grid_dialog"));

		titleTxt = (TextView) findViewById(ResUtils.getRes(context)
				.getResIdID("titleTxt"));
		titleLayout = (LinearLayout) findViewById(ResUtils.getRes(context)
				.getResIdID("titleLayout"));
		titleLayout.setVisibility(View.GONE);

		gridView = (GridView) findViewById(ResUtils.getRes(context).getResIdID(
				"gridView"));
		adapter = new MyAdapter(getContext(), new IAdapterClick() {

			@Override
			public void onAdapterViewClick(View v, int pos, int type, int id) {
				if (clickListener != null) {
					clickListener
							.onItemClickListener(list.get(pos).title, pos);
				}
				dismiss();
			}
		}, list);
		gridView.setAdapter(adapter);

		cancel = (TextView) findViewById(ResUtils.getRes(context).getResIdID(
				"cancel"));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports the cancel text with position -1, which lets a listener tell cancel
				// apart from item indexes 0 and up.
				if (v.getId() == ResUtils.getRes(mContext).getResIdID("cancel")) {
					if (clickListener != null) {
						clickListener.onItemClickListener(
								cancelText, -1);
					}
					dismiss();
				}
			}
		});
	}
	
	/**
	 * The title is applied even when jsonObject is null; everything else changes only when it is
	 * not null. Any exception is logged, and whatever steps ran before it stay applied.
	 */
	public void setData(JSONObject jsonObject,String title) {
		try {
			if (StringUtils.notNull(title)) {
				titleLayout.setVisibility(View.VISIBLE);
				titleTxt.setText(title);
			} else {
				titleLayout.setVisibility(View.GONE);
			}

			if (jsonObject != null) {
				JSONObject cancelObj = jsonObject.optJSONObject("cancel");
				// With a cancel object the button is shown with its title and optional colour;
				// without one the button is hidden and the cancel text reported to the listener
				// stays as it was.
				if (cancelObj != null) {
					cancelText = JsonUtils.getString(cancelObj, "title");
					String color = JsonUtils.getString(cancelObj, "color");
					cancel.setText(cancelText);
					cancel.setVisibility(View.VISIBLE);
					if (!StringUtils.isNull(color)) {
						try {
							// parseColor throws on strings it does not recognise; the catch keeps
							// the previous text colour.
							int colorID = Color.parseColor(color);
							cancel.setTextColor(colorID);
						} catch (Exception e) {
							logger.e(e);
						}
					}
				} else {
					cancel.setVisibility(View.GONE);
				}

				// A value of 1 stops both the back key and outside taps from closing the dialog;
				// any other value allows both.
				if (JsonUtils.getInt(jsonObject, "canceledOnTouchOutside") == 1) {
					setCancelable(false);
					setCanceledOnTouchOutside(false);
				} else {
					setCancelable(true);
					setCanceledOnTouchOutside(true);
				}

				List<ActionSheetItem> temp = new ArrayList<ActionSheetItem>();
				JSONArray itemArray = jsonObject.optJSONArray("item");
				if (itemArray != null) {
					for (int i = 0; i < itemArray.length(); i++) {
						JSONObject obj = itemArray.optJSONObject(i);
						ActionSheetItem bean = new ActionSheetItem();
						bean.title = JsonUtils.getString(obj, "title");
						bean.color = JsonUtils.getString(obj, "color");
						bean.img = JsonUtils.getString(obj, "img");
						temp.add(bean);
					}
				}

				// The adapter was built with this same list, so it is cleared and refilled in
				// place; a missing item array leaves the grid empty.
				this.list.clear();
				if (temp != null) {
					this.list.addAll(temp);
				}
				adapter.notifyDataSetChanged();

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
				// Six items or fewer wrap their content; seven or more fix the grid at 200dp so it
				// scrolls. For example, eight items still take 200dp.
				if (this.list.size() < 7) {
					params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				} else {
					params.height = CIMUtil.dip2px(getContext(), 200);
				}
				gridView.setLayoutParams(params);
			}
		} catch (Exception e) {
			logger.e(e);
		}
	}

	public void setOnItemClickListener(
			ActionSheetListDialog.OnItemClickListener listener) {
		this.clickListener = listener;
	}

	class MyAdapter extends IAdapter<List<ActionSheetItem>> {

		public MyAdapter(Context mContext, IAdapterClick adapterClick,
				List<ActionSheetItem> datas) {
			super(mContext, adapterClick, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActionSheetItem bean = datas.get(position);
			// Row views are recycled, so a view is inflated only when none is offered, and every
			// field is set again below.
			if (convertView == null) {
				convertView = inflater.inflate(ResUtils.getRes(context)
						.getResLayoutID("aa_orm_actionsheet_grid_item"), null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(ResUtils.getRes(ActionSheetGridDialog.this.getContext()).getResIdID(
							"imageView"));
			TextView textView = (TextView) convertView
					.findViewById(ResUtils.getRes(ActionSheetGridDialog.this.getContext()).getResIdID(
							"textView"));
			textView.setText(StringUtils.nullToString(bean.title));
			if (bean.img.startsWith("http://") || bean.img.startsWith("https://")) {
				IImage.loadImage(bean.img, imageView);
			} else {
				CIMUtil.setViewBackground(ActionSheetGridDialog.this.getContext(), imageView, bean.img);
			}
			if (!StringUtils.isNull(bean.color)) {
				try {
					int colorID = Color.parseColor(bean.color);
					textView.setTextColor(colorID);
				} catch (Exception e) {
					logger.e(e);
				}
			} else {
				// With no colour given, the default text_color resource is set explicitly, so a
				// recycled row does not keep another item's colour.
				textView.setTextColor(ResUtils.getRes(ActionSheetGridDialog.this.getContext()).getColor(
						"text_color"));
			}
			// Tags the row with its current position for the click handler set up in the
			// constructor.
			setAdapterItemClick(convertView, new TagBean(position));
			return convertView;
		}

	}
}

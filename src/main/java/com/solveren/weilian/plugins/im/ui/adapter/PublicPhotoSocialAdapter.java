/*
 * Lays out a grid of picked photo thumbnails, each with a delete button. Entries containing
 * "+plus" are drawn as an add tile with no delete button. Other entries are turned into loader
 * URIs in the same way as the photo pager. A delete tap opens a confirmation dialog and, on type
 * 1, hands the entry's path to the owning activity's deleteImg.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.im.ui.activity.PublicPhotoSocialActivity;
import com.solveren.weilian.plugins.im.widgets.AppDialog;

public class PublicPhotoSocialAdapter extends ArrayListAdapter<String> {

	private LayoutInflater mInflater;
	private PublicPhotoSocialActivity mActivity;
	/**
	 * A single holder field is reassigned on each getView call, so it is only valid within that
	 * call.
	 */
	private ViewHolder holder;

	public PublicPhotoSocialAdapter(Activity context,
			PublicPhotoSocialActivity activity) {
		super(context);
		mActivity = activity;
		mInflater = LayoutInflater.from(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.im_image_item_layout, null);
			holder.img_item = (ImageView) convertView.findViewById(R.id.img_item);
			holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind because a recycled view may still carry FIT_XY from the add tile.
		holder.img_item.setScaleType(ImageView.ScaleType.CENTER);
		String filepath = mList.get(position);
		if (!TextUtils.isEmpty(filepath)
				&& filepath.indexOf("+plus") > -1) {
			holder.img_delete.setVisibility(View.GONE);
		} else {
			holder.img_delete.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(filepath)) {
			String tfp;
			// Web URLs are checked before the "+plus" marker, so an http entry containing "+plus"
			// loads the URL but still hides its delete button.
			if (filepath.contains("http://") || filepath.contains("https://")) {
				tfp = filepath;
			} else if (filepath.contains("drawable://")) {
				filepath = filepath.substring("drawable://".length());
				tfp = "drawable://"
						+ mActivity.getResources()
								.getIdentifier(filepath, "drawable",
										mActivity.getPackageName());
			} else if (filepath.contains("+plus")) {
				tfp = "drawable://" + R.drawable.im_ic_add_activity;
				holder.img_item.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				tfp = "file://" + filepath;
			}
			ImageLoader.getInstance().displayImage(tfp, holder.img_item);
		}
		// The path is stored on the button instead of captured, so the listener reads whatever
		// entry the recycled view was last bound to.
		holder.img_delete.setTag(filepath);
		holder.img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View deleteview) {
				AppDialog dio = new AppDialog(mContext);
				dio.show("", "您确定删除吗？", "确定", "取消");
				dio.setOnItemClickListener(new AppDialog.OnItemClickListener() {

					@Override
					public void itemClick(int type) {
						// Only a type of 1 from the dialog triggers deletion; any other type
						// closes without change.
						if (type == 1) {
							mActivity.deleteImg(String.valueOf(deleteview.getTag()));
						}
					}
				});
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img_item;
		ImageView img_delete;
	}

}

/*
 * Binds a grid of pictures from a list of Employee records, of which only the image URL is read.
 * Each cell inflates its layout once and keeps its two image views in a ViewHolder stored as the
 * view's tag, hides the delete icon and loads the URL through the shared ImageLoader. Tapping a
 * cell opens PhotoViewActivity with every URL in list order plus the tapped cell's index, so the
 * viewer starts on that picture.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.im.models.Employee;
import com.solveren.weilian.plugins.im.ui.activity.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

public class ShowImageAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount is zero before setDataSource; the list passed in is kept by
	 * reference, so later changes to it need notifyDataSetChanged.
	 */
	private List<Employee> dataSource = new ArrayList<Employee>();
	private LayoutInflater mInflater;
	private Context mContext;
	private ViewHolder holder;

	public ShowImageAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {// view缓存复用
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.im_image_item_layout, null);
			holder.img_item = (ImageView) convertView.findViewById(R.id.img_item);
			holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Employee bean = dataSource.get(position);
		// Hidden on every bind, so recycled cells never show the delete icon.
		holder.img_delete.setVisibility(View.GONE);
		System.out.println("image url : " + bean.getCimgurl());
		ImageLoader.getInstance().displayImage(bean.getCimgurl(), holder.img_item);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent photoViewIntent = new Intent(mContext, PhotoViewActivity.class);
				ArrayList<String> picUrls = new ArrayList<String>();
				int index = 0;
				int cbIndex = 0;
				int currentIndex = 0;
				// index and cbIndex advance together, so currentIndex ends equal to position:
				// tapping position 2 of five cells sends five URLs with initIndex 2.
				for (Employee cb : dataSource) {
					if (cbIndex == position) {
						currentIndex = index;
					}
					String url = cb.getCimgurl();
					picUrls.add(url);
					index++;
					cbIndex++;
				}
				photoViewIntent.putStringArrayListExtra("picUrls", picUrls);
				photoViewIntent.putExtra("initIndex", currentIndex);
				mContext.startActivity(photoViewIntent);
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataSource.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setDataSource(List<Employee> dataSource) {
		// A null list is ignored and the previous one is kept.
		if (dataSource != null) {
			this.dataSource = dataSource;
		}
	}

	class ViewHolder {
		public ImageView img_item; 
		public ImageView img_delete;
	}

	public List<Employee> getDataSource() {
		return dataSource;
	}
}

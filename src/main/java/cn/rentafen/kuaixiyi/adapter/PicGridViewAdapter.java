/*
 * Fills a grid with circular network images, one for each URL in the list, each cell sized from
 * the width_129 and height_109 dimension resources. New cells are built in code rather than
 * inflated. A recycled cell is reused by casting convertView straight to MyCircleImageView, so
 * getView does not use the nested ViewHolder.
 */
package cn.rentafen.kuaixiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.myview.MyCircleImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class PicGridViewAdapter extends BaseAdapter {

	private Context mContext;

	private List<String> mPicList;
	private ImageLoader mImageLoader;

	@SuppressWarnings("unused")
	class ViewHolder {
		MyCircleImageView mMyCircleImageView;
	}

	public PicGridViewAdapter(Context context, ImageLoader imageLoader,
			List<String> picList) {
		mContext = context;
		this.mPicList = picList;
		mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return mPicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyCircleImageView mMyCircleImageView;
		if (convertView == null) {
			mMyCircleImageView = new MyCircleImageView(mContext);
			mMyCircleImageView
					.setLayoutParams(new AbsListView.LayoutParams(mContext
							.getResources().getDimensionPixelSize(
									R.dimen.width_129), mContext.getResources()
							.getDimensionPixelSize(R.dimen.height_109)));
			mMyCircleImageView.setAdjustViewBounds(false);
			mMyCircleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			mMyCircleImageView = (MyCircleImageView) convertView;
		}
		// The URL is set on every call, for new and recycled cells alike, so a reused cell
		// switches to the picture for this position.
		mMyCircleImageView.setImageUrl(mPicList.get(position), mImageLoader);
		return mMyCircleImageView;
	}
}

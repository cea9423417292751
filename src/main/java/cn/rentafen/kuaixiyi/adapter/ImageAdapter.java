/*
 * Supplies views for a Gallery that loops over a list of image URLs, loading each image through
 * the given Volley ImageLoader. getCount reports Integer.MAX_VALUE and getView maps any position
 * back into the list with a modulo, so scrolling never reaches an end. Each call builds a new
 * NetworkImageView whose height comes from the height_133 dimension, and wraps it in a
 * RelativeLayout with 2 pixels of padding.
 */
package cn.rentafen.kuaixiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.rentafen.kuaixiyi.R;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	List<String> mList;
	private Context context;

	ImageLoader mImageLoader;
	int mGalleryItemBackground;
	private static final int IMAGE_PX_HEIGHT = 408;


	public ImageAdapter(Context context, List<String> list,
			ImageLoader imageLoader) {
		this.mList = list;
		this.context = context;
		this.mImageLoader = imageLoader;

	}

	// Effectively endless so the gallery can scroll in a loop
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetworkImageView v = new NetworkImageView(context);

		if (mList != null && mList.size() > 0) {
			// With three URLs, position 7 gives 7 % 3 = 1, the second URL; an empty or null list
			// skips loading and leaves the image blank.
			String imgUrl = mList.get(position % mList.size());
			v.setImageUrl(imgUrl, mImageLoader);
		}
		int height = (int) context.getResources().getDimension(
				R.dimen.height_133);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		v.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(height)));

		RelativeLayout borderImg = new RelativeLayout(context);
		borderImg.setPadding(2, 2, 2, 2);

		borderImg.addView(v);

		return borderImg;
	}

}

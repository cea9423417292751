/*
 * Serves an endless carousel from a finite URL list: the count is Integer.MAX_VALUE and every
 * position wraps by position % mList.size(), so 3 URLs map position 5 to index 2. Each bind builds
 * a fresh NetworkImageView with the logo as placeholder, and a tap opens FlowActivity with the
 * wrapped index as "image_id". The list must not be empty, since a modulo by zero throws.
 */
package cn.rentafen.kuaixiyi.myview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.utils.BitmapCache;
import cn.rentafen.kuaixiyi.view.FlowActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.List;

/**
 * 首页轮播广告的适配器，位置按图片个数循环
 */
public class HomeImageAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Package-private so CircleFlowIndicator can count the real pictures instead of the reported
	 * count.
	 */
	List<String> mList;
	private ImageLoader mImageLoader;

	public HomeImageAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
		mImageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public String getItem(int position) {
		return mList.get(position % mList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; ViewFlow caches nearby pages itself and passes no view to reuse.
		NetworkImageView v = new NetworkImageView(mContext);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		v.setDefaultImageResId(R.drawable.logo);
		v.setImageUrl(getItem(position), mImageLoader);
		// 第n张广告的详情是FlowActivity里flag为10+n的那一页
		final int image_id = position % mList.size();
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, FlowActivity.class);
				intent.putExtra("image_id", image_id);
				mContext.startActivity(intent);
			}
		});
		return v;
	}
}

/*
 * Makes one NetworkImageView per picture URL, built in code with no layout file and reused when
 * the flow hands back a view. Pictures load through a loader this adapter creates with its own
 * Volley request queue and BitmapCache. The tap behaviour does not depend on the position, so the
 * click listener is set once when the view is created.
 */
package cn.rentafen.kuaixiyi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.rentafen.kuaixiyi.utils.BitmapCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.List;

/**
 * One whole shop picture a page of ImageShow's ViewFlow; a tap on it sends "action.finish",
 * which closes ImageShow.
 */
public class ShowImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mPicList;
	private ImageLoader mImageLoader;

	public ShowImageAdapter(Context context, List<String> picList, int pos) {
		mContext = context;
		mPicList = picList;
		mImageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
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
		NetworkImageView imageView;
		if (convertView == null) {
			imageView = new NetworkImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// FIT_CENTER keeps the picture's aspect ratio and shows it whole inside the page.
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An implicit broadcast carrying only an action, so every receiver registered
					// for "action.finish" gets it.
					mContext.sendBroadcast(new Intent("action.finish"));
				}
			});
		} else {
			imageView = (NetworkImageView) convertView;
		}
		imageView.setImageUrl(mPicList.get(position), mImageLoader);
		return imageView;
	}
}

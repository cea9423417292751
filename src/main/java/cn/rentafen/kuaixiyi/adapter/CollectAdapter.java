/*
 * Shows one row per favourite, so the row count follows the favourites list, not the merchant
 * list. Each row finds its shop by a linear search of the merchant list, repeated on every bind
 * through getItem. When no shop matches, the row shows only the favourite's stored shop name.
 * Pictures load through an ImageLoader this adapter builds with its own Volley request queue and
 * BitmapCache.
 */
package cn.rentafen.kuaixiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.bean.SCInfo;
import cn.rentafen.kuaixiyi.mode.BusinessMode;
import cn.rentafen.kuaixiyi.utils.BitmapCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.List;

/**
 * A row per favourite of the user, with that shop's details taken from the merchant list (the
 * shop whose id, kept in BusinessMode's tel, is the favourite's shop id).
 */
public class CollectAdapter extends BaseAdapter {

	private Context mContext;
	private List<SCInfo> mSCList;
	private List<BusinessMode> mBusinessList;
	private ImageLoader mImageLoader;

	public CollectAdapter(Context context, List<SCInfo> scList, String userid,
			List<BusinessMode> businessList) {
		mContext = context;
		mSCList = scList;
		mBusinessList = businessList;
		mImageLoader = new ImageLoader(Volley.newRequestQueue(context), new BitmapCache());
	}

	@Override
	public int getCount() {
		return mSCList.size();
	}

	/** The shop of the favourite at this row, or null while the merchant list lacks it. */
	@Override
	public BusinessMode getItem(int position) {
		// The first merchant whose tel equals the favourite's shop id wins; later duplicates are
		// never reached.
		String shopId = mSCList.get(position).getShopId();
		for (BusinessMode mode : mBusinessList) {
			// A merchant with a null tel is skipped rather than compared, and a null shop id
			// matches no merchant because equals(null) is false.
			if (mode.getTel() != null && mode.getTel().equals(shopId)) {
				return mode;
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.collect_item, null);
			viewHolder = new ViewHolder();
			viewHolder.pic = (NetworkImageView) convertView.findViewById(R.id.collect_pic);
			viewHolder.name = (TextView) convertView.findViewById(R.id.collect_name);
			viewHolder.level = (RatingBar) convertView.findViewById(R.id.collect_level);
			viewHolder.addr = (TextView) convertView.findViewById(R.id.collect_addr);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.collect_distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BusinessMode mode = getItem(position);
		if (mode == null) {
			// Only the stored name is set; the method returns before the picture, rating, address
			// and distance are bound.
			viewHolder.name.setText(mSCList.get(position).getShopName());
			return convertView;
		}
		viewHolder.pic.setImageUrl(mode.getUrl(), mImageLoader);
		viewHolder.name.setText(mode.getName());
		viewHolder.level.setRating(mode.getLevel());
		viewHolder.addr.setText(mode.getAddr());
		viewHolder.distance.setText(mode.getDistance() + "m");
		return convertView;
	}

	class ViewHolder {
		NetworkImageView pic;
		TextView name;
		RatingBar level;
		TextView addr;
		TextView distance;
	}
}

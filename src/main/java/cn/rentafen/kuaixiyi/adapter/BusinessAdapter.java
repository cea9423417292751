/*
 * Binds BusinessMode entries to business_item rows, reusing each row's child views through a
 * ViewHolder kept in the view's tag. Pictures load through the ImageLoader passed in, so its cache
 * is shared with whoever created it. The activities line comes from activities() and is hidden
 * when nothing is running, and the favourite badge appears only when sc is 1.
 */
package cn.rentafen.kuaixiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.mode.BusinessMode;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * Rows of the nearby shops: picture, name, level, distance, activities and the favourite badge.
 * The list is the caller's own, so addBusinessMode also grows the caller's list.
 */
public class BusinessAdapter extends BaseAdapter {

	private Context mContext;
	private List<BusinessMode> mBusinessList;
	private ImageLoader mImageLoader;

	public BusinessAdapter(Context context, List<BusinessMode> businessList,
			ImageLoader imageLoader) {
		mContext = context;
		mBusinessList = businessList;
		mImageLoader = imageLoader;
	}

	/**
	 * Does not notify the list view; call notifyDataSetChanged after adding so the new row
	 * appears.
	 */
	public void addBusinessMode(BusinessMode businessMode) {
		mBusinessList.add(businessMode);
	}

	@Override
	public int getCount() {
		return mBusinessList.size();
	}

	@Override
	public BusinessMode getItem(int position) {
		return mBusinessList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.business_item, null);
			viewHolder = new ViewHolder();
			viewHolder.pic = (NetworkImageView) convertView.findViewById(R.id.shop_pic);
			viewHolder.name = (TextView) convertView.findViewById(R.id.shop_name);
			viewHolder.level = (RatingBar) convertView.findViewById(R.id.shop_level);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.shop_distance);
			viewHolder.activities = (TextView) convertView.findViewById(R.id.shop_activities);
			viewHolder.favorit = (TextView) convertView.findViewById(R.id.favorit_shop);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BusinessMode mode = mBusinessList.get(position);
		// On a reused row, NetworkImageView drops the previous shop's pending request when given a
		// different URL, so the old picture doesn't land in this row.
		viewHolder.pic.setImageUrl(mode.getUrl(), mImageLoader);
		viewHolder.name.setText(mode.getName());
		viewHolder.level.setRating(mode.getLevel());
		viewHolder.distance.setText(mode.getDistance() + "m");
		String activities = activities(mode);
		viewHolder.activities.setText(activities);
		viewHolder.activities.setVisibility(activities.length() > 0 ? View.VISIBLE : View.GONE);
		// Both branches set visibility because a reused row may still show the badge of the shop
		// it showed before.
		if (mode.getSc() == 1) {
			viewHolder.favorit.setText("已收藏");
			viewHolder.favorit.setVisibility(View.VISIBLE);
		} else {
			viewHolder.favorit.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** The shop's running activities, one after another. */
	static String activities(BusinessMode mode) {
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { mode.getEvent(), mode.getMinus(), mode.getDift(),
				mode.getService_name() }) {
			// Null and empty parts are skipped, and the two-space separator goes only between kept
			// parts: event "A", minus null, dift "B", service_name "" gives "A  B".
			if (s != null && s.length() > 0) {
				sb.append(sb.length() > 0 ? "  " : "").append(s);
			}
		}
		return sb.toString();
	}

	class ViewHolder {
		NetworkImageView pic;
		TextView name;
		RatingBar level;
		TextView distance;
		TextView activities;
		TextView favorit;
	}
}

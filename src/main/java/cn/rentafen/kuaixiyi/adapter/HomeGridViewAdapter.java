/*
 * Supplies a fixed four-cell grid from two parallel arrays, where the cell position is the index
 * into both; views are reused when given, and the picture and name are set again on each bind.
 */
package cn.rentafen.kuaixiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;

/**
 * 首页的四个功能格：0 地图，1 我的订单，2 优惠券，3 分享
 */
public class HomeGridViewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * mPics and mNames must keep the same length and order; the count comes from mNames, so a
	 * shorter mPics would throw on the last cells.
	 */
	private int[] mPics = { R.drawable.address_pic, R.drawable.menu_pic,
			R.drawable.ticket_pic, R.drawable.share_pic };
	private String[] mNames = { "地图找店", "我的订单", "优惠券", "分享" };

	public HomeGridViewAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mNames.length;
	}

	@Override
	public Object getItem(int position) {
		return mNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.home_grid_item, null);
		}
		((ImageView) convertView.findViewById(R.id.home_item_pic)).setImageResource(mPics[position]);
		((TextView) convertView.findViewById(R.id.home_item_name)).setText(mNames[position]);
		return convertView;
	}
}

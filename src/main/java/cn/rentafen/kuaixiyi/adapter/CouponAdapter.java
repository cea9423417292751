/*
 * Binds CouponMode entries to coupon_item rows, reusing child views through a ViewHolder kept in
 * the view's tag. Each row shows the coupon picture, the amount in yuan, the date received, the
 * last valid date and a usable or unusable label. The ImageLoader comes from the caller, so its
 * cache is shared with the caller's other uses of it.
 */
package cn.rentafen.kuaixiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.mode.CouponMode;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * 优惠券列表：图片、金额、日期和是否可用
 */
public class CouponAdapter extends BaseAdapter {

	private Context mContext;
	private List<CouponMode> mCouponList;
	private ImageLoader mImageLoader;

	public CouponAdapter(Context context, List<CouponMode> couponList, ImageLoader imageLoader) {
		mContext = context;
		mCouponList = couponList;
		mImageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return mCouponList.size();
	}

	@Override
	public CouponMode getItem(int position) {
		return mCouponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.coupon_item, null);
			holder = new ViewHolder();
			holder.pic = (NetworkImageView) convertView.findViewById(R.id.coupon_pic);
			holder.money = (TextView) convertView.findViewById(R.id.coupon_money);
			holder.date = (TextView) convertView.findViewById(R.id.coupon_date);
			holder.lastDate = (TextView) convertView.findViewById(R.id.coupon_last_date);
			holder.state = (TextView) convertView.findViewById(R.id.coupon_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponMode coupon = mCouponList.get(position);
		holder.pic.setImageUrl(coupon.getUrl_pic(), mImageLoader);
		holder.money.setText(coupon.getMoney() + "元");
		holder.date.setText("领取日期：" + coupon.getDate());
		holder.lastDate.setText("有效期至：" + coupon.getLast_date());
		// Only the value 1 counts as usable; 0 or any other value shows 不可使用.
		boolean usable = coupon.getAvalible() == 1;
		holder.state.setText(usable ? "可使用" : "不可使用");
		// Set in both cases so a reused row never keeps the previous coupon's enabled state; a
		// state list on the label can style the two cases differently.
		holder.state.setEnabled(usable);
		return convertView;
	}

	class ViewHolder {
		NetworkImageView pic;
		TextView money;
		TextView date;
		TextView lastDate;
		TextView state;
	}
}

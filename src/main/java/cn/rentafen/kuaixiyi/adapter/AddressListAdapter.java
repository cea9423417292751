/*
 * Turns a list of Address entries into rows, each showing the recipient name, one joined address
 * line and a right-hand view whose width is fixed at construction. Taps on that right view go to
 * the registered listener with the row position, which leaves the action to the caller. Rows are
 * reused through a ViewHolder kept in the view's tag.
 */
package cn.rentafen.kuaixiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.bean.Address;

import java.util.List;

/**
 * 地址列表：每行左边是姓名和地址，右边是滑出的“删除”
 */
public class AddressListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Address> mAddressList;
	/**
	 * Width in pixels given to every row's right view; if it differs from how far the list scrolls
	 * a row open, the revealed space and the view won't line up.
	 */
	private int mRightWidth;
	private onRightItemClickListener mListener;

	public AddressListAdapter(Context context, List<Address> addressList, int rightWidth) {
		mContext = context;
		mAddressList = addressList;
		mRightWidth = rightWidth;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mAddressList.size();
	}

	@Override
	public Address getItem(int position) {
		return mAddressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.address_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.address_name);
			holder.address = (TextView) convertView.findViewById(R.id.address_text);
			holder.right = (TextView) convertView.findViewById(R.id.address_right);
			holder.right.setLayoutParams(new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的行先滑回原位
		convertView.scrollTo(0, 0);
		Address address = mAddressList.get(position);
		holder.name.setText(address.getUsername());
		holder.address.setText(address.getProvinceName() + " " + address.getCityName() + " "
				+ address.getDistrictName() + " " + address.getDzContent());
		// A new listener is attached on every bind so the captured position belongs to the row now
		// shown, not to the row the reused view showed before.
		holder.right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView address;
		TextView right;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}
}

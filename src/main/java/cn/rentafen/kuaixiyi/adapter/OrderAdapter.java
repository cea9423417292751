/*
 * Shows orders as rows with an order number, shop name, shop id, date and state label. Rows are
 * recycled through a ViewHolder stored in the view tag, and all five fields are set on every call,
 * so no value from a reused row remains. The state arrives as a string and is parsed to an int
 * before it is mapped to a label.
 */
package cn.rentafen.kuaixiyi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.bean.Order;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private final Context context;

	private final List<Order> orderList;

	public OrderAdapter(Context context, List<Order> orderList) {
		this.context = context;
		this.orderList = orderList;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.order_item, null);
			holder.tv_order_num = (TextView) convertView
					.findViewById(R.id.tv_order_num);
			holder.tv_order_tel = (TextView) convertView
					.findViewById(R.id.tv_order_tel);
			holder.tv_order_shopName = (TextView) convertView
					.findViewById(R.id.tv_order_shopName);
			holder.tv_order_time = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			holder.tv_order_state = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_order_num.setText(orderList.get(position).getUserOrderNo());
		holder.tv_order_shopName
				.setText(orderList.get(position).getShopName());
		// The view named for a telephone number shows the shop id.
		holder.tv_order_tel.setText(orderList.get(position).getShopId());
		holder.tv_order_time.setText(orderList.get(position).getOrderDate());
		// The state must be numeric: a null or non-numeric string makes Integer.parseInt throw
		// NumberFormatException. For example, "4" becomes 4 and shows "已付款".
		int state = Integer.parseInt(orderList.get(position).getOrderState());
		switch (state) {
		case 0:
			holder.tv_order_state.setText("新建订单");
			break;
		case 1:
			holder.tv_order_state.setText("已下单");
			break;
		case 2:
			holder.tv_order_state.setText("已接单");
			break;
		case 3:
			holder.tv_order_state.setText("未付款");
			break;
		case 4:
			holder.tv_order_state.setText("已付款");
			break;
		case 5:
			holder.tv_order_state.setText("已送出");
			break;
		case 6:
			holder.tv_order_state.setText("已签收");
			break;
		// Codes 7 and 8 fall through to the same cancelled label, as codes 9 and 10 do for the
		// reviewed label.
		case 7:
		case 8:
			holder.tv_order_state.setText("已取消");
			break;
		case 9:
		case 10:
			holder.tv_order_state.setText("已评价");
			break;

		default:
			// An unknown code keeps its number in the text, so state 12 reads "未知状态12".
			holder.tv_order_state.setText("未知状态" + state);
			break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_order_num;
		TextView tv_order_tel;
		TextView tv_order_shopName;
		TextView tv_order_time;
		TextView tv_order_state;
	}
}

/*
 * Renders order summaries as rows showing the date, state, shop name and amount. getView keeps the
 * row's four text views in a ViewHolder stored as the view tag, then maps the numeric state code
 * to a Chinese label and a text colour. Codes 0 to 9 have fixed labels; code 0 uses a hard-coded
 * grey, the others use colour resources, and any other code gets a red label.
 */
package cn.rentafen.kuaixiyi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.mode.MyOrderMode;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

	private List<MyOrderMode> mMyOrderList;

	private Context mContext;

	public MyOrderAdapter(Context context, List<MyOrderMode> myOrderList) {
		mMyOrderList = myOrderList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mMyOrderList.size();
	}

	@Override
	public MyOrderMode getItem(int position) {
		return mMyOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle; the new row and its holder are
		// built once and reused on later calls.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.my_order_item, null);
			viewHolder = new ViewHolder();
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.state = (TextView) convertView.findViewById(R.id.state);
			viewHolder.order_num = (TextView) convertView
					.findViewById(R.id.order_num);
			viewHolder.money = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MyOrderMode mMyOrderMode = mMyOrderList.get(position);
		// Every state sets its label and colour, so a recycled row keeps nothing of the order it
		// showed before; a new order has the layout's own colour.
		switch (mMyOrderMode.getState_text()) {
		case 0:
			viewHolder.state.setText("新建订单");
			viewHolder.state.setTextColor(Color.parseColor("#333333"));
			break;
		case 1:
			viewHolder.state.setText("已下单");
			viewHolder.state.setTextColor(mContext.getResources().getColor(
					R.color.state1));
			break;
		case 2:
			viewHolder.state.setText("已接单");
			viewHolder.state.setTextColor(mContext.getResources().getColor(
					R.color.state2));
			break;
		case 3:
			viewHolder.state.setText("未付款");
			viewHolder.state.setTextColor(mContext.getResources().getColor(
					R.color.state3));
			break;
		case 4:
			viewHolder.state.setText("已付款");
			viewHolder.state.setTextColor(mContext.getResources().getColor(
					R.color.state4));
			break;
		case 5:
			viewHolder.state.setText("待签收");
			viewHolder.state.setTextColor(mContext.getResources().getColor(
					R.color.state5));
			break;
		case 6:
			viewHolder.state.setText("待评价");
			viewHolder.state.setTextColor(mContext.getResources().getColor(
					R.color.state6));
			break;
		case 7:
			viewHolder.state.setText("已取消");
			viewHolder.state.setTextColor(mContext.getResources().getColor(
					R.color.state7));
			break;
		// State 8 is a cancelled order too, shown as state 7 is.
		case 8:
			viewHolder.state.setText("已取消");
			viewHolder.state.setTextColor(mContext.getResources().getColor(
					R.color.state7));
			break;
		// Code 9 takes the colour resource state8, while codes 7 and 8 share state7.
		case 9:
			viewHolder.state.setText("已评价");
			viewHolder.state.setTextColor(mContext.getResources().getColor(
					R.color.state8));
			break;
		// Red marks a code this table does not know; unlike OrderAdapter, the label does not
		// include the code number.
		default:
			viewHolder.state.setText("未知状态");
			viewHolder.state.setTextColor(Color.RED);
			break;
		}
		viewHolder.date.setText(mMyOrderMode.getDate());
		// The view named order_num shows the shop name, not an order number.
		viewHolder.order_num.setText(mMyOrderMode.getShopName());
		// The amount is joined to the yuan sign as is, so a money value of 25 reads "25元", with no
		// rounding or number formatting.
		viewHolder.money.setText(mMyOrderMode.getMoney() + "元");

		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView state;
		TextView order_num;
		TextView money;
	}

}

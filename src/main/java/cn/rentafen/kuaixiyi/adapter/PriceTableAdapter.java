/*
 * Backs an expandable price table whose groups are the entries of a map from key to a list of
 * prices, with the prices in each list as that group's children. Group positions index an array of
 * the map's keys, taken in the constructor and again in notifyDataSetChanged, so group order
 * follows the map's key iteration order. Each group header shows the kind of its first price, and
 * each child row shows a name and a price.
 */
package cn.rentafen.kuaixiyi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.bean.ClosePrice;

import java.util.List;
import java.util.Map;

public class PriceTableAdapter extends BaseExpandableListAdapter {

	private final Context context;

	/**
	 * The map and key array belong to this adapter, so a second adapter instance leaves them alone.
	 */
	private Map<String, List<ClosePrice>> priceList;
	private final LayoutInflater inflater;

	// Group keys of priceList, indexed by group position
	private String[] array = null;

	public PriceTableAdapter(Context context,
			Map<String, List<ClosePrice>> priceList) {
		this.context = context;
		this.priceList = priceList;
		// Passing an empty array makes toArray allocate one of the right size; the key order
		// captured here fixes each group's position.
		array = this.priceList.keySet().toArray(new String[] {});

		// The context must be an Activity because it is cast to get the inflater; any other
		// Context throws ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
	}

	/**
	 * Rebuilds the key snapshot when the data changes, so group positions follow keys added to or
	 * removed from the map. It is taken before any observer runs, so the list reads the new keys.
	 */
	@Override
	public void notifyDataSetChanged() {
		array = priceList.keySet().toArray(new String[] {});
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return priceList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.price_item, null);
			holder.tv_price_item_name = (TextView) convertView
					.findViewById(R.id.tv_price_item_name);
			holder.tv_price_item_price = (TextView) convertView
					.findViewById(R.id.tv_price_item_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}

	@Override
	public int getGroupCount() {
		return priceList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Finds the group's key by position, then counts its prices, so a key that maps to 3
		// prices gives 3 children.
		return priceList.get(array[groupPosition]).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View cv = convertView;
		if (cv == null) {

			// The row is inflated against the parent but not attached, so the layout's own width
			// and height apply inside the list.
			cv = inflater.inflate(R.layout.price_table_item, parent, false);

		}
		TextView title = (TextView) cv.findViewById(R.id.tv_price_item_name);

		// The header reads the group's first price, so every group list needs at least one entry;
		// the leading spaces indent the title.
		String t = "     " + priceList.get(array[groupPosition]).get(0).getKind();
		title.setText(t);
		return cv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.price_table_subitem, parent,
					false);
			holder.tv_price_item_name = (TextView) convertView
					.findViewById(R.id.tv_price_item_name);
			holder.tv_price_item_price = (TextView) convertView
					.findViewById(R.id.tv_price_item_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_price_item_name.setText(priceList.get(array[groupPosition])
				.get(childPosition).getSName());
		// The currency sign follows the number, so a price of 15 shows as "15￥".
		holder.tv_price_item_price.setText(priceList.get(array[groupPosition])
				.get(childPosition).getPrice() + "￥");

		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false makes child rows unselectable.
		return false;
	}

	class ViewHolder {
		TextView tv_price_item_name;
		TextView tv_price_item_price;
		Button del;
		Button mod;
	}
}

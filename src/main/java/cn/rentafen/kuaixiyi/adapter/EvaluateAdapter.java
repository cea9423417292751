/*
 * Binds a list of review records to list rows, each showing a masked reviewer name, a star rating,
 * a time and the review text. getView inflates the row layout only when there is no row to recycle
 * and keeps its four child views in a ViewHolder stored as the row's tag, so a reused row skips
 * the lookups. The adapter reads the list it was given directly, so changes to that list appear
 * after notifyDataSetChanged.
 */
package cn.rentafen.kuaixiyi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.mode.EvaluateMode;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter {

	private List<EvaluateMode> mEvaluateList;

	private Context mContext;

	public EvaluateAdapter(Context context, List<EvaluateMode> evaluateList) {
		mEvaluateList = evaluateList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mEvaluateList.size();
	}

	@Override
	public EvaluateMode getItem(int position) {
		return mEvaluateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.evaluate_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.ratingbar_starlevel = (RatingBar) convertView
					.findViewById(R.id.ratingbar_starlevel);
			viewHolder.time = (TextView) convertView.findViewById(R.id.user_time);
			viewHolder.content = (TextView) convertView.findViewById(R.id.user_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EvaluateMode mEvaluateMode = mEvaluateList.get(position);

		// Show only the first character of the reviewer's name
		if (mEvaluateMode.getName().length() > 0) {
			// For a name such as "Li" this shows "L***": the first character followed by three
			// asterisks.
			viewHolder.name.setText(mEvaluateMode.getName().charAt(0) + "***");
		} else {
			// An empty name clears the field so a recycled row does not keep the previous
			// reviewer's initial.
			viewHolder.name.setText("");
		}
		Log.i("kxy_debug", "name=" + mEvaluateMode.getName());
		// The level is cast because RatingBar takes a float rating.
		viewHolder.ratingbar_starlevel.setRating((float) mEvaluateMode.getLevel());
		viewHolder.time.setText(mEvaluateMode.getTime());
		viewHolder.content.setText(mEvaluateMode.getContent());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		RatingBar ratingbar_starlevel;
		TextView time;
		TextView content;
	}

}

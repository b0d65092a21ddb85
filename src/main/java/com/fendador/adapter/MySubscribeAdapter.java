/*
 * Binds each subscription entry to a list row showing its goods name, start time and end time,
 * inflating or reusing the row through ViewHolder.get. Scrolling to either end of the list
 * triggers nothing.
 */
package com.fendador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendador.app.R;
import com.fendador.been.MySubscribeEntity;

import java.util.List;

public class MySubscribeAdapter extends BaseListAdapter<MySubscribeEntity> {
	private Context mContext;
	private List<MySubscribeEntity> subscribList;
	
	public MySubscribeAdapter(Context context) {
		mContext = context;
		// Rows are read through this reference, so they see only the list object that getList()
		// returned when the adapter was built.
		subscribList = getList();
	}

	@Override
	protected void onReachBottom() {

	}

	@Override
	protected void onReachTop() {
	}

	@Override
	protected ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.pager_my_subscribe_item);
		
		TextView title = (TextView) viewHolder.findViewById(R.id.my_subscribe_name);
		TextView startDate = (TextView) viewHolder.findViewById(R.id.my_subscribe_startDate);
		TextView endDate = (TextView) viewHolder.findViewById(R.id.my_subscribe_endDate);
		
		MySubscribeEntity subscribe = subscribList.get(position);
		// A null entry sets no text, so a reused row would keep the values of the entry it last
		// showed.
		if (subscribe != null) {
			title.setText(subscribe.getGoodsName());
			startDate.setText(subscribe.getBeginTime());
			endDate.setText(subscribe.getEndTime());
		}
		return viewHolder;
	}

}

/*
 * Binds each futures quote to a pager_future_list_item row with name, open, price and rise, and
 * colors the rise text by its sign. Rows are read from the list taken from getList when the
 * adapter is built.
 */
package com.fendador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendador.app.R;
import com.fendador.been.FutureListEntity;

import java.util.List;

public class FutureListAdapter extends BaseListAdapter<FutureListEntity> {

	private Context mContext;
	private List<FutureListEntity> futureList;
	
	/**
	 * Shared by all rows; it is set again on every non-null row before use.
	 */
	private int color;
	
	public FutureListAdapter(Context context) {
		mContext = context;
		futureList = getList();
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
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.pager_future_list_item);
		TextView tvName = holder.findViewById(R.id.future_item_name);
		TextView tvOpen = holder.findViewById(R.id.future_item_open);
		TextView tvPrice = holder.findViewById(R.id.future_item_price);
		TextView tvRise = holder.findViewById(R.id.future_item_rise);
		FutureListEntity future = futureList.get(position);
		if (future != null) {
			tvName.setText(future.getName());
			// Appending an empty string passes text, so setText never takes the number as a
			// resource id.
			tvOpen.setText(future.getOpen()+"");
			tvName.setText(future.getName());
			tvPrice.setText(future.getPrice()+"");
			float rise = future.getRise();
			// Zero, negative and positive rises get three different colors; a rise of -0.5 takes
			// the second one.
			if (rise == 0) {
				color = 0xff980000;
			} else if (rise < 0) {
				color = 0xff6aa84f;
			} else {
				color = 0xffff6600;
			}
			tvRise.setTextColor(color);
		    tvRise.setText(rise+"");
		}
		return holder;
	}

}

/*
 * Shows the user's collected items, one title and creation date per list_item_common_nopic row,
 * read from the list taken from getList at construction.
 */
package com.fendador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendador.app.R;
import com.fendador.been.MyCollectEntity;

import java.util.List;

public class MyColletListAdapter extends BaseListAdapter<MyCollectEntity> {

	private Context mContext;
	private List<MyCollectEntity> collectList;
	
	public MyColletListAdapter(Context context) {
		mContext = context;
		collectList = getList();
	}
	
	/**
	 * Left empty: nothing happens at either end of the list.
	 */
	@Override
	protected void onReachBottom() {
		
	}

	@Override
	protected void onReachTop() {
		
	}

	@Override
	protected ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,R.layout.list_item_common_nopic);
		TextView tvTitle = holder.findViewById(R.id.list_item_title_text);
		TextView tvDate = holder.findViewById(R.id.list_item_time);
		MyCollectEntity collectBean = collectList.get(position);		
		// A null entry sets no text, so a recycled row keeps what it showed before.
		if (collectBean != null) {
			tvTitle.setText(collectBean.getContentTitle());
			tvDate.setText(collectBean.getDateCreated());
		}
		return holder;
	}

}

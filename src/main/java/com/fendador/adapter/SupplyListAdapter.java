/*
 * Shows published supply or demand entries in a list; the type string given at construction fixes
 * one layout for every row. "gong" rows show the title, a price, the date and a picture, while
 * "qiu" rows show the title, date and picture without a price. Pictures load from the entry's own
 * URL through the shared ImageLoader. Any other type string leaves the holder null.
 */
package com.fendador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendador.app.R;
import com.fendador.been.PublishEntity;
import com.fendador.utils.ImageOptions;
import com.fendador.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SupplyListAdapter extends BaseListAdapter<PublishEntity> {
	private Context mContext;
	/**
	 * Fixed for the adapter's life and compared with equals, so a null type matches neither
	 * branch.
	 */
	private String type;
	private List<PublishEntity> publishList;
	
	public SupplyListAdapter(Context context,String type) {
		mContext = context;
		this.type = type;
		publishList = getList();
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
		ViewHolder holder = null;
		
		if (publishList != null && publishList.size() >= 0) {
			PublishEntity publish = publishList.get(position);
			
			if ("gong".equals(type)) {
				holder = ViewHolder.get(mContext, convertView, parent, R.layout.pager_supplay_item);
				
				ImageView ivPic = (ImageView) holder.findViewById(R.id.supply_supplyImg);
				TextView tvTitle = (TextView) holder.findViewById(R.id.supply_supplyTitle);
				TextView tvDate = (TextView) holder.findViewById(R.id.supply_supplyDate);
				TextView tvPrice = (TextView) holder.findViewById(R.id.supplay_supplayPrice);
				
				if (publish != null) {
					tvTitle.setText(publish.getProName().trim());
					// The price is prefixed with a currency sign and otherwise shown as getPrice
					// returns it.
					tvPrice.setText("￥"+publish.getPrice());
					tvDate.setText(publish.getAddTime());
					
					String imgUrl = publish.getPicFile();
					// Visibility is set in both branches because rows are reused: a row that hid
					// its picture must show it again when the next entry has one.
					if (!StringUtils.isEmpty(imgUrl)) {
						ivPic.setTag(imgUrl);
						ivPic.setImageResource(R.drawable.ic_default);
						ImageLoader.getInstance().displayImage(imgUrl, ivPic,ImageOptions.getListOptions());
						ivPic.setVisibility(View.VISIBLE);
					}else {
						ivPic.setVisibility(View.GONE);
					}
				}
			}else if ("qiu".equals(type)) {
				holder = ViewHolder.get(mContext, convertView, parent, R.layout.pager_demand_item);
				
				ImageView dPic = (ImageView) holder.findViewById(R.id.supply_demandImg);
				TextView dTitle = (TextView) holder.findViewById(R.id.supply_demandTitle);
				TextView dDate = (TextView) holder.findViewById(R.id.supply_demandDate);
				
				if (publish != null) {
					dTitle.setText(publish.getProName().trim());
					dDate.setText(publish.getAddTime());
					
					String imgUrl = publish.getPicFile();
					if (!StringUtils.isEmpty(imgUrl)) {
						// Same loading steps as the supply row: tag, placeholder, then the
						// asynchronous load.
						dPic.setTag(imgUrl);
						dPic.setImageResource(R.drawable.ic_default);
						ImageLoader.getInstance().displayImage(imgUrl, dPic,ImageOptions.getListOptions());
						dPic.setVisibility(View.VISIBLE);
					}else {
						dPic.setVisibility(View.GONE);
					}
				}
			}
		}
		
		return holder;
	}

}

/*
 * Renders a news feed without thumbnails: each entry's type string selects a section header, a
 * title-and-date article row, or an ad image carousel. getItemViewType stores the chosen number in
 * cataType and getViewHolder branches on that field. The two must therefore be called for the same
 * position, in that order.
 */
package com.fendador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.ADImageTypeBean;
import com.fendador.been.NewsEntity;
import com.fendador.view.AutoScrollViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseListAdapter<NewsEntity>{
	
	Context mContext;
	List<NewsEntity> newsList;
	private int cataType = 0;
	
	public NewsListAdapter(Context context) {
		mContext = context;
		newsList = getList();
	}

	@Override
	protected void onReachBottom() {
		
	}

	@Override
	protected void onReachTop() {
		
	}
	
	/**
	 * "catalog" gives 1, "article" 2 and "carouselAd" 3. An unknown type gives 0, which
	 * getViewHolder doesn't render (BaseListAdapter shows an empty row).
	 */
	@Override
	public int getItemViewType(int position) {
		if (newsList != null && newsList.size() > 0) {
			String type = newsList.get(position).getType();
			if ("catalog".equals(type)) {
				cataType = 1;
			}else if ("article".equals(type)) {
				cataType = 2;
			}else if ("carouselAd".equals(type)) {
				cataType = 3;
			}else {
				cataType = 0;
			}
		}
		// With an empty or null list no entry is read, and the value from the previous call is
		// returned.
		return cataType;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the four values getItemViewType can return, 0 through 3.
		return 4;
	}
	
	@Override
	protected ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		ViewHolder holder = null;
		
		NewsEntity newsEntity = newsList.get(position);
		if (newsList != null && newsEntity !=null) {
			// Branches on the cataType stored by getItemViewType rather than on this entity's own
			// type.
			if (cataType == 1) {
				holder = ViewHolder.get(mContext, convertView, parent, R.layout.list_item_section);
				
				TextView list_section_type = (TextView) holder.findViewById(R.id.list_section_type);
				
				list_section_type.setText(newsEntity.getName());
				
			}else if (cataType == 2) {
				// This layout has no image view, so article rows show text only.
				holder = ViewHolder.get(mContext, convertView, parent, R.layout.list_item_common_nopic);
				
				TextView title = (TextView) holder.findViewById(R.id.list_item_title_text);
				TextView publicDate = (TextView) holder.findViewById(R.id.list_item_time);
				
				// The title is trimmed of surrounding whitespace before display; the publish date
				// is shown as delivered.
				title.setText(newsEntity.getTitle().trim());
				publicDate.setText(newsEntity.getPublishDate());
				
			}else if (cataType == 3) {
				holder = ViewHolder.get(mContext, convertView, parent, R.layout.list_item_cycle);
				
				AutoScrollViewPager autoVP = (AutoScrollViewPager) holder.findViewById(R.id.list_item_autoScrollViewPager);
				CirclePageIndicator indicator = (CirclePageIndicator) holder.findViewById(R.id.list_item_circlepageIndicator);
				
				List<ADImageTypeBean> adImgsList = newsEntity.getAdImages();
				List<String> imgUrls = new ArrayList<String>();
				// Each ad image path is appended to the API base URL. Unlike the home feed, this
				// carousel keeps the height set in its layout.
				for (int i = 0; i < adImgsList.size(); i++) {
					String imgPath = BaoChunApi.getApiUrl() + adImgsList.get(i).getImgPath();
					imgUrls.add(imgPath);
				}
				
				// The carousel is wired up and auto-scroll started only when at least one image
				// exists; otherwise an empty adapter takes the place of a recycled row's.
				if (!imgUrls.isEmpty() && imgUrls.size() > 0) {
					ImagePagerAdapter myAdapter = new ImagePagerAdapter(mContext,imgUrls);
					autoVP.setAdapter(myAdapter);
					indicator.setViewPager(autoVP);
					autoVP.setInterval(5000);
					autoVP.startAutoScroll();
					autoVP.setSlideBorderMode(2);
				}else {
					autoVP.setAdapter(new ImagePagerAdapter(mContext,imgUrls));
				}
				
			}
		}
		return holder;
	}

}

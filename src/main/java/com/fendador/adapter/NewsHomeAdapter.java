/*
 * Renders a mixed news feed in which each entry's type string picks one of three row layouts: a
 * section header with the catalog name, an article row with title, publish date and a thumbnail,
 * or an image carousel of ad pictures. getItemViewType maps the type to a number stored in
 * cataType, and getViewHolder then branches on that stored field. The two calls therefore share
 * state and must run for the same position, in that order. Picture paths are appended to
 * BaoChunApi's API URL and loaded through the shared ImageLoader.
 */
package com.fendador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendador.api.BaoChunApi;
import com.fendador.app.R;
import com.fendador.been.ADImageTypeBean;
import com.fendador.been.NewsEntity;
import com.fendador.utils.ImageOptions;
import com.fendador.utils.ScreenUtils;
import com.fendador.utils.StringUtils;
import com.fendador.view.AutoScrollViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NewsHomeAdapter extends BaseListAdapter<NewsEntity>{
	
	Context mContext;
	List<NewsEntity> newsList;
	private int cataType = 0;
	/**
	 * Screen width in pixels, read once at construction and used only to size the carousel.
	 */
	private int mScreenWidth = 0;
	
	public NewsHomeAdapter(Context context) {
		mContext = context;
		mScreenWidth = ScreenUtils.getScreenWidth(mContext);
		newsList = getList();
	}

	@Override
	protected void onReachBottom() {
		
	}

	@Override
	protected void onReachTop() {
		
	}
	
	/**
	 * Maps "catalog" to 1, "article" to 2, "carouselAd" to 3 and an unknown type to 0, which
	 * getViewHolder doesn't render (BaseListAdapter shows an empty row). An empty list returns the
	 * last stored value.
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
		return cataType;
	}
	
	@Override
	public int getViewTypeCount() {
		// getItemViewType returns 0 through 3, so four recycling pools are needed, and a list view
		// expects every type to be below this count.
		return 4;
	}
	
	@Override
	protected ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		ViewHolder holder = null;
		
		NewsEntity newsEntity = newsList.get(position);
		if (newsList != null && newsEntity !=null) {
			// The layout choice comes from the cataType field left by the last getItemViewType
			// call, not from this entity's own type.
			if (cataType == 1) {
				holder = ViewHolder.get(mContext, convertView, parent, R.layout.list_item_section);
				
				TextView list_section_type = (TextView) holder.findViewById(R.id.list_section_type);
				
				list_section_type.setText(newsEntity.getName());
				
			}else if (cataType == 2) {
				holder = ViewHolder.get(mContext, convertView, parent, R.layout.list_item_common);
				
				TextView title = (TextView) holder.findViewById(R.id.list_item_title_text);
				TextView publicDate = (TextView) holder.findViewById(R.id.list_item_time);
				ImageView rightImg = (ImageView) holder.findViewById(R.id.list_item_image);
				
				title.setText(newsEntity.getTitle().trim());
				publicDate.setText(newsEntity.getPublishDate());
				
				String imgPath = newsEntity.getTitleImagePath();
				if (!StringUtils.isEmpty(imgPath) ) {
					String imgUrl = BaoChunApi.getApiUrl() + imgPath;
					rightImg.setTag(imgUrl);
					// The placeholder is set before loading so that a reused row doesn't show the
					// previous article's picture while the new one loads.
					rightImg.setImageResource(R.drawable.ic_default);
					ImageLoader.getInstance().displayImage(imgUrl, rightImg,ImageOptions.getListOptions());
				}else {
					// No picture: an empty URI shows the placeholder and cancels a load still pending
					// for this view.
					ImageLoader.getInstance().displayImage(null, rightImg,ImageOptions.getListOptions());
				}
				
			}else if (cataType == 3) {
				holder = ViewHolder.get(mContext, convertView, parent, R.layout.list_item_cycle);
				
				AutoScrollViewPager autoVP = (AutoScrollViewPager) holder.findViewById(R.id.list_item_autoScrollViewPager);
				CirclePageIndicator indicator = (CirclePageIndicator) holder.findViewById(R.id.list_item_circlepageIndicator);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				// The division runs first, as integers: a 1080-pixel screen gives 1080/5 = 216,
				// times 3 = 648 pixels, about three fifths of the width. The remainder is lost, so
				// a 1083-pixel screen also gives 648.
				params.height = mScreenWidth/5 * 3;
				autoVP.setLayoutParams(params);
				
				List<ADImageTypeBean> adImgsList = newsEntity.getAdImages();
				List<String> imgUrls = new ArrayList<String>();
				for (int i = 0; i < adImgsList.size(); i++) {
					// Each ad path is appended to the API base URL, giving one page URL per ad
					// image in the same order.
					String imgPath = BaoChunApi.getApiUrl() + adImgsList.get(i).getImgPath();
					imgUrls.add(imgPath);
				}
				
				// Without ad images the carousel gets an empty adapter, in place of a recycled row's,
				// and auto-scroll has nothing to move.
				if (imgUrls != null && imgUrls.size() > 0) {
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

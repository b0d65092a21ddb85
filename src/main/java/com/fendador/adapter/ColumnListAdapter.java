package com.fendador.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendador.app.R;
import com.fendador.been.NewsEntity;

import java.util.List;

/**
 * Mixed list. "catalog" entries render as section headers and "article" entries as title and date
 * rows.
 */
public class ColumnListAdapter extends BaseListAdapter<NewsEntity> {

	private int cataType = 0;
	Activity activity;
	List<NewsEntity> newsList;

	public ColumnListAdapter(Activity activity) {
		this.activity = activity;
		newsList = getList();
	}

	@Override
	protected void onReachBottom() {

	}

	@Override
	protected void onReachTop() {

	}

	/**
	 * Returns 1 for "catalog", 2 for "article" and 0 for any other type, which getViewHolder
	 * doesn't render (BaseListAdapter shows an empty row).
	 */
	@Override
	public int getItemViewType(int position) {
		String type = newsList.get(position).getType();

		if ("catalog".equals(type)) {
			cataType = 1;
		} else if ("article".equals(type)) {
			cataType = 2;
		} else {
			cataType = 0;
		}
		return cataType;
	}

	@Override
	public int getViewTypeCount() {
		// Three types, so 0, 1 and 2 are all valid. 0 is returned for an entry of another type.
		return 3;
	}

	@Override
	protected ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		NewsEntity newsEntity = newsList.get(position);
		ViewHolder holder = null;
		if (newsEntity != null) {
			// Works out this position's type again, since getItemViewType may have run for another
			// one since. For type 0 the holder stays null.
			if (getItemViewType(position) == 1) {
				holder = ViewHolder.get(activity, convertView, parent,R.layout.list_item_section);
				TextView list_section_type = holder.findViewById(R.id.list_section_type);
				list_section_type.setText(newsEntity.getName());
			} else if (cataType == 2) {
				holder = ViewHolder.get(activity, convertView, parent,R.layout.list_item_common_nopic);
				TextView title = holder.findViewById(R.id.list_item_title_text);
				TextView publicDate = holder.findViewById(R.id.list_item_time);
				title.setText(newsEntity.getTitle().trim());
				publicDate.setText(newsEntity.getPublishDate());
			}
		}
		return holder;
	}

}

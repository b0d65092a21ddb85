/*
 * Lists the user's own comments; each pager_my_comment_item row shows the title of the commented
 * content, the date and the comment text. Entries come from the list taken from getList at
 * construction.
 */
package com.fendador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendador.app.R;
import com.fendador.been.CommentBean;

import java.util.List;

public class MyCommentAdapter extends BaseListAdapter<CommentBean> {

	private Context mContext;
	private List<CommentBean> commentList;
	
	public MyCommentAdapter(Context context) {
		mContext = context;
		commentList = getList();
	}

	/**
	 * Left empty: reaching either end of the list triggers nothing.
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
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,R.layout.pager_my_comment_item);
		TextView title = holder.findViewById(R.id.my_comment_title);
		TextView date = holder.findViewById(R.id.my_comment_date);
		TextView content = holder.findViewById(R.id.my_comment_content);
		CommentBean commentbean = commentList.get(position);	
		
		// A null entry sets no text, so a recycled row keeps its previous values.
		if (commentbean != null) {
			content.setText(commentbean.getComment());
			title.setText(commentbean.getContentTitle());
			date.setText(commentbean.getDateCreated());
		}
		
		return holder;
	}

}

/*
 * Lists the user's push messages in the same pager_my_comment_item layout as the comment list,
 * putting title, creation date and content into its three text views.
 */
package com.fendador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendador.app.R;
import com.fendador.been.MyPushEntity;
import com.fendador.utils.StringUtils;

import java.util.List;

public class MyPushAdapter extends BaseListAdapter<MyPushEntity> {

	private Context mContext;
	private List<MyPushEntity> pushList;

	public MyPushAdapter(Context context) {
		mContext = context;
		pushList = getList();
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
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.pager_my_comment_item);
		TextView title = viewHolder.findViewById(R.id.my_comment_title);
		TextView date = viewHolder.findViewById(R.id.my_comment_date);
		TextView content = viewHolder.findViewById(R.id.my_comment_content);
		MyPushEntity push = pushList.get(position);

		// A null entry leaves a recycled row's old text in place.
		if (push != null) {
			title.setText(push.getTitle());
			date.setText(push.getDateCreated());
			// The content passes through StringUtils.ToDBC before display; title and date are
			// shown as given.
			String contentStr = StringUtils.ToDBC(push.getContent());
			content.setText(contentStr);
		}

		return viewHolder;
	}

}

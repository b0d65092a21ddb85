package com.fendador.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendador.api.BaoChunApi;
import com.fendador.app.AppContext;
import com.fendador.app.R;
import com.fendador.been.CommentBean;
import com.fendador.utils.FileUtils;
import com.fendador.utils.ImageOptions;
import com.fendador.utils.LogUtil;
import com.fendador.utils.StringUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * Comment rows. Each row's avatar is downloaded by user id every time the row is bound.
 */
public class CommentListAdapter extends BaseListAdapter<CommentBean> {
	
	private Context mContext;
	private List<CommentBean> commentList;
	/**
	 * Path of the most recently saved avatar, shared by all rows.
	 */
	String imgUri = null;
	

	public CommentListAdapter(Context context) {
		mContext = context;
		commentList = getList();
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
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,R.layout.pager_comment_item);
		ImageView ivPic = holder.findViewById(R.id.commentItem_imgview);
		TextView tv_comment = holder.findViewById(R.id.commentItem_content);
		TextView tvDate = holder.findViewById(R.id.commentItem_time);
		TextView tv_name = holder.findViewById(R.id.commentItem_id);
		CommentBean commentbean = commentList.get(position);		
		if (commentbean != null) {
			tv_comment.setText(commentbean.getComment());
			tv_name.setText(commentbean.getUserNickName());
			tvDate.setText(commentbean.getDateCreated());
			// The avatar request starts only when the user id is non-null.
			String uid = commentbean.getUserId();
			// A recycled row first drops the previous user's avatar (an empty URI shows the default
			// one and cancels a load still pending for this view) and is tagged with its own user.
			ImageLoader.getInstance().displayImage(null, ivPic, ImageOptions.getAvatarOption());
			ivPic.setTag(uid);
			if (uid != null) {
				setUserPortrait(uid, ivPic);
			}
		}
		return holder;
	}
	
	/**
	 * Downloads the image bytes, saves them as temp_<uid>.jpg under the app image path, then shows
	 * that file in img. The reply is async, so img may belong to a recycled row by then: it is
	 * shown only while img is still tagged with uid.
	 */
	private void setUserPortrait(final String uid,final ImageView img) {
		try {
			BaoChunApi.getUserProtrait(uid, new AsyncHttpResponseHandler() {				

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (responseBody != null && responseBody.length >= 1) {
						String tempPath = AppContext.getInstance().getSaveImagePath();
						// One file per user id, so each later load overwrites the same file.
						String imgFile = "temp_"+uid+".jpg";
						Bitmap bmp =BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
						// Bytes that are no image fail as an empty body does.
						if (bmp == null) {
							onFailure(statusCode, headers, responseBody, null);
							return;
						}
						LogUtil.e(TAG,"Bitmap-width="+bmp.getWidth()+"height="+bmp.getHeight());
						imgUri = FileUtils.saveBitmap(bmp,tempPath,imgFile);
						LogUtil.e(TAG,"imgUrl: "+imgUri +"  :size: "+FileUtils.getFileSize(imgUri) );
						if (!StringUtils.isEmpty(imgUri) && uid.equals(img.getTag())) {
							ImageLoader.getInstance().displayImage("file:///"+imgUri, img, ImageOptions.getAvatarOption());
						}
					} else {
						// Null or empty bodies go to onFailure with no throwable, which only logs.
						onFailure(statusCode, headers, responseBody,
								null);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] binaryData, Throwable throwable) {
					LogUtil.e(TAG,"onFailure: statusCode : " + statusCode+"  binaryData："+binaryData);
				}
			});
		}catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

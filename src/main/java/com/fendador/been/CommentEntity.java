/*
 * Holds one page of comments: data holds the CommentBean items, and hasNext tells whether more
 * follow after this page.
 */
package com.fendador.been;

import java.util.List;

/**
 * 评论列表
 */
public class CommentEntity
{
	private boolean hasNext;
	private List<CommentBean> data;

	public boolean getHasNext()
	{
		return hasNext;
	}

	public void setHasNext(boolean hasNext)
	{
		this.hasNext = hasNext;
	}

	public List<CommentBean> getData()
	{
		return data;
	}

	public void setData(List<CommentBean> data)
	{
		this.data = data;
	}
}

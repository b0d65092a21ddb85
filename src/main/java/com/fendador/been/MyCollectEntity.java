/*
 * Holds one saved item, pointing to its content by contentId and contentTitle. dateCreated is kept
 * as the exact text set, with no parsing.
 */
package com.fendador.been;

/**
 * 我的收藏
 */
public class MyCollectEntity
{
	private String contentId;
	private String contentTitle;
	private String dateCreated;

	public String getContentId()
	{
		return contentId;
	}

	public void setContentId(String contentId)
	{
		this.contentId = contentId;
	}

	public String getContentTitle()
	{
		return contentTitle;
	}

	public void setContentTitle(String contentTitle)
	{
		this.contentTitle = contentTitle;
	}

	public String getDateCreated()
	{
		return dateCreated;
	}

	public void setDateCreated(String dateCreated)
	{
		this.dateCreated = dateCreated;
	}
}

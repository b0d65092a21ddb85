/*
 * Holds one received push for listing: title, content text and dateCreated, all Strings stored as
 * set without checks.
 */
package com.fendador.been;

/**
 * 我的推送
 */
public class MyPushEntity
{
	private String title;
	private String dateCreated;
	private String content;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDateCreated()
	{
		return dateCreated;
	}

	public void setDateCreated(String dateCreated)
	{
		this.dateCreated = dateCreated;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}
}

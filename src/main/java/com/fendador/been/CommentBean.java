/*
 * Holds comment data in String fields with matching getters and setters. No field is checked or
 * converted, so dateCreated and the ids keep exactly the text they were set to. contentId and
 * contentTitle link the comment to its content, and userId and userNickName link it to its author.
 */
package com.fendador.been;

/**
 * 评论
 */
public class CommentBean
{
	private String contentId;
	private String contentTitle;
	private String comment;
	private String dateCreated;
	private String userId;
	private String userNickName;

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

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getDateCreated()
	{
		return dateCreated;
	}

	public void setDateCreated(String dateCreated)
	{
		this.dateCreated = dateCreated;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getUserNickName()
	{
		return userNickName;
	}

	public void setUserNickName(String userNickName)
	{
		this.userNickName = userNickName;
	}
}

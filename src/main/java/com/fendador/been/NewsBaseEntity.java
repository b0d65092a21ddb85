/*
 * Wraps one page of a news list reply. code and message carry the server's status, contents holds
 * the NewsEntity items and hasNext says whether another page exists. code is an Integer, so it
 * reads null when never set.
 */
package com.fendador.been;

import java.util.List;

/**
 * 资讯列表返回数据
 */
public class NewsBaseEntity
{
	private Integer code;
	private String message;
	private boolean hasNext;
	private List<NewsEntity> contents;

	public Integer getCode()
	{
		return code;
	}

	public void setCode(Integer code)
	{
		this.code = code;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public boolean getHasNext()
	{
		return hasNext;
	}

	public void setHasNext(boolean hasNext)
	{
		this.hasNext = hasNext;
	}

	public List<NewsEntity> getContents()
	{
		return contents;
	}

	public void setContents(List<NewsEntity> contents)
	{
		this.contents = contents;
	}
}

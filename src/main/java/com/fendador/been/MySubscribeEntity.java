/*
 * Holds one subscription: goodsName plus beginTime and endTime, kept as unparsed Strings, so any
 * date comparison is up to the caller.
 */
package com.fendador.been;

/**
 * 我的订阅
 */
public class MySubscribeEntity
{
	private String goodsName;
	private String beginTime;
	private String endTime;

	public String getGoodsName()
	{
		return goodsName;
	}

	public void setGoodsName(String goodsName)
	{
		this.goodsName = goodsName;
	}

	public String getBeginTime()
	{
		return beginTime;
	}

	public void setBeginTime(String beginTime)
	{
		this.beginTime = beginTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}
}

/*
 * Serializable holder of a code and name as strings plus open, price and rise as boxed Float
 * values, each read and written through a plain getter and setter with no checks.
 */
package com.fendador.been;

import java.io.Serializable;

/**
 * 期货行情
 * 
 */
public class FutureListEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	/**
	 * The prices are boxed Float rather than float, so each can be null until its setter runs.
	 */
	private Float open;
	private Float price;
	private Float rise;

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Float getOpen()
	{
		return open;
	}

	public void setOpen(Float open)
	{
		this.open = open;
	}

	public Float getPrice()
	{
		return price;
	}

	public void setPrice(Float price)
	{
		this.price = price;
	}

	public Float getRise()
	{
		return rise;
	}

	public void setRise(Float rise)
	{
		this.rise = rise;
	}
}

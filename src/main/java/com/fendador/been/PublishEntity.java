/*
 * Holds one supply or demand listing, the element type of SupplyEntity.contents, with one String
 * per field and no checks or conversions. Numeric values such as price, priceHan and count stay as
 * text. A caller that calculates with them must parse them and handle empty or non-numeric values.
 */
package com.fendador.been;

/**
 * 供求信息
 */
public class PublishEntity
{
	private String id;
	/**
	 * type is kept as given, and this class attaches no meaning to its values.
	 */
	private String type;
	private String proName;
	private String price;
	private String addTime;
	/**
	 * picFile is a single String, and nothing here says whether it names one picture or several.
	 */
	private String picFile;
	private String contactPerson;
	/**
	 * contactPerson and tel are stored as given, with no format check.
	 */
	private String tel;
	private String catalogName;
	private String caizhi;
	private String addr;
	private String chandi;
	private String spec;
	/**
	 * effective is plain text, not a date or a flag, so its format is whatever was set.
	 */
	private String effective;
	private String priceHan;
	/**
	 * count and countUnit arrive as two separate Strings, so showing a quantity needs both.
	 */
	private String count;
	private String countUnit;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getProName()
	{
		return proName;
	}

	public void setProName(String proName)
	{
		this.proName = proName;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public String getAddTime()
	{
		return addTime;
	}

	public void setAddTime(String addTime)
	{
		this.addTime = addTime;
	}

	public String getPicFile()
	{
		return picFile;
	}

	public void setPicFile(String picFile)
	{
		this.picFile = picFile;
	}

	public String getContactPerson()
	{
		return contactPerson;
	}

	public void setContactPerson(String contactPerson)
	{
		this.contactPerson = contactPerson;
	}

	public String getTel()
	{
		return tel;
	}

	public void setTel(String tel)
	{
		this.tel = tel;
	}

	public String getCatalogName()
	{
		return catalogName;
	}

	public void setCatalogName(String catalogName)
	{
		this.catalogName = catalogName;
	}

	public String getCaizhi()
	{
		return caizhi;
	}

	public void setCaizhi(String caizhi)
	{
		this.caizhi = caizhi;
	}

	public String getAddr()
	{
		return addr;
	}

	public void setAddr(String addr)
	{
		this.addr = addr;
	}

	public String getChandi()
	{
		return chandi;
	}

	public void setChandi(String chandi)
	{
		this.chandi = chandi;
	}

	public String getSpec()
	{
		return spec;
	}

	public void setSpec(String spec)
	{
		this.spec = spec;
	}

	public String getEffective()
	{
		return effective;
	}

	public void setEffective(String effective)
	{
		this.effective = effective;
	}

	public String getPriceHan()
	{
		return priceHan;
	}

	public void setPriceHan(String priceHan)
	{
		this.priceHan = priceHan;
	}

	public String getCount()
	{
		return count;
	}

	public void setCount(String count)
	{
		this.count = count;
	}

	public String getCountUnit()
	{
		return countUnit;
	}

	public void setCountUnit(String countUnit)
	{
		this.countUnit = countUnit;
	}
}

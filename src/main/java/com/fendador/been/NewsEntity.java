/*
 * Holds its fields exactly as set. id, name, title, type and publishDate are Strings with no
 * parsing, titleImagePath is a single path, and adImages is a list of ADImageTypeBean paths.
 * Nothing here ties a type value to which other fields are filled, so readers must check each
 * field for null.
 */
package com.fendador.been;

import java.util.List;

/**
 * 资讯条目：栏目、文章或轮播广告
 */
public class NewsEntity
{
	private String id;
	private String name;
	private String title;
	private String type;
	private String publishDate;
	private String titleImagePath;
	private List<ADImageTypeBean> adImages;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getPublishDate()
	{
		return publishDate;
	}

	public void setPublishDate(String publishDate)
	{
		this.publishDate = publishDate;
	}

	public String getTitleImagePath()
	{
		return titleImagePath;
	}

	public void setTitleImagePath(String titleImagePath)
	{
		this.titleImagePath = titleImagePath;
	}

	public List<ADImageTypeBean> getAdImages()
	{
		return adImages;
	}

	public void setAdImages(List<ADImageTypeBean> adImages)
	{
		this.adImages = adImages;
	}
}

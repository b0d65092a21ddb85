/*
 * Holds one image path and serves as the element type of NewsEntity.adImages.
 */
package com.fendador.been;

/**
 * 轮播广告图片
 */
public class ADImageTypeBean
{
	private String imgPath;

	public String getImgPath()
	{
		return imgPath;
	}

	public void setImgPath(String imgPath)
	{
		this.imgPath = imgPath;
	}
}

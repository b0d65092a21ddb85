/*
 * Serializable user record of eighteen String fields, filled either field by field through setters
 * or in bulk through two constructors. None of the accessors validates, trims or converts, so
 * every value stays exactly as given and any field never set remains null.
 */
package com.fendador.been;

import java.io.Serializable;

public class UserEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The fields have package access, so other classes in com.fendador.been can read and write
	 * them directly, bypassing the getters and setters.
	 */
	String id;
	String uid;
	String username;
	String password;
	// 头像
	String portrait;
	/**
	 * avatarUrl, new_Portrait and thumb are stored beside portrait as separate strings; nothing
	 * here keeps the four in step, so changing one leaves the others as they were.
	 */
	String avatarUrl;
	String new_Portrait;
	String thumb;
	// 姓名
	String name;
	// 性别
	String sex;
	// 邮箱
	String email;
	// 生日
	String birthday;
	// 工作单位
	String corporation;
	// 职业
	String profession;
	// 身份证号
	String idNum;
	// 注册时间
	String days;
	String mobile;
	String descrip;

	/**
	 * Leaves every field null; values arrive only through the setters.
	 */
	public UserEntity()
	{

	}

	/**
	 * The first argument goes into id, not uid, so getUid() still returns null after this
	 * constructor; only id and username are set.
	 */
	public UserEntity(String uid, String username)
	{
		this.username = username;
		this.id = uid;
	}

	/**
	 * Sets twelve fields; uid, password, portrait, avatarUrl, new_Portrait and descrip are not
	 * parameters and stay null.
	 */
	public UserEntity(String id, String username, String mobile, String email,
			String birthday, String sex, String profession,
			String corporation, String days, String name, String idNum,
			String thumb)
	{
		this.id = id;
		this.birthday = birthday;
		this.mobile = mobile;
		this.profession = profession;
		this.sex = sex;
		this.username = username;
		this.email = email;
		this.corporation = corporation;
		this.days = days;
		this.name = name;
		this.idNum = idNum;
		this.thumb = thumb;
	}

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl)
	{
		this.avatarUrl = avatarUrl;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getBirthday()
	{
		return birthday;
	}

	public String getCorporation()
	{
		return corporation;
	}

	/**
	 * days is held as a String, so whatever form the registration time arrives in is kept
	 * unparsed.
	 */
	public String getDays()
	{
		return days;
	}

	public String getEmail()
	{
		return email;
	}

	public String getProfession()
	{
		return profession;
	}

	public String getSex()
	{
		return sex;
	}

	public String getThumb()
	{
		return thumb;
	}

	public String getId()
	{
		return id;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setBirthday(String birthday)
	{
		this.birthday = birthday;
	}

	public void setCorporation(String corporation)
	{
		this.corporation = corporation;
	}

	public void setDays(String days)
	{
		this.days = days;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setProfession(String profession)
	{
		this.profession = profession;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}

	public void setThumb(String thumb)
	{
		this.thumb = thumb;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getIdNum()
	{
		return idNum;
	}

	public String getPortrait()
	{
		return portrait;
	}

	public void setPortrait(String portrait)
	{
		this.portrait = portrait;
	}

	public String getNew_Portrait()
	{
		return new_Portrait;
	}

	public void setNew_Portrait(String new_Portrait)
	{
		this.new_Portrait = new_Portrait;
	}

	public void setIdNum(String idNum)
	{
		this.idNum = idNum;
	}

	public String getMobile()
	{
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getDescrip()
	{
		return descrip;
	}

	public void setDescrip(String descrip)
	{
		this.descrip = descrip;
	}
}

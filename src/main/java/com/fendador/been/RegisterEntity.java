/*
 * Holds the reply to a register request. code and message report the outcome, member holds the
 * returned UserEntity, and tk is a String returned with it.
 */
package com.fendador.been;

/**
 * 注册返回数据
 */
public class RegisterEntity
{
	private Integer code;
	private String message;
	private UserEntity member;
	private String tk;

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

	public UserEntity getMember()
	{
		return member;
	}

	public void setMember(UserEntity member)
	{
		this.member = member;
	}

	public String getTk()
	{
		return tk;
	}

	public void setTk(String tk)
	{
		this.tk = tk;
	}
}

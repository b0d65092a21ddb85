/*
 * Shared keys and codes used across the app: Bundle keys such as KEY_ID and KEY_NAME that the
 * column fragments use to pass a channel's id and name to the next page, integer flags and status
 * codes, and "user."-prefixed property keys for cached user details. ERR_NO is the value both
 * column fragments compare a server reply code against to decide success.
 */
package com.fendador.constacts;

public class Constant
{
	public static final String ACCOUNT_ID = "user.account";
	public static final String ACCOUNT_PWD = "user.pwd";
	// 栏目id
	public static final String KEY_ID = "catalogId";
	// 栏目名称
	public static final String KEY_NAME = "catalogName";
	public static final String KEY_POSITION = "position";
	public static final String CURRENTITEM = "currentItem";

	/**
	 * The four flag values are distinct, so a receiver can tell the login, logout, registration
	 * and avatar cases apart by value alone.
	 */
	public static final int FLAG_LOGIN = 6168;
	public static final int FLAG_UNLOGIN = 6161;
	// 注册成功的flag标志
	public static final int FLAG_REGIST_SUCCESS = 6167;
	// 用户头像改变
	public static final int FLAG_USER_AVATAR_CHANGED = 6169;
	public static final String USER = "user";

	// 文章
	public static final String TYPE_ARTICLE = "article";
	public static final String TYPE_CATALOG = "catalog";
	public static final String TYPE_CAROUSELAD = "carouselAd";

	public static final String KEY_TYPE = "type";

	// 字符编码
	public static final String CHARSET_UTF8 = "UTF-8";

	/**
	 * Not final: one mutable static string shared by the whole process, so any code can overwrite
	 * it.
	 */
	public static String logStringCache = "";

	public static final String COMMENT = "comment";

	public static final int ERROR = -678;
	/**
	 * Any server code other than this 0 is treated by the column fragments as a failed request.
	 */
	public static final int ERR_NO = 0;
	public static final int ERR_401 = -401;
	public static final int ERR_NET = 1;
	public static final int ERR_NOTFOUND = -404;
	public static final int SUCCESS = -1;

	public static final String PROP_KEY_ID = "user.id";

	// 缓存用户名
	public static final String PROP_KEY_USERNAME = "user.username";

	// 缓存用户头像
	public static final String PROP_KEY_AVATAR = "user.avatar";

	// 缓存用户uid
	public static final String PROP_KEY_UID = "user.uid";

	// 缓存用户私人令牌
	public static final String PROP_KEY_PRIVATE_TOKEN = "tk";

	// 缓存用户名字
	public static final String PROP_KEY_NAME = "user.name";

	// 缓存用email
	public static final String PROP_KEY_EMAIL = "user.email";

	// 缓存用bio
	public static final String PROP_KEY_BIO = "user.bio";

	// 缓存用theme_id
	public static final String PROP_KEY_THEME_ID = "user.theme_id";

	// 缓存用user.phone
	public static final String PROP_KEY_PHONE = "user.phone";

	// 缓存用created_at
	public static final String PROP_KEY_CREATED_AT = "user.created_at";

	// 缓存用user.state
	public static final String PROP_KEY_STATE = "user.state";
	
	public static final String IMG_URL = "img_url";

}

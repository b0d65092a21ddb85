/*
 * Turns each server action into a static method that fills RequestParams and sends them through
 * AsyncHttpHelper. Each URL is a fixed HTTPS base plus a path for one area: member, content,
 * content actions, supply/demand info, futures, news, upload or version. Methods that act for a
 * signed-in user start from getPrivateTokenWithParams, so the decoded token goes out as "tk".
 * Public listings start from empty params. Every call is asynchronous: the method returns before
 * the server answers, and results arrive only through the given handler.
 */
package com.fendador.api;

import android.util.Log;

import com.fendador.push.BaiduPushChannel;
import com.fendador.push.BaiduPushReceiver;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 
 * ===========================================
 *    API访问接口
 * ===========================================
 *
 */
public class BaoChunApi {
	// device type
	public final static int DEVICE_TYPE = 4;

	/**
	 * Read once from the JVM system property "baochun.api.host" when the class loads, with the
	 * built-in host and port as fallback. Setting the property after the class loads has no
	 * effect.
	 */
	private static final String HOST = System.getProperty("baochun.api.host", "mobileapi.company.example:8080");
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";

	private static String NO_API_BASE_URL = HTTPS + HOST;
	
	/**
	 * These constants call getApiUrl(), which reads NO_API_BASE_URL, so they must stay declared
	 * after it. Static fields initialize in textual order, so placed above it they would see null
	 * and build URLs such as "null/upload".
	 */
	private final static String UPLOAD = getApiUrl() + "/upload";
	
	private final static String VERSION = getApiUrl() + "/app_version/new/android";
	/**
	 * Paths ending in "/" are joined straight onto endpoint names, as in MEMBER + "login".
	 */
	private final static String CONTENT = getApiUrl() + "/content/";
	private final static String NEWS = getApiUrl() + "/news/";
	private final static String MEMBER = getApiUrl() + "/member/";
	private final static String ACTION = getApiUrl() + "/contentAction/";
	private final static String GQ_INFO = getApiUrl() + "/gqInfo/";
	private final static String FUTURES =  getApiUrl() + "/futures/";
	
	/**
	 * Set only by the default handler in syncDeviceInfo. It is shared across calls and never reset
	 * before a new request starts.
	 */
	static boolean syncInfo = false;

	public static String getApiUrl() {
		return NO_API_BASE_URL;
	}

	public static String getContentUrl() {
		return CONTENT;
	}
	
	//同步推送信息至服务器
	public static boolean syncDeviceInfo(final AsyncHttpResponseHandler handler,String devicetoken) throws Exception {
		BaiduPushChannel pushChannel = BaiduPushReceiver.getPushChannel();
		//检测设备是否已获取推送通道
		if(pushChannel != null) {
			RequestParams params = new RequestParams();
			// An explicit devicetoken takes priority; otherwise the push channel id is sent.
			params.put("deviceToken", devicetoken != null ? devicetoken : pushChannel.getChannelId());
			params.put("deviceType", DEVICE_TYPE);
			AsyncHttpResponseHandler responseHandler = null;
			// A handler from the caller replaces the default one, so syncInfo changes only on
			// calls made with a null handler.
			if(handler == null) {
				responseHandler = new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Log.d("BaoChunApi", "syncDeviceInfo failed!------"+responseBody);
						syncInfo = false;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
						Log.d("BaoChunApi", "syncDeviceInfo------"+responseBody);
						syncInfo = true;
					}
				};
			} else {
				responseHandler = handler;
			}
			
			AsyncHttpHelper.post(MEMBER + "syncDeviceInfo", params, responseHandler);
		}
		// post only queues the request, so this returns the flag as it stood before this request
		// finishes, which is the result of an earlier sync.
		return syncInfo;
	}
	
	public static void login(String account, String password, AsyncHttpResponseHandler handler) throws Exception {
		BaiduPushChannel pushChannel = BaiduPushReceiver.getPushChannel();
		RequestParams params = new RequestParams();
		params.put("username", account);
		params.put("password", password);
		// The deviceToken field is always sent; when no push channel exists it holds the literal
		// text "null", not an empty value.
		if(pushChannel != null) {
			params.put("deviceToken", pushChannel.getChannelId());
		} else {
			params.put("deviceToken", "null");
		}
		
		params.put("deviceType", DEVICE_TYPE);
		AsyncHttpHelper.post(MEMBER + "login", params, handler);
	}
	
	public static void getVerificationCode(String mobile, AsyncHttpResponseHandler handler) throws Exception {
		// Sent without the token, with the mobile number as the only parameter.
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		AsyncHttpHelper.get(MEMBER + "sendMobileCode",params, handler);
	}
	
	public static void regist(String username, String password,String mobile, String mobileCode,String email, final AsyncHttpResponseHandler handler) throws Exception {
		// All five fields go out as given, without a token; any checking is left to the server.
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("mobile", mobile);
		params.put("mobileCode", mobileCode);
		params.put("email", email);
		AsyncHttpHelper.post(MEMBER + "register", params, handler);
	}
	
	public static void getContentsList(String catalogId, int pageno, int pagesize, AsyncHttpResponseHandler handler) throws Exception {
		// Content listings use lowercase "pageno"/"pagesize", unlike the supply/demand listing
		// below.
		RequestParams params = new RequestParams();
		params.put("catalogId", catalogId);
		params.put("pageno", pageno);
		params.put("pagesize", pagesize);
		AsyncHttpHelper.get(getContentUrl() + "listContents",params, handler);
	}
	
	/**
	 * 新闻资讯
	 * 
	 * @param catalogId
	 */
	public static void getNewsChannel(int catalogId, AsyncHttpResponseHandler handler) throws Exception {
		// Same endpoint as getContentsList, but sends only catalogId, with no paging fields.
		RequestParams params = new RequestParams();
		params.put("catalogId", catalogId);
		AsyncHttpHelper.get(getContentUrl() + "listContents", params, handler);
	}

	/**
	 * 栏目信息
	 * 
	 * @param catalogId
	 */
	public static void getColumnChannel(int catalogId, AsyncHttpResponseHandler handler) throws Exception {
		// Builds exactly the same request as getNewsChannel; only the method name differs.
		RequestParams params = new RequestParams();
		params.put("catalogId", catalogId);
		AsyncHttpHelper.get(getContentUrl() + "listContents", params, handler);
	}
	
	//供求信息获取分类名称
	public static void getGQCatalog(AsyncHttpResponseHandler handler) throws Exception {
		// An empty params object gives a plain GET with no query string.
		RequestParams params = new RequestParams();
		AsyncHttpHelper.get(GQ_INFO + "listGQCatalogs",params, handler);
	}
	
	public static void pulishGQInfo(String type, Integer catId,String proName,String contactPerson,
									String tel,String addr, String caizhi,String spec,String effective,
									String count,File picFile,String price,int priceHan,
									String countUnit,String chandi,AsyncHttpResponseHandler handler) throws FileNotFoundException, Exception {
		
		// Starting from the token params ties the posting to the signed-in user.
		RequestParams params = AsyncHttpHelper.getPrivateTokenWithParams();
		
		params.put("type", type);
		params.put("catId", catId);
		params.put("proName", proName);
		params.put("caizhi", caizhi);
		params.put("price", price);
		params.put("priceHan", priceHan);
		params.put("spec", spec);
		params.put("tel", tel);
		params.put("count", count);
		params.put("countUnit", countUnit);
		params.put("chandi", chandi);
		params.put("contactPerson", contactPerson);
		params.put("addr", addr);
		params.put("effective", effective);
		// The picture is added only when present. A file part makes loopj send the request as
		// multipart, and put throws FileNotFoundException if the file cannot be opened.
		if (picFile != null)
			params.put("picFile", picFile);
		AsyncHttpHelper.post(GQ_INFO + "addGQ", params, handler);
	}

	public static void getGQList(String type, int catId, int pageno, int pagesize, AsyncHttpResponseHandler handler) throws Exception {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("catId", catId);
		// This endpoint uses camel-case "pageNo"/"pageSize"; the lowercase names used elsewhere
		// would not match here.
		params.put("pageNo", pageno);
		params.put("pageSize", pagesize);
		AsyncHttpHelper.get(GQ_INFO + "listGQ",params, handler);
	}

	public static void showGQDetail(String type,String id, AsyncHttpResponseHandler handler) throws Exception {
		// type is sent with the id, so the same id can be looked up under different listing types.
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("id", id);
		AsyncHttpHelper.get(GQ_INFO + "showGQ",params, handler);
	}
	/**
	 * 发表单张图片
	 * 只返回图片路径
	 * @param file
	 * @throws FileNotFoundException
	 */
	public static void upLoadFile(File file,AsyncHttpResponseHandler handler) throws FileNotFoundException {
		// put with a File can throw FileNotFoundException before any request is made.
		RequestParams params = AsyncHttpHelper.getPrivateTokenWithParams();
        params.put("file", file);
        // The client is taken directly, not through AsyncHttpHelper.post, so the extra header can
        // be added. Because each client is new, the header does not carry over to other requests.
        AsyncHttpClient client = AsyncHttpHelper.getHttpClient();
        // The header value wraps the file's own name in quotes, for example filename="a.jpg".
        client.addHeader("Content-disposition", "filename=\""+file.getName()+"\"");
        client.post(UPLOAD, params, handler);
	}
	
	/**
	 * 上传用户头像
	 * 
	 * @param file
	 *            头像图片文件
	 * @param handler
	 *            异步处理handler 
	 * @throws FileNotFoundException 
	 */
	public static void uploadUserProtrait(File file,
			AsyncHttpResponseHandler handler) throws FileNotFoundException {
		// The image goes under "avatarPic" on the member endpoint. No extra header is added, so
		// this works like AsyncHttpHelper.post.
		RequestParams params = AsyncHttpHelper.getPrivateTokenWithParams();
		params.put("avatarPic", file);
		AsyncHttpClient client = AsyncHttpHelper.getHttpClient();
		client.post(MEMBER + "uploadAvatar", params, handler);
	}

	/**
	 * 获取头像图片
	 * 
	 * @param id
	 *            用户id
	 * @param handler
	 *            异步处理handler
	 */
	public static void getUserProtrait(String id,
			AsyncHttpResponseHandler handler) throws Exception {
		// Despite the download name, the request is a POST carrying the token plus the target user
		// id.
		RequestParams params = AsyncHttpHelper.getPrivateTokenWithParams();
		params.put("id", id);
		AsyncHttpHelper.post(MEMBER + "downloadAvatar", params, handler);
	}

	/**
	 * 获取文章单页URL
	 * 
	 * @param contentId
	 *            文章id
	 * @param resphandler
	 *            异步处理handler
	 */

	public static void getArticlePage(String contentId
			,final AsyncHttpResponseHandler resphandler) throws Exception {
		RequestParams params = new RequestParams();
		// articlePage and contentDetail (below) take the same single contentId and differ only by
		// endpoint.
		params.put("contentId", contentId);
		AsyncHttpHelper.get(getContentUrl() + "articlePage", params, resphandler);
	}

	public static void getArticleDetailPage(String contentId, AsyncHttpResponseHandler handler) throws Exception {
		RequestParams params = new RequestParams();
		params.put("contentId", contentId);
		AsyncHttpHelper.get(getContentUrl() + "contentDetail", params, handler);
	}

	/**
	 * 获取评论列表
	 * 
	 * @param contentId
	 *            文章id
	 * @param pageno
	 *            页数
	 * @param pagesize
	 *            每页加载条数
	 * @param handler
	 *            异步处理handler
	 */
	public static void getCommentsList(String contentId, int pageno,
			int pagesize, AsyncHttpResponseHandler handler) throws Exception {
		RequestParams params = new RequestParams();
		// Public listing with no token; paging uses the lowercase names, like the other content
		// listings.
		params.put("contentId", contentId);
		params.put("pageno", pageno);
		params.put("pagesize", pagesize);
		AsyncHttpHelper.get(getContentUrl() + "listComments", params, handler);
	}

	/**
	 * 添加评论
	 * 
	 * @param contentId
	 *            文章id
	 * @param comment
	 *            评论内容
	 * @param handler
	 *            异步处理handler
	 */
	public static void addComments(String contentId, String comment,
			AsyncHttpResponseHandler handler) throws Exception {
		// Writing a comment needs the token; it is sent by POST to the content-action endpoint.
		RequestParams params = AsyncHttpHelper.getPrivateTokenWithParams();
		params.put("contentId", contentId);
		params.put("comment", comment);
		AsyncHttpHelper.post(ACTION + "addComment", params, handler);
	}

	/**
	 * 获取我的评论列表
	 * 
	 * @param pageno
	 *            页数
	 * @param pagesize
	 *            每页加载条数
	 * @param handler
	 *            异步处理handler
	 */
	public static void getMyCommentsList(int pageno, int pagesize,
			AsyncHttpResponseHandler handler) throws Exception {
		// Reads the signed-in user's own comments, so the token is required even though this is a
		// GET.
		RequestParams params = AsyncHttpHelper.getPrivateTokenWithParams();
		params.put("pageno", pageno);
		params.put("pagesize", pagesize);
		AsyncHttpHelper.get(ACTION + "listMyComments", params, handler);
	}
	
	/**
	 * 添加赞
	 * @param contentId
	 * @param handler
	 * @throws Exception
	 */
	public static void addFavour(String contentId,AsyncHttpResponseHandler handler) throws Exception {
		// The favour and collect methods below all send the token and contentId by GET and differ
		// only by endpoint name.
		RequestParams params = AsyncHttpHelper.getPrivateTokenWithParams();
		params.put("contentId", contentId);
		AsyncHttpHelper.get(ACTION + "addFavour", params, handler);
	}
	/**
	 * 删除赞
	 * @param contentId
	 * @param handler
	 * @throws Exception
	 */
	public static void deleteFavour(String contentId,AsyncHttpResponseHandler handler) throws Exception {
		RequestParams params =  AsyncHttpHelper.getPrivateTokenWithParams();
		params.put("contentId", contentId);
		AsyncHttpHelper.get(ACTION + "deleteFavour", params, handler);
	}

	public static void addCollect(String contentId,
			AsyncHttpResponseHandler handler) throws Exception {
		RequestParams params = AsyncHttpHelper.getPrivateTokenWithParams();
		params.put("contentId", contentId);
		AsyncHttpHelper.get(ACTION + "addCollect", params, handler);
	}

	public static void deleteCollect(String contentId,
			AsyncHttpResponseHandler handler) throws Exception {
		RequestParams params =  AsyncHttpHelper.getPrivateTokenWithParams();
		params.put("contentId", contentId);
		AsyncHttpHelper.get(ACTION + "deleteCollect", params, handler);
	}

	public static void getMyCollectsList(int pageno, int pagesize,AsyncHttpResponseHandler handler) throws Exception {
		RequestParams params = AsyncHttpHelper.getPrivateTokenWithParams();
		params.put("pageno", pageno);
		params.put("pagesize", pagesize);
		AsyncHttpHelper.get(ACTION + "listMyCollects", params, handler);
	}
	
	/*获取推送信息列表*/
	public static void getMyPushList(Integer pageno,Integer pagesize,AsyncHttpResponseHandler handler) throws Exception {
		// The push list, push detail and subscription methods post the token plus the Integer
		// paging values to member endpoints.
		RequestParams params = AsyncHttpHelper.getPrivateTokenWithParams();
		params.put("pageno", pageno);
		params.put("pagesize", pagesize);
		AsyncHttpHelper.post(MEMBER + "listMyPushes", params, handler);
	}
	
	/*获取推送信息详情*/
	public static void getMyPushDetail(Integer pushId,Integer pageno,Integer pagesize,AsyncHttpResponseHandler handler) throws Exception {
		RequestParams params = AsyncHttpHelper.getPrivateTokenWithParams();
		// The push id goes under the key "id", and paging also applies within a single push
		// detail.
		params.put("id", pushId);
		params.put("pageno", pageno);
		params.put("pagesize", pagesize);
		AsyncHttpHelper.post(MEMBER + "myPushDetail", params, handler);
	}
	
	/*获取收藏品种*/
	public static void getMySubscribe(Integer pageno,Integer pagesize,AsyncHttpResponseHandler handler) throws Exception {
		RequestParams params = AsyncHttpHelper.getPrivateTokenWithParams();
		params.put("pageno", pageno);
		params.put("pagesize", pagesize);
		AsyncHttpHelper.post(MEMBER + "listMyContractItems", params, handler);
	}
	
	/**
	 * 获取期货市场
	 */
	public static void getFutures(AsyncHttpResponseHandler handler) throws Exception {
		RequestParams params = new RequestParams();
		
		AsyncHttpHelper.post(FUTURES + "markets", params, handler);
	}
	
	/**
	 * 获取期货市场列表
	 * @param market
	 */
	public static void getFuturesList(String market,AsyncHttpResponseHandler handler) throws Exception {
		RequestParams params = new RequestParams();
		// market is the only filter; the value shape expected is set by the server.
		params.put("market", market);
		AsyncHttpHelper.post(FUTURES + "listFutures", params, handler);
	}
	
	/**
	 * 获取市场详情
	 * @param code
	 */
	public static void getFuturesDetail(String code,AsyncHttpResponseHandler handler) throws Exception {
		RequestParams params = new RequestParams();
		params.put("code", code);
		AsyncHttpHelper.post(FUTURES + "futuresDetail", params, handler);
	}
	/**
	 * 获取更新信息
	 * 
	 * @param handler
	 */
	public static void getUpdateInfo(AsyncHttpResponseHandler handler) throws Exception {
		// Fixed Android version path with no parameters and no token.
		AsyncHttpHelper.get(VERSION, handler);
	}
	
	/**
	 * 获取语言版本
	 * @param handler
	 * @throws Exception
	 */
	public static void getLanguageList(AsyncHttpResponseHandler handler) throws Exception {
		// The language list has no parameters and is public, so no token is sent.
		AsyncHttpHelper.get(NEWS + "languages", handler);
	}

}

/*
 * Builds a new AsyncHttpClient for every request, with 10-second timeouts and a User-Agent made
 * from app version, Android release, device model and app id, and forwards GET and POST calls to
 * it. It also builds RequestParams that already carry the stored token. That token is read from
 * the app's properties under "tk" and passed through CyptoUtils.decode before use. API methods
 * start from these params and add their own fields, and each response reaches only the handler the
 * caller passed in.
 */
package com.fendador.api;

import android.os.Build;

import com.fendador.app.AppContext;
import com.fendador.utils.AppUtils;
import com.fendador.utils.CyptoUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 
 * ===========================================
 *    网络请求辅助类
 * ===========================================
 *
 */
public class AsyncHttpHelper {
	
	/**
	 * Given to loopj's setTimeout, which takes milliseconds, so 10000 means 10 seconds.
	 */
	public static final int TIMEOUT_SOCKET = 10000;
	
	public static final int TIMEOUT_CONNECTION = 10000;
	
	/**
	 * Key argument passed to CyptoUtils.decode when getToken reads the stored token.
	 */
	public static final String BC_PRIVATE_TOKEN = "YOUR_TOKEN_KEY";
	/**
	 * Used twice: as the property name the stored token is read from, and as the request parameter
	 * name the decoded token is sent under.
	 */
	public static final String PRIVATE_TOKEN = "tk";
	
	/**
	 * 获取http客户端类AsyncHttpClient
	 * @return
	 */
	public static AsyncHttpClient getHttpClient() {
		
		// A client is created on every call, so a header a caller adds, such as the
		// Content-disposition in upLoadFile, applies only to that one request.
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.setTimeout(TIMEOUT_SOCKET);
		client.setResponseTimeout(TIMEOUT_CONNECTION);
		client.addHeader("User-Agent", getUserAgent());
		
		return client;
	}
	
	/**
	 * 获取http-get请求方式
	 * @param url
	 * @param res
	 * @throws Exception
	 */
	public static void get(String url, AsyncHttpResponseHandler res)
			throws Exception {
		getHttpClient().get(url, res);
    }

	/**
	 * 获取http-get请求方式
	 * @param url
	 * @param params
	 * @param res
	 * @throws Exception
	 */
    public static void get(String url, RequestParams params,
            AsyncHttpResponseHandler res) throws Exception {
    	getHttpClient().get(url, params, res);
    }

    /**
     * 获取http-post请求方式
     * @param url
     * @param params
     * @param res
     * @throws Exception
     */
    public static void post(String url, RequestParams params,
            AsyncHttpResponseHandler res) throws Exception {
    	getHttpClient().post(url, params, res);
    }

    /**
     * 获取http-post请求方式
     * @param url
     * @param res
     * @throws Exception
     */
    public static void post(String url, AsyncHttpResponseHandler res) throws Exception {
    	getHttpClient().post(url, res);
    }
    
	/**
	 * 获取UserAgent设备标识
	 * @return
	 */
	private static String getUserAgent() {
		 	StringBuilder ua = new StringBuilder("APPCLIENT");
	        // Version name and code are joined by an underscore, so versionName "1.2" with
	        // versionCode 5 adds "/1.2_5".
	        ua.append('/' + AppUtils.getPackageInfo().versionName
	                + '_' + AppUtils.getPackageInfo().versionCode
	        );//App版本
	        ua.append("/Android/"+Build.VERSION.RELEASE);//手机系统版本
	        ua.append("/"+Build.MODEL); //手机型号
	        ua.append("/"+AppUtils.getAppId());//获取AppId
			return ua.toString();
	}
	
	/**
	 * 获取请求需要的参数-PrivateToken
	 * @return
	 */
	public static RequestParams getPrivateTokenWithParams() {
		RequestParams params = new RequestParams();
		String private_token = getToken();
		params.put(PRIVATE_TOKEN, private_token);
		return params;
	}

	/**
	 * 获取解密后的私有令牌
	 * @return
	 */
	private static String getToken() {
		String private_token = AppContext.getInstance().getProperty(PRIVATE_TOKEN);
		// When no token is stored, decoding is skipped and null is returned as it is.
		if(private_token != null) {
			private_token = CyptoUtils.decode(BC_PRIVATE_TOKEN, private_token);
		}
		return private_token;
	}

}

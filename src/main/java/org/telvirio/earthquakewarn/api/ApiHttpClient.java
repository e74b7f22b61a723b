/*
 * Shares one static AsyncHttpClient: relative paths are joined to API_URL, GET and POST requests
 * are sent with their parameters and logged, and the user agent and cookie header come from
 * AppContext data. setHttpClient must run first, because the other client methods dereference the
 * static field.
 */
package org.telvirio.earthquakewarn.api;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.client.params.ClientPNames;
import org.telvirio.earthquakewarn.config.AppContext;

public class ApiHttpClient {

	private static String appCookie;
	
	public static final String HOST = "www.agency.example";
	public static String API_URL = "http://203.0.113.10:9088/earthquakeWarn";
	public static String WEB_URL = "http://203.0.113.10:9088/earthquakeWarn/common";
	public static AsyncHttpClient client;

	public static void setHttpClient(AsyncHttpClient client){
		ApiHttpClient.client = client;
		// Lets the client follow redirects that come back to an already visited URL instead of
		// stopping with a circular redirect error.
		ApiHttpClient.client.getHttpClient().getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
	}

	public static AsyncHttpClient getHttpClient(){
		return client;
	}
	public static void setUserAgent(String userAgent){
		client.setUserAgent(userAgent);
	}
	public static String getUserAgent(AppContext appC){
		// Fields are joined by slashes, e.g. versionName 1.0 and versionCode 3 give
		// agency.example/1.0_3/Android/ followed by the OS release, device model and app id.
		StringBuilder ua = new StringBuilder("agency.example");
		ua.append('/'+appC.getPackageInfo().versionName+'_'+appC.getPackageInfo().versionCode);//app版本信息
		ua.append("/Android");//手机系统平台
		ua.append("/"+Build.VERSION.RELEASE);//手机系统版本
		ua.append("/"+Build.MODEL); //手机型号
		ua.append("/"+appC.getAppId());//客户端唯一标识
		return ua.toString();
	}
	
	/**
	 * 设置cookie请求头
	 *
	 */
	public static void setCookie(String cookie){
		client.addHeader("Cookie",cookie);
	}

	public static void cleanCookie(){
		appCookie="";
	}

	public static String getCookie(AppContext appContext){
		// An empty value, as set by cleanCookie, also causes the stored cookie property to be read
		// again.
		if(appCookie == null || appCookie == ""){
			appCookie = appContext.getProperty("cookie");
		}
		return appCookie;
	}

	public static String getAbsoluteApiUrl(String relativeUrl){
		// Any string containing http is treated as already absolute; a path such as /login becomes
		// API_URL followed by /login.
		if (!relativeUrl.contains("http")) {
			return API_URL+relativeUrl;
		}else{
			return relativeUrl;
		}
	}

	public static void get(String relativeUrl, RequestParams requestParams, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		client.get(getAbsoluteApiUrl(relativeUrl), requestParams,
				asyncHttpResponseHandler);
		log("GET "+getAbsoluteApiUrl(relativeUrl)+"   body="+requestParams);
	}

	public static void post(String relativeUrl, RequestParams requestParams, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		client.post(getAbsoluteApiUrl(relativeUrl), requestParams,
				asyncHttpResponseHandler);
		log("POST "+getAbsoluteApiUrl(relativeUrl)+"   body="+requestParams);
		System.out.println("POST "+getAbsoluteApiUrl(relativeUrl)+"   body="+requestParams);
	}
	

	public static void log(String info){
		Log.v("ApiHttpClient",info);
	}
	
	/**
	 * 将map转为json
	 */
	public static String convertMaptoJsonString(Map param){
		// HTML escaping is turned off so characters such as < > & = appear literally in the JSON
		// instead of as unicode escapes.
		Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
		return mGson.toJson(param);
	}


}

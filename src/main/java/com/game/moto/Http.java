/*
 * Wraps one shared AsyncHttpClient for two GET requests from the splash activity. getAdUrl sends
 * the network country, SIM operator name and network type as query parameters and turns the text
 * response into HttpCallBack calls. reportUrl sends the ad address and the clicked address and
 * ignores the result.
 */
package com.game.moto;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class Http {
	
	/**
	 * onsuc receives the raw response body, and onfailed carries no status or error details.
	 */
	public interface HttpCallBack{
		public void onsuc(String res);
		public void onfailed();
	}
	
	/**
	 * One static client is shared by every request from this class.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	//初始化广告的task
	public static void getAdUrl(String url,final HttpCallBack callback,Context context) {
		//获得设备信息
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		RequestParams params = new RequestParams();
		params.add("contry", tm.getNetworkCountryIso());
		params.add("netprovide", tm.getSimOperatorName());
		// The network type constant is sent as its decimal integer string.
		params.add("nettype", String.valueOf(tm.getNetworkType()));

		TextHttpResponseHandler res = new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				callback.onsuc(response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				callback.onfailed();
			}
		};
		// The request runs asynchronously, so this method returns before either callback runs.
		Http.get(url, params, res);
	}
	//上传广告结果的task
	public static void reportUrl(String url,String getaddr,String realAddr) {
		RequestParams params = new RequestParams();
		params.add("getaddr", getaddr);
		params.add("realAddr", realAddr);
		TextHttpResponseHandler res = new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
			}
		};
		// Both handler methods are empty, so the outcome of the report is never seen by the
		// caller.
		Http.get(url, params, res);
	}
	public static void get(String url, RequestParams params, TextHttpResponseHandler h) {
		client.get(url,params,h);
	}
	
	/**
	 * Uses the same shared client, but as a POST with the parameters in the request body.
	 */
	public static void post(String url, RequestParams params, TextHttpResponseHandler h) {
		client.post(url, params, h);
	}
}

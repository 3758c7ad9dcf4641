/*
 * Shows a full-screen splash that asks an ad server for a page address, shows that page in a
 * WebView for a timed interval, then launches the game activity. initAdSystem requests the address
 * through Http.getAdUrl, where success leads to showAd and failure goes straight to onEnterGame.
 * showAd schedules onEnterGame after the delay and sends any link the page opens to an external
 * viewer, reporting it to the server. Both paths end in runGame on the UI thread, which starts the
 * game and finishes this activity.
 */
package com.game.moto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Random;

public class AdActivity extends Activity {

	private  WebView webView;
	public static String path= null;

	/**
	 * AD_TASK_URL and AD_REPORT are built from this host once, at class initialisation, so
	 * reassigning the host later does not change them.
	 */
	public static String AD_TASK_HOST = "http://203.0.113.10:9000";//线上地址
	public static String AD_TASK_URL = AD_TASK_HOST + "/x_ad/api/askAdUrl/";
	public static String AD_REPORT = AD_TASK_HOST + "/x_ad/api/reportstatus/";
	public static boolean isFirst=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and fullscreen flags are applied before super.onCreate so the window is
		// created with them.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		initAdSystem();
	}

	private void initAdSystem() {
		//turn to advertisement system
		Random r = new Random();
		// A value from 0 to 999 is appended to the path, so 42 gives ".../askAdUrl/42?".
		int randomNum = r.nextInt(1000);

		Http.getAdUrl(AD_TASK_URL + randomNum + "?",new Http.HttpCallBack() {
			@Override
			public void onsuc(String res) {
				showAd(res);
			}

			@Override
			public void onfailed() {
				//不能加载广告就直接跳到游戏界面
				onEnterGame();
			}
		},this);
	}

	private void onEnterGame() {
		System.out.println("onEnterGame");
		// onEnterGame is reached from the HTTP callback or the delayed Handler, so it posts to the
		// UI thread before starting an activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runGame();
			};
		});
	}

	private void runGame() {
		//游戏逻辑入口
		try {
			ApplicationInfo ai = getPackageManager().
					getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			// The game's activity class name comes from the "mainActivity" meta-data entry in the
			// manifest; any exception is only printed and this activity stays on screen.
			String activeName =ai.metaData.getString("mainActivity");
			Intent intent = new Intent();
			intent.setClassName(getApplicationContext(), activeName);
			startActivity(intent);
			finish();
		}catch(Exception e) {
			e.printStackTrace();
		}
}

//显示广告
	private void showAd(String url) {
		webView = new WebView(AdActivity.this);
		url = url.replace("\"","");
		int delay = 5000;
		// "<url>@<delay in ms>"
		if(url.contains("@")) {
			String[] parts = url.split("\\@");
			url = parts[0];
			try {
				delay = Integer.parseInt(parts[1]);
			}catch(Exception e) {}
		}
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				onEnterGame();
			}
		};
		// The timer starts before the page loads, so the game opens after the delay whether or not
		// the page finished.
		handler.postDelayed(runnable, delay);
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		final String geturl = url;

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				i.setData(content_url);
				try {
					startActivity(i);
				}catch(Exception e) {}
				Http.reportUrl(AD_REPORT + "1?",geturl,url);

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.i("log", "error");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("log", "end");
			}
		});
	}
}

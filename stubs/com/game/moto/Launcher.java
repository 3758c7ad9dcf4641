// Stand-in for the phone, and the app's start (see README).
package com.game.moto;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static AdServer server;

	public static AdActivity open(String ad) throws Exception {
		server = new AdServer(ad);
		AdActivity.AD_TASK_URL = server.url + "askAdUrl/";
		AdActivity.AD_REPORT = server.url + "reportstatus/";
		return Robolectric.buildActivity(AdActivity.class).setup().get();
	}

	public static WebView adView(Activity activity) {
		Object view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return view instanceof WebView ? (WebView) view : null;
	}

	@Test
	public void start() throws Exception {
		AdActivity activity = open(System.getProperty("ad"));
		String click = System.getProperty("click");
		boolean shown = false;
		do {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			WebView ad = adView(activity);
			if (ad != null && !shown) {
				shown = true;
				System.out.println("ad shown: " + shadowOf(ad).getLastLoadedUrl());
				if (click != null) {
					ad.getWebViewClient().shouldOverrideUrlLoading(ad, click);
				}
			}
			for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
				System.out.println("started: " + intent.toUri(0));
				if (intent.getComponent() != null) {
					Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
				}
			}
		} while (!activity.isFinishing());
	}
}

/*
 * Tests AdActivity under Robolectric against a local HTTP ad server that Launcher.open creates
 * afresh for each test and stores in the static Launcher.server. The ad string after the "@" sets
 * how long the ad shows. A missing ad means the game starts at once. A tap opens the browser and
 * sends a report. The test drives time itself: waitFor lets background HTTP replies reach the main
 * thread, and assertGameStartsAt advances the looper clock.
 */
package com.game.moto;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

	/**
	 * Polls up to 100 times, 50 ms apart, which is about 5 s of real time. Each round idles the
	 * main looper so that callbacks posted by HTTP threads run. The final assert fails the test if
	 * the condition never became true.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/**
	 * Steps the looper clock to 50 ms before ms and expects nothing started yet, then steps 50 ms
	 * more. With 1500 this idles 1450 ms and then 50 ms. ms must be at least 50.
	 */
	private static void assertGameStartsAt(Activity activity, int ms) {
		ShadowLooper.idleMainLooper(ms - 50, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		assertEquals(".GameActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsAdForItsTimeThenStartsGame() throws Exception {
		// The server returns this string in quotes. The test expects the part before "@" to be
		// loaded and 1500 ms of display.
		AdActivity activity = Launcher.open("http://127.0.0.1/a@1500");
		waitFor(() -> Launcher.adView(activity) != null);
		// The ask must carry a numeric path segment and query parameters named contry and nettype
		// (spelled as the code sends them).
		assertTrue(Launcher.server.requests.get(0).matches("/x_ad/api/askAdUrl/\\d+\\?.*contry=.*nettype=\\d+.*"));
		WebView ad = Launcher.adView(activity);
		assertEquals("http://127.0.0.1/a", shadowOf(ad).getLastLoadedUrl());
		assertTrue(ad.getSettings().getJavaScriptEnabled());
		assertGameStartsAt(activity, 1500);
	}

	@Test
	public void startsGameAtOnceWithoutAd() throws Exception {
		// With a null ad the server answers askAdUrl with 404.
		AdActivity activity = Launcher.open(null);
		waitFor(activity::isFinishing);
		assertNull(Launcher.adView(activity));
		assertEquals(".GameActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
	}

	@Test
	public void tapOpensBrowserAndIsReported() throws Exception {
		// Nothing follows the "@", and the assertion below expects 5000 ms of display.
		AdActivity activity = Launcher.open("http://127.0.0.1/b.html@");
		waitFor(() -> Launcher.adView(activity) != null);
		WebView ad = Launcher.adView(activity);
		// Calling the client directly stands in for the user tapping a link inside the ad.
		ad.getWebViewClient().shouldOverrideUrlLoading(ad, "http://127.0.0.1/offer");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/offer", browser.getDataString());
		// The report is sent asynchronously, so the test waits for the second request. Its query
		// values are URL-encoded.
		waitFor(() -> Launcher.server.requests.size() == 2);
		String report = Launcher.server.requests.get(1);
		assertTrue(report.startsWith("/x_ad/api/reportstatus/1?") && report.contains("getaddr=http%3A%2F%2F127.0.0.1%2Fb.html")
				&& report.contains("realAddr=http%3A%2F%2F127.0.0.1%2Foffer"));
		// From here on, startActivity fails for intents no activity can handle. The unresolvable
		// "none:x" tap must therefore not end the test early or shorten the ad.
		shadowOf(activity.getApplication()).checkActivities(true);
		ad.getWebViewClient().shouldOverrideUrlLoading(ad, "none:x");
		assertGameStartsAt(activity, 5000);
	}

	@Test
	public void postHandsAnswerToHandler() throws Exception {
		// Here the server is used without Launcher, so the test can call Http.post directly.
		AdServer server = new AdServer("answer");
		String[] answer = new String[1];
		Http.post(server.url + "askAdUrl/1", new RequestParams("key", "value"), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				answer[0] = response;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
			}
		});
		waitFor(() -> answer[0] != null);
		// The server wraps the ad in quotes, and the handler receives the body unchanged, quotes
		// included.
		assertEquals("\"answer\"", answer[0]);
	}
}

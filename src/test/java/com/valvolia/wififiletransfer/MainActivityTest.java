/*
 * Checks that the tabs swap in the matching screens, and that the privacy screen loads its page
 * and hides its progress view once loading finishes.
 */
package com.valvolia.wififiletransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.valvolia.wififiletransfer.fragment.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Selects the tab and runs the main looper so the fragment transaction commits. It then
	 * returns the fragment now in the content view.
	 */
	static Object show(Activity activity, int tab) {
		activity.getActionBar().setSelectedNavigationItem(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void opensOnConnectAndShowsEachScreen() {
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		// No show call is needed here, because adding the first tab already selected it.
		assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof ConnectFragment);
		assertTrue(show(activity, 1) instanceof SettingFragment);
		assertTrue(show(activity, 2) instanceof PrivacyFragment);
		assertTrue(show(activity, 0) instanceof ConnectFragment);
	}

	@Test
	public void privacyLoadsItsPageAndHidesProgressWhenFinished() {
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		show(activity, 2);
		WebView webView = activity.findViewById(R.id.webview);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals("http://privacy.example/privacy-policy.html", url);
		// Fires the client's page-finished callback by hand, so the progress view's reaction can
		// be checked without a real load.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		assertEquals(View.GONE, activity.findViewById(R.id.progress1).getVisibility());
	}
}

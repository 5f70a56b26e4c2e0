/*
 * Plays Android's part for the tests. wifi fakes the connection info. runServices delivers queued
 * broadcasts and then applies the start and stop requests they caused to a single
 * ServiceController, and stopService destroys that controller. tap, a click followed by
 * runServices, is the usual test step. The controller lives in a static field shared with every
 * test class, so each test's tearDown must call stopService.
 */
package com.valvolia.wififiletransfer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * The start, under Robolectric standing in for the phone: mvn -q test-compile exec:java. It does
 * the phone's part (Wi-Fi, running the service the app asks for), which the tests use too, taps
 * the Connect toggle, serves until Enter or the end of input, then taps it again.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	/**
	 * Null when no service exists; one controller is kept so that repeated starts reach the same
	 * service instance.
	 */
	private static ServiceController<FtpServerService> service;

	/** Gives Robolectric's Wi-Fi an SSID and an address (none for null). */
	static void wifi(String ssid, String address) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		if (address != null) shadowOf(info).setInetAddress(InetAddress.getByName(address));
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Delivers the pending broadcasts, then starts or stops the service as Android would. */
	static void runServices() {
		// The first idle delivers broadcasts to RequestStartStopReceiver, which records start or
		// stop requests.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Stop requests are applied before start requests within one call.
		if (app.getNextStoppedService() != null) stopService();
		for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
			// Only the first start creates the service; later starts call startCommand on it,
			// where onStartCommand returns early.
			if (service == null) service = Robolectric.buildService(FtpServerService.class, intent).create();
			service.startCommand(0, 1);
		}
		// The second idle delivers the service's state broadcasts to the screens.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void stopService() {
		if (service != null) service.destroy();
		service = null;
	}

	static void tap(Activity activity) {
		activity.findViewById(R.id.toggleButton1).performClick();
		runServices();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void serve() throws Exception {
		// The phone.address system property sets the address shown, with loopback as the default.
		wifi("PhoneWifi", System.getProperty("phone.address", "127.0.0.1"));
		Activity activity = Robolectric.setupActivity(MainActivity.class);
		tap(activity);
		System.out.println(text(activity, R.id.ssid1) + " " + text(activity, R.id.textView1) + " until Enter");
		// Returns on the first byte or at end of input.
		System.in.read();
		tap(activity);
	}

	public static void main(String[] args) {
		// The exit code is 0 only when serve passed.
		System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
	}
}

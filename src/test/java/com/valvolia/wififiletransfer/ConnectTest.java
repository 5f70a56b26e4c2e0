/*
 * Runs the Connect screen end to end under Robolectric. Each test writes a free port into the
 * settings, fakes Wi-Fi with a loopback address, and opens MainActivity. Phone.tap clicks the
 * toggle and then plays Android's part in running the service. The tests cover the shown address,
 * a real FTP session with commons-net, closing the port on a second tap, refusing to start without
 * an address, and the dialog shown when Wi-Fi is off.
 */
package com.valvolia.wififiletransfer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	int port;
	Activity activity;

	/** A free port on the loopback address, set as the server's port when set is true. */
	static int freePort(boolean set) throws Exception {
		// Port 0 lets the system choose a free port; the try closes the socket on return, so the
		// port is free again for the server to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			if (set) PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("portNum", "" + socket.getLocalPort()).commit();
			return socket.getLocalPort();
		}
	}

	static boolean login(FTPClient ftp, int port, String user, String password) throws Exception {
		ftp.connect("127.0.0.1", port);
		return ftp.login(user, password);
	}

	@Before
	public void setUp() throws Exception {
		port = freePort(true);
		// getLocalInetAddress reads this address, so the URL shown on screen uses 127.0.0.1.
		Phone.wifi("Home", "127.0.0.1");
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@After
	public void tearDown() {
		// The server field is static, so a server still running here would carry on into the next
		// test and hold its port.
		Phone.stopService();
	}

	@Test
	public void tapStartsServerAndShowsAddress() {
		Phone.tap(activity);
		assertTrue(FtpServerService.isRunning());
		assertEquals("ftp://127.0.0.1:" + port + "/", Phone.text(activity, R.id.textView1));
		assertEquals("\"Home\"", Phone.text(activity, R.id.ssid1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView1).getVisibility());
	}

	@Test
	public void clientTransfersFilesInStorageRoot() throws Exception {
		Phone.tap(activity);
		File root = Environment.getExternalStorageDirectory();
		Files.write(new File(root, "photo.jpg").toPath(), new byte[] {1, 2, 0, 4});
		// The wrong password is tried on a fresh client first and must be refused.
		assertFalse(login(new FTPClient(), port, "ftp", "wrong"));
		FTPClient ftp = new FTPClient();
		assertTrue(login(ftp, port, "ftp", "ftp"));
		// Binary type stops line-ending conversion, so the zero byte in photo.jpg comes back
		// unchanged.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		// The storage root holds only photo.jpg, so this listing shows that the user's home is
		// that root.
		assertArrayEquals(new String[] {"photo.jpg"}, ftp.listNames());
		assertTrue(ftp.storeFile("up.txt", new ByteArrayInputStream("hello".getBytes())));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ftp.retrieveFile("photo.jpg", out));
		assertArrayEquals(new byte[] {1, 2, 0, 4}, out.toByteArray());
		assertEquals("hello", new String(Files.readAllBytes(new File(root, "up.txt").toPath())));
	}

	@Test(expected = ConnectException.class)
	public void secondTapStopsServer() throws Exception {
		Phone.tap(activity);
		Phone.tap(activity);
		assertFalse(FtpServerService.isRunning());
		assertEquals(View.GONE, activity.findViewById(R.id.textView1).getVisibility());
		// This connect must throw ConnectException, proving the port is closed; if it connects,
		// the test fails.
		new Socket("127.0.0.1", port).close();
	}

	@Test
	public void noWifiAddressStartsNothing() throws Exception {
		Phone.wifi("Home", null);
		Phone.tap(activity);
		assertEquals("Internet Connection Error", ShadowToast.getTextOfLatestToast());
		// A null here means the tap made no startService request.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void wifiOffAsksToTurnItOn() {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Each pass recreates the activity with Wi-Fi off so the dialog appears again. The
		// negative button must leave Wi-Fi off, and the positive button must turn it on.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			wifi.setWifiEnabled(false);
			Robolectric.setupActivity(MainActivity.class);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Wifi is off, Do you want to turn ON?", shadowOf(dialog).getMessage().toString());
			dialog.getButton(button).performClick();
			// Runs the click's queued work before Wi-Fi is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, wifi.isWifiEnabled());
		}
	}
}

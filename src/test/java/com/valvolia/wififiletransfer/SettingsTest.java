/*
 * Drives the Settings tab's preferences the way a user would and checks what they do to the
 * server. Refused edits show a toast and leave the stored values alone. Accepted user name and
 * port edits stop a running server, and the new values apply only on the next start. Each test
 * runs on a fresh free port with loopback Wi-Fi and opens the Settings tab; tearDown stops the
 * static service.
 */
package com.valvolia.wififiletransfer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Activity activity;
	PreferenceFragment screen;
	int port;

	@Before
	public void setUp() throws Exception {
		port = ConnectTest.freePort(true);
		Phone.wifi("Home", "127.0.0.1");
		activity = Robolectric.setupActivity(MainActivity.class);
		screen = (PreferenceFragment) MainActivityTest.show(activity, 1);
	}

	@After
	public void tearDown() {
		Phone.stopService();
	}

	/** A user's edit: the preference's change listener decides, as the edit dialog does. */
	boolean edit(String key, String value) {
		EditTextPreference pref = (EditTextPreference) screen.findPreference(key);
		// As in the dialog, a false from the listener means the value is not stored, so setText is
		// skipped.
		if (!pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) return false;
		pref.setText(value);
		return true;
	}

	void send(String action) {
		activity.sendBroadcast(new Intent("com.valvolia.wififiletransfer." + action));
		Phone.runServices();
	}

	void assertRefused(String key, String value, int error) {
		// User name and port are joined into one string, for example "ftp" plus the port. A
		// refused edit must leave that string unchanged.
		String stored = Settings.getUserName() + Settings.getPortNumber();
		assertFalse(value, edit(key, value));
		assertEquals(activity.getString(error), ShadowToast.getTextOfLatestToast());
		assertEquals(stored, Settings.getUserName() + Settings.getPortNumber());
	}

	@Test
	public void userNameChangeStopsServerAndNextStartTakesIt() throws Exception {
		assertRefused("username", "", R.string.username_validation_error);
		assertRefused("username", "bad name!", R.string.username_validation_error);
		send("ACTION_START_FTPSERVER");
		assertTrue(edit("username", "alice7"));
		assertEquals("alice7", screen.findPreference("username").getSummary());
		// The accepted edit leaves a stop request pending, and this call applies it.
		Phone.runServices();
		assertFalse(FtpServerService.isRunning());
		send("ACTION_START_FTPSERVER");
		assertTrue(ConnectTest.login(new FTPClient(), port, "alice7", "ftp"));
		// The old user name must no longer log in, because the user manager holds only the current
		// name.
		assertFalse(ConnectTest.login(new FTPClient(), port, "ftp", "ftp"));
	}

	@Test
	public void portChangeStopsServerAndNextStartListensThere() throws Exception {
		// Non-numeric input, zero and a value above 65535 must all be refused.
		for (String bad : new String[] {"abc", "0", "70000"})
			assertRefused("portNum", bad, R.string.port_validation_error);
		send("ACTION_START_FTPSERVER");
		// Passing false leaves the stored port alone, so only the edit below can store the new
		// one.
		int newPort = ConnectTest.freePort(false);
		assertTrue(edit("portNum", "" + newPort));
		Phone.runServices();
		assertFalse(FtpServerService.isRunning());
		send("ACTION_START_FTPSERVER");
		// Connects only if the restarted server listens on the new port; a refused connection
		// throws and fails the test.
		new Socket("127.0.0.1", newPort).close();
	}

	@Test
	public void passwordIsMaskedUnlessShownAndNextStartTakesIt() throws Exception {
		edit("password", "abc1");
		// The summary is masked, with four asterisks for four characters.
		assertEquals("****", screen.findPreference("password").getSummary());
		CheckBoxPreference show = (CheckBoxPreference) screen.findPreference("show_password");
		show.setChecked(true);
		assertEquals("abc1", screen.findPreference("password").getSummary());
		show.setChecked(false);
		assertEquals("****", screen.findPreference("password").getSummary());
		send("ACTION_START_FTPSERVER");
		assertTrue(ConnectTest.login(new FTPClient(), port, "ftp", "abc1"));
	}

	@Test
	public void runningStateFollowsServer() throws Exception {
		CheckBoxPreference state = (CheckBoxPreference) screen.findPreference("running_state");
		send("ACTION_START_FTPSERVER");
		assertTrue(state.isChecked());
		assertEquals(activity.getString(R.string.running_summary_started, "ftp://127.0.0.1:" + port + "/"), state.getSummary());
		send("ACTION_STOP_FTPSERVER");
		assertFalse(state.isChecked());
		assertEquals(activity.getString(R.string.running_summary_stopped), state.getSummary());
		// With no Wi-Fi address the server still starts, but the summary has no URL to show.
		Phone.wifi("Home", null);
		send("ACTION_START_FTPSERVER");
		assertTrue(state.isChecked());
		assertEquals(activity.getString(R.string.cant_get_url), state.getSummary());
		// The stop comes first, because a running server would make the next start return early
		// without sending a failure broadcast.
		send("ACTION_STOP_FTPSERVER");
		// Holding the port makes the next start fail, and the screen then shows the server as not
		// running.
		try (ServerSocket taken = new ServerSocket(port)) {
			send("ACTION_START_FTPSERVER");
			assertFalse(state.isChecked());
			assertEquals(activity.getString(R.string.running_summary_failed), state.getSummary());
		}
	}
}

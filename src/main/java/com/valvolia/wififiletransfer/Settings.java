/*
 * Reads the port, user name and password as strings from the default shared preferences, falling
 * back to string resources when a key is unset.
 */
package com.valvolia.wififiletransfer;

import android.content.Context;
import android.preference.PreferenceManager;

	/**
	 * The FTP server's settings, read under the keys that SettingFragment's preferences write.
	 */
	public class Settings{
		public static int getPortNumber() {
			// The port is stored as a string. A non-numeric value makes parseInt throw, which
			// onStartCommand catches as a failed start.
			return Integer.parseInt(get("portNum", R.string.portnumber_default));
		}

		public static String getUserName() {
			return get("username", R.string.username_default);
		}

		public static String getPassWord() {
			return get("password", R.string.password_default);
		}

		private static String get(String key, int defaultId) {
			Context c = FtpServerApp.getAppContext();
			return PreferenceManager.getDefaultSharedPreferences(c).getString(key, c.getString(defaultId));
		}
	}

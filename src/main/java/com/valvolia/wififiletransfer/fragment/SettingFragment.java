/*
 * Preference screen for the FTP username, password and port, plus a checkbox that shows whether
 * the server is running. Each edit preference has a change listener that mirrors the value into
 * its summary. The username and port listeners also reject invalid input, since returning false
 * keeps the old value stored, and stop the server when a value is accepted. The password summary
 * is masked unless show_password is set, and onSharedPreferenceChanged refreshes it when that flag
 * changes. While the fragment is resumed, a receiver follows the server's started, stopped and
 * failed broadcasts; onResume registers both listeners and onPause removes them, so the two
 * methods must stay paired.
 */
package com.valvolia.wififiletransfer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.valvolia.wififiletransfer.FtpServerApp;
import com.valvolia.wififiletransfer.FtpServerService;
import com.valvolia.wififiletransfer.R;
import com.valvolia.wififiletransfer.Settings;

import java.net.InetAddress;

	public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {  
			super.onActivityCreated(savedInstanceState); 
		}

		/**
		 * Kept as a field because onSharedPreferenceChanged must update this preference's summary
		 * after onCreate has finished.
		 */
		EditTextPreference mPassWordPref;
		@Override 
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
			Resources resources = this.getResources();

			/* Setup all of the preference summarization and validation */
			EditTextPreference userpref = (EditTextPreference) findPreference("username");
			userpref.setSummary(settings.getString("username", resources.getString(R.string.username_default))); 
			userpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String newUserName = (String) newValue;
					/* If the value has not changed, don't waste time doing anything */
					if(preference.getSummary().equals(newUserName)) return false;
					/* Usernames must be alphanumeric*/
					if(!newUserName.matches("[a-zA-Z0-9]+")){
						Toast.makeText(getActivity(), R.string.username_validation_error, Toast.LENGTH_LONG).show();
						return false;
					}
					preference.setSummary(newUserName);
					// A running server is asked to stop; nothing in this class starts it again.
					stopServer();
					return true;
				}
			}); 

			
			mPassWordPref = (EditTextPreference) findPreference("password");
			String password = settings.getString("password", resources.getString(R.string.password_default));
			mPassWordPref.setSummary(transformPassword(password));
			mPassWordPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference pref, Object newValue) {
					// No validation is done: any string, including an empty one, is saved and
					// shown masked or in plain text.
					pref.setSummary(transformPassword((String) newValue));
					return true;
				}
			}); 
			
			EditTextPreference portpref = (EditTextPreference) findPreference("portNum");
			portpref.setSummary(settings.getString("portNum", resources.getString(R.string.portnumber_default)));
			portpref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String newportnum = (String) newValue;
					/* If the value has not changed, don't waste time doing anything */
					if(preference.getSummary().equals(newportnum)) return false;
					 // num stays 0 when parsing fails, so "abc" falls into the range check and is
					 // rejected, "70000" parses but is above 65535 and is rejected, and "2121" is
					 // accepted.
					 int num=0;
					 try{
						 num=Integer.parseInt(newportnum);
					 }catch(Exception e){}
					/* Is integer and valid port number? */
					if(num <= 0 || num > 65535) {
						Toast.makeText(getActivity(), R.string.port_validation_error, Toast.LENGTH_LONG).show();
						return false;
					}
					preference.setSummary(newportnum);
					stopServer();
					return true;
				}
			});
			
			
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) { 
			// Only the show_password flag is handled here; a new password's summary is already set
			// by its own change listener.
			if(key.equals("show_password")) {
				String newPassword = sharedPreferences.getString("password",
						FtpServerApp.getAppContext().getResources().getString(R.string.password_default));
				mPassWordPref.setSummary(transformPassword(newPassword));
			}
		}

		BroadcastReceiver ftpServerReceiver = new BroadcastReceiver( ) {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The checkbox is looked up on every broadcast and reflects only what the
				// broadcasts report, not a setting the user chose.
				CheckBoxPreference runningpref = (CheckBoxPreference) findPreference("running_state");
				if(intent.getAction().equals("com.valvolia.wififiletransfer.FTPSERVER_STARTED")) {
					runningpref.setChecked(true);
					InetAddress address = FtpServerService.getLocalInetAddress(); 
					// The server reported a start but no address is available, so the box stays
					// checked while the summary says no URL could be found.
					if(address == null) {
						runningpref.setSummary(R.string.cant_get_url);
						return;
					}

					String urlAddress = "ftp://"+ address.getHostAddress() + ":" + Settings.getPortNumber()+ "/";
					runningpref.setSummary(getResources().getString(R.string.running_summary_started, urlAddress));

				}else if(intent.getAction().equals("com.valvolia.wififiletransfer.FTPSERVER_STOPPED")) {
					runningpref.setChecked(false);
					runningpref.setSummary(R.string.running_summary_stopped);
				}else if(intent.getAction().equals("com.valvolia.wififiletransfer.FTPSERVER_FAILEDTOSTART")) {
					runningpref.setChecked(false);
					runningpref.setSummary(R.string.running_summary_failed);
				}
			}
		};

		public void stopServer() { 
			getActivity().sendBroadcast(new Intent("com.valvolia.wififiletransfer.ACTION_STOP_FTPSERVER"));
		}  

		@Override
		public void onResume() {
			super.onResume(); 
			// Registered here and removed in onPause, so preference changes are only seen while
			// the screen is visible.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.valvolia.wififiletransfer.FTPSERVER_STARTED");
			filter.addAction("com.valvolia.wififiletransfer.FTPSERVER_STOPPED");
			filter.addAction("com.valvolia.wififiletransfer.FTPSERVER_FAILEDTOSTART");

			/* Register a receiver to listen in on state changes */
			getActivity().registerReceiver(ftpServerReceiver, filter);
		}

		@Override
		public void onPause() {
			super.onPause();
			// The receiver must have been registered in onResume, as unregistering one that was
			// never registered throws.
			getActivity().unregisterReceiver(ftpServerReceiver);
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Static and built on the application context, so it only needs the stored show_password
		 * flag and not this fragment; the default comes from a string resource compared to "true".
		 */
		private static String transformPassword(String oldPassword) {
			/* Check if we should really show the password */
			Context c = FtpServerApp.getAppContext();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
			boolean showPass = preferences.getBoolean("show_password",
					c.getResources().getString(R.string.show_password_default).equals("true"));
			if(showPass) return oldPassword;

			/* Password should not be shown, so replace with number of "*"s of the same length*/
			StringBuilder sb = new StringBuilder(oldPassword.length());
			for(int i = 0; i < oldPassword.length(); ++i)
				sb.append('*');
			return sb.toString();
		}
	}

/*
 * Adds one action bar tab for each title, in array order. onTabSelected puts the fragment at the
 * same index into the content view, so titles and screens must stay in matching order. The three
 * fragments are created once per activity and reused on every selection. Adding the first tab
 * selects it, so ConnectFragment shows first.
 */
package com.valvolia.wififiletransfer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.valvolia.wififiletransfer.fragment.ConnectFragment;
import com.valvolia.wififiletransfer.fragment.PrivacyFragment;
import com.valvolia.wififiletransfer.fragment.SettingFragment;

	/**
	 * The app's start: one action bar tab for each screen, Connect first.
	 */
	public class MainActivity extends Activity implements ActionBar.TabListener{
		private final Fragment[] screens = {new ConnectFragment(), new SettingFragment(), new PrivacyFragment()};
		private final int[] titles = {R.string.tab_connect, R.string.tab_settings, R.string.tab_privacy};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ActionBar actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			for(int title : titles)
				actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The tab's position indexes screens directly.
			ft.replace(android.R.id.content, screens[tab.getPosition()]);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

/*
 * Stores the application context in a static field during onCreate; getAppContext returns null if
 * it is called before that has run.
 */
package com.valvolia.wififiletransfer;

import android.app.Application;
import android.content.Context;

	/**
	 * The application; it keeps its context for the classes that have none of their own.
	 */
	public class FtpServerApp extends Application{
		private static Context context;

		@Override
		public void onCreate() {
			super.onCreate();
			context = getApplicationContext();
		}

		public static Context getAppContext() {
			return context;
		}
	}

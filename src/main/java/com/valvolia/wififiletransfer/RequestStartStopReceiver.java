/*
 * Maps the start and stop actions onto startService and stopService for FtpServerService and
 * ignores any other action.
 */
package com.valvolia.wififiletransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * Starts or stops FtpServerService on the broadcasts that the screens send.
	 */
	public class RequestStartStopReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent service = new Intent(context, FtpServerService.class);
			if(intent.getAction().equals("com.valvolia.wififiletransfer.ACTION_START_FTPSERVER")) {
				// If the service is already running, this only calls onStartCommand again, which
				// returns early there.
				context.startService(service);
			}else if(intent.getAction().equals("com.valvolia.wififiletransfer.ACTION_STOP_FTPSERVER")) {
				context.stopService(service);
			}
		}
	}

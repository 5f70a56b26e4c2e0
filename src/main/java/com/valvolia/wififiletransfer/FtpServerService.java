/*
 * Builds and starts an Apache FtpServer on each start command and keeps it in a static field,
 * which isRunning reads and onDestroy stops and clears. A start command that arrives while a
 * server exists does nothing. Settings are read only when a new server is built, so a changed port
 * or login takes effect only after a stop and a fresh start. getLocalInetAddress turns the Wi-Fi
 * integer address into an InetAddress for the screens to show.
 */
package com.valvolia.wififiletransfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;

	/**
	 * Serves the phone's storage root over FTP with Settings' port, user name and password, and
	 * tells its state by broadcast: FTPSERVER_STARTED, FTPSERVER_FAILEDTOSTART, FTPSERVER_STOPPED.
	 */
	public class FtpServerService extends Service{
		private static FtpServer server;

		public static boolean isRunning() {
			return server != null;
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// Returns before Settings is read, so a second start keeps the running server's port
			// and login.
			if(server != null) return START_STICKY;
			try {
				BaseUser user = new BaseUser();
				user.setName(Settings.getUserName());
				user.setPassword(Settings.getPassWord());
				user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
				user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
				// The user manager holds only the one user saved here, so only the name and
				// password from Settings can log in.
				UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
				userManager.save(user);

				ListenerFactory listener = new ListenerFactory();
				listener.setPort(Settings.getPortNumber());
				FtpServerFactory factory = new FtpServerFactory();
				factory.setUserManager(userManager);
				factory.addListener("default", listener.createListener());
				FtpServer ftpServer = factory.createServer();
				ftpServer.start();
				// Assigned only after start succeeds, so a failed start, such as on a taken port,
				// leaves isRunning false.
				server = ftpServer;
				sendBroadcast(new Intent("com.valvolia.wififiletransfer.FTPSERVER_STARTED"));
			} catch (Exception e) {
				sendBroadcast(new Intent("com.valvolia.wififiletransfer.FTPSERVER_FAILEDTOSTART"));
			}
			return START_STICKY;
		}

		@Override
		public void onDestroy() {
			if(server != null) {
				server.stop();
				server = null;
			}
			// Sent even when no server was running.
			sendBroadcast(new Intent("com.valvolia.wififiletransfer.FTPSERVER_STOPPED"));
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		/** The phone's Wi-Fi address (WifiManager gives it low byte first), or null when there is none. */
		public static InetAddress getLocalInetAddress() {
			WifiManager wifi = (WifiManager) FtpServerApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
			int ip = wifi.getConnectionInfo().getIpAddress();
			if(ip == 0) return null;
			try {
				// Byte order example: 0x0100007F gives (byte) ip = 0x7F, then 0x00, 0x00 and 0x01
				// from the shifts, which is 127.0.0.1.
				return InetAddress.getByAddress(new byte[] {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
			} catch (UnknownHostException e) {
				return null;
			}
		}
	}

package com.valvolia.wififiletransfer.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valvolia.wififiletransfer.FtpServerService;
import com.valvolia.wififiletransfer.R;
import com.valvolia.wififiletransfer.Settings;

import java.net.InetAddress;

	public class ConnectFragment extends Fragment{
		TextView addressView;
		ToggleButton toggleButton1;
		Context context;
		WifiManager wifiManager;
		WifiManager myWifiManager;
		WifiInfo myWifiInfo;
		TextView textSsid,urltv; 
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(  R.layout.fragment_connect, container, false); 
			simple_wifi = (ImageView) rootView.findViewById(R.id.imageView1);
			textSsid=(TextView)rootView.findViewById(R.id.ssid1);
			addressView = (TextView) rootView.findViewById(R.id.textView1);
			
			
			urltv=(TextView)rootView.findViewById(R.id.urltv);
			urltv.setTextColor(Color.parseColor("#4ce1ee")); 
			textSsid.setTextColor(Color.parseColor("#4ce1ee")); 
			addressView.setTextColor(Color.WHITE); 
			toggleButton1=(ToggleButton)rootView.findViewById(R.id.toggleButton1);
			// The text is cleared so that only the background drawable shows the state: check
			// means running and check2 means stopped.
			toggleButton1.setText(null);toggleButton1.setTextOn(null);toggleButton1.setTextOff(null);
			
			
			wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
			// When Wi-Fi is off, the SSID is not read here, even if the user answers YES, so
			// textSsid keeps its layout text until the toggle is used.
			if(!  wifiManager.isWifiEnabled()){ 
			
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());

				builder.setTitle("Alert");
				builder.setMessage("Wifi is off, Do you want to turn ON?");

				builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int which) {

						               dialog.cancel();

					}
				});
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						wifiManager.setWifiEnabled(true);

					}
				});

				builder.show();
			}else{
				 
				 wifiManager.setWifiEnabled(true);
					myWifiManager=(WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
					// Reads the network name from the connection Wi-Fi has at this moment.
					myWifiInfo=myWifiManager.getConnectionInfo(); 
					textSsid.setText(myWifiInfo.getSSID()); 
					simple_wifi.setBackgroundResource(R.drawable.wifi_simple);
			} 
			
			
			
			if(FtpServerService.isRunning()){
				toggleButton1.setChecked(true);
				toggleButton1.setBackgroundResource(R.drawable.check);
				InetAddress address = FtpServerService.getLocalInetAddress();
				// With no local address no URL can be built, so addressView keeps its layout text,
				// yet the views below are still made visible.
				if(address==null){
					Toast.makeText(getActivity(), "Error to Connect", Toast.LENGTH_SHORT).show();
				}else{
					String urlAddress = "ftp://"+ address.getHostAddress() + ":" + Settings.getPortNumber()+ "/";
					addressView = (TextView) rootView.findViewById(R.id.textView1);
					addressView.setText(urlAddress);	
				}
				urltv.setVisibility(View.VISIBLE);
				
				textSsid.setVisibility(View.VISIBLE);
				simple_wifi.setVisibility(View.VISIBLE);
				addressView.setVisibility(View.VISIBLE);
			}else if(!FtpServerService.isRunning()){
				// Stopped state: the URL is cleared and every status view is hidden, so only the
				// toggle remains.
				toggleButton1.setChecked(false); 
				toggleButton1.setBackgroundResource(R.drawable.check2);
				addressView.setText("");
				urltv.setVisibility(View.GONE);
				textSsid.setVisibility(View.GONE);
				simple_wifi.setVisibility(View.GONE);
				addressView.setVisibility(View.GONE);
			}

			toggleButton1.setOnClickListener(	new View.OnClickListener() {

				public void onClick(View v) { 
					// The branch is chosen from the service's state, not from the button's checked
					// flag, so the two stay consistent even if they drift apart.
					if (FtpServerService.isRunning()) { 
						toggleButton1.setBackgroundResource(R.drawable.check2);
					
						// The stop is only requested, so the views are hidden without waiting for
						// the server to report that it stopped.
						stopServer();
						addressView.setText(""); 
						
						if(wifiManager.isWifiEnabled()){ 
							 
							wifiManager.setWifiEnabled(true);
							myWifiManager=(WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
							myWifiInfo=myWifiManager.getConnectionInfo();
							textSsid.setText(myWifiInfo.getSSID());

						} 
						addressView.setVisibility(View.GONE);
						urltv.setVisibility(View.GONE);
						textSsid.setVisibility(View.GONE);
						simple_wifi.setVisibility(View.GONE);

					}else if(!FtpServerService.isRunning()){

						toggleButton1.setBackgroundResource(R.drawable.check);
						startServer(); 
						// If startServer found no address it has already shown an error and reset
						// the drawable, so this check returns and leaves the views hidden.
						InetAddress address = FtpServerService.getLocalInetAddress(); 
						
						if(address==null){
							return ;
						}
						String urlAddress = "ftp://"+ address.getHostAddress() + ":" + Settings.getPortNumber() + "/";
						addressView.setText(urlAddress);
						if(wifiManager.isWifiEnabled()){ 
							wifiManager.setWifiEnabled(true);
							myWifiManager=(WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
							myWifiInfo=myWifiManager.getConnectionInfo();
							textSsid.setText(myWifiInfo.getSSID());

						} 
						addressView.setVisibility(View.VISIBLE);
						urltv.setVisibility(View.VISIBLE);
						textSsid.setVisibility(View.VISIBLE);
						simple_wifi.setVisibility(View.VISIBLE);
					}

				}

			});



			return rootView;  
		}
		/**
		 * Assigned in onCreateView and then used by both state branches and the click handler.
		 */
		ImageView simple_wifi;
		public void startServer() {  
			// Checked before any start request, so a start is never broadcast while no local
			// address exists to put in a URL.
			if (FtpServerService.getLocalInetAddress() == null) {
				Toast.makeText(getActivity(), "Internet Connection Error", Toast.LENGTH_LONG).show();
				toggleButton1.setBackgroundResource(R.drawable.check2);
				addressView.setText("");
				return;
			}   
			// sendBroadcast returns at once, so the server may not be running yet when the caller
			// reads its state.
			getActivity().sendBroadcast(new Intent("com.valvolia.wififiletransfer.ACTION_START_FTPSERVER"));  


		}

		public void stopServer() { 
			getActivity().sendBroadcast(new Intent("com.valvolia.wififiletransfer.ACTION_STOP_FTPSERVER"));
			
		}   
  
		public ConnectFragment() {

		}

		public void onResume() {
			super.onResume();

		}

		public void onPause() {
			super.onPause();

		}
	}

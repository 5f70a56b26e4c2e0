/*
 * Loads the privacy policy page into a WebView and shows a progress bar while a page loads.
 */
package com.valvolia.wififiletransfer.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valvolia.wififiletransfer.R;

	public class PrivacyFragment extends Fragment{
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			 
			View rootView = inflater.inflate(R.layout.fragment_privacy, container, false); 
			WebView webView=(WebView)rootView.findViewById(R.id.webview); 
			final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress1);
			// With a WebViewClient set, links load inside this WebView, and the bar is shown at
			// onPageStarted and hidden at onPageFinished for each page, redirects included.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					

					super.onPageStarted(view, url, favicon);
					progressBar.setVisibility(View.VISIBLE);  

				}

				public void onPageFinished(WebView view, String url) {

					super.onPageFinished(view, url);
					progressBar.setVisibility(View.GONE);  

				}

			}); 
			
			webView.getSettings().setLoadsImagesAutomatically(true); 
			// JavaScript is enabled, so scripts on the loaded page run inside the app's WebView.
			webView.getSettings().setJavaScriptEnabled(true); 
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.loadUrl("http://privacy.example/privacy-policy.html");  
	  return rootView; 
		}	
	}

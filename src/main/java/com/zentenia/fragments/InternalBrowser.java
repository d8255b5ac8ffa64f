/*
 * Displays a web page inside the app. The fragment's arguments must carry "name" and "url" before
 * its view is created; without arguments, getArguments() returns null and onCreateView fails.
 */
package com.zentenia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zentenia.R;

/**
 * Shows the page of argument "url" inside the app, with argument "name" as the header.
 */
public class InternalBrowser extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.internalbrowser, container, false);

		((TextView) myFragmentView.findViewById(R.id.tv_header)).setText(getArguments().getString("name"));

		myFragmentView.findViewById(R.id.lnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to the host activity. In SearchActivity or SpecialOffersActivity, this
				// pops the fragment when it sits above the root.
				getActivity().onBackPressed();
			}
		});

		WebView webView = (WebView) myFragmentView.findViewById(R.id.wv_internal);
		// WebView leaves JavaScript off by default, so pages that depend on scripts need this
		// setting.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view instead of another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("url"));

		return myFragmentView;
	}
}

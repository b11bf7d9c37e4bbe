/*
 * Shows the About screen: two text views get the app's version name and a build number, each
 * formatted into a localized string, and tapping the terms-of-use text opens its URL in whatever
 * app handles web links. All views are looked up through the host activity once the fragment's
 * view exists, and the URL is read from the text view's tag at the moment of the click.
 */
package com.jalbebex.findmyheadset.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.jalbebex.findmyheadset.R;
import com.jalbebex.findmyheadset.activities.abstraction.BaseFragment;

/**
 * Shows "About" screen, and open browser on click of terms of use text view.
 */
public class AboutFragment extends BaseFragment
{
	
	public static final String TAG = "AboutFragment";
	
	TextView mAppVersionTextView;
	TextView mBuildVersionTextView;
	TextView mTermsOfUse;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated without a parent, so the layout's root takes no layout params from the
		// container.
		return inflater.inflate(R.layout.screen_9_about, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Activity activity = getActivity();
		
		mBuildVersionTextView = (TextView) activity.findViewById(R.id.version_text_view);
		mAppVersionTextView = (TextView) activity.findViewById(R.id.version_text);
	
		String versionName = "";
		// If the package lookup fails, versionName keeps its initial value and the formatting
		// below still runs.
		try {
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName; 
		} catch (PackageManager.NameNotFoundException e) { 
			Log.d(TAG, "No package name found. wow.");
		}
		
        String buildVersion = activity.getString(R.string.build_number);
        
		String buildVersionStringWithUserLocale = activity.getString(
					R.string.screen_9_aboutScreen_JalbebexBuildVersion, buildVersion);
		mBuildVersionTextView.setText(buildVersionStringWithUserLocale);
		String appNameInEnglish = activity.getString(R.string.screen_9_aboutScreen_JalbebexTitleText,
		        versionName);
		mAppVersionTextView.setText(appNameInEnglish);
		
		mTermsOfUse = (TextView) activity.findViewById(R.id.screen_9_about_TermsOfUse);
		mTermsOfUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read from the view tag on each click, so the layout must set a String
				// tag; a tag of another type throws ClassCastException here.
				String address = (String) mTermsOfUse.getTag();
		        // guessUrl normalizes loose input, for example by adding a missing scheme, before
		        // it is parsed into the Intent's data.
		        String cleanedUpUrl = URLUtil.guessUrl(address);
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cleanedUpUrl)));
			}
		});
	}
	
	
	@Override
	public String getActionBarHeading() {
		return getString(R.string.screen_9_aboutScreen_Title);
	}
	
	@Override
	public boolean isPersistentHeadsetBarVisible() {
		// Keeps the headset bar hidden on this screen.
		return false;
	}
}

/*
 * Parses the 'referrer' extra of a received broadcast as an &-separated query string into a static
 * map, and adds empty utm_source and utm_medium if they are absent. When no 'referrer' preference
 * is stored, it sends one analytics event whose source and medium labels depend on those values.
 * Exceptions in that work are swallowed, and the intent is then handed to
 * CampaignTrackingReceiver, whether or not a referrer extra was present.
 */
package com.privolor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.privolor.events.AnalyticsTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class Catcher extends BroadcastReceiver
{
	private static HashMap<String, String> referrerParams = new HashMap<String, String>();

	@Override 
	public void onReceive(Context context, Intent intent)
	{
		try {
			if (intent.hasExtra("referrer")) {
				String referrer = intent.getStringExtra("referrer");
				// A pair split on '=' keeps only the text between the first and second '='. A pair
				// with no '=' or an empty value is kept with an empty value.
				String[] referrerArr = referrer.split("&");

				// Keys and values are URL-decoded as UTF-8, and a later duplicate key overwrites
				// an earlier one, e.g. a=1&a=2 leaves a mapped to 2.
				for (String ref : referrerArr) {
					String[] keyVal = ref.split("=");
					referrerParams.put(URLDecoder.decode(keyVal[0], "UTF-8"),
							keyVal.length > 1 ? URLDecoder.decode(keyVal[1], "UTF-8") : "");
				}
				// Defaulting both keys to empty strings lets the branches below call contentEquals
				// and contains on them without null checks.
				if (!referrerParams.containsKey("utm_source")) {
					referrerParams.put("utm_source", "");
				}
				if (!referrerParams.containsKey("utm_medium")) {
					referrerParams.put("utm_medium", "");
				}

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

				String lastReferrer = sp.getString("referrer", "");

				// Any non-empty stored 'referrer' preference skips reporting entirely.
				if (lastReferrer.equals("")) {

					// Branches are tried in order, so a source equal to either fixed name is
					// reported as 'wavek' with its own medium even when that medium is 'organic'.
					if (referrerParams.get("utm_source").contentEquals("com.privolor.keyboard") || referrerParams.get("utm_source").contentEquals("WaveKeyboard")) {
						AnalyticsTracker.trackEvent(context, "referrer", "", "", "",
								"wavek", referrerParams.get("utm_medium"), System.currentTimeMillis());
					} else if (referrerParams.get("utm_source").contains("com.privolor.keyboard.theme")) {
						AnalyticsTracker.trackEvent(context, "referrer", "", "", "",
								referrerParams.get("utm_source"), referrerParams.get("utm_medium"), System.currentTimeMillis());
					} else if (referrerParams.get("utm_medium").contentEquals("organic")) {
						AnalyticsTracker.trackEvent(context, "referrer", "", "", "",
								"gplay", "organic", System.currentTimeMillis());
					} else if (referrerParams.get("utm_medium").contains("not set")) {
						AnalyticsTracker.trackEvent(context, "referrer", "", "", "",
								"other", "notset", System.currentTimeMillis());
					} else {
						// Any other source and medium are URL-encoded before sending; if encoding
						// fails, the raw value is sent.
						String utm_source = referrerParams.get("utm_source");
						try {
							utm_source = URLEncoder.encode(utm_source, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String utm_medium = referrerParams.get("utm_medium");
						try {
							utm_medium = URLEncoder.encode(utm_medium, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						AnalyticsTracker.trackEvent(context, "referrer", "", "", "",
								utm_source, utm_medium, System.currentTimeMillis());
					} 
				}
			}
		}catch (Exception ex) {}

		new CampaignTrackingReceiver().onReceive(context, intent);
	}
}

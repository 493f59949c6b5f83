/*
 * Handles install-referrer broadcasts by splitting the referrer query string into URL-decoded
 * pairs held in a static map. If no referrer is stored yet in default preferences, the utm_source
 * and utm_medium values are classified and saved through ReferrerStore. The intent is then passed
 * to the analytics library's CampaignTrackingReceiver whether or not parsing succeeded. Because
 * the map is static, pairs from earlier broadcasts in the same process stay in it.
 */
package com.privolor.keyboard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.privolor.keyboard.o.ReferrerStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class Catcher extends BroadcastReceiver {
    private static HashMap<String, String> referrerParams = new HashMap<String, String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.hasExtra("referrer")) {
                String referrer = intent.getStringExtra("referrer");
                // For example 'utm_source=abc&utm_medium=a%20b' yields utm_source=abc and
                // utm_medium='a b'.
                String[] params = referrer.split("&");

                for (String x : params) {
                    // A pair without '=' or with an empty value splits into one element and is
                    // stored with an empty value.
                    String[] keyValue = x.split("=");
                    referrerParams.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                            keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
                }
                // These defaults keep the get calls below from returning null for a missing key.
                if (!referrerParams.containsKey("utm_source")) {
                    referrerParams.put("utm_source", "");
                }
                if (!referrerParams.containsKey("utm_medium")) {
                    referrerParams.put("utm_medium", "");
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String prefReferrer = prefs.getString("referrer", "");

                // Classification runs only while the default preferences hold no non-empty
                // 'referrer' string.
                if (prefReferrer.equals(""))
                {
                    // If utm_source or utm_medium is absent, it was stored above as an empty value.
                    if (referrerParams.get("utm_source").contentEquals("com.privolor.keyboard") || referrerParams.get("utm_source").contentEquals("WaveKeyboard")) {
                        // Both exact source names collapse to 'wavek', while the medium is kept.
                        ReferrerStore.save(context, "referrer", "", "", "", "wavek", referrerParams.get("utm_medium"), System.currentTimeMillis());
                    } else {
                        // Checked before the medium rules, so a theme source is kept as is even
                        // with an organic medium.
                        if (referrerParams.get("utm_source").contains("com.privolor.keyboard.theme")) {
                            ReferrerStore.save(context, "referrer", "", "", "", referrerParams.get("utm_source"), referrerParams.get("utm_medium"), System.currentTimeMillis());
                        } else if (referrerParams.get("utm_medium").contentEquals("organic")) {
                            ReferrerStore.save(context, "referrer", "", "", "", "gplay", "organic", System.currentTimeMillis());
                        } else if (referrerParams.get("utm_medium").contains("not set")) {
                            ReferrerStore.save(context, "referrer", "", "", "", "other", "notset", System.currentTimeMillis());
                        } else {
                            // Any other pair is saved URL-encoded, e.g. source 'my site' becomes
                            // 'my+site'; if encoding fails, the decoded value is kept.
                            String ref_utm_source = referrerParams.get("utm_source");
                            try {
                                ref_utm_source = URLEncoder.encode(ref_utm_source, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            String ref_utm_medium = referrerParams.get("utm_medium");
                            try {
                                ref_utm_medium = URLEncoder.encode(ref_utm_medium, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            ReferrerStore.save(context, "referrer", "", "", "", ref_utm_source, ref_utm_medium, System.currentTimeMillis());
                        }
                    }
                }
            }
        }
        catch (Exception e) {}

        // This sits outside the try, so forwarding happens even when parsing throws.
        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
        receiver.onReceive(context, intent);
    }
}

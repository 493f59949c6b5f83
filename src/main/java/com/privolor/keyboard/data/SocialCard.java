/*
 * Defines the quick menu's fixed set of social cards, each with an icon resource, a title resource
 * and optionally a click handler, a toggle or an ad banner id. The menu reads cards through the
 * QuickMenu.Item getters. getActiveElements builds the visible list by walking the constants in
 * declaration order, keeping ad cards only once their native ad has loaded and other cards only
 * while enabled. Most click handlers build an Intent from the clicked view's context, start it in
 * a new task and then report the click to Analytics.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.privolor.keyboard.AdManager;
import com.privolor.keyboard.Analytics;
import com.privolor.keyboard.R;
import com.privolor.keyboard.ads.AdConfig;
import com.privolor.keyboard.social.FacebookHelper;
import com.privolor.keyboard.ui.widget.QuickMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * enum with all possible social cards to be shown
 */

public enum SocialCard implements QuickMenu.Item {

    FacebookLike(R.drawable.icon_social_like_us, R.string.facebook_like_title,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "onClick " + "Facebook");

                            Context context = v.getContext();
                            Intent intent = FacebookHelper.getOpenPageIntent(context, "YOUR_FACEBOOK_PAGE_ID"); // PageID
                            // The view's context need not be an Activity, and starting an activity
                            // from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
                            // so each handler that starts an activity adds this flag first.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                            Analytics.sendEvent("Click", "QuickMenu", "FacebookLike");
                        }
                    }
    ),

    SendToFriends(R.drawable.icon_social_send_friend, R.string.send_to_friends,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "onClick " + "SendToFriends");

                            Intent sendIntent = new Intent(Intent.ACTION_SEND);

                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "WaveKeyboard");
                            // The shared text is the localized invitation message followed by a
                            // space and the download URL, while the subject is a fixed string.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, v.getContext().getString(R.string.send_to_friends_message) + " https://app.example/download"); // App download url

                            String title = v.getContext().getResources().getString(R.string.share_using);
                            // Wrapping the send intent in a chooser shows the app picker with the
                            // localized title on every click, rather than going straight to a
                            // remembered default app.
                            Intent chooser = Intent.createChooser(sendIntent, title);
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            v.getContext().startActivity(chooser);

                            Analytics.sendEvent("Click", "QuickMenu", "SendToFriends");

                        }
                    }
    ),
    PlusOneRecommend(1234, R.string.recommend_on_google,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "onClick " + "PlusOneRecommend");

                            Analytics.sendEvent("Click", "QuickMenu", "PlusOneRecommend");
                        }
                    }
    ),


    ContactUs(R.drawable.icon_social_contact_us, R.string.contact_us,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "onClick " + "ContactUs");
                            // A mailto URI built from the address string resource makes
                            // ACTION_SENDTO match only email apps; Feedback builds the same intent
                            // from a different address resource.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", v.getContext().getResources().getString(R.string.mailToContact), null));

                            Intent chooser = Intent.createChooser(emailIntent, "Send email...");
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            v.getContext().startActivity(chooser);

                            Analytics.sendEvent("Click", "QuickMenu", "ContactUs");

                        }
                    }
    ),

    Rate(R.drawable.icon_social_rate, R.string.rate_us_5_stars,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "onClick " + "Rate");

                            Analytics.sendEvent("Click", "QuickMenu", "Rate");
                        }
                    }
    ),

    /**
     * Slot with zero icon and title, so isEmpty returns true, and with isEnabled false, so
     * getActiveElements leaves it out of the menu.
     */
    Empty(0, 0, null, false),


    Feedback(R.drawable.icon_social_feedback, R.string.quick_menu_feedback,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "onClick " + "Feedback");
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", v.getContext().getResources().getString(R.string.mailTo), null));

                            Intent chooser = Intent.createChooser(emailIntent, "Send email...");
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            v.getContext().startActivity(chooser);

                            Analytics.sendEvent("Click", "QuickMenu", "Feedback");

                        }
                    }
    );

    private static final String TAG = "SocialCard";

    int drawableId;
    /**
     * Icon for the selected state; only the toggle constructors set it, so it stays 0 for every
     * other card.
     */
    int drawableIdSelected;
    int titleId;
    View.OnClickListener onClick;
    /**
     * Defaults to true; among the declared cards only Empty passes false.
     */
    boolean isEnabled = true;
    /**
     * Null for every declared card, since none uses a toggle constructor, so isToggle returns
     * false for all of them.
     */
    QuickMenu.Toggle toggle;
    /**
     * A non-null value marks an ad card for isAd and is the key used to look up its native ad in
     * the ad cache.
     */
    AdConfig.BannerId bannerId;

    SocialCard(int drawableId, int titleId) {
        this.drawableId = drawableId;
        this.titleId = titleId;
    }

    SocialCard(AdConfig.BannerId bannerId) {
        this.bannerId = bannerId;
    }

    /**
     * Chains to the three-argument constructor, which calls the two-argument one, and only then
     * overrides the default isEnabled.
     */
    SocialCard(int drawableId, int titleId, View.OnClickListener onClick, boolean isEnabled) {
        this(drawableId, titleId, onClick);
        this.isEnabled = isEnabled;
    }

    SocialCard(int drawableId, int titleId, View.OnClickListener onClick) {
        this(drawableId, titleId);
        this.onClick = onClick;
    }

    SocialCard(int drawableId, int drawableIdSelected, int titleId, QuickMenu.Toggle toggle) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.drawableIdSelected = drawableIdSelected;
    }

    SocialCard(int drawableId, int drawableIdSelected, int titleId, QuickMenu.Toggle toggle, boolean isEnabled) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.isEnabled = isEnabled;
        this.drawableIdSelected = drawableIdSelected;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public boolean isAd() {
        return bannerId != null;
    }

    /**
     * Returns true only when the AdManager singleton has an ad cache, that cache holds a NativeAd
     * for this card's bannerId, and that ad reports itself loaded; any missing link yields false.
     */
    public boolean isAdLoaded() {
        if (AdManager.getInstance().getAdCache() != null) {
            NativeAd ad = AdManager.getInstance().getAdCache().getAd(bannerId);
            if (ad != null)
                return ad.isAdLoaded();
        }
        return false;
    }


    @Override
    public int getDrawableId() {
        return drawableId;
    }

    @Override
    public int getDrawableSelectedId() {
        return drawableIdSelected;
    }

    @Override
    public int getTitleId() {
        return titleId;
    }

    /**
     * filter the cards to show - ad cards only when their ad is loaded, other cards only when enabled
     */
    public static List<QuickMenu.Item> getActiveElements() {
        List<QuickMenu.Item> list = new ArrayList<>();
        // values() yields constants in declaration order, so the menu order follows the enum. With
        // the current constants no card is an ad and every card but Empty is enabled, giving
        // FacebookLike, SendToFriends, PlusOneRecommend, ContactUs, Rate and Feedback.
        for (SocialCard e : SocialCard.values()) {
            // add only if has ad available
            if (e.isAd()) {
                if (e.isAdLoaded()) {
                    list.add(e);
                }
                // Ad cards never reach the isEnabled check, so a loaded ad card is shown whatever
                // its isEnabled value.
                continue;
            }
            // in other cases, add only if explicitely enabled
            if (e.isEnabled()) {
                list.add(e);
            }
        }
        return list;
    }


    @Override
    public boolean isToggle() {
        return toggle != null;
    }

    @Override
    public QuickMenu.Toggle getToggle() {
        return toggle;
    }

    @Override
    public View.OnClickListener getOnClick() {
        return onClick;
    }

    /**
     * A card counts as empty when both its icon and title ids are 0, which holds for Empty and
     * would hold for a card built only from a banner id.
     */
    @Override
    public boolean isEmpty() {
        return getDrawableId() == 0 && getTitleId() == 0;
    }

}

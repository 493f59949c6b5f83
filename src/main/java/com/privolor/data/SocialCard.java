/*
 * Defines the social quick-menu cards, each with an icon, a title and a click action that either
 * starts an activity or only logs. They share the CardItem contract with the settings cards.
 * getActiveElements returns the constants in declaration order, keeping ad cards only when their
 * Facebook native ad has loaded and other cards only when enabled. Every activity start adds
 * FLAG_ACTIVITY_NEW_TASK, so it works even when the view's context is not an activity.
 */
package com.privolor.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.privolor.ad.AdManager;
import com.privolor.ad.FacebookBannerId;
import com.privolor.keyboard.R;
import com.privolor.ui.activity.DoorbellActivity;
import com.privolor.ui.widget.CardAdapter;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsEvent;

import facebook.FacebookLikePage;

public enum SocialCard implements CardAdapter.CardItem {

    FacebookLike(R.drawable.icon_social_like_us, R.string.facebook_like_title, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick Facebook");
            Context context = v.getContext();
            // addFlags is called on the result directly, so buildLikeIntent must return a non-null
            // intent.
            Intent intent = FacebookLikePage.buildLikeIntent(context, "examplekeyboardpage");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "FacebookLike");
        }
    }),

    SendToFriends(R.drawable.icon_social_send_friend, R.string.send_to_friends, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick SendToFriends");
            // Builds a plain-text send intent whose body is the localized message followed by a
            // fixed link.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ExampleKeyboard");
            String shareBody = v.getContext().getString(R.string.send_to_friends_message) + " https://link.example/keyboard";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // The chooser asks the user to pick an app each time. The new-task flag goes on the
            // chooser, because the chooser is the intent actually started.
            Intent shareIntentChooser = Intent.createChooser(shareIntent, v.getContext().getResources().getString(R.string.share_using));
            shareIntentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            v.getContext().startActivity(shareIntentChooser);
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "SendToFriends");
        }
    }),

    ContactUs(R.drawable.icon_social_contact_us, R.string.contact_us, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick ContactUs");
            // Opens DoorbellActivity; Feedback below starts the same activity.
            v.getContext().startActivity(new Intent(v.getContext(), DoorbellActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "ContactUs");

        }
    }),

    /**
     * Disabled, and its click only logs; no activity is started.
     */
    Rate(R.drawable.icon_social_rate, R.string.rate_us_5_stars, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick Rate");
            AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "Rate");
        }
    },false),
    /**
     * Placeholder with no icon, title or action, so isEmpty returns true. Because it is enabled,
     * getActiveElements still returns it, and the adapter receives an empty slot.
     */
    Empty(0, 0, null, true),
      /**
       * Disabled, so it never appears in getActiveElements.
       */
      Feedback(R.drawable.icon_social_feedback, R.string.quick_menu_feedback, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              Log.d(TAG, "onClick Feedback");
              v.getContext().startActivity(new Intent(v.getContext(), DoorbellActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
              AnalyticsEvent.logCategorizedEvent("Click", "QuickMenu", "Feedback");
          }
      }, false)
    ;
    private static final String TAG = "SocialCard";
    /**
     * Filled by the constructors; ints that are not set stay 0.
     */
    int drawableId;
    int drawableIdSelected;
    boolean isEnabled = true;
    int titleId;
    CardAdapter.Toggle toggle;
    View.OnClickListener onClick;
    /**
     * Set only by the ad constructor, and makes isAd return true.
     */
    FacebookBannerId bannerId;

    /**
     * With the shown constants the result is FacebookLike, SendToFriends, ContactUs and Empty.
     * Rate and Feedback are disabled, and no constant is an ad card.
     */
    public static List<CardAdapter.CardItem> getActiveElements()
    {
        List<CardAdapter.CardItem> els = new ArrayList<>();
        for (SocialCard el : SocialCard.values()) {
            if (el.isAd()) {
                if (el.isAdLoaded())
                    els.add(el);
            }
            else if (el.isEnabled())
                els.add(el);
        }
        return els;
    }
    public int getAdSize() {
        // Always 0 here, unlike the settings cards.
        return 0;
    }
    SocialCard(int drawableId, int selectedDrawable, int titleId, CardAdapter.Toggle toggle) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.drawableIdSelected = selectedDrawable;
    }
    SocialCard(int drawableId, int selectedDrawable, int titleId, CardAdapter.Toggle toggle, boolean isEnabled) {
        this(drawableId, titleId);
        this.toggle = toggle;
        this.isEnabled = isEnabled;
        this.drawableIdSelected = selectedDrawable;
    }
    SocialCard(int drawableId, int titleId, View.OnClickListener onClick) {
        this(drawableId, titleId);
        this.onClick = onClick;
    }
    SocialCard(int drawableId, int titleId, View.OnClickListener onClick, boolean isEnabled) {
        this(drawableId, titleId, onClick);
        this.isEnabled = isEnabled;
    }


    SocialCard(int drawableId, int titleId) {
        this.drawableId = drawableId;
        this.titleId = titleId;
    }
    /**
     * Ad card constructor; icon and title stay 0.
     */
    SocialCard(FacebookBannerId bannerId) {
        this.bannerId = bannerId;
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
    public View.OnClickListener getOnClick() {
        return onClick;
    }

    @Override
    public int getTitleId() {
        return titleId;
    }

    @Override
    public CardAdapter.Toggle getToggle() {
        return toggle;
    }

    @Override
    public boolean isEmpty() {
        return getDrawableId() == 0 && getTitleId() == 0;
    }

    @Override
    public boolean isToggle() {
        return toggle != null;
    }

    @Override
    public boolean isAd() {
        return bannerId != null;
    }

    /**
     * Returns false when the Facebook ads object is missing or has no loaded native ad for
     * bannerId. getFacebookAds is read twice from the singleton.
     */
    public boolean isAdLoaded() {
        if (AdManager.getInstance().getFacebookAds() == null) return false;
        NativeAd nativeAd = AdManager.getInstance().getFacebookAds().getNativeAd(bannerId);
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    public boolean isEnabled() {
        return isEnabled;
    }

}

// Stand-in for Facebook Audience Network (audience-network-sdk 4.x) com.facebook.ads.NativeAd:
// loadAd() reports loaded after a post to the main thread. The ad's texts are the placeholder ("Ad"); its images
// have no URL and display as solid views. A registered view reports the impression once on screen and a click on tap.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        NONE, ICON, IMAGE, VIDEO;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }

    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final Context context;
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private boolean impressionLogged;
    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        loadAd(MediaCacheFlag.ALL);
    }

    /**
     * The flags are ignored and loading never fails, unlike the real SDK, which caches the media
     * the flags name and can report onError.
     */
    public void loadAd(EnumSet<MediaCacheFlag> flags) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                loaded = true;
                if (listener != null) listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return loaded ? "Ad" : null;
    }

    /**
     * Subtitle, body and social context are always null here, while the real SDK returns the
     * loaded ad's texts.
     */
    public String getAdSubtitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    /**
     * Both images have a null URL and zero size here, unlike real ads, whose images carry a
     * download URL.
     */
    public Image getAdIcon() {
        return loaded ? new Image(null, 0, 0) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(null, 0, 0) : null;
    }

    /** The stand-in's images have nothing to download: the view shows a solid colour. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) imageView.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.DKGRAY));
    }

    public void registerViewForInteraction(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        registerViewForInteraction(view, views);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && listener != null) listener.onAdClicked(NativeAd.this);
            }
        };
        if (clickableViews != null) {
            for (View v : clickableViews) {
                if (v == null) continue;
                v.setOnClickListener(click);
                registered.add(v);
            }
        }
        if (view != null) {
            if (view.isAttachedToWindow()) {
                logImpression();
            } else {
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        logImpression();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {}
                });
            }
        }
    }

    private void logImpression() {
        if (impressionLogged || destroyed || !loaded) return;
        impressionLogged = true;
        if (listener != null) listener.onLoggingImpression(this);
    }

    public void unregisterView() {
        for (View v : registered) v.setOnClickListener(null);
        registered.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        destroyed = true;
        loaded = false;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}

/*
 * Inflates and binds the landscape theme card used as a pager page or a row column. createView
 * only inflates and stores a ThemeCardHolder on the root view's tag. bindView does all the
 * per-card work, in order: cover image, rating, badge and download buttons, click and touch
 * handling, the add-new or selectable overlay, and finally a native ad. Views are reused, so most
 * steps set visibility in both branches, and later steps can override earlier ones on the same
 * view.
 */
package com.privolor.ui.cards;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privolor.ad.FacebookAds;
import com.privolor.feature.Config;
import com.privolor.keyboard.R;
import com.privolor.task.ImageTaskLoader;
import com.privolor.ui.adapter.GenericAdapter;
import com.privolor.ui.view.ResizableImageView;

import app.util.Callback2;

public class ThemeCardViewHelper implements GenericAdapter.GenericViewHelper {

    @Override
    public View createView(ViewGroup parent, GenericAdapter.AdapterItem data) {
        ThemeCardHolder holder = new ThemeCardHolder(parent);
        holder.rootView.setTag(holder);
        return holder.rootView;
    }

    /**
     * A weight of 0 means TwoColumnViewHelper does not fix the row height when the row's first
     * card uses this helper.
     */
    @Override
    public float getWeight() {return 0;}

    @Override
    public void bindView(View contentView,  GenericAdapter.AdapterItem item) {

        ThemeCardHolder holder = (ThemeCardHolder) contentView.getTag();
        final Context context = contentView.getContext();

        final AppCard card = (AppCard) item;

        ImageView imgCover = holder.thumbnailResizable;
        // The image view's ratio is taken from the card's preview width and height before any
        // image is requested.
        if (imgCover instanceof ResizableImageView) {
            ((ResizableImageView)imgCover).setAspectRatio(card.previewWidth, card.previewHeight);
        }

        final String imageUrl = card.resolvePreviewPath(context);

        Log.d("AppCardViewHelper", "imageUrl " + imageUrl);

        // An empty or null path hides the card but keeps its space, since an INVISIBLE view still
        // takes part in layout.
        if (TextUtils.isEmpty(imageUrl)) {
            holder.cardView.setVisibility(View.INVISIBLE);
        } else {
            Log.d("AppCardViewHelper", "cardData.mPreviewLoader " + card.previewLoader);
            holder.cardView.setVisibility(View.VISIBLE);
            // The spinner is shown here and hidden by each load callback, whether the load
            // succeeds or fails.
            holder.progressBar.setVisibility(View.VISIBLE);
            imgCover.setVisibility(View.VISIBLE);

            // A card's own preview loader takes precedence; only cards without one go through
            // ImageTaskLoader with the resolved path.
            if (card.previewLoader != null)
                card.previewLoader.loadPreviewInto(imgCover,
                        new Callback2<Boolean>() {
                            @Override
                            public void onResult(Boolean success) {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });
            else {
                ImageTaskLoader.getInstance(context).createRequest(imageUrl).setTag(context).loadInto(imgCover, new ImageTaskLoader.ImageTaskCallback() {
                    @Override
                    public void onError() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }

        // The rating container ends in the state set by the last step that touches it, and the
        // badge, APP_RATING, download button and overlay steps below can all change it. For
        // example, a card with rating 0 and no badge is hidden here, then shown again by the badge
        // else branch.
        if (card.getRating() > 0) {
            holder.ratingNumber.setText(String.valueOf(card.getRating()));
            holder.ratingContainer.setVisibility(View.VISIBLE);
        } else {
            holder.ratingContainer.setVisibility(View.GONE);
        }

        // A badge card hides the rating and shows a large button that opens the card in the same
        // way as a cover click.
        if (card.appAttrib.badgeVisible) {
            holder.rootView.findViewById(R.id.badgeThemeOfDay).setVisibility(View.VISIBLE);
            holder.rootView.findViewById(R.id.get_free_big).setVisibility(View.VISIBLE);
            holder.ratingContainer.setVisibility(View.GONE);
            holder.rootView.findViewById(R.id.get_free_big).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (card.coverClickListener != null)
                        card.coverClickListener.onClickCover(card, card.getPosition());
                }
            });
        } else  {
            holder.ratingContainer.setVisibility(View.VISIBLE);
            holder.rootView.findViewById(R.id.badgeThemeOfDay).setVisibility(View.GONE);
            holder.rootView.findViewById(R.id.get_free_big).setVisibility(View.GONE);
        }

        // With ratings turned off in Config, the container is hidden whatever the steps above
        // chose.
        if (!Config.APP_RATING.isEnabled()) {
            holder.ratingContainer.setVisibility(View.GONE);
        }

        if (card.appAttrib.downloadNowButton) {
            holder.getFreeButton.setVisibility(View.VISIBLE);
            holder.getFreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (card.coverClickListener != null)
                        card.coverClickListener.onClickCover(card, card.getPosition());
                }
            });
            holder.ratingContainer.setVisibility(View.GONE);
        } else {
            holder.getFreeButton.setVisibility(View.GONE);
        }

        // The listener is set only when both a cover listener and a short name exist; otherwise
        // the card view keeps any click listener it already had.
        if (card.coverClickListener != null && card.getShortName() != null) {
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (card.coverClickListener != null) {
                        card.coverClickListener.onClickCover(card, card.getPosition());
                    }
                }
            });
        }

        // The overlay colour follows the finger: pressed on down and move, and not pressed on up,
        // cancel and any other action.
        holder.cardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.d("AppCardViewHelper", "onTouch " + event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.pressedOverlay.setBackgroundColor(v.getContext().getResources().getColor(R.color.overlay_pressed));
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    holder.pressedOverlay.setBackgroundColor(v.getContext().getResources().getColor(R.color.overlay_pressed));
                } else {
                    holder.pressedOverlay.setBackgroundColor(v.getContext().getResources().getColor(R.color.overlay_not_pressed));
                }

                // Returning false leaves the event unconsumed, so the card's click listener still
                // fires.
                return false;
            }
        });

        // An add-button card ends with the foreground hidden and the add view shown, and it
        // returns early so the ad step is skipped.
        if (card.getItemListener() != null) {
            //is an add button card
            holder.foreground.setVisibility(View.VISIBLE);
            holder.ratingContainer.setVisibility(View.GONE);
            holder.addNewView.setVisibility(View.GONE);
            holder.foreground.setVisibility(View.GONE);
            holder.addNewView.setVisibility(View.VISIBLE);
            return;
        } else if (card.selectableCard != null) {
            //is a selectable card
            holder.foreground.setVisibility(View.VISIBLE);
            holder.ratingContainer.setVisibility(View.GONE);
            holder.addNewView.setVisibility(View.GONE);
            // isSelected is asked with the context on each bind, so the overlay follows the
            // current selection whenever the card is rebound.
            if (card.selectableCard.isSelected(context)) {
                holder.foreground.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_theme_overlay));
                holder.foreground.setBackgroundColor(Color.parseColor("#AA424242"));
                holder.foreground.setVisibility(View.VISIBLE);
            } else {
                holder.foreground.setImageDrawable(null);
                holder.foreground.setVisibility(View.GONE);
            }
        } else {
            holder.foreground.setImageDrawable(null);
            holder.foreground.setVisibility(View.GONE);
            holder.addNewView.setVisibility(View.GONE);
        }

        // The ad container is looked up by id and may be absent from the layout. A card with a
        // native ad gets a view built by the small layout factory and rendered at the list-item
        // size.
        if (holder.adContainer != null && card.nativeAd != null) {
            holder.adContainer.setVisibility(View.VISIBLE);
            LandscapeBannerAdData.FacebookSmallLayoutFactory facebookLayoutFactory = new LandscapeBannerAdData.FacebookSmallLayoutFactory();
            if (holder.adContainer.getChildCount() <= 0)
                holder.adContainer.setTag(true);
            View adView = facebookLayoutFactory.buildView(card.nativeAd, holder.adContainer);
            FacebookAds ad = new FacebookAds("", null);
            ad.renderNativeAd(adView, card.nativeAd, FacebookAds.Resize.ListItemNew);
        } else {
            // Without an ad, children left by an earlier bind are removed so a reused card shows
            // no old ad.
            if (holder.adContainer != null) {
                holder.adContainer.removeAllViews();
                holder.adContainer.setVisibility(View.GONE);
            }
        }
    }

    public int getLayoutId() {return R.layout.theme_card_landscape;}

    @Override
    public ViewType getViewType() {
        return ViewType.ThemeCard;
    }

    /**
     * Caches the card's child views. thumbnailResizable is cast to ResizableImageView at lookup,
     * so the layout must provide that type under imgThumbnailResizable.
     */
    public class ThemeCardHolder {
        public View rootView;

        public ImageView thumbnail;

        public ProgressBar progressBar;
        public View cardView;
        public TextView ratingNumber;
        public View ratingContainer;
        public TextView popularityText;
        public View pressedOverlay;

        public ImageView thumbnailResizable;
        public View getFreeButton;

        private final ImageView foreground;
        public View addNewView;
        public FrameLayout adContainer;
        public View deleteButton;

        public ThemeCardHolder(ViewGroup parent) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);

            thumbnail = (ImageView) rootView.findViewById(R.id.imgThumbnail);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            cardView = rootView.findViewById(R.id.cardView);
            ratingNumber = (TextView) rootView.findViewById(R.id.txtRatingNumber);
            ratingContainer = rootView.findViewById(R.id.containerRating);
            popularityText = (TextView) rootView.findViewById(R.id.txtPopularity);
            pressedOverlay = rootView.findViewById(R.id.pressedOverlay);

            thumbnailResizable = (ResizableImageView) rootView.findViewById(R.id.imgThumbnailResizable);

            getFreeButton = rootView.findViewById(R.id.get_free);
            foreground = (ImageView) rootView.findViewById(R.id.imageViewForeground);
            adContainer = (FrameLayout) rootView.findViewById(R.id.themeAdContainer);
            addNewView = rootView.findViewById(R.id.viewAddNew);
            deleteButton = rootView.findViewById(R.id.btnDeleteThemeFromLocal);
        }
    }
}

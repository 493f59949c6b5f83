/*
 * Full-screen locker layout whose subclasses supply the layout, design canvas size, view
 * positions, animation, frame and ad layout factory. setupViews runs from every constructor: it
 * inflates the layout, starts the looping curtain animation, and after the first layout rescales
 * the listed views from design pixels to the measured root. One second later it requests a native
 * ad, and a clock runnable updates the time and date every 400 ms while the view is attached.
 * Callers pass battery intents to onBatteryChanged, or call refreshBatteryStatus, to show the
 * charge percentage and an estimated time to full.
 */
package com.privolor.smartlocker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.privolor.ad.FacebookAds;
import com.privolor.keyboard.R;
import com.privolor.ui.activity.SmartLockerSettingsActivity;
import com.privolor.ui.cards.LandscapeBannerAdData;
import com.privolor.ui.view.CurtainVideoView;
import com.privolor.ui.view.SlideToUnlockView;
import viewutil.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class SmartLockerView extends RelativeLayout {
    CurtainVideoView curtainVideoView;
    RelativeLayout rootLayout;
    TextView remainingView;
    TextView chargingMessageView;
    TextView chargingPercentView;
    private TextView remainingTimeView;
    private boolean attached;
    private Runnable clockRunnable;

    public abstract Map<Integer, Integer[]> getViewPositions();
    public abstract int getDesignWidth();
    public abstract int getDesignHeight();
    protected abstract LandscapeBannerAdData.AdLayoutFactory getLayoutProvider();
    public abstract Uri getAnimationUri();
    public abstract int getFrameDrawable();
    public abstract int getLayoutId();

    /**
     * Charge fraction captured at the first charging update after a reset; 0 means not yet
     * captured, and refreshBatteryStatus sets it back to 0.
     */
    private float batteryFraction;

    public SmartLockerView(Context context) {
        super(context);
        setupViews();
    }

    public SmartLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public SmartLockerView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    /**
     * Runs inside the superclass constructor, before subclass field initializers, so overrides and
     * the abstract getters called here cannot rely on subclass fields yet.
     */
    public void setupViews() {
        inflate(getContext(), getLayoutId(), this);

        rootLayout = (RelativeLayout) findViewById(R.id.rootSmartLocker);
        chargingMessageView = (TextView) findViewById(R.id.txtChargingMessage);
        chargingPercentView = (TextView) findViewById(R.id.txtChargingPercent);
        remainingView = (TextView) findViewById(R.id.txtRemaining);
        remainingTimeView = (TextView) findViewById(R.id.txtRemainingTime);

        findViewById(R.id.btnSettings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), SmartLockerSettingsActivity.class));
            }
        });


        curtainVideoView = (CurtainVideoView) findViewById(R.id.curtainVideoView);

        // Ratio is height over width, e.g. 1280/824 ≈ 1.553 for the donkey skin.
        curtainVideoView.setAspectRatio((float) getDesignHeight() / getDesignWidth());
        curtainVideoView.setLooping(true);
        curtainVideoView.setVideo(getAnimationUri(), getFrameDrawable(), 0, null);

        findViewById(R.id.containerBottom).setVisibility(INVISIBLE);

        // Positions wait for layout because scaling needs the root's measured width and height,
        // which are 0 before the first measure.
        ViewUtils.runAfterLayout(curtainVideoView, new Runnable() {
            @Override
            public void run() {
                Log.d("SmartLockerView", "postLayout rootContainer w "+rootLayout.getMeasuredWidth()+" h "+ rootLayout.getMeasuredHeight());
                Log.d("SmartLockerView", "postLayout curtainVideoView w "+curtainVideoView.getMeasuredWidth()+" h "+ curtainVideoView.getMeasuredHeight());
                Log.d("SmartLockerView", "postLayout curtainVideoView.img w "+curtainVideoView.getImageView().getMeasuredWidth()+" h "+ curtainVideoView.getImageView().getMeasuredHeight());

                applyLayoutPositions();
            }
        });



        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 1 * 1000);


        // Show date time
        clockRunnable = new Runnable() {
            @Override
            public void run() {
                Date currentTime = new Date();
                // A fixed UK locale gives 24-hour HH:mm whatever the device locale, while the
                // weekday and month names from DateFormat follow the device locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.UK);
                TextView txtTime = (TextView) findViewById(R.id.txtTime);
                txtTime.setText(dateFormat.format(currentTime));


                String weekDay = (String) DateFormat.format("EEEE", currentTime);
                String day = (String) DateFormat.format("dd", currentTime);
                String month = (String) DateFormat.format("MMMM", currentTime);

                TextView txtDate = (TextView) findViewById(R.id.txtDate);
                txtDate.setText(weekDay+ ", "+day + " "+month);

                // Rescheduling stops once the view is detached, and onAttachedToWindow posts the
                // runnable again on reattach.
                if (isAttached()) {
                    getHandler().postDelayed(this, 400);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        getHandler().postDelayed(clockRunnable, 400);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    private boolean isAttached() {
        return attached;
    }

    /**
     * Previous battery level, scale and update time; -1 means no earlier sample, which turns off
     * the remaining-time estimate.
     */
    int lastLevel = -1;
    int lastScale = -1;
    long lastTimeMillis = -1;

    public void onBatteryChanged(Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
            return;

        // Are we charging / charged?
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                                || status == BatteryManager.BATTERY_STATUS_FULL;

        // Are we charging via AC?
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isAcCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;


        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Level over scale, e.g. 45/100 gives 0.45.
        float fraction = ((float) level) / scale;

        // While charging, the percentage never drops below the first charging reading after a
        // reset: if charging starts at 0.45 and a later intent reports 0.44, 45% is still shown.
        if ( isCharging && batteryFraction == 0) { //only set the first time
            batteryFraction = fraction;
        }

        if ( isCharging ) {
            // show message
            chargingMessageView.setVisibility(VISIBLE);

            // show percentage
            chargingPercentView.setText(((int) (100 * Math.max(batteryFraction, fraction)) ) + "%");
        } else {
            chargingMessageView.setVisibility(INVISIBLE);

            // show percentage
            chargingPercentView.setText(((int) (100 * (fraction)) ) + "%");
        }

        // compute time remaining
        if ( lastLevel > 0 && lastLevel < level && lastTimeMillis > 0 && System.currentTimeMillis() > lastTimeMillis ) {
            // Estimating needs an earlier positive level that is lower than the current one, plus
            // a later clock time; otherwise both labels are cleared. It extrapolates linearly:
            // level 50 to 52 over 6 minutes at scale 100 gives (100-52)/2 = 24 steps, and 24 ×
            // 360000 ms = 8640000 ms, which is shown as 2 h 24 min.
            float diff = level - lastLevel;
            float remaining = (scale - level) / diff;
            long millis = System.currentTimeMillis() - lastTimeMillis;
            long result = (long) (remaining * millis);
            long h = TimeUnit.MILLISECONDS.toHours(result);
            long m = TimeUnit.MILLISECONDS.toMinutes(result - TimeUnit.HOURS.toMillis(h));
            remainingView.setText(R.string.smart_locker_remaining);
            remainingTimeView.setText(getContext().getString(R.string.smart_locker_remaining_time, h, m));
        } else {
            remainingView.setText("");
            remainingTimeView.setText("");
        }

        // Stored after every update, charging or not, so each estimate spans only the time since
        // the previous intent.
        lastScale = scale;
        lastTimeMillis = System.currentTimeMillis();
        lastLevel = level;
    }

    /**
     * Entries are read as left margin, top margin, width and height in design pixels. A value of 0
     * or less, or a missing entry, keeps the current layout value, and an empty array only
     * requests a new layout. The cast requires each listed view to carry RelativeLayout params.
     */
    private void applyLayoutPositions() {
        Map<Integer, Integer[]> mappings = getViewPositions();
        for (Integer id : mappings.keySet()) {
            View v = findViewById(id);
            Integer[] positions = mappings.get(id);
            LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
            if (positions.length == 0) {
                v.requestLayout();
                continue;
            }

            if (positions.length > 0) {
                layoutParams.leftMargin = positions[0] > 0 ? scaleToDimension(positions[0], getDesignWidth(), rootLayout.getMeasuredWidth()) : layoutParams.leftMargin;
            }
            if (positions.length > 1) {
                layoutParams.topMargin = positions[1] > 0 ? scaleToDimension(positions[1], getDesignHeight(), rootLayout.getMeasuredHeight()) : layoutParams.topMargin;
            }
            if (positions.length > 2) {
                layoutParams.width = positions[2] > 0 ? scaleToDimension(positions[2], getDesignWidth(), rootLayout.getMeasuredWidth()) : layoutParams.width;
            }
            if (positions.length > 3) {
                layoutParams.height = positions[3] > 0 ? scaleToDimension(positions[3], getDesignHeight(), rootLayout.getMeasuredHeight()) : layoutParams.height;
            }
            v.setLayoutParams(layoutParams);
        }
    }

    private int scaleToDimension(int size, int designDimension, int dimensionMeasure) {
        // Scales proportionally and truncates, e.g. 460 on a 1280 design with a 1000-pixel-high
        // root gives 359.375, so 359.
        return (int) ((((float) size) / designDimension) * dimensionMeasure);
    }

    public SlideToUnlockView getSlideToUnlockView() {
        return (SlideToUnlockView) findViewById(R.id.slideToUnlock);
    }


    /**
     * When the ad loads, the subclass's layout factory builds the ad view into adContainer,
     * FacebookAds renders the ad into it, and the bottom container fades in. Errors and clicks are
     * not handled, so a failed load leaves the bottom container invisible.
     */
    protected void loadAd() {
        final FrameLayout adContainer = (FrameLayout) findViewById(R.id.adContainer);
        final NativeAd nativeAd = new NativeAd(getContext(), "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override public void onError(Ad ad, AdError adError) {

            }
            @Override
            public void onAdLoaded(Ad ad) {
                LandscapeBannerAdData.AdLayoutFactory provider = getLayoutProvider();
                View view = provider.buildView(nativeAd, adContainer);
                new FacebookAds("", null).renderNativeAd(view, nativeAd, FacebookAds.Resize.ListItemNew);
                updateAdVisibility(true);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });


        nativeAd.loadAd();
    }

    /**
     * Showing the container wires the close button to hide it again; hiding slides it out and sets
     * it invisible when the animation ends.
     */
    private void updateAdVisibility(boolean visible) {
        final View containerBottom = findViewById(R.id.containerBottom);
        if ( visible ) {
            findViewById(R.id.btnAdClose).setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateAdVisibility(false);
                }
            });
            fadeInView(containerBottom);
        } else {
            slideOutView(containerBottom, true);
        }
    }


    private void fadeInView(final View view) {
        AnimatorSet animSet = new AnimatorSet();
        List<Animator> anims = new ArrayList<Animator>();
        // Alpha starts at 0.6 rather than 0, and visibility is set right after start, so the
        // container appears at once and then brightens.
        anims.add(ObjectAnimator.ofFloat(view, "alpha", 0.6f ,1.0f ));

        animSet.playTogether(anims);
        animSet.setInterpolator(new DecelerateInterpolator(1));
        animSet.setDuration(400);
        animSet.start();
        view.setVisibility(VISIBLE);
    }

    private void slideOutView(final View view, boolean setInvisible) {
        AnimatorSet animSet = new AnimatorSet();

        // translationX animates from the view's current x to its width. With setInvisible false
        // only the alpha fades, but the end listener still hides the view.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, "translationX", view.getX(), view.getWidth());
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.1f);

        if ( setInvisible ) {
            animSet.playTogether(translateAnimator, alphaAnimator);
        }  else {
            animSet.playTogether(alphaAnimator);
        }
        animSet.setInterpolator(new AccelerateInterpolator(1));
        animSet.setDuration(300);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSet.start();
    }

    public void refreshBatteryStatus() {
        // Resetting batteryFraction lets the next charging reading become the new floor, and
        // registering a null receiver returns the current sticky battery intent.
        batteryFraction = 0;
        Intent intent = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        onBatteryChanged(intent);
    }
}

/*
 * One concrete smart locker skin for SmartLockerView. It supplies the layout, an android.resource
 * URI for a looping raw animation with its frame drawable, an ad layout factory, and per-view
 * positions measured on an 824×1280 design canvas. Its setupViews runs the base setup, then
 * applies a custom typeface to four text views and tints the settings button.
 */
package com.privolor.smartlocker;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.ui.cards.LandscapeBannerAdData;
import com.privolor.ui.overrides.TextViewGotchiRegular;

import java.util.HashMap;
import java.util.Map;

public class DonkeyLockerView extends SmartLockerView {
        /**
         * Field initializers run after the superclass constructor, and that constructor calls
         * setupViews, so layoutSpec is still null during setup; it is read later, when a loaded ad
         * calls getLayoutProvider.
         */
        private LandscapeBannerAdData.FacebookSmallLayoutFactory layoutSpec = new LandscapeBannerAdData.FacebookSmallLayoutFactory(R.layout.facebookad_smart_locker_donkey);


    public DonkeyLockerView(Context context) {
        super(context);
    }

    public DonkeyLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DonkeyLockerView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.smart_locker_donkey;
    }

  @Override
    public Map<Integer, Integer[]> getViewPositions() {
        Map<Integer, Integer[]> positions = new HashMap<>();
        // Each array is {left, top, width, height} in design pixels and is scaled against the
        // measured root, e.g. on a 412-pixel-wide root, left 516 becomes (516/824)*412 = 258. The
        // two-value entry for the slide container leaves its width and height as the layout set
        // them.
        positions.put(R.id.containerCharging , new Integer[] {516, 200, 240, 172});
        positions.put(R.id.txtRemaining, new Integer[] {501, 460, 220, 72});
        positions.put(R.id.containerSlideToUnlock, new Integer[] {0, 685});
        return positions;
    }

    @Override
    public int getDesignWidth() {
        return 824;
    }

    @Override
    public int getDesignHeight() {
        return 1280;
    }

    @Override
    protected LandscapeBannerAdData.AdLayoutFactory getLayoutProvider() {
        return layoutSpec;
    }

    @Override
    public void setupViews() {
        super.setupViews();

        TextViewGotchiRegular.applyTypefaceTo(getContext(), (TextView) findViewById(R.id.txtChargingMessage));
        TextViewGotchiRegular.applyTypefaceTo(getContext(), (TextView) findViewById(R.id.txtChargingPercent));
        TextViewGotchiRegular.applyTypefaceTo(getContext(), (TextView) findViewById(R.id.txtRemaining));
        TextViewGotchiRegular.applyTypefaceTo(getContext(), (TextView) findViewById(R.id.txtSlideToUnlock));

        ((ImageButton) findViewById(R.id.btnSettings)).setColorFilter(Color.parseColor("#97a0af"),
                android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public Uri getAnimationUri() {
        return  new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(getContext().getPackageName())
                .path(Integer.toString(R.raw.smart_locker_anim_donkey))
                .build();
    }

    @Override
    public int getFrameDrawable() {
        return R.drawable.smart_locker_frame_donkey;
    }
}

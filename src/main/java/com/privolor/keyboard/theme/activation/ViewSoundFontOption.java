/*
 * Round option tile that shows either a font sample letter or a sound icon. setFontName and
 * setSound switch the mode and clear the other field, and setActive recolors the outline, the text
 * and the current mode's icon. Both setters return the view for chaining.
 */
package com.privolor.keyboard.theme.activation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privolor.keyboard.R;

public class ViewSoundFontOption extends RelativeLayout {
    public FontTextView txt;
    public ImageView imgBackground;
    public ImageView imgSound;
    public ImageView imgNoSound;

    String defaultText = "f";
    String fontName;
    String soundType;

    /**
     * Gray text when inactive, blue when active.
     */
    int inactiveColor = Color.parseColor("#4C4C4C");
    int activeColor = Color.parseColor("#4884F9");
    private boolean active;
    private String logTag = "VSFontOption";

    public ViewSoundFontOption(Context context) {
        super(context);
        initViews();
    }

    public ViewSoundFontOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ViewSoundFontOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        View.inflate(getContext(), R.layout.view_font_sound, this);

        txt = (FontTextView) findViewById(R.id.txt);
        imgBackground = (ImageView) findViewById(R.id.imgBackground);
        imgSound = (ImageView) findViewById(R.id.imgSound);
        imgNoSound = (ImageView) findViewById(R.id.imgNoSound);
    }

    /**
     * In font mode soundType is null, so only the outline and text color change. In sound mode,
     * "noSound" updates imgNoSound and any other value updates imgSound.
     */
    public void setActive(boolean active) {
        Log.d(logTag, "setActive " + active + " fontName " + fontName);
        this.active = active;
        imgBackground.setImageResource(active ? R.drawable.shape_circle_outline_blue : R.drawable.shape_circle_outline_grey);
        txt.setTextColor(active ? activeColor : inactiveColor);

        if (soundType != null) {
            if (soundType.equals("noSound")) {
                imgNoSound.setImageResource(active ? R.drawable.ic_nosound_active : R.drawable.ic_nosound_inactive);
            } else {
                imgSound.setImageResource(active ? R.drawable.ic_sound_active : R.drawable.ic_sound_inactive);
            }
        }
    }

    public ViewSoundFontOption setFontName(String fontName) {
        this.fontName = fontName;
        this.soundType = null;

        // Hides the sound icon and shows the sample letter in the chosen font.
        imgSound.setVisibility(INVISIBLE);
        txt.setVisibility(VISIBLE);
        txt.setText("f");
        // FontTextView adds the "fonts/" prefix, so fontName is a file name inside that asset
        // folder.
        txt.setFontName(fontName);
        return this;
    }

    public ViewSoundFontOption setSound(String soundType) {
        this.soundType = soundType;
        this.fontName = null;

        // soundType must be non-null here. "noSound" swaps imgSound for imgNoSound; any other
        // value shows imgSound.
        if (soundType.equals("noSound")) {
            imgSound.setVisibility(GONE);
            imgNoSound.setVisibility(VISIBLE);
        } else {
            imgSound.setVisibility(VISIBLE);
        }
        // The sample letter is hidden in sound mode.
        txt.setVisibility(INVISIBLE);
        return this;
    }
}

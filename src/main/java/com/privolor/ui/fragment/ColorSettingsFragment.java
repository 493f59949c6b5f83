/*
 * Lets the user turn custom keyboard colors on and off and pick three of them: key font,
 * prediction and selected prediction. Choices are stored in the inherited prefs. onViewCreated
 * binds the views, shows the stored colors in swatches, wires the listeners and builds one
 * color-picker dialog per swatch. onResume syncs the checkbox. Confirming a dialog saves its
 * color, repaints its swatch and posts a whole-theme reset event.
 */
package com.privolor.ui.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.navigation.events.ReinitEvent;

import app.util.GlobalEventBus;

import app.settings.ThemeManager;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ColorSettingsFragment extends BaseFragment implements View.OnClickListener, AmbilWarnaDialog.OnAmbilWarnaListener, CompoundButton.OnCheckedChangeListener {
    private ImageView imageViewFontColor;
    private ImageView imageViewPredictionColor;
    private ImageView imageViewPredictionSelectColor;
    private CheckBox checkCustomColor;
    private RelativeLayout rlCustomColor;
    private TextView tvFontColor;
    private TextView tvFontColorDesc;
    private TextView tvPredictionColor;
    private TextView tvPredictionColorDesc;
    private TextView tvPredictionSecColor;
    private TextView tvPredictionSecColorDesc;
    private AmbilWarnaDialog dialogTextColor;
    private AmbilWarnaDialog dialogPredictionColor;
    private AmbilWarnaDialog dialogPredictionSelectColor;

    /**
     * Any of the three colors never saved falls back to the current theme's keyFontColor, so on
     * first use all three swatches show the same color.
     */
    private void applyAttributes() {

        int valTextColor = prefs.getInt("colorKeyBottomLayer.settings.custom.font.key",
                ThemeManager.getInstance(getContext()).getCurrentTheme().getThemeResources().keyFontColor.intValue());
        int valPredictionColor = prefs.getInt("colorKeyBottomLayer.settings.custom.prediction.colorKeyBottomLayer.key",
                ThemeManager.getInstance(getContext()).getCurrentTheme().getThemeResources().keyFontColor.intValue());
        int valPredictionSecColor = prefs.getInt("colorKeyBottomLayer.settings.custom.prediction.select.key",
                ThemeManager.getInstance(getContext()).getCurrentTheme().getThemeResources().keyFontColor.intValue());

        imageViewFontColor.setImageDrawable(new ColorDrawable(valTextColor));
        imageViewPredictionColor.setImageDrawable(new ColorDrawable(valPredictionColor));
        imageViewPredictionSelectColor.setImageDrawable(new ColorDrawable(valPredictionSecColor));


    }

    private void checkSwitchesState() {
        // Defaults to false, so custom colors stay off until the user enables them.
        boolean check = prefs.getBoolean("colorKeyBottomLayer.settings.activation.colorKeyBottomLayer.key", false);
        checkCustomColor.setChecked(check);
    }

    private void findViews(View view) {
        this.imageViewFontColor = (ImageView) view.findViewById(R.id.imageViewFontColor);
        this.imageViewPredictionColor = (ImageView) view.findViewById(R.id.imageViewPredictionColor);
        this.imageViewPredictionSelectColor = (ImageView) view.findViewById(R.id.imageViewPredictionSelectColor);
        this.checkCustomColor = (CheckBox) view.findViewById(R.id.checkCustomColorActivate);
        this.tvFontColor = (TextView) view.findViewById(R.id.tvFontColor);
        this.tvFontColorDesc = (TextView) view.findViewById(R.id.tvFontColor_Description);
        this.tvPredictionColor = (TextView) view.findViewById(R.id.tvPredictionColor);
        this.tvPredictionColorDesc = (TextView) view.findViewById(R.id.tvPredictionColor_Description);
        this.tvPredictionSecColor = (TextView) view.findViewById(R.id.tvPredictionSelectColor);
        this.tvPredictionSecColorDesc = (TextView) view.findViewById(R.id.tvPredictionSelectColor_Description);
        this.rlCustomColor = (RelativeLayout) view.findViewById(R.id.rlColorCustom);
    }

    /**
     * Each swatch gets its own dialog instance, because onOk tells them apart by which dialog
     * reports back. All three open on black, whatever color is stored.
     */
    private void initColorPickerDialogs() {
        dialogTextColor = new AmbilWarnaDialog(getActivity(), Color.BLACK, this);
        dialogPredictionColor = new AmbilWarnaDialog(getActivity(), Color.BLACK, this);
        dialogPredictionSelectColor = new AmbilWarnaDialog(getActivity(), Color.BLACK, this);
    }

    private void setListeners() {
        imageViewFontColor.setOnClickListener(this);
        imageViewPredictionColor.setOnClickListener(this);
        imageViewPredictionSelectColor.setOnClickListener(this);
        checkCustomColor.setOnCheckedChangeListener(this);
        rlCustomColor.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_color_tab;
    }


    @Override
    public void onCancel(AmbilWarnaDialog dialog) {
        // Cancelling only logs; no preference is written and the swatch keeps its color.
        Log.e("Color Picker", "Cancel");
    }

    /**
     * Fires on any change of the checkbox, including setChecked from onResume. It writes the
     * activation flag synchronously with commit(); unlike onOk, it posts no reset event.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean stateSwitch) {
        String packageName = ThemeManager.getInstance(getActivity()).getCurrentTheme().packageName;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("colorKeyBottomLayer.settings.activation.colorKeyBottomLayer.key", stateSwitch).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewFontColor:
                dialogTextColor.show();
                break;
            case R.id.imageViewPredictionColor:
                dialogPredictionColor.show();
                break;
            case R.id.imageViewPredictionSelectColor:
                dialogPredictionSelectColor.show();
                break;
            case R.id.rlColorCustom:
                // The row shares the checkbox's save path, because flipping the box triggers
                // onCheckedChanged.
                checkCustomColor.setChecked(!checkCustomColor.isChecked());
                break;
        }
    }

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        SharedPreferences.Editor editor = prefs.edit();
        // Chooses which preference key and swatch get the color. A dialog matching none of the
        // three writes nothing, but the reset event is still posted.
        if (dialog.equals(dialogTextColor)) {
            editor.putInt("colorKeyBottomLayer.settings.custom.font.key", color);
            imageViewFontColor.setImageDrawable(new ColorDrawable(color));
        } else if (dialog.equals(dialogPredictionColor)) {
            editor.putInt("colorKeyBottomLayer.settings.custom.prediction.colorKeyBottomLayer.key", color);
            imageViewPredictionColor.setImageDrawable(new ColorDrawable(color));
        } else if (dialog.equals(dialogPredictionSelectColor)) {
            editor.putInt("colorKeyBottomLayer.settings.custom.prediction.select.key", color);
            imageViewPredictionSelectColor.setImageDrawable(new ColorDrawable(color));
        }
        editor.apply();
        // Posted after apply(), so subscribers that read prefs in this process already see the new
        // color.
        GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the checkbox each time the fragment returns to the foreground, so it matches
        // the stored flag.
        checkSwitchesState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // Needs the views bound by findViews first. The dialogs are built in this same call, so
        // they exist before any click can reach onClick.
        applyAttributes();
        setListeners();
        initColorPickerDialogs();
    }

}

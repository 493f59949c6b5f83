/*
 * Lets the user switch keyboard text effects (bold, italic, inner shadow, drop shadow, outer glow)
 * on and off and pick colours for the three shadow/glow effects, storing every choice in prefs.
 * onViewCreated looks up the views and attaches listeners. Each onResume then rebuilds the screen
 * from prefs and recreates the colour dialogs. A master "custom effects" box gates the others: row
 * taps and swatch taps do nothing while it is unchecked, and unchecking it clears every effect.
 * Every stored change posts a wholeThemeReset ReinitEvent on the global bus.
 */
package com.privolor.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.navigation.events.ReinitEvent;

import app.util.GlobalEventBus;

import pelnozo.ViewStyles;

import app.settings.ThemeManager;

import yuku.ambilwarna.AmbilWarnaDialog;

public class EffectsFragment extends BaseFragment implements AmbilWarnaDialog.OnAmbilWarnaListener, View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

  private TextView mBold, mBoldDesc;
  private TextView mInnerShadowDesc;
  private TextView mInnerShadowColorDSC;
  private TextView mItalic, mItalicDesc;
  private TextView mInnerShadow;
  private TextView mDropShadow;
  private TextView mDropShadowDesc;
  private TextView mDropShadowColor;
  private TextView mDropShadowColorDSC;
  private TextView mOuterGlowTxt;
  private TextView mOuterGlow;
  private TextView mOuterGlowDSC;
  private TextView mOutherGlowTxtDesc;
  private TextView mInnerShadowColor;

  /**
   * Effect checkboxes; toggling any of them reaches onCheckedChanged, which persists the value and
   * posts a reset event.
   */
  private CheckBox mBoldCheck;
  private CheckBox mItalicCheck;
  private CheckBox mInnerShadowCheck;
  private CheckBox mDropShadowCheck;
  private CheckBox mOuterCheck;

  /**
   * Row containers; tapping a row toggles its checkbox, and their clickable flag is updated when
   * the master box is toggled by its row.
   */
  private LinearLayout rlBold;
  private LinearLayout rlDropShadow;
  private LinearLayout rlInnerShadow;
  private LinearLayout rlItalic;
  private LinearLayout rlOuter;
  private LinearLayout rlEffectsCustom;

  private ImageView imageViewInnerShadowColor;
  private ImageView imageViewDropShadowColor;
  private ImageView imageViewOuterGlowColor;

  /**
   * Master box whose stored value is "effects.settings.default"; its checked state gates row
   * toggles and colour dialogs in onClick.
   */
  private CheckBox checkCustomEffects;

  /**
   * Recreated on every onResume, so each one opens at the colour stored at that moment; onOk
   * matches the dialog it receives against these three to choose the pref key.
   */
  private AmbilWarnaDialog dialogInnerShadow;
  private AmbilWarnaDialog dialogDropShadow;
  private AmbilWarnaDialog dialogOuterGlow;

  /**
   * Puts the checkboxes, label colours and swatch clickability in line with prefs. Listeners are
   * already attached by onViewCreated, and CompoundButton.setChecked calls them only when the
   * state actually changes, so any box that flips here also writes its pref and posts a reset
   * event.
   */
  private void checkSwitchesState() {
    // Defaults to false, so with nothing stored the else branch runs and every effect is shown
    // unchecked.
    boolean userDefault = prefs.getBoolean("effects.settings.default", false);

    checkCustomEffects.setChecked(userDefault);
    if (userDefault) {
      // Bold and italic have no colour row, so only their checkbox is restored.
      mBoldCheck.setChecked(prefs.getBoolean("font.settings.bold.key", false));
      mItalicCheck.setChecked(prefs.getBoolean("font.settings.italic.key", false));

      final boolean innerShadow = prefs.getBoolean("font.settings.inner.shadow.key", false);
      mInnerShadowCheck.setChecked(innerShadow);
      // Each colour row's text style and swatch clickability follow that effect's own stored flag,
      // not the master flag.
      ViewStyles.applySecondaryTextColor(mInnerShadowColor, innerShadow);
      ViewStyles.applyPrimaryTextColor(mInnerShadowColorDSC, innerShadow);
      ViewStyles.setViewClickable(imageViewInnerShadowColor, innerShadow);

      final boolean dropShadow = prefs.getBoolean("font.settings.drop.shadow.key", false);
      mDropShadowCheck.setChecked(dropShadow);
      ViewStyles.applySecondaryTextColor(mDropShadowColor, dropShadow);
      ViewStyles.applyPrimaryTextColor(mDropShadowColorDSC, dropShadow);
      ViewStyles.setViewClickable(imageViewDropShadowColor, dropShadow);

      final boolean outerGlow = prefs.getBoolean("font.settings.outer.glow.key", false);
      mOuterCheck.setChecked(outerGlow);
      ViewStyles.applySecondaryTextColor(mOuterGlow, outerGlow);
      ViewStyles.applyPrimaryTextColor(mOuterGlowDSC, outerGlow);
      ViewStyles.setViewClickable(imageViewOuterGlowColor, outerGlow);
    } else {
      mBoldCheck.setChecked(userDefault);
      ViewStyles.applySecondaryTextColor(mBold, userDefault);
      ViewStyles.applyPrimaryTextColor(mBoldDesc, userDefault);

      mItalicCheck.setChecked(userDefault);
      ViewStyles.applySecondaryTextColor(mItalic, userDefault);
      ViewStyles.applyPrimaryTextColor(mItalicDesc, userDefault);

      mInnerShadowCheck.setChecked(userDefault);
      ViewStyles.applySecondaryTextColor(mInnerShadow, userDefault);
      ViewStyles.applyPrimaryTextColor(mInnerShadowDesc, userDefault);
      ViewStyles.applySecondaryTextColor(mInnerShadowColor, userDefault);
      ViewStyles.applyPrimaryTextColor(mInnerShadowColorDSC, userDefault);
      ViewStyles.setViewClickable(imageViewInnerShadowColor, userDefault);

      mDropShadowCheck.setChecked(userDefault);
      ViewStyles.applySecondaryTextColor(mDropShadow, userDefault);
      ViewStyles.applyPrimaryTextColor(mDropShadowDesc, userDefault);
      ViewStyles.applySecondaryTextColor(mDropShadowColor, userDefault);
      ViewStyles.applyPrimaryTextColor(mDropShadowColorDSC, userDefault);
      ViewStyles.setViewClickable(imageViewDropShadowColor, userDefault);

      mOuterCheck.setChecked(userDefault);
      ViewStyles.applySecondaryTextColor(mOuterGlowTxt, userDefault);
      ViewStyles.applyPrimaryTextColor(mOutherGlowTxtDesc, userDefault);
      ViewStyles.applySecondaryTextColor(mOuterGlow, userDefault);
      ViewStyles.applyPrimaryTextColor(mOuterGlowDSC, userDefault);
      ViewStyles.setViewClickable(imageViewOuterGlowColor, userDefault);
    }
  }

  /**
   * Must run before setListeners and checkSwitchesState, which use these fields without null
   * checks.
   */
  private void findViews(View view) {

    mBold = view.findViewById(R.id.tv_bold);
    mBoldDesc = view.findViewById(R.id.tv_bold_description);
    mItalic = view.findViewById(R.id.tv_italic);
    mItalicDesc = view.findViewById(R.id.tv_italic_description);
    mInnerShadow = view.findViewById(R.id.tvInnerShadow);
    mInnerShadowDesc = view.findViewById(R.id.tvInnerShadow_Description);
    imageViewInnerShadowColor = view.findViewById(R.id.imageViewInnerShadowColor);
    imageViewDropShadowColor = view.findViewById(R.id.imageViewDropShadowColor);
    imageViewOuterGlowColor = view.findViewById(R.id.imageViewOuterGlowColor);
    mInnerShadowColor = view.findViewById(R.id.tvInnerShadowColor);
    mInnerShadowColorDSC = view.findViewById(R.id.tvInnerShadowColor_Description);
    mDropShadow = view.findViewById(R.id.tvDropShadow);
    mDropShadowDesc = view.findViewById(R.id.tvDropShadow_Description);
    mDropShadowColor = view.findViewById(R.id.tvDropShadowColor);
    mDropShadowColorDSC = view.findViewById(R.id.tvDropShadowColor_Description);
    mOuterGlowTxt = view.findViewById(R.id.tvOuterGlow);
    mOutherGlowTxtDesc = view.findViewById(R.id.tvOuterGlow_Description);
    mOuterGlow = view.findViewById(R.id.tvOuterGlowColor);
    mOuterGlowDSC = view.findViewById(R.id.tvOuterGlowColor_Description);

    mBoldCheck = view.findViewById(R.id.checkBold);
    mItalicCheck = view.findViewById(R.id.checkItalic);
    mInnerShadowCheck = view.findViewById(R.id.checkInnerShadow);
    mDropShadowCheck = view.findViewById(R.id.checkDropShadow);
    mOuterCheck = view.findViewById(R.id.checkOuterGlow);

    rlBold = view.findViewById(R.id.rlBold);
    rlItalic = view.findViewById(R.id.rlItalic);
    rlInnerShadow = view.findViewById(R.id.rlInnerShadow);
    rlDropShadow = view.findViewById(R.id.rlDropShadow);
    rlOuter = view.findViewById(R.id.rlOuter);

    checkCustomEffects = view.findViewById(R.id.checkCustomEffectsActivate);
    rlEffectsCustom = view.findViewById(R.id.rlEffectsCustom);
  }

  /**
   * Reads each stored colour, falling back to Color.BLACK when none is saved. It paints that
   * colour into the matching swatch and builds a dialog preset to it, with this fragment as
   * listener for onOk and onCancel.
   */
  private void initColorPickerDialogs() {
    final int initialPickerColorInnerShadow = prefs.getInt("font.settings.inner.shadow.colorKeyBottomLayer.key",
        Color.BLACK);
    final int initialPickerColorDropShadow = prefs.getInt("font.settings.drop.shadow.colorKeyBottomLayer.key",
        Color.BLACK);
    final int initialPickerColorOuterGlow = prefs.getInt("font.settings.outer.glow.colorKeyBottomLayer.key",
        Color.BLACK);

    imageViewInnerShadowColor.setImageDrawable(new ColorDrawable(initialPickerColorInnerShadow));
    imageViewDropShadowColor.setImageDrawable(new ColorDrawable(initialPickerColorDropShadow));
    imageViewOuterGlowColor.setImageDrawable(new ColorDrawable(initialPickerColorOuterGlow));

    // Needs getActivity(), so it belongs in onResume while the fragment is attached rather than at
    // construction.
    dialogInnerShadow = new AmbilWarnaDialog(getActivity(), initialPickerColorInnerShadow, this);
    dialogDropShadow = new AmbilWarnaDialog(getActivity(), initialPickerColorDropShadow, this);
    dialogOuterGlow = new AmbilWarnaDialog(getActivity(), initialPickerColorOuterGlow, this);
  }

  /**
   * Cancelling leaves the stored colour and the swatch unchanged.
   */
  @Override
  public void onCancel(AmbilWarnaDialog dialog) {
    // noop
  }

  /**
   * Every control reports to this fragment. Clicks go to onClick and check changes to
   * onCheckedChanged, which tell sources apart by view id.
   */
  private void setListeners() {
    imageViewInnerShadowColor.setOnClickListener(this);
    imageViewDropShadowColor.setOnClickListener(this);
    imageViewOuterGlowColor.setOnClickListener(this);

    mBoldCheck.setOnCheckedChangeListener(this);
    mItalicCheck.setOnCheckedChangeListener(this);
    mInnerShadowCheck.setOnCheckedChangeListener(this);
    mDropShadowCheck.setOnCheckedChangeListener(this);
    mOuterCheck.setOnCheckedChangeListener(this);

    rlBold.setOnClickListener(this);
    rlItalic.setOnClickListener(this);
    rlInnerShadow.setOnClickListener(this);
    rlDropShadow.setOnClickListener(this);
    rlOuter.setOnClickListener(this);
    rlEffectsCustom.setOnClickListener(this);
    checkCustomEffects.setOnCheckedChangeListener(this);
  }


  /**
   * Layout that has to contain every id looked up in findViews.
   */
  @Override
  public int getLayoutId() {
    return R.layout.fragment_effects_tab;
  }

  /**
   * Persists the toggled effect under its pref key. For the three colour effects it also enables
   * or greys out that effect's colour row and swatch.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (buttonView.getId()) {
      case R.id.checkBold:
        prefs.edit().putBoolean("font.settings.bold.key", isChecked).apply();
        break;
      case R.id.checkItalic:
        prefs.edit().putBoolean("font.settings.italic.key", isChecked).apply();
        break;
      case R.id.checkInnerShadow:
        prefs.edit().putBoolean("font.settings.inner.shadow.key", isChecked).apply();
        ViewStyles.applySecondaryTextColor(mInnerShadowColor, isChecked);
        ViewStyles.applyPrimaryTextColor(mInnerShadowColorDSC, isChecked);
        ViewStyles.setViewClickable(imageViewInnerShadowColor, isChecked);

        break;
      case R.id.checkDropShadow:
        prefs.edit().putBoolean("font.settings.drop.shadow.key", isChecked).apply();
        ViewStyles.applySecondaryTextColor(mDropShadowColor, isChecked);
        ViewStyles.applyPrimaryTextColor(mDropShadowColorDSC, isChecked);
        ViewStyles.setViewClickable(imageViewDropShadowColor, isChecked);
        break;
      case R.id.checkOuterGlow:
        prefs.edit().putBoolean("font.settings.outer.glow.key", isChecked).apply();
        ViewStyles.applySecondaryTextColor(mOuterGlow, isChecked);
        ViewStyles.applyPrimaryTextColor(mOuterGlowDSC, isChecked);
        ViewStyles.setViewClickable(imageViewOuterGlowColor, isChecked);
        break;
      // Stores the master state under "effects.settings.default", the key checkSwitchesState reads
      // on the next resume.
      case R.id.checkCustomEffectsActivate:
        // The current theme's package is looked up but not used further
        ThemeManager mThemeManager = ThemeManager.getInstance(getActivity());
        String currentThemePackage = mThemeManager.getCurrentTheme().packageName;
        prefs.edit().putBoolean("effects.settings.default", isChecked).apply();
        break;
    }
    // Runs after the switch for every id, so each toggle, including those caused by setChecked
    // elsewhere in this class, triggers a whole theme reset.
    GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
  }

  /**
   * Row taps route through the checkboxes, so persistence and event posting happen in
   * onCheckedChanged. The master-box row also restyles the screen directly.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rlBold:
        // While the master box is unchecked, the tap is ignored and the effect stays as it is.
        if (checkCustomEffects.isChecked()) {
          mBoldCheck.setChecked(!mBoldCheck.isChecked());
        }
        break;
      case R.id.rlItalic:
        if (checkCustomEffects.isChecked()) {
          mItalicCheck.setChecked(!mItalicCheck.isChecked());
        }
        break;
      case R.id.rlDropShadow:
        if (checkCustomEffects.isChecked()) {
          mDropShadowCheck.setChecked(!mDropShadowCheck.isChecked());
        }
        break;
      case R.id.rlInnerShadow:
        if (checkCustomEffects.isChecked()) {
          mInnerShadowCheck.setChecked(!mInnerShadowCheck.isChecked());
        }
        break;
      case R.id.rlOuter:
        if (checkCustomEffects.isChecked()) {
          mOuterCheck.setChecked(!mOuterCheck.isChecked());
        }
        break;
      case R.id.rlEffectsCustom:
        // Changing the master box fires onCheckedChanged, which stores the new master value before
        // the restyling below.
        checkCustomEffects.setChecked(!checkCustomEffects.isChecked());
        // enabled is true when the master box is now checked.
        final boolean enabled = checkCustomEffects.isChecked();
        // Turning on only re-enables the effect labels; the child boxes keep their current state,
        // and the colour rows are not restyled here.
        if (enabled) {
          ViewStyles.applySecondaryTextColor(mBold, enabled);
          ViewStyles.applyPrimaryTextColor(mBoldDesc, enabled);

          ViewStyles.applySecondaryTextColor(mItalic, enabled);
          ViewStyles.applyPrimaryTextColor(mItalicDesc, enabled);

          ViewStyles.applySecondaryTextColor(mInnerShadow, enabled);
          ViewStyles.applyPrimaryTextColor(mInnerShadowDesc, enabled);

          ViewStyles.applySecondaryTextColor(mDropShadow, enabled);
          ViewStyles.applyPrimaryTextColor(mDropShadowDesc, enabled);

          ViewStyles.applySecondaryTextColor(mOuterGlowTxt, enabled);
          ViewStyles.applyPrimaryTextColor(mOutherGlowTxtDesc, enabled);
        } else {
          // Turning off unchecks every effect. Each box that was checked persists false and posts
          // its own reset event, so one tap can post up to six events (five effects plus the
          // master).
          mBoldCheck.setChecked(enabled);
          ViewStyles.applySecondaryTextColor(mBold, enabled);
          ViewStyles.applyPrimaryTextColor(mBoldDesc, enabled);

          mItalicCheck.setChecked(enabled);
          ViewStyles.applySecondaryTextColor(mItalic, enabled);
          ViewStyles.applyPrimaryTextColor(mItalicDesc, enabled);

          mInnerShadowCheck.setChecked(enabled);
          ViewStyles.applySecondaryTextColor(mInnerShadow, enabled);
          ViewStyles.applyPrimaryTextColor(mInnerShadowDesc, enabled);
          ViewStyles.applySecondaryTextColor(mInnerShadowColor, enabled);
          ViewStyles.applyPrimaryTextColor(mInnerShadowColorDSC, enabled);
          ViewStyles.setViewClickable(imageViewInnerShadowColor, enabled);

          mDropShadowCheck.setChecked(enabled);
          ViewStyles.applySecondaryTextColor(mDropShadow, enabled);
          ViewStyles.applyPrimaryTextColor(mDropShadowDesc, enabled);
          ViewStyles.applySecondaryTextColor(mDropShadowColor, enabled);
          ViewStyles.applyPrimaryTextColor(mDropShadowColorDSC, enabled);
          ViewStyles.setViewClickable(imageViewDropShadowColor, enabled);

          mOuterCheck.setChecked(enabled);
          ViewStyles.applySecondaryTextColor(mOuterGlowTxt, enabled);
          ViewStyles.applyPrimaryTextColor(mOutherGlowTxtDesc, enabled);
          ViewStyles.applySecondaryTextColor(mOuterGlow, enabled);
          ViewStyles.applyPrimaryTextColor(mOuterGlowDSC, enabled);
          ViewStyles.setViewClickable(imageViewOuterGlowColor, enabled);
        }
        // Rows become clickable or not with the master; onClick still checks the master itself.
        rlBold.setClickable(enabled);
        rlItalic.setClickable(enabled);
        rlInnerShadow.setClickable(enabled);
        rlDropShadow.setClickable(enabled);
        rlOuter.setClickable(enabled);
        break;

      // Swatch taps open the dialog only while custom effects are on; checkSwitchesState also
      // makes the swatch unclickable while its effect is off.
      case R.id.imageViewInnerShadowColor:
        if (checkCustomEffects.isChecked()) {
          dialogInnerShadow.show();
        }
        break;
      case R.id.imageViewDropShadowColor:
        if (checkCustomEffects.isChecked()) {
          dialogDropShadow.show();
        }
        break;
      case R.id.imageViewOuterGlowColor:
        if (checkCustomEffects.isChecked()) {
          dialogOuterGlow.show();
        }
        break;

    }
  }

  /**
   * Identifies which dialog returned by comparing it with the three current dialog fields, then
   * stores the colour under that effect's key and repaints its swatch. If none matches, nothing is
   * stored, but the reset event below is still posted.
   */
  @Override
  public void onOk(AmbilWarnaDialog dialog, int color) {
    if (dialog.equals(dialogInnerShadow)) {
      prefs.edit().putInt("font.settings.inner.shadow.colorKeyBottomLayer.key", color).apply();
      imageViewInnerShadowColor.setImageDrawable(new ColorDrawable(color));
    } else if (dialog.equals(dialogDropShadow)) {
      prefs.edit().putInt("font.settings.drop.shadow.colorKeyBottomLayer.key", color).apply();
      imageViewDropShadowColor.setImageDrawable(new ColorDrawable(color));
    } else if (dialog.equals(dialogOuterGlow)) {
      prefs.edit().putInt("font.settings.outer.glow.colorKeyBottomLayer.key", color).apply();
      imageViewOuterGlowColor.setImageDrawable(new ColorDrawable(color));
    }
    GlobalEventBus.getBus().post(new ReinitEvent(ReinitEvent.Type.wholeThemeReset));
  }

  /**
   * checkSwitchesState runs before initColorPickerDialogs, and both reread prefs, so changes made
   * while paused show up on return.
   */
  @Override
  public void onResume() {
    super.onResume();

    checkSwitchesState();
    initColorPickerDialogs();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    findViews(view);
    setListeners();
  }
}

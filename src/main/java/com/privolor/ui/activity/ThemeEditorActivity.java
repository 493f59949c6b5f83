/*
 * Runs a three-step wizard for building a custom keyboard theme. Step 1 picks a background image,
 * cropped to the keyboard's aspect ratio, or a video; step 2 shows a buttons chooser; step 3 shows
 * a font chooser and then a save confirmation. Back and next clicks branch on currentStep to swap
 * chooser views inside wizardHolder, while setStep moves the step indicators and enables or
 * disables the browse buttons. A live KeyboardPreview built in onCreate renders the theme; saving
 * asks it for a keyboard bitmap, stores the theme on an IO thread, and posts ThemeStepEvent(3),
 * which closes this screen and opens MainActivity. The activity listens on the global bus only
 * between onResume and onPause, so media picks and save completion leave state that onResume
 * replays.
 */
package com.privolor.ui.activity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import app.common.LocaleUtils;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.privolor.app.AppState;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.InputViewController;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.themeeditor.ButtonsChooserView;
import com.privolor.keyboard.themeeditor.FontChooserView;
import com.privolor.keyboard.woke.WokeResources;
import com.privolor.navigation.events.CustomThemeReinitEvent;
import com.privolor.receiver.ApkStatusListener;

import analytics.AnalyticsEvent;
import app.events.Produce;
import app.util.GlobalEventBus;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import theme.CustomThemeManager;
import theme.KeyboardPreview;

import settings.ExperimentConfig;
import settings.InitOptions;
import settings.SettingsStore;

import keyboard.KeyboardUtils;

public class ThemeEditorActivity extends AppCompatActivity implements View.OnClickListener
{
	private static final String TAG = ThemeEditorActivity.class.getSimpleName();
	private KeyboardPreview editor;
	/**
	 * Step the wizard starts in. onCreate applies it twice, once before and once after the preview
	 * is built.
	 */
	private int defaultStep = 1;
	/**
	 * Wizard position, written only through setStep. Back and next branch on it, and a value
	 * outside 1..3 makes both do nothing.
	 */
	int currentStep = 1;
	FrameLayout keyboardPreview;
	View keyboardHeightSimulator;
	RelativeLayout wizardHolder;
	LinearLayout chooserView;
	ProgressBar loadingProgress;
	RelativeLayout browseButton;
	RelativeLayout browseButtonVideo;
	/**
	 * Request code that ties the video chooser to its branch in onActivityResult.
	 */
	private int REQUEST_PICK_VIDEO = 2;
	/**
	 * Set true after a video pick and false after an image crop; passed to saveCurrentTheme along
	 * with the keyboard bitmap.
	 */
	public boolean isVideo;
	TextView nextButton;
	TextView backButton;
	View step1View, step2View, step3View;
	RelativeLayout savingOverlay;
	/**
	 * Keyboard height plus suggestion strip height in pixels, set in setupPreviewLayout. It is
	 * also the height term of the crop aspect ratio, so setupPreviewLayout must run before
	 * launchImagePicker.
	 */
	int keyboardHeight;

	/**
	 * Whole-theme reset queued by a successful media pick. onResume applies it once, after the
	 * preview resumes, and then clears it.
	 */
	private CustomThemeReinitEvent pendingReinitEvent;

	/**
	 * True from a successful save until ThemeStepEvent(3) is handled. If that bus event is missed
	 * while unregistered, onResume replays step 3.
	 */
	private boolean themeSavePending;

	/**
	 * Twelve color strings, filled once by the static block below and shared by every instance.
	 */
	public static final ArrayList<String> COLORS;

	static {
		COLORS = new ArrayList<>();
		COLORS.add("#80FFFFFF");
		COLORS.add("#80000000");
		COLORS.add("#80F44336");
		COLORS.add("#809C27B0");
		COLORS.add("#803F51B5");
		COLORS.add("#8003A9F4");
		COLORS.add("#80009688");
		COLORS.add("#808BC34A");
		COLORS.add("#80FFEB3B");
		COLORS.add("#80FF9800");
		COLORS.add("#80795548");
		COLORS.add("#80607D8B");
	}

	ButtonsChooserView buttonsChooser;
	FontChooserView fontChooser;
	/**
	 * Opens MainActivity on a cleared task with the saved theme's package name. The rid extra
	 * gives each launch intent a random value.
	 */
	private void launchMainActivity() {
		String themeId = CustomThemeManager.getInstance().getTheme(this).packageName;
		Intent newIntent = new Intent(this, MainActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.putExtra("theme_name", themeId);
		newIntent.putExtra("intent_type", "local");
		newIntent.putExtra("rid", String.valueOf((new Random()).nextInt()));
		startActivity(newIntent);
	}

	/**
	 * Measures real display height minus usable height. For example, real 2340 and usable 2214
	 * give 126; equal heights give 0.
	 */
	private int getNavBarHeight()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;

		if (realHeight > usableHeight)
		{
			return realHeight - usableHeight;
		}
		else {
			return 0;
		}
	}

	/**
	 * Raises the overlay above the wizard. A save failure hides it again; on success it stays up
	 * until the activity finishes.
	 */
	private void showSavingOverlay() {
		savingOverlay.setVisibility(View.VISIBLE);
		savingOverlay.bringToFront();
		savingOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Swallows clicks so the views behind the overlay stay inactive while saving
			}
		});
	}

	/**
	 * Loads a keyboard only when none is loaded, so the preview created afterwards in onCreate has
	 * one to show. The locale comes from the settings store, or from the current subtype's locale
	 * when that lookup throws NullPointerException.
	 */
	private void initThemeManager() {
		if (KeyboardUtils.getInstance().getKeyboard() == null) {
			ExperimentConfig.init(this.getApplicationContext());
			// The input view controller is initialized only when the input method service instance
			// exists.
			if (LatinIME.instance != null) InputViewController.init(LatinIME.instance);
			Locale locale;
			try {
				locale = SettingsStore.getInstance().getCurrentLocale();
			} catch (NullPointerException e) {
				locale = LocaleUtils.constructLocaleFromString(SettingsStore.getInstance().getCurrentSubtype().getLocale());
			}
			InitOptions options = new InitOptions(null, false);
			KeyboardUtils.init(this.getApplicationContext());
			KeyboardUtils.getInstance().load(locale,  options);

		}
	}

	/**
	 * Besides finishing, cancels WokeResources loading.
	 */
	@Override
	public void finish() {
		super.finish();
		WokeResources.cancelLoading();
	}

	/**
	 * Bus message for save progress. 1 shows the spinner, 2 hides it, and 3 finishes and opens
	 * MainActivity; any other value is ignored.
	 */
	public static class ThemeStepEvent
	{
		int step;
		public ThemeStepEvent(int step) {
			this.step = step;
		}
	}
	/**
	 * Case 3 clears themeSavePending first, so a later onResume does not repeat the exit.
	 */
	@Produce
	public void handleEvent(ThemeStepEvent event)
	{
		switch (event.step)
		{
			case 1:
				loadingProgress.setVisibility(View.VISIBLE);
				break;
			case 2:
				loadingProgress.setVisibility(View.GONE);
				break;
			case 3:
				themeSavePending = false;
				finish();
				launchMainActivity();
				break;
		}
	}


	/**
	 * Pins the simulator view to the bottom with the keyboard plus strip height. For example, 600
	 * + 120 gives 720 px, and that sum is kept in keyboardHeight.
	 */
	protected void setupPreviewLayout() {
		keyboardHeight = ResourceUtils.getKeyboardHeight(this) + this.getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyboardHeightSimulator.setLayoutParams(lp);

	}

	/**
	 * Only logs; the caller hides the overlay and spinner.
	 */
	private static void onSaveError (Throwable e)
	{
		Log.e (ThemeEditorActivity.TAG, "saveCustomTheme", e);
	}

	/**
	 * Saves on an IO thread and handles the outcome on the main thread, since both branches touch
	 * views or the bus. On success, themeSavePending is set before posting so a missed step-3
	 * event still runs in onResume. On failure, the overlay and spinner are hidden so the user can
	 * try again.
	 */
	private void saveCustomTheme (Bitmap keyboardBitmap) {
		CustomThemeManager.getInstance().saveCurrentTheme(isVideo, keyboardBitmap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(packageName -> {
			themeSavePending = true;
			postThemeSaved(packageName);
		}, e -> {
			onSaveError(e);
			savingOverlay.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		});
	}

	/**
	 * The package event for the saved theme's name is posted before step 3, whose handler finishes
	 * this activity.
	 */
	private static void postThemeSaved(String packageName) throws Exception
	{
		GlobalEventBus.getBus().post(new ApkStatusListener.PackageRemovedEvent(packageName));
		GlobalEventBus.getBus().post(new ThemeStepEvent(3));
	}

	/**
	 * Handles the No button: only closes the dialog, leaving the wizard on step 3.
	 */
	private static void onSaveCancelled (DialogInterface dialog, int i)
	{
		dialog.dismiss();
	}

	/**
	 * Called with the rendered keyboard from the preview's listener. It closes the confirm dialog,
	 * then starts the save.
	 */
	private void onBitmapReady (DialogInterface dialog, Bitmap keyboardBitmap) {
		dialog.dismiss();
		saveCustomTheme(keyboardBitmap);
	}

	/**
	 * Logs analytics step 4 on opening. Yes shows the overlay, posts step 1 to show the spinner,
	 * logs step 5 and registers a listener on the preview; the save starts only when the preview
	 * delivers a bitmap to it.
	 */
	private void showSaveConfirmDialog () {

		Bundle bundle = new Bundle();
		bundle.putInt("Step", 4);
		AnalyticsEvent.logEventWithParams("CustomTheme", bundle);

		new AlertDialog.Builder(this).setMessage("Are you sure?").setPositiveButton("Yes", (di, which) -> {
			showSavingOverlay();
			GlobalEventBus.getBus().post(new ThemeStepEvent(1));

			Bundle b = new Bundle();
			b.putInt("Step", 5);
			AnalyticsEvent.logEventWithParams("CustomTheme", b);

			editor.setKeyboardListener(bitmap -> onBitmapReady (di, bitmap));
		}).setNegativeButton("No", ThemeEditorActivity::onSaveCancelled).show();
	}

	/**
	 * On success, loads the theme's resources if missing before setting the cropped image as the
	 * background. It then simulates a Next click to move from step 1 to step 2. The next listener
	 * is attached first, or the simulated click would do nothing. The whole-theme reset is queued
	 * for onResume rather than applied here. Failures are only logged.
	 */
	private void onCropImageResult (CropImageView.CropResult result) {
		if (result.isSuccessful())
		{
			Uri uri = result.getUriContent();
			nextButton.setOnClickListener(this);
			if (CustomThemeManager.getInstance().getTheme(this).getThemeResources() == null) {
				CustomThemeManager.getInstance().getTheme(this).loadTheme(this);
			}
			CustomThemeManager.getInstance().setBackground(this, uri);

			findViewById(R.id.next).performClick();
			isVideo = false;
			nextButton.setVisibility(View.VISIBLE);

			Bundle bundle = new Bundle();
			bundle.putString("media", "image");
			bundle.putString("Click", "PickedMedia");
			AnalyticsEvent.logEventWithParams("CustomTheme", bundle);

			pendingReinitEvent = new CustomThemeReinitEvent(CustomThemeReinitEvent.Type.wholeThemeReset);

		}
		else
		{
			Exception exception = result.getError();
			Log.e (TAG, "openCropActivity", exception);
		}
	}

	/**
	 * Registered as a field initializer, at construction, which the activity result API requires
	 * to happen before the activity starts. Crop results go to onCropImageResult.
	 */
	private final ActivityResultLauncher<CropImageContractOptions> cropLauncher = registerForActivityResult(new CropImageContract(), result -> ThemeEditorActivity.this.onCropImageResult(result));

	/**
	 * Acts only on a successful video chooser result with a data URI; other request codes, cancels
	 * and empty data are ignored. A video becomes the theme animation and then follows the image
	 * path: enable and click Next, mark isVideo, show Next and queue a whole-theme reset.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK) {
			if (data != null && data.getData() != null) {
				Uri videoUri = data.getData();
				Log.d("ThemeEditorActivity", videoUri.toString());
				data.getExtras();
				CustomThemeManager.getInstance().setAnimation(this, videoUri);
				nextButton.setOnClickListener(this);
				findViewById(R.id.next).performClick();
				isVideo = true;
				nextButton.setVisibility(View.VISIBLE);

				Bundle bundle = new Bundle();
				bundle.putString ("media", "video");
				bundle.putString ("Click", "PickedMedia");
				AnalyticsEvent.logEventWithParams("CustomTheme", bundle);
				pendingReinitEvent = new CustomThemeReinitEvent(CustomThemeReinitEvent.Type.wholeThemeReset);
			}
		}
	}

	/**
	 * One handler for back, next and both browse buttons, chosen by view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.back:
				// Back on step 1 leaves the editor. On steps 2 and 3 it puts the previous chooser
				// back, and leaving step 3 restores the NEXT label.
				switch (currentStep) {
					case 1:
						finish();
						break;
					case 2:
						wizardHolder.removeView(buttonsChooser);
						wizardHolder.addView(chooserView);
						setStep(1);
						break;
					case 3:
						wizardHolder.removeView(fontChooser);
						wizardHolder.addView(buttonsChooser);
						setStep(2);
						nextButton.setText("NEXT");
						break;
				}
				break;
			case R.id.next:

				switch (currentStep) {
					case 1:
						Bundle bundle = new Bundle();
						bundle.putString("Click", "Next1");
						AnalyticsEvent.logEventWithParams("CustomTheme", bundle);

						// Chooser views are created once and the same instance is reused when the
						// user moves forward again.
						if (buttonsChooser == null) {
							buttonsChooser = new ButtonsChooserView(this);
						}
						wizardHolder.removeAllViews();
						wizardHolder.addView(buttonsChooser);
						backButton.setOnClickListener(this);
						setStep(2);
						break;
					case 2:
						bundle = new Bundle();
						bundle.putString("Click", "Next2");
						AnalyticsEvent.logEventWithParams("CustomTheme", bundle);

						if (fontChooser == null) {
							fontChooser = new FontChooserView(this);
						}
						wizardHolder.removeAllViews();
						wizardHolder.addView(fontChooser);
						setStep(3);
						// On step 3 the next button reads SAVE, and its next press opens the
						// confirmation dialog.
						nextButton.setText("SAVE");
						break;
					case 3:
						bundle = new Bundle();
						bundle.putString("Click", "Next3");
						AnalyticsEvent.logEventWithParams("CustomTheme", bundle);
						showSaveConfirmDialog();
						break;
				}
				break;
			// Browse buttons respond only on step 1, because setStep clears their listeners on
			// other steps.
			case R.id.browse_button:
				launchImagePicker();
				Bundle bundle = new Bundle();
				bundle.putString ("media", "image");
				bundle.putString ("Click", "BrowseMedia");
				AnalyticsEvent.logEventWithParams("CustomTheme", bundle);
				break;
			case R.id.browse_button_video:
				launchVideoPicker();
				bundle = new Bundle();
				bundle.putString("media", "video");
				bundle.putString("Click", "BrowseMedia");
				AnalyticsEvent.logEventWithParams("CustomTheme", bundle);
				break;
		}
	}

	/**
	 * Order matters here. Views are bound before setStep touches them, setupPreviewLayout sets
	 * keyboardHeight, and the theme is cleared then reset to the default. initThemeManager then
	 * loads a keyboard before the preview loads it, and the final setStep logs step 1 again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_editor_layout);
		keyboardPreview = findViewById(R.id.keyboard_preview);
		keyboardHeightSimulator = findViewById(R.id.keyboard_height_simulator);

		wizardHolder = (RelativeLayout) findViewById(R.id.wizardHolder);
		chooserView = (LinearLayout)findViewById(R.id.chooserView);
		loadingProgress = (ProgressBar)findViewById(R.id.editor_loading);
		browseButton = (RelativeLayout) findViewById(R.id.browse_button);
		browseButtonVideo = (RelativeLayout)findViewById(R.id.browse_button_video);
		nextButton = (TextView) findViewById(R.id.next);
		// Next stays hidden, and has no listener, until an image or video is picked.
		nextButton.setVisibility(View.INVISIBLE);
		backButton = (TextView) findViewById(R.id.back);
		step1View = findViewById(R.id.step1);
		step2View = findViewById(R.id.step2);
		step3View = findViewById(R.id.step3);

		step1View.setBackgroundResource(R.drawable.shape_circle_5729bd);
        step2View.setBackgroundResource(R.drawable.shape_circle_e2dcf0);
        step3View.setBackgroundResource(R.drawable.shape_circle_e2dcf0);

		savingOverlay = (RelativeLayout) findViewById(R.id.saving_overlay);
		CustomThemeManager.getInstance().clearTheme();
		backButton.setOnClickListener(this);

		setupPreviewLayout();

		setStep(defaultStep);
		CustomThemeManager.getInstance().applyDefaultTheme(this);

		initThemeManager();
		editor = new KeyboardPreview(this);
        // Passes the measured height difference to the preview.
        editor.setMode(getNavBarHeight());
		final View mainKeyboardView = editor.onCreateInputView(true);
		editor.attachInputView(keyboardPreview, mainKeyboardView);
        editor.loadKeyboard(this, null, KeyboardUtils.getInstance().getKeyboard());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

		AppState.getInstance().lastActivityState = AppState.ActivityState.Created;
		setStep(defaultStep);

	}

	/**
	 * A keyboard layout reset rebuilds the preview's keyboard view and posts step 2 to hide the
	 * spinner. A whole-theme reset reapplies the theme to the preview. onResume also calls this
	 * directly for the queued event.
	 */
	@Produce
	public void onCustomThemeReinit (CustomThemeReinitEvent event)
	{
		Log.d(TAG, "onCustomThemeReinit " + event);
		switch (event.type) {
			case keyboardLayoutReset:
				editor.resetKeyboardView();
				GlobalEventBus.getBus().post(new ThemeEditorActivity.ThemeStepEvent(2));
				break;
			case wholeThemeReset:
				editor.applyTheme();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppState.getInstance().lastActivityState = AppState.ActivityState.Destroyed;
    }

	/**
	 * Unregisters from the bus, so events posted while paused are not delivered; themeSavePending
	 * covers a missed step 3.
	 */
	@Override
	public void onPause() {
		super.onPause();
		GlobalEventBus.unregister(this);
		AppState.getInstance().lastActivityState = AppState.ActivityState.Paused;
		editor.pausePreview();
	}

	/**
	 * Registers, resumes the preview, then replays the queued reinit and any missed save
	 * completion, in that order.
	 */
	@Override
	public void onResume() {
		super.onResume();
		GlobalEventBus.register(this);
		AppState.getInstance().lastActivityState = AppState.ActivityState.Resumed;
		editor.resumePreview();
		if (pendingReinitEvent != null) {
			onCustomThemeReinit(pendingReinitEvent);
			pendingReinitEvent = null;
		}
		if (themeSavePending) {
			handleEvent(new ThemeStepEvent(3));
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		AppState.getInstance().lastActivityState = AppState.ActivityState.Stopped;
	}

	/**
	 * Opens the cropper with guidelines, both image sources enabled, and a fixed aspect ratio of
	 * screen width to keyboardHeight. For example, 1080 by 720 gives 3:2, so the crop has the
	 * keyboard area's shape.
	 */
	protected void launchImagePicker() {
		Display display = getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		int screenWidth = screenSize.x;

		CropImageContractOptions options = new CropImageContractOptions(null, new CropImageOptions());
        options.setAspectRatio(screenWidth, keyboardHeight);
        options.setGuidelines(CropImageView.Guidelines.ON);
        options.setImageSource(true, true);
		cropLauncher.launch(options);
	}

	/**
	 * Offers a chooser over apps that answer ACTION_GET_CONTENT for video; the result comes back
	 * under REQUEST_PICK_VIDEO.
	 */
	protected void launchVideoPicker() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_PICK_VIDEO);
	}

	/**
	 * Records and logs the step, then colors the indicators: steps up to the current one get the
	 * first drawable, later ones the second. Browse listeners are attached only on step 1, and any
	 * other value changes no views.
	 */
	protected void setStep(int step) {
		currentStep = step;
	    Bundle bundle = new Bundle();
		bundle.putInt("Step", step);
		AnalyticsEvent.logEventWithParams("CustomTheme", bundle);
		switch (step) {
            case 1:
 				chooserView.setVisibility(View.VISIBLE);
				browseButton.setOnClickListener(this);
				browseButtonVideo.setOnClickListener(this);
                step1View.setBackgroundResource(R.drawable.shape_circle_5729bd);
                step2View.setBackgroundResource(R.drawable.shape_circle_e2dcf0);
                step3View.setBackgroundResource(R.drawable.shape_circle_e2dcf0);
				break;
			case 2:
				chooserView.setVisibility(View.GONE);
				browseButton.setOnClickListener(null);
				browseButtonVideo.setOnClickListener(null);
                step1View.setBackgroundResource(R.drawable.shape_circle_5729bd);
                step2View.setBackgroundResource(R.drawable.shape_circle_5729bd);
                step3View.setBackgroundResource(R.drawable.shape_circle_e2dcf0);
				break;
			case 3:
				chooserView.setVisibility(View.GONE);
				browseButton.setOnClickListener(null);
				browseButtonVideo.setOnClickListener(null);
                step1View.setBackgroundResource(R.drawable.shape_circle_5729bd);
                step2View.setBackgroundResource(R.drawable.shape_circle_5729bd);
                step3View.setBackgroundResource(R.drawable.shape_circle_5729bd);
				break;
		}
	}
}

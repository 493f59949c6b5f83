/*
 * Renders a whole keyboard into one ARGB bitmap, key by key, using colours, typefaces and text
 * effects read from the current theme and its preferences. The constructor calls initTheme once.
 * After that, each createKeyboardBitmap call stores the keyboard, refreshes the draw parameters
 * and label size, and starts a worker thread. That thread resizes or clears the reused bitmap,
 * translates the canvas to each key and draws it through drawKeyTopVisuals. The caller joins the
 * thread and returns the bitmap. The same bitmap and canvas are reused across calls, and a bitmap
 * returned earlier is recycled once a keyboard of a different size is drawn.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodSubtype;

import app.lang.LanguageUtils;
import app.settings.ThemeManager;
import app.theme.ThemeApp;

import text.SubtypeLabels;
import text.TextMeasure;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardInternal;

import config.AppConfig;

import keydraw.KeyDrawParams;
import keydraw.KeyDrawSettings;

/**
 * Renders a {@link Keyboard} and its keys into a bitmap.
 */
public class KeyboardDraw {

	private static final String TAG = KeyboardDraw.class.getSimpleName();
	/**
	 * Reference glyphs used to measure character height and width for placing labels and hints;
	 * 'M' serves labels, '8' serves digit-style hints.
	 */
	private static final char[] measureCharUpper = { 'M' };
	private static final char[] measureCharDigit = { '8' };

	protected final KeyDrawParams keyDrawParams = new KeyDrawParams();
	private final KeyDrawSettings keyDrawSettings;
	public boolean drawLabels;

	protected Typeface typeface;
	protected Typeface boldTypeface;
	protected int fontColor, popupFontColor;

	private Keyboard keyboard;
	private int labelColor;
	private int screenWidth;
	private float labelTextSize;
	private float shiftLetterOffset;
	private float hintTextSize;
	private float keyPaddingOuter;
	private int keyPaddingInner;
	private int labelPadding;
	private int keyLabelColor;
	private Drawable spaceBarDrawable;
	private Drawable spaceIcon;
	protected Drawable background;
	private float textSizeScale;
	public boolean longPressPopupEnabled;
	public boolean useSpaceBarDrawable;
    private Purpose purpose;

	private boolean dropShadow;
    private int dropShadowColor;
	private boolean boldText;
	private boolean italicText;
	private boolean innerShadow;
	private int innerShadowColor;
	private boolean outerGlow;
	private int outerGlowColor;
    /**
     * Owned and reused between calls; resizeBuffer recycles it and replaces it only when the
     * keyboard's occupied size changes.
     */
    private Bitmap keyboardBitmap;
    private Canvas bitmapCanvas = new Canvas();
    private Context context;
    public enum Purpose {
        PurposeMainKeyboardView,
        PurposeWokeKeyboardView,
		PurposeMoreKeysKeyboardView,
		PurposeScrollKeyboardView
    }

	protected ThemeApp theme;
	protected boolean customFontColorEnabled;
	protected SharedPreferences prefs = null;


    public KeyboardDraw(Purpose purpose,
                        Context context,
						 KeyDrawSettings keyDrawSettings,
						 float keyPaddingOuter,
						 int keyPaddingInner,
						 float shiftLetterOffset,
						 int keyLabelColor,
						 Drawable spaceBarDrawable,
						 float textSizeScale,
						 int labelPadding) {

        this.purpose = purpose;
        this.context = context;
		this.keyDrawSettings = keyDrawSettings;
		this.keyPaddingOuter = keyPaddingOuter;
		this.keyPaddingInner = keyPaddingInner;
		this.shiftLetterOffset = shiftLetterOffset;
		this.keyLabelColor = keyLabelColor;
		this.spaceBarDrawable = spaceBarDrawable;
		this.textSizeScale = textSizeScale;
		this.labelPadding = labelPadding;

		initTheme();
	}

    /**
     * Static accessors used from the worker thread started in drawKeysInThread.
     */
    static Bitmap    getBitmap (KeyboardDraw view) {return view.keyboardBitmap;}
    static Canvas    getCanvas (KeyboardDraw view) {return view.bitmapCanvas;}
    static void drawKeysOnCanvas(KeyboardDraw view, Keyboard keyboard, Canvas canvas) {
        view.drawKeyboard(keyboard, canvas);
    }

	static void prepareBuffer(KeyboardDraw keyboardView) {
        keyboardView.resizeBuffer();
    }

	/**
	 * Draws the drop shadow, if enabled, and also sets bold and italic on the paint. The glow, the
	 * inner shadow and the main text drawn after it therefore pick up these styles, while the
	 * shadow itself uses whatever style the paint already had.
	 */
	private void drawTextWithDropShadow(Canvas canvas, String ch, float x, float y, Paint paint) {
		System.currentTimeMillis();
		if (dropShadow) {
				int srceenW = screenWidth;
				float offsetX = 1.8f;
				// Shadow offset grows with screen width: 480 px stays at 1.8, 600 gives 2.4, 800
				// gives 3.2 and 1080 gives 3.9; x and y use the same offset.
				if (srceenW > 480) offsetX = 2.4f;
				if (srceenW > 720) offsetX = 3.2f;
				if (srceenW > 960) offsetX = 3.9f;
				float offsetY = offsetX;
				int shadowColor = dropShadowColor;
				// Colour and horizontal scale are restored, so the caller's paint is unchanged
				// apart from the style settings below.
				int oldColor = paint.getColor();
				float oldScaleX = paint.getTextScaleX();
				paint.setColor(shadowColor);
				paint.setTextScaleX(1.0125f);
				canvas.drawText(ch, 0, ch.length(), x+offsetX, y+offsetY, paint);
				paint.setColor(oldColor);
				paint.setTextScaleX(oldScaleX);
		}
		if (boldText) {
			paint.setFakeBoldText(true);
			paint.setTypeface(boldTypeface);
		} else {
			paint.setFakeBoldText(false);
			paint.setTypeface(typeface);
		}
		if (italicText) {
			paint.setTextSkewX(-0.15f);
		} else {
			paint.setTextSkewX(0.0f);
		}
	}

	private void drawInnerShadow(Canvas canvas, String ch, float x, float y, Paint paint) {
		if (innerShadow) {
			int srceenW = screenWidth;
			float offsetX = 1.8f;
			if (srceenW > 480) offsetX = 2.4f;
			if (srceenW > 720) offsetX = 3.2f;
			if (srceenW > 960) offsetX = 3.9f;
			// Same width-based offset as the drop shadow, but applied upward only, with no
			// horizontal shift.
			float offsetY = -offsetX;
			int oldColor = paint.getColor();
			paint.setColor(innerShadowColor);
			canvas.drawText(ch, 0, ch.length(), x+0, y+offsetY, paint);
			paint.setColor(oldColor);
		}
	}

	private void drawOuterGlow(Canvas canvas, String ch, float x, float y, Paint paint) {
		System.currentTimeMillis();
		if (outerGlow) {
			int outerGlowColor = this.outerGlowColor;
			// The glow is drawn with a copy of the paint, so the shadow layer never stays on the
			// caller's paint.
			Paint glowPaint = new Paint(paint);
			glowPaint.setShadowLayer(10, 0, 0, outerGlowColor);
			canvas.drawText(ch, 0, ch.length(), x, y, glowPaint);
		}
	}

	private void drawSpaceKey(final Keyboard keyboard, final Key key, final Canvas canvas, final Paint paint) {
		final int width = key.getWidth();
		final int height = key.getHeight();
		if (drawLabels) {
			paint.setTextAlign(Align.CENTER);
			paint.setTypeface(typeface);
			paint.setTextSize(labelTextSize);
			final InputMethodSubtype subtype = keyboard.mId.subtype;
			// The current language's label wins; only when it is null does the subtype label go
			// through the full, medium and short fitting tries.
			String label = LanguageUtils.getLanguageLabel(LanguageUtils.getCurrentLanguage(context));
			if (label == null) label = getSubtypeLabel(paint, subtype, width);
			// With two or more languages, and a current language code other than "zz", the label
			// is wrapped in angle brackets.
			if (LanguageUtils.languages.size() >= 2 && !"zz".equalsIgnoreCase(LanguageUtils.getLanguageCode(LanguageUtils.getCurrentLanguage(context)))) {
				label = "\u276c " + label + " \u276d";
			}
			final float descent = paint.descent();
			// Worked example: height 100, ascent -30 and descent 8 give textHeight 38 and baseline
			// 69, so the text is drawn at y 61. These metrics are taken before any shrink below.
			final float textHeight = - paint.ascent() + descent;
			final float baseline = height / 2 + textHeight / 2;
			// Draw a drop shadow for the text
			paint.setColor(keyLabelColor);
			paint.setAlpha(255);
			float labelWidth = paint.measureText(label);
			// The label is shrunk in proportion when it is wider than the key: labelTextSize 40,
			// key width 200 and label width 250 give size 32, truncated to an int.
			if (labelWidth > width){
				float textSize =(labelTextSize * width / labelWidth);
				paint.setTextSize((int)textSize);
			}
			canvas.drawText(label, width / 2, baseline - descent - 1, paint);
			// Draw the text
			paint.setColor(fontColor);
			canvas.drawText(label, width / 2, baseline - descent, paint);
		}
		// Draw the spacebar icon at the bottom
		if (useSpaceBarDrawable) {
			// The spacebar drawable is stretched to 80% of the key width and sits on the bottom
			// edge: a width of 500 gives w 400 and x 50.
			final int w = width * 80 / 100;
			final int h = spaceBarDrawable.getIntrinsicHeight();
			final int x = (width - w) / 2;
			final int y = height - h;
			drawIcon(canvas, key, spaceBarDrawable , x, y, w, h);
		} else if (spaceIcon != null) {
			final int w = spaceIcon.getIntrinsicWidth();
			final int h = spaceIcon.getIntrinsicHeight();
			final int x = (width - w) / 2;
			// Subtraction binds tighter than the shift, so this is (height - h) / 2, which centres
			// the icon vertically.
			final int y = height - h >> 1;
			drawIcon(canvas, key, spaceIcon, x, y, w, h);
		}
	}

	/**
	 * Leaves the paint's text scale set to whatever was last tried. Example: width 100 and padding
	 * 10 give maxWidth 80. A label 90 wide gets scale 0.89 and passes. A label 110 wide needs
	 * 0.73, which is below the 0.8 floor, so it fails with scale 1.0.
	 */
	private boolean fitsWithinWidth(final int width, final String label, final Paint paint) {
		final int maxWidth = width - labelPadding * 2;
		paint.setTextScaleX(1.0f);
		final float labelWidth = TextMeasure.measureTextWidth(label, paint);
		if (labelWidth < maxWidth) {
			return true;
		}
		final float newTextSizeX = maxWidth / labelWidth;
		if (newTextSizeX < 0.8f) {
			return false;
		}
		paint.setTextScaleX(newTextSizeX);
		return (TextMeasure.measureTextWidth(label, paint) < maxWidth);
	}

	/**
	 * Draws on a new thread that writes its result into buffer[index]; the caller must join before
	 * reading that slot.
	 */
	private Thread drawKeysInThread(final Keyboard keyboard, final Bitmap[] buffer, final int index) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
                prepareBuffer(KeyboardDraw.this);
                KeyboardDraw.drawKeysOnCanvas(KeyboardDraw.this, keyboard, getCanvas(KeyboardDraw.this));
                buffer[index] = getBitmap(KeyboardDraw.this);
            }
		});
		thread.start();
		return thread;
	}

	private String getSubtypeLabel(final Paint paint, final InputMethodSubtype subtype, int width) {
		String label = SubtypeLabels.getFullLabel(subtype);
		if (fitsWithinWidth(width, label, paint)) return label;
		label = SubtypeLabels.getMediumLabel(subtype);
		if (fitsWithinWidth(width, label, paint)) return label;
		label = SubtypeLabels.getShortLabel(subtype);
		if (fitsWithinWidth(width, label, paint)) return label;
		// Falls back to an empty label when even the short form cannot fit at 80% horizontal
		// scale.
		return "";
	}

	private void drawKeyAtPosition(Keyboard keyboard, KeyDrawParams drawParams, Canvas canvas, Paint paint, Key key) {
		final int drawX = key.getDrawX();
		final int drawY = key.getY();
		// Keys are drawn in key-local coordinates; the translation is undone afterwards so the
		// next key starts from the keyboard origin.
		canvas.translate(drawX, drawY);
		// Despite its name, this value is the most common key height minus the vertical gap, the
		// same figure updateParams uses.
		final int moreKeysCount = keyboard.mMostCommonKeyHeight - keyboard.mVerticalGap;
		KeyDrawParams params = drawParams.derive(moreKeysCount, key.getVisualAttributes());
		// Every key starts fully opaque, whatever alpha the derived parameters carry.
		params.alpha = 255;
		drawKeyTopVisuals(keyboard, key, canvas, paint, params);
		canvas.translate(-drawX, -drawY);
	}

	private void drawKeyboard(final Keyboard keyboard, final Canvas canvas) {
		if (keyboard == null) {
			return;
		}
		final Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		final KeyDrawParams drawParams = new KeyDrawParams(keyDrawParams);
		// Keys are drawn in getKeys order, so a later key paints over any earlier key it overlaps.
		for (final Key key : keyboard.getKeys()) {
			drawKeyAtPosition(keyboard, drawParams, canvas, paint, key);
		}
	}

	private void resizeBuffer() {
		final Keyboard keyboard = this.keyboard;
		final int keyboardWidth = keyboard.mOccupiedWidth;
		final int keyboardHeight = keyboard.mOccupiedHeight;
		final Bitmap newImage = keyboardBitmap;
		// A new bitmap is made only when none exists, the old one is recycled, or the size
		// differs; otherwise the existing one is cleared to transparent. When either dimension is
		// 0, nothing changes.
		if (newImage == null || newImage.isRecycled() || newImage.getWidth() != keyboardWidth || newImage.getHeight() != keyboardHeight) {
			if (keyboardWidth != 0 && keyboardHeight != 0) {
				if(keyboardBitmap != null)
					keyboardBitmap.recycle();
				keyboardBitmap = Bitmap.createBitmap(keyboardWidth, keyboardHeight, Config.ARGB_8888);
				bitmapCanvas.setBitmap(keyboardBitmap);
			}
		}else{
			bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}

	private void updateKeyMetrics() {
		final Keyboard keyboard = this.keyboard;
		final int mostCommonKeyHeight = keyboard.mMostCommonKeyHeight;
		final int keyVerticalGap = keyboard.mVerticalGap;
		// Example: key height 60, gap 4 and scale 0.5 give a label size of 28 px for the space
		// key.
		labelTextSize = (mostCommonKeyHeight - keyVerticalGap) * textSizeScale;
		final Key spaceKey = keyboard.getKey(KeyboardLayoutSet.CODE_SPACE);
		spaceIcon = spaceKey != null ? spaceKey.getIcon(KeyboardInternal.ICON_SET, 255) : null;
	}

	public Bitmap createKeyboardBitmap(Keyboard keyboard) {
        // The keyboard must be stored first: updateParams, updateKeyMetrics and resizeBuffer all
        // read this.keyboard.
        this.keyboard = keyboard;
        updateParams();
        updateKeyMetrics();
        final Bitmap[] buffer = new Bitmap[1];
        final Thread drawKeyThread = drawKeysInThread(keyboard, buffer, 0);

		try {
			// If the wait is interrupted, the thread may not have filled buffer[0] yet, and null
			// can be returned.
			drawKeyThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        return buffer[0];
	}

	protected void drawIcon(final Canvas canvas, final Key key, final Drawable originalIcon, int x, int y, int w, int h) {
		canvas.translate(x, y);
		// Bounds and colour filter are set on a new drawable built from the icon's constant state,
		// not on the icon passed in.
		Drawable drawableClone = originalIcon.getConstantState().newDrawable();
		drawableClone.setBounds(0, 0, w, h);
		boolean isEmoji = (key != null) && key.isEmoji();
		// With custom theme layers, every non-emoji icon is tinted with the label colour by
		// multiplication.
		if (theme.hasCustomLayers() && !isEmoji) {
			int color = labelColor;
			drawableClone.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		}
		drawableClone.draw(canvas);
		canvas.translate(-x, -y);
	}

	protected void drawMoreKeysHint(final Key key, final Canvas canvas, final Paint paint, final KeyDrawParams params) {
	}

	public void initTheme() {
		ThemeManager themeManager = ThemeManager.getInstance(context);

		// read current settings
		KeyboardInternal keyboardImages = new KeyboardInternal();
		keyboardImages.initialize();
		this.theme = themeManager.getCurrentTheme();


        prefs = themeManager.getThemePreferences();

		dropShadow = prefs.getBoolean("font.settings.drop.shadow.key", false);
		dropShadowColor = prefs.getInt("font.settings.drop.shadow.colorKeyBottomLayer.key", 0xff000000);
		boldText = prefs.getBoolean("font.settings.bold.key", false);
		italicText = prefs.getBoolean("font.settings.italic.key", false);
		innerShadow = prefs.getBoolean("font.settings.inner.shadow.key", false);
		innerShadowColor =  prefs.getInt("font.settings.inner.shadow.colorKeyBottomLayer.key", 0xff000000);
		outerGlow = prefs.getBoolean("font.settings.outer.glow.key", false);
		outerGlowColor =  prefs.getInt("font.settings.outer.glow.colorKeyBottomLayer.key", 0xff000000);
		// The custom-colour switch decides which preference key supplies the label and font
		// colour; both fall back to the theme's key font colour.
		customFontColorEnabled = prefs.getBoolean("colorKeyBottomLayer.settings.activation.colorKeyBottomLayer.key", false);
		if (customFontColorEnabled) {
			fontColor = labelColor = prefs.getInt("colorKeyBottomLayer.settings.custom.font.key", theme.getThemeResources().keyFontColor.intValue());
		} else {
			fontColor = labelColor = prefs.getInt("colorKeyBottomLayer.settings.default.font.key", theme.getThemeResources().keyFontColor.intValue());
		}
		// Popup colour precedence, last one wins: the custom popup preference, else the default
		// font preference, else the label colour. Custom layers then force the label colour, and
		// an enabled custom colour forces the custom font preference.
		popupFontColor = prefs.getInt("colorKeyBottomLayer.settings.custom.popup.font.key", prefs.getInt("colorKeyBottomLayer.settings.default.font.key", labelColor));
		if (theme.hasCustomLayers())   popupFontColor = labelColor;
        if (customFontColorEnabled) {
            popupFontColor = prefs.getInt("colorKeyBottomLayer.settings.custom.font.key", popupFontColor);
        }

		// The font is loaded from the assets "fonts/" folder only for custom-layer themes that
		// name one; bold is derived from whichever typeface was picked.
		if (theme.hasCustomLayers() && theme.getThemeResources().themeFont.value != null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + theme.getThemeResources().themeFont.value);
		} else {
            typeface = themeManager.getDefaultTypeface();
		}
		boldTypeface = Typeface.create(typeface, Typeface.BOLD);

		hintTextSize = this.context.getResources().getDimensionPixelSize(R.dimen.xxs_text_size);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        wm.getDefaultDisplay().getMetrics(metrics);
        // Screen width in pixels drives the drop- and inner-shadow offsets.
        screenWidth = metrics.widthPixels;
		// Background order: popup background, then preview text background; custom layers replace
		// both with the bottom key layer.
		background = theme.getThemeResources().popupBackground.drawable();
		if (background == null) background = theme.getThemeResources().previewTextBackground.drawable();
		if (theme.hasCustomLayers()) {
			background = theme.getThemeResources().keyBackgroundBottomLayer.drawable();
		} else if (background != null) {
			background.clearColorFilter();
		}

        Log.d(TAG, "initTheme() dropShadow " + dropShadow + " mDropShadowColor #" + Integer.toString(dropShadowColor, 16));

    }

	protected void drawKeyTopVisuals(final Keyboard keyboard, final Key key, final Canvas canvas,
																		final Paint paint, final KeyDrawParams params) {
		if (key.altCodeWhileTyping() && key.isEnabled()) {
			params.alpha = 255;
		}
		final int code = key.getCode();
		// The space key has its own drawing path and returns early, so the label, hint and icon
		// steps below never apply to it.
		if (code == KeyboardLayoutSet.CODE_SPACE) {
			drawSpaceKey(keyboard, key, canvas, paint);
			// Draw key popup hint "..", which should be hidden if the space key is disabled.
			if (key.isLongPressEnabled() && longPressPopupEnabled) {
				drawMoreKeysHint(key, canvas, paint, params);
			}
			return;
		}
		final int keyWidth = key.getDrawWidth();
		final int keyHeight = key.getHeight();
        Rect padding = new Rect();
        padding.bottom = padding.right = padding.top = padding.left = 0;
        // Padding comes from the theme's bottom key background drawable; custom-layer themes
        // overwrite all four sides with the theme's own padding.
        this.theme.getKeyBackgroundBottom(this.context).getPadding(padding);
		if (this.theme.hasCustomLayers()) {
			padding.top = this.theme.getPadding().top;
			padding.right = this.theme.getPadding().right;
			padding.bottom = this.theme.getPadding().bottom;
			padding.left = this.theme.getPadding().left;
		}
		float centerX = keyWidth * 0.5f;
		final float centerY = keyHeight * 0.5f;
		Drawable icon=null;
		// For code -7, the theme's voiceKey drawable takes precedence over the key's own icon.
		if(code==-7) {
			icon = ThemeManager.getInstance(context).getCurrentTheme().getThemeResources().voiceKey.drawable();
		}
		icon = icon != null ? icon : key.getIcon(KeyboardInternal.ICON_SET, params.alpha);

		if (code == KeyboardLayoutSet.CODE_SHIFT) Log.d(TAG, "onDrawKeyTopVisuals CODE_SHIFT icon " + icon);
		if (code == KeyboardLayoutSet.CODE_CAPSLOCK) Log.d(TAG, "onDrawKeyTopVisuals CODE_CAPSLOCK icon " + icon);

		final String label = key.getLabel();
		// Draw key label.
		if (label != null) {
			// A label is skipped only when it contains a comma and the key's code is
			// CODE_OUTPUT_TEXT.
			if( !label.contains(",") || (code != Key.CODE_OUTPUT_TEXT)) {
				paint.setTypeface(typeface);
				final int labelSize = key.selectTextSize(params);
				paint.setTextSize(labelSize);
				final char[] measureChard = measureCharUpper;
				float halfCharHeight = TextMeasure.measureCharHeight(measureChard, paint);
				float halfCharWidth = TextMeasure.measureCharWidth(measureChard, paint);
				float halfLabelWidth = 0;
				// The baseline sits half the measured 'M' height below centre: key height 80 with
				// a measured height of 20 gives posY 50.
				float posX = 0, posY = centerY + halfCharHeight / 2f;

				if (key.isAlignLeft()) {
					posX = keyPaddingInner;
					paint.setTextAlign(Align.LEFT);
				}  else if (key.isAlignRight()) {
					posX = keyWidth - keyPaddingInner;
					paint.setTextAlign(Align.RIGHT);
				} else if (key.isAlignLeftOfCenter()) {
					posX = centerX - halfCharWidth * 7f/4f;
					paint.setTextAlign(Align.LEFT);
				} else if (key.hasLabelWithIconLeft() && icon != null) {
					float margin = 0.05f * keyWidth;
					// Despite the name, this holds the full width of the label plus icon plus
					// margin. Example: key 100, label 30, icon 20 and margin 5 give 55, so the
					// right-aligned label ends at 77.5 and the icon starts at 22.
					halfLabelWidth = TextMeasure.measureTextWidth(label, paint);
					halfLabelWidth += icon.getIntrinsicWidth() + margin;
					posX = centerX + halfLabelWidth / 2f;
					paint.setTextAlign(Align.RIGHT);
				} else if (key.hasLabelWithIconRight() && icon != null) {
					float margin = 0.05f * keyWidth;
					halfLabelWidth = TextMeasure.measureTextWidth(label, paint);
					halfLabelWidth += icon.getIntrinsicWidth() + margin;
					posX = centerX - halfLabelWidth / 2f;
					paint.setTextAlign(Align.LEFT);
 				} else {
					posX = centerX;
					paint.setTextAlign(Align.CENTER);
				}

				if (key.needsXScale()) {
					float labelWidth = TextMeasure.measureTextWidth(label, paint);
					final float spaceLeft = keyWidth;
					// Example: key width 100 and label width 120 give scale 0.75; labels already
					// narrower than 90% of the key stay at scale 1.
					final float newTextSizeX = spaceLeft * 0.9f / labelWidth;
					if (newTextSizeX < 1.0f) {
						paint.setTextScaleX(newTextSizeX);
					} else {
						paint.setTextScaleX(1.0f);
					}
				}

				paint.setColor(labelColor);
                // Drop shadow first, because it also sets the bold and italic style that the glow,
                // inner shadow and main text reuse.
                drawTextWithDropShadow(canvas, label, posX, posY, paint);
				drawOuterGlow(canvas, label, posX, posY, paint);
				drawInnerShadow(canvas, label, posX, posY, paint);

				canvas.drawText(label, 0, label.length(), posX, posY, paint);
				// Reset shadow and horizontal scale
				paint.setShadowLayer(0, 0, 0, 0);
				paint.setTextScaleX(1.0f);

				if (icon != null) {
					int w = icon.getIntrinsicWidth();
					int h = icon.getIntrinsicHeight();
					int x = 0, y = (keyHeight - h) / 2;
					if (key.hasLabelWithIconLeft()) {
						x = (int) (centerX - halfLabelWidth / 2f);
						drawIcon(canvas, key, icon, x, y, w, h);
					} else if (key.hasLabelWithIconRight()) {
						x = (int) (centerX + halfLabelWidth / 2f - w);
						drawIcon(canvas, key, icon, x, y, w, h);
					}
				}
				// The hint label is placed relative to the label position
				centerX = posX;
			}
		}

		// Draw hint label if exists
		final String hintLabel = key.getHintLabel();
		if (hintLabel != null) {
			paint.setTextSize(key.selectHintTextSize(params));
			paint.setColor(key.selectHintTextColor(params));
            paint.setColor(labelColor);
			float halfHintLabelWidth = 0.0f, posX = 0.0f, posY = 0.0f;
			// After measuring with the key's hint size, the text size is switched to the fixed
			// hintTextSize, so the offsets rest on the larger size.
			if(key.hasHintLabel()) {
				char[] measureChard1 = measureCharUpper;
				halfHintLabelWidth = 2.0f * TextMeasure.measureCharWidth(measureChard1, paint);
				posX = centerX + halfHintLabelWidth;
				posY = centerY + TextMeasure.measureCharHeight(measureChard1, paint) / 2f;
				paint.setTextAlign(Align.LEFT);
				paint.setTextSize(hintTextSize);
			} else if (key.hasShiftedLetterHint()) {
				posX = keyWidth - shiftLetterOffset - TextMeasure.measureCharWidth(measureCharUpper, paint) / 2f;
				FontMetrics fm = new FontMetrics();
				paint.getFontMetrics(fm);
				// Setting the baseline to minus the font's top puts the top of the glyph box on
				// the key's top edge.
				posY = -fm.top;
				paint.setTextAlign(Align.CENTER);
			} else {
                char[] measureChard = measureCharDigit;
                halfHintLabelWidth = TextMeasure.measureCharWidth(measureChard, paint);
                float halfHintTextSize = TextMeasure.measureTextExtent(hintLabel, paint);
				if (this.theme.hasCustomLayers()) {
					// Shape index 3 moves the hint two digit-widths in from the right padding;
					// other shapes use one and a half.
					int shapeIndex = this.theme.getThemeResources().keyBackgroundShapeIndex.value;
					if (shapeIndex == 3) {
						posX = keyWidth - this.theme.getPadding().right - 2.0f * halfHintLabelWidth;
					} else {
						posX = keyWidth - this.theme.getPadding().right - (halfHintLabelWidth + halfHintLabelWidth / 2f);
					}
					posY = -paint.ascent() + this.theme.getPadding().top;
				} else if (theme.packageName.contains(AppConfig.PACKAGE_MARKER)) {
					posX = keyWidth - keyPaddingOuter - Math.max(halfHintLabelWidth, halfHintTextSize) / 2 - padding.right / 2;
					posY = -paint.ascent() * 1.3f;
				} else {
					posX = keyWidth - padding.right;
					posY = -paint.ascent() + padding.top;
				}
				paint.setTextAlign(Align.CENTER);
			}
            drawTextWithDropShadow(canvas, hintLabel, posX, posY, paint);
            drawOuterGlow(canvas, hintLabel, posX, posY, paint);
            drawInnerShadow(canvas, hintLabel, posX, posY, paint);
			canvas.drawText(hintLabel, 0, hintLabel.length(), posX, posY, paint);
		}
        try {
            // When the key has no icon, a resource is looked up by code, or by label for code -4.
            // Any failure of the lookup or of the resource load leaves icon unchanged.
            icon = null != icon ? icon : code != -4 ? this.context.getResources().getDrawable(KeyIconResources.codeResIds.get(code))
                    : this.context.getResources().getDrawable(KeyIconResources.labelResIds.get(key.getLabel()).intValue());
        } catch (Exception e) {
            // no fallback icon for this key
        }

		// The icon is drawn on its own for label-less keys and always for code -4; its width is
		// capped at the key width and it is centred vertically.
		if (label == null && icon != null || code == -4 && icon != null) {
            int w = Math.min(icon.getIntrinsicWidth(), keyWidth);
			int h = icon.getIntrinsicHeight();
			int x = 0, y = (keyHeight - h) / 2;
			if (key.isAlignLeft()) {
				x = keyPaddingInner;
			} else if (key.isAlignRight()) {
				x = keyWidth - keyPaddingInner - w;
			} else {
				x = (keyWidth - w) / 2;
			}
 			drawIcon(canvas, key, icon, x, y, w, h);
		}

		// Draw more keys hint
		if (key.hasPopupHint() && key.getMoreKeys() != null) {
			drawMoreKeysHint(key, canvas, paint, params);
		}

        // Code -10 gets the more-keys hint regardless of its popup flag.
        if(code == -10) {
            drawMoreKeysHint(key, canvas, paint, params);
        }
    }

    public void updateParams() {
        final Keyboard keyboard = this.keyboard;
        final int moreKeysCount = keyboard.mMostCommonKeyHeight - keyboard.mVerticalGap;
        keyDrawSettings.typeface = ThemeManager.getInstance(context).getDefaultTypeface();
        // The theme settings are applied first, then the keyboard's own visual attributes; both
        // use the key height minus the vertical gap.
        keyDrawParams.updateParams(moreKeysCount, keyDrawSettings);
        keyDrawParams.updateParams(moreKeysCount, keyboard.mKeyVisualAttributes);
    }

}

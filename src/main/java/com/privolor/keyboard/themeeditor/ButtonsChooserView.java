/*
 * Lets the user pick the keyboard key style: a fill color, a stroke color, one of six shapes and
 * two transparency levels. Each choice is applied at once through CustomThemeManager. init
 * inflates the layout, and bindViews builds the shape row and seek bars straight away. The color
 * buttons wait until the color row has been measured, so each can be sized to a twelfth of its
 * width. Every click or finished seek-bar drag updates the shared fields and calls applyStyle,
 * which rewrites the alpha digits of both colors before applying the style.
 */
package com.privolor.keyboard.themeeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import viewutil.ViewUtils;

import com.privolor.keyboard.R;
import app.util.GlobalEventBus;
import theme.CustomThemeManager;
import theme.KeyBackgroundRenderer;
import com.privolor.ui.activity.ThemeEditorActivity;

import java.util.ArrayList;

public class ButtonsChooserView extends RelativeLayout {
    LinearLayout colorLayout;
    LinearLayout strokeColorsLayout;
    LinearLayout shapesLayout;
    RelativeLayout strokeLayout;
    SeekBar fillSeekBar;
    SeekBar strokeSeekBar;
    /**
     * Pixel margin on each side of a color button; it is subtracted twice from the cell width so
     * that a button plus its margins fills one cell.
     */
    int padding = 2;

    /**
     * Colors are kept as "#AARRGGBB" strings, and updateColors replaces the AA digits from the
     * alpha percentages.
     */
    String fillColor = "#80000000"; // black at 50 percent
    String strokeColor = "#80FFFFFF";
    /**
     * Index into the six shape buttons; applyStyle maps 0–2 to fill-only shapes and 3–5 to shapes
     * with a border.
     */
    int shapeIndex = 4;
    /**
     * Percent values that alphaHex turns into an alpha byte; a seek bar's progress replaces them
     * when a drag ends.
     */
    int fillAlpha = 10; // 10%
    int strokeAlpha = 50; // 50%

    public ButtonsChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonsChooserView(Context context) {
        super(context);
        init();
    }

    /**
     * Hides the check mark of every view except the one at idx; the caller shows the clicked
     * view's mark itself, so exactly one stays visible.
     */
    private void uncheckExcept(int idx, ArrayList<View> list) {
        for (int i = 0; i < list.size(); i++) {
            if (i != idx) {
                View view = list.get(i);
                view.findViewById(R.id.checked)
                        .setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same hiding rule, used for the shape buttons.
     */
    private void uncheckExceptStroke(int idx, ArrayList<View> list) {
        for (int i = 0; i < list.size(); i++) {
            if (i != idx) {
                View view = list.get(i);
                view.findViewById(R.id.checked)
                        .setVisibility(View.GONE);
            }
        }
    }


    protected void bindViews() {
        colorLayout = findViewById(R.id.color_layout_button);
        strokeColorsLayout = findViewById(R.id.button_stroke_colors);
        shapesLayout = findViewById(R.id.shapes_layout);
        strokeLayout = findViewById(R.id.button_stroke_layout);

        ViewUtils.runAfterLayout(colorLayout, new Runnable() {
            @Override
            public void run() {
                // the width is only known once the layout has been measured
                buildColorButtons(colorLayout.getWidth() / 12);
            }
        });
        // Shape buttons and seek bars need no measured size, so they are set up immediately.
        buildShapeButtons();

        setupSeekBars();
    }

    /**
     * For each color, substring(3) drops the "#" and the old two alpha digits, and then "#" plus
     * the new alpha is prefixed. For example, fillAlpha 10 gives "19", so "#80000000" becomes
     * "#19000000". Calling it again only swaps the alpha again.
     */
    protected void updateColors() {
        String fillA = alphaHex(fillAlpha);
        fillColor = fillColor.substring(3);
        fillColor = "#" + fillA + fillColor ;
        String strokeA = alphaHex(strokeAlpha);
        strokeColor = strokeColor.substring(3);
        strokeColor = "#" + strokeA + strokeColor;
    }

    /**
     * Shapes 0–2 are applied without a border, so the stroke controls are hidden for them and
     * shown for 3 and above.
     */
    protected void updateStrokeVisibility(int shape) {
        if(shape < 3){
            strokeLayout.setVisibility(GONE);
        }
        else {
            strokeLayout.setVisibility(VISIBLE);
        }
    }

    protected void init() {
        inflate(getContext(), R.layout.button_chooser_layout, this);
        bindViews();
    }

    /**
     * Scales a percent to 0–255 and truncates it: 50 gives 127.5, which becomes 127, printed as
     * two uppercase hex digits "7F". 100 gives "FF" and 0 gives "00".
     */
    protected String alphaHex(int transparency) {
        int alpha = (int)(transparency * 255f / 100f);
        return String.format("%1$02X", alpha);
    }

    /**
     * width is one of twelve row slots, and each palette entry gets a fill button and a stroke
     * button, both w by w pixels. For example, a 1080-pixel row gives width 90 and w 86, and 2 +
     * 86 + 2 = 90 per button.
     */
    protected void buildColorButtons(int width) {
        int w = width - padding * 2;
        ArrayList<View> fillViews = new ArrayList<>();
        ArrayList<View> strokeViews = new ArrayList<>();
        for (int i = 0; i < ThemeEditorActivity.COLORS.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View fillView = inflater.inflate(R.layout.color_holder, colorLayout, false);
            View strokeView = inflater.inflate(R.layout.color_holder, strokeColorsLayout, false);
            View fillCircle = fillView.findViewById(R.id.color_view);
            View strokeCircle = strokeView.findViewById(R.id.color_view);
            // The first palette entry gets a grey outline drawable instead of the plain circle.
            fillCircle.setBackgroundResource((i == 0) ? R.drawable.circle_editor_outline_grey : R.drawable.circle_editor);
            strokeCircle.setBackgroundResource((i == 0) ? R.drawable.circle_editor_outline_grey : R.drawable.circle_editor);
            ImageView checkedFill = fillView.findViewById(R.id.checked);
            ImageView checkedStroke = strokeView.findViewById(R.id.checked);
            Drawable cd = ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_outline_5729bd);

            checkedFill.setImageDrawable(cd);
            checkedStroke.setImageDrawable(cd);

            if (i == 0) {
                checkedStroke.setVisibility(View.VISIBLE); // #1 color is pre-selected for stroke
            }
            if (i == 1) {
                checkedFill.setVisibility(View.VISIBLE); // #2 color is pre-selected for fill
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
            String color = ThemeEditorActivity.COLORS.get(i);
            // Dropping the first three characters removes the "#" and the alpha digits, so the
            // swatch is tinted with the opaque color.
            color = "#" + color.substring(3);
            // MULTIPLY tints the circle drawable with the palette color.
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
            fillCircle.getBackground().setColorFilter(filter);
            strokeCircle.getBackground().setColorFilter(filter);
            lp.setMargins(padding, 0, padding, 0);
            colorLayout.addView(fillView, lp);
            strokeColorsLayout.addView(strokeView, lp);
            fillViews.add(fillView);
            strokeViews.add(strokeView);
        }

        // click listeners
        for (int i = 0; i < fillViews.size(); i++) {
            final int position = i;
            fillViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full palette string is stored, alpha included; updateColors in
                    // applyStyle then replaces that alpha with fillAlpha.
                    fillColor = ThemeEditorActivity.COLORS.get(position);
                    view.findViewById(R.id.checked)
                            .setVisibility(View.VISIBLE);
                    uncheckExcept(position, fillViews);
                    applyStyle();
                }
            });
        }
        for (int i = 0; i < strokeViews.size(); i++ ) {
            final int position = i;
            strokeViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Likewise, strokeAlpha later replaces this entry's alpha.
                    strokeColor = ThemeEditorActivity.COLORS.get(position);
                    view.findViewById(R.id.checked)
                            .setVisibility(View.VISIBLE);
                    uncheckExcept(position, strokeViews);
                    applyStyle();
                }
            });
        }
    }

    protected void buildShapeButtons() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ArrayList<View> shapeViews = new ArrayList<>();
        // Six holders, one for each shape index 0–5.
        shapeViews.add(inflater.inflate(R.layout.shape_holder, shapesLayout, false));
        shapeViews.add(inflater.inflate(R.layout.shape_holder, shapesLayout, false));
        shapeViews.add(inflater.inflate(R.layout.shape_holder, shapesLayout, false));
        shapeViews.add(inflater.inflate(R.layout.shape_holder, shapesLayout, false));
        shapeViews.add(inflater.inflate(R.layout.shape_holder, shapesLayout, false));
        shapeViews.add(inflater.inflate(R.layout.shape_holder, shapesLayout, false));

        for (int i = 0; i < shapeViews.size(); i++) {
            View view = shapeViews.get(i);
            View shapeIv = view.findViewById(R.id.shape_view);
            int id;
            // Indices below the border array length show a fill shape, and later ones show
            // bordered shapes, offset by the shape array length. If both arrays hold three
            // entries, indices 0–2 are plain shapes and 3–5 are bordered.
            if (i < KeyBackgroundRenderer.borderDrawableIds.length ) {
                id = KeyBackgroundRenderer.uiShapeDrawableIds[i];
            } else {
                id = KeyBackgroundRenderer.uiBorderDrawableIds[i - KeyBackgroundRenderer.shapeDrawableIds.length];
            }
            shapeIv.setBackgroundResource(id);
            shapesLayout.addView(view);

            // With three border entries this marks index 4, the same as the default shapeIndex.
            if(i == KeyBackgroundRenderer.uiBorderDrawableIds.length + 1){
                view.findViewById(R.id.checked).setVisibility(View.VISIBLE); // pre-selected shape
            }

            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // shapeIndex is set before applyStyle so the chosen shape is what gets
                    // applied; the stroke controls are then shown or hidden for it.
                    shapeIndex = position;
                    view.findViewById(R.id.checked)
                            .setVisibility(View.VISIBLE);
                    uncheckExceptStroke(position, shapeViews);
                    applyStyle();
                    updateStrokeVisibility(position);
                }
            });
        }
    }

    /**
     * Posts ThemeStepEvent(1) on the global bus, then applies the chosen shape with the current
     * colors. A shapeIndex outside 0–5 still posts the event but applies nothing.
     */
    protected void applyStyle() {
        // Runs first so that both colors carry the alphas from the seek bars.
        updateColors();
        GlobalEventBus.getBus().post(new ThemeEditorActivity.ThemeStepEvent(1));
        switch(shapeIndex) {
            // Cases 0–2 pass border 0 and an empty stroke color, so strokeColor has no effect for
            // them.
            case 0:
                CustomThemeManager.getInstance().applyKeyStyle(getContext(), KeyBackgroundRenderer.shapeDrawableIds[0],
                        0, fillColor, "", true);
                break;
            case 1:
                CustomThemeManager.getInstance().applyKeyStyle(getContext(), KeyBackgroundRenderer.shapeDrawableIds[1],
                        0, fillColor, "", true);
                break;
            case 2:
                CustomThemeManager.getInstance().applyKeyStyle(getContext(), KeyBackgroundRenderer.shapeDrawableIds[2],
                        0, fillColor, "", true);
                break;
            // Cases 3–5 pair shape j with border j, where j = shapeIndex − 3; for example, 4 uses
            // shapeDrawableIds[1] with borderDrawableIds[1].
            case 3:
                CustomThemeManager.getInstance().applyKeyStyle(getContext(), KeyBackgroundRenderer.shapeDrawableIds[0],
                        KeyBackgroundRenderer.borderDrawableIds[0], fillColor, strokeColor, true);
                break;
            case 4:
                CustomThemeManager.getInstance().applyKeyStyle(getContext(), KeyBackgroundRenderer.shapeDrawableIds[1],
                        KeyBackgroundRenderer.borderDrawableIds[1], fillColor, strokeColor, true);
                break;
            case 5:
                CustomThemeManager.getInstance().applyKeyStyle(getContext(), KeyBackgroundRenderer.shapeDrawableIds[2],
                        KeyBackgroundRenderer.borderDrawableIds[2], fillColor, strokeColor, true);
                break;
            default:
                break;
        }
    }

    protected void setupSeekBars() {
        fillSeekBar = findViewById(R.id.seekBar1);
        strokeSeekBar = findViewById(R.id.seekBar2);
        TextView fillPercentage = findViewById(R.id.button_percentage);
        TextView strokePercentage = findViewById(R.id.button_percentage_stroke);
        // Both progress tracks are tinted with colorAccent; SRC_IN keeps each track's shape and
        // replaces its color.
        int color = ContextCompat.getColor(getContext(), R.color.colorAccent);
        fillSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        strokeSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        fillSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label follows the thumb as it moves, but nothing is applied until the drag
                // ends.
                fillPercentage.setText(String.valueOf(i)+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reading progress only when tracking stops applies the style once per drag rather
                // than on every step. The value is used as a percent, so 50 becomes alpha 7F.
                fillAlpha = seekBar.getProgress();
                applyStyle();
            }
        });

        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                strokePercentage.setText(String.valueOf(i)+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The same rule applies to the stroke alpha.
                strokeAlpha = seekBar.getProgress();
                applyStyle();
            }
        });
    }
}

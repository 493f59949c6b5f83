/*
 * Lets the user pick a keyboard font from two rows of five bundled typefaces and a text color from
 * the shared palette. Every change is applied at once through CustomThemeManager.applyFont. init
 * inflates the layout and loadFonts fills the font lists, then both font rows and the color row
 * are built only once their containers have been measured. Each font view carries its file name as
 * a tag, and selectedFont and selectedColor hold the current pair. Every click updates one of
 * them, re-applies both and adjusts the check marks.
 */
package com.privolor.keyboard.themeeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import viewutil.ViewUtils;

import com.privolor.keyboard.R;
import theme.CustomThemeManager;
import com.privolor.ui.activity.ThemeEditorActivity;

import java.util.ArrayList;

public class FontChooserView extends RelativeLayout {
    LinearLayout lettersLayout;
    LinearLayout fontRow1Layout;
    LinearLayout fontRow2Layout;
    LinearLayout colorsLayout;

    /**
     * Pixel margin on each side of a color swatch, subtracted twice from the cell width.
     */
    int colorMargin = 5;
    /**
     * Pixel padding per side, subtracted twice from the font cell width.
     */
    int itemPadding = 2;

    ArrayList<String> fontsRow1;
    ArrayList<String> fontsRow2;
    /**
     * This is the same file name that addFontRow marks as checked at the start, so the first check
     * mark agrees with the selection.
     */
    String selectedFont = "Roboto-Regular.ttf";
    /**
     * Kept as "#RRGGBB", because palette clicks strip the alpha digits before storing the color.
     */
    String selectedColor = "#FFFFFF";
    ArrayList<View> row1Views = new ArrayList<>();
    ArrayList<View> row2Views = new ArrayList<>();

    private int row1Type = 1;
    private int row2Type = 2;

    public FontChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontChooserView(Context context) {
        super(context);
        init();
    }

    /**
     * Both rows share one handler. The tapped view's tag becomes selectedFont, its mark is shown
     * and the font is applied. updateCheckmarks then clears the mark on every other view in either
     * row, so one font is checked across both rows.
     */
    private void setFontClickListeners() {
        for (int i = 0; i < row1Views.size(); i++) {
            View view = row1Views.get(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFont = (String) v.getTag();
                    v.findViewById(R.id.checked)
                            .setVisibility(View.VISIBLE);
                    saveFont();
                    updateCheckmarks();
                }
            });
        }
        for (int i = 0; i < row2Views.size(); i++) {
            View view = row2Views.get(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFont = (String) v.getTag();
                    v.findViewById(R.id.checked)
                            .setVisibility(View.VISIBLE);
                    saveFont();
                    updateCheckmarks();
                }
            });
        }
    }

    private void onColorsLaidOut() {
        buildColorPalette(colorsLayout.getWidth() / 12);
    }

    /**
     * Runs after lettersLayout is measured and splits its width over the five row-1 fonts; for
     * example, 1000 pixels gives 200, minus 4 for padding, which is 196. Listeners are attached
     * last because setFontClickListeners walks row1Views and row2Views, which addFontRow fills.
     */
    private void layoutFontRows() {
        int itemWidth = lettersLayout.getWidth();
        itemWidth = itemWidth / fontsRow1.size();
        itemWidth -= itemPadding * 2;
        addFontRow(fontsRow1, fontRow1Layout, itemWidth, row1Type);
        addFontRow(fontsRow2, fontRow2Layout, itemWidth, row2Type);
        setFontClickListeners();
    }

    /**
     * Hides every check mark except the one at idx; the color palette uses it after its click
     * handler shows its own mark.
     */
    private void uncheckRowExcept(int idx, ArrayList<View> list) {
        for (int i = 0; i < list.size(); i++) {
            View view = list.get(i);
            if (i != idx) {
                view.findViewById(R.id.checked)
                        .setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares each view's tag with selectedFont using equals, so only a view holding the selected
     * file name keeps its mark.
     */
    private void updateCheckmarks() {
        for (int i = 0; i < row1Views.size(); i++) {
            View view = row1Views.get(i);
            if (!view.getTag().equals(selectedFont)) {
                view.findViewById(R.id.checked)
                        .setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < row2Views.size(); i++) {
            View view = row2Views.get(i);
            if (!view.getTag().equals(selectedFont)) {
                view.findViewById(R.id.checked)
                        .setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the current font and color together, so a font click keeps the chosen color and a
     * color click keeps the chosen font.
     */
    private void saveFont(){
        CustomThemeManager.getInstance().applyFont(getContext(), selectedFont, selectedColor, true);
    }


    /**
     * Inflates one holder per font file, loads its typeface from assets/fonts/ and tags the view
     * with the file name. A row_id equal to row1Type puts the view in row1Views, and any other
     * value puts it in row2Views.
     */
    protected void addFontRow(ArrayList<String> list, LinearLayout row, int itemWidth, int row_id) {

        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.font_holder, row, false);
            row.addView(view);

            TextView letter = view.findViewById(R.id.a_letter);
            Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + list.get(i));

            // Roboto-Regular starts checked, and it sits in row 2.
            if (list.get(i).equals("Roboto-Regular.ttf")) {
                view.findViewById(R.id.checked).setVisibility(View.VISIBLE);
            }

            letter.setTypeface(tf);

            view.setTag(list.get(i));

            if (row_id == row1Type) {
                row1Views.add(view);
            } else {
                row2Views.add(view);
            }
        }
    }

    protected void postColorLayout() {
        // Waits until colorsLayout has a width, because the swatch size is derived from it.
        ViewUtils.runAfterLayout(colorsLayout, () -> onColorsLaidOut());
    }

    protected void init(){
        inflate(getContext(), R.layout.font_chooser_layout, this);
        lettersLayout = findViewById(R.id.letters);
        fontRow1Layout = findViewById(R.id.font_row1);
        fontRow2Layout = findViewById(R.id.font_row2);
        colorsLayout = findViewById(R.id.font_colors);
        loadFonts();
    }

    /**
     * Each cell is itemWidth wide, and its swatch is itemWidth minus 10 with 5-pixel margins; for
     * example, 90 gives an 80-pixel circle, and 5 + 80 + 5 = 90.
     */
    protected void buildColorPalette(int itemWidth) {
        int w = itemWidth - colorMargin * 2;
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < ThemeEditorActivity.COLORS.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.color_holder, colorsLayout, false);
            View circle = view.findViewById(R.id.color_view);
            circle.setBackgroundResource((i == 0) ? R.drawable.circle_editor_outline_grey :R.drawable.circle_editor);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);

            ImageView checkedBox = view.findViewById(R.id.checked);
            Drawable cd = ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_outline_5729bd);
            checkedBox.setImageDrawable(cd);
            checkedBox.setVisibility(View.GONE); // default unchecked
            if (i == 0) {
                checkedBox.setVisibility(View.VISIBLE); // #1 color is pre-selected
            }

            String color = ThemeEditorActivity.COLORS.get(i);
            // Removing the first three characters drops the "#" and the alpha, so the swatch is
            // drawn with the opaque color.
            color = "#" + color.substring(3);
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);

            circle.getBackground().setColorFilter(filter);
            lp.setMargins(colorMargin, 0, colorMargin, 0);
            colorsLayout.addView(view, lp);
            views.add(view);
        }
        for (int i = 0; i < views.size(); i++ ) {
            final int position = i;
            views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedColor = ThemeEditorActivity.COLORS.get(position);
                    // Stored without alpha; for example, an entry "#FF00FF00" becomes "#00FF00".
                    selectedColor = "#" + selectedColor.substring(3);
                    view.findViewById(R.id.checked)
                            .setVisibility(View.VISIBLE);
                    uncheckRowExcept(position, views);
                    saveFont();
                }
            });
        }
    }

    protected void loadFonts() {
        fontsRow1 = new ArrayList<>();
        fontsRow1.add("BalooBhaina-Regular.ttf");
        fontsRow1.add("Comic_Sans_MS.ttf");
        fontsRow1.add("DavidLibre-Regular.ttf");
        fontsRow1.add("GochiHand-Regular.ttf");
        fontsRow1.add("Helvetica-Regular.ttf");
        fontsRow2 = new ArrayList<>();
        fontsRow2.add("Inconsolata-Regular.ttf");
        fontsRow2.add("Pacifico.ttf");
        fontsRow2.add("Roboto-Light.ttf");
        fontsRow2.add("Roboto-Regular.ttf"); // default
        fontsRow2.add("OpenSans-Regular.ttf");

        // The font rows need the measured width of lettersLayout, so they are built after layout.
        ViewUtils.runAfterLayout(lettersLayout, () -> layoutFontRows());

        postColorLayout();

    }
}

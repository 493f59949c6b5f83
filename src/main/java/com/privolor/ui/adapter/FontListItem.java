/*
 * Wraps a Font as a list row for GenericAdapter. getHelper hands back one shared FontViewHelper
 * that inflates a radio-button row and binds its label, typeface, colour and checked state.
 * Whether a row is clickable and how its label is coloured both come from the AreFontsActive
 * callback, read at bind time and read again on click. Selecting a row writes the flag into the
 * Font and, on a false-to-true change, passes the item to the NotifyDataSetInvalidated listener.
 */
package com.privolor.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.ui.fragment.AreFontsActive;
import com.privolor.ui.fragment.NotifyDataSetInvalidated;

import app.settings.ThemeManager;

public class FontListItem implements GenericAdapter.AdapterItem {

    /**
     * Only whether fonts are active decides this; the item's own selection state plays no part.
     */
    static boolean canSelect(FontListItem item) {
        return item.isFontsActive();
    }

    public Font font;
    public AreFontsActive fontsActive;
    public NotifyDataSetInvalidated listener;
    /**
     * One helper is shared by every FontListItem, created lazily by whichever item is asked first.
     */
    private static FontViewHelper helper;

    public FontListItem(Font font, AreFontsActive fontsActive, NotifyDataSetInvalidated listener) {
        this.font = font;
        this.fontsActive = fontsActive;
        this.listener = listener;
    }

    private boolean isFontsActive() {
        return fontsActive.areThey() ;
    }

    @Override
    public FontViewHelper getHelper() {
        if (helper == null)
            helper = new FontViewHelper();
        return helper;
    }

    public boolean isSelected() {
        return font.getSelected();
    }

    /**
     * The listener fires only on a false-to-true change: false then true notifies, while true then
     * true or any change to false stays silent.
     */
    public void setSelected(boolean isSelected) {
        boolean changed = isSelected != font.getSelected();
        font.setSelected(isSelected);
        if(isSelected && changed)
            listener.invalidated(this);
    }

    public class FontViewHelper implements GenericAdapter.GenericViewHelper {

        @Override
        public ViewType getViewType() {
            return ViewType.ThemeCard;
        }

        @Override
        public float getWeight() {
            return 0;
        }

        @Override
        public View createView(ViewGroup parent, GenericAdapter.AdapterItem item) {
            ViewHolder holder = new ViewHolder(parent);
            holder.root.setTag(holder);
            return holder.root;
        }

        @Override
        public void bindView(final View view, final GenericAdapter.AdapterItem adapterItem) {
            // The holder is read from the tag set in createView, so every view passed here must
            // have been created by this helper.
            final ViewHolder holder = (ViewHolder) view.getTag();
            final Context context = view.getContext();
            final FontListItem item = (FontListItem) adapterItem;
            // This value sets both the label colour and clickability for this bind; the click
            // handler reads the callback again in case it changed since.
            boolean canSelect = FontListItem.canSelect(item);

            // The appended newline puts the font name on its own line above the description that
            // buildLabel adds.
            holder.label.setText(buildLabel(
                    context,
                    item.font.resolveText(context) + "\n",
                    canSelect)
            );

            // The typeface is looked up by the font's label, not by its resolved display text.
            holder.label.setTypeface(ThemeManager.getInstance(context).getLocalTypeface(item.font.getLabel()));

            holder.root.setClickable(canSelect);
            holder.radio.setChecked(item.isSelected());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Selection is only allowed while fonts are active.
                    if(!FontListItem.canSelect(item))
                        return;

                    // Checking the radio directly shows the new state at once, after setSelected
                    // has already told the listener.
                    item.setSelected(true);
                    holder.radio.setChecked(true);
                }
            });
        }

        public class ViewHolder {
            public View root;
            public TextView label;
            public RadioButton radio;
            public ViewHolder(ViewGroup parent){
                root = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
                label = (TextView) root.findViewById(R.id.radioText);
                radio = (RadioButton) root.findViewById(R.id.radioButton);
            }
        }

        public int getLayoutId() {
            return R.layout.radio_button_font;
        }
    }

    /**
     * Builds "name\ndescription": for a localizedLabel of "Serif\n" (length 6) the name span
     * covers 0 to 6 at 1.1× size and the description runs from 6 to 6 plus its length at 0.9×. The
     * selected flag, which bindView fills with canSelect, gives both parts the primary colour or
     * both the not-selected colour.
     */
    public static SpannableStringBuilder buildLabel(Context c, String localizedLabel, boolean selected) {
        String fontDescription = c.getString(R.string.font_description);
        SpannableStringBuilder sp = new SpannableStringBuilder(localizedLabel + fontDescription);

        sp.setSpan(new RelativeSizeSpan(1.1f), 0, localizedLabel.length(), 0);
        sp.setSpan(new RelativeSizeSpan(0.9f), localizedLabel.length(), (localizedLabel + fontDescription).length(), 0);

        ForegroundColorSpan text = selected ?
                new ForegroundColorSpan(c.getResources().getColor(R.color.colorPrimary)):
                new ForegroundColorSpan(c.getResources().getColor(R.color.activate_custom_notselected));
        ForegroundColorSpan desc = selected ?
                new ForegroundColorSpan(c.getResources().getColor(R.color.colorPrimary)):
                new ForegroundColorSpan(c.getResources().getColor(R.color.activate_custom_notselected));

        sp.setSpan(text, 0, localizedLabel.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(desc, localizedLabel.length(), (localizedLabel + fontDescription).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sp.setSpan(new StyleSpan(Typeface.NORMAL), 0, localizedLabel.length(), 0);

        return sp;
    }
}

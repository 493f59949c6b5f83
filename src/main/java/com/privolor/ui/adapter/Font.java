/*
 * Describes one selectable font entry whose text comes from either a literal string or a string
 * resource, with a label, a selection flag and a Source tag. setSource returns the instance so it
 * can be chained after a constructor.
 */
package com.privolor.ui.adapter;

import android.content.Context;

public class Font {
    public enum Source {local, theme, system}

    private int resId;
    private String text;
    private String label;
    private boolean selected;
    Source source = Source.local;

    public Font(int resId, String label) {
        this.resId = resId;
        this.label = label;
    }

    public Font(String text, String label) {
        this.text = text;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public Source getSource() {
        return source;
    }

    /**
     * Literal text wins when set; otherwise resId is looked up, so a Font built with the int
     * constructor needs a valid string resource id.
     */
    public String resolveText(Context c) {
        if(text != null)
            return text;

        return c.getResources().getString(resId);
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public Font setSource(Source source) {
        this.source = source;
        return this;
    }
}

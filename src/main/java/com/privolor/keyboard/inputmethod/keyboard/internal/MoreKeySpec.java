package com.privolor.keyboard.inputmethod.keyboard.internal;

/**
 * One entry of a key's long-press panel: the code it sends, the label it shows, the text it
 * commits when that is longer than one character, and an optional icon id.
 */
public final class MoreKeySpec {
    public final int code;
    public final String label;
    public final String outputText;
    public final int iconId;

    public MoreKeySpec(final String label) {
        this.label = label;
        this.iconId = 0;
        if (label.codePointCount(0, label.length()) == 1) {
            this.code = label.codePointAt(0);
            this.outputText = null;
        } else {
            this.code = -4;
            this.outputText = label;
        }
    }

    /** Builds the specs from a comma separated list, e.g. "è,é,ê". Null or empty gives null. */
    public static MoreKeySpec[] parse(final String specs) {
        if (specs == null || specs.isEmpty()) return null;
        final String[] parts = specs.split(",");
        final MoreKeySpec[] result = new MoreKeySpec[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = new MoreKeySpec(parts[i]);
        }
        return result;
    }

    @Override
    public String toString() {
        return label;
    }
}

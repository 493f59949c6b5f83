package com.privolor.keyboard.woke.startanimation;

/**
 * The start (reveal) animation of a theme, read from the theme's woke config: a sequence of
 * background frames, and where its files come from.
 */
public class StartAnim {
    public BgSequence bgSequence;
    public String packageName;
    public boolean fromFile;

    /** The frame images of the animation, by file name. */
    public static class BgSequence {
        public String[] names;

        /** Makes every name a plain relative file name: trimmed, forward slashes, no leading slash. */
        public void fixNames() {
            if (names == null) return;
            for (int i = 0; i < names.length; i++) {
                String name = names[i] == null ? "" : names[i].trim().replace('\\', '/');
                while (name.startsWith("/")) {
                    name = name.substring(1);
                }
                names[i] = name;
            }
        }
    }
}

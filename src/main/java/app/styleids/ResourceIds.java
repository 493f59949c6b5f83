package app.styleids;

import com.privolor.keyboard.R;

/**
 * The attribute arrays the keyboard view reads its style with. The views read values by
 * position, so each attribute sits at the index its reader uses; positions nobody reads hold 0.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class Styleables {
        private Styleables() {
        }

        /** 3 key preview x padding, 4 key preview x offset, 6 key preview y padding. */
        public static final int[] KeyboardView = new int[12];

        /** 0 letter, 1 label and 2 hint ratios, 3 text and 4 hint colours. */
        public static final int[] KeyAttributes = {
                R.attr.kbKeyLetterRatio,
                R.attr.kbKeyLabelRatio,
                R.attr.kbKeyHintLabelRatio,
                R.attr.kbKeyTextColor,
                R.attr.kbKeyHintLabelColor,
        };

        /**
         * 15 long-press delay, 39 key preview height, 40 key preview layout, 41 key preview delay,
         * 42 key preview y offset, 48 more-keys layout, 56 key text scale.
         */
        public static final int[] MainKeyboardView = new int[58];

        static {
            KeyboardView[3] = R.attr.kbKeyPreviewPaddingX;
            KeyboardView[4] = R.attr.kbKeyPreviewOffsetX;
            KeyboardView[6] = R.attr.kbKeyPreviewPaddingY;
            MainKeyboardView[15] = R.attr.kbLongPressDelay;
            MainKeyboardView[39] = R.attr.kbKeyPreviewHeight;
            MainKeyboardView[40] = R.attr.kbKeyPreviewLayout;
            MainKeyboardView[41] = R.attr.kbKeyPreviewDelay;
            MainKeyboardView[42] = R.attr.kbKeyPreviewOffsetY;
            MainKeyboardView[48] = R.attr.kbMoreKeysLayout;
            MainKeyboardView[56] = R.attr.kbKeyTextScale;
        }
    }
}

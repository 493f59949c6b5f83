/*
 * Builds the popup keyboard of alternative keys for a long-pressed key. MoreKeysBuilder takes the
 * parent keyboard's template, widens keys for long labels, picks divider width and calls
 * MoreKeysParams.initLayout. initLayout fixes the rows, the columns and how many columns sit left
 * and right of the column under the pressed key. build then places each key through
 * getKeyX/getKeyY, adds dividers and creates the keyboard. initLayout must run before any offset
 * or position call, because all of them read the fields it sets.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import text.TextMeasure;

import com.privolor.keyboard.R;

import app.util.StringUtils;

import tc.BuilderParams;
import tc.KeyboardBuilder;
import tc.KeyStyle;

import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardInternal;
import com.privolor.keyboard.inputmethod.keyboard.internal.MoreKeySpec;

public final class MoreKeysKeyboard extends Keyboard {
    /** X-coordinate of mini keyboard panel's midpoint in pixel. */
    private final int centerX;

    MoreKeysKeyboard(final MoreKeysParams params) {
        super(params);
        // Pixel centre of the centre column; for example leftPadding 2, pitch 60 and keyWidth 50
        // give 2 * 60 + 25 = 145.
        centerX = params.getLeftPadding() + (params.keyWidth / 2);
    }

    public int getCenterX() {
        return centerX;
    }

    static class MoreKeysParams extends KeyStyle {
        /**
         * True lays keys out left to right by index; false fans them out alternately right and
         * left of the centre column.
         */
        public boolean fixedColumnOrder;

        /** Column offset adjustment for the last row. */
        int rowAdjustment;

        public int rowCount;

        public int columnCount;

        /** Number of keys in the last row. */
        public int lastRowKeyCount;

        /** Number of columns to the left of the center column. */
        public int leftPadding;
        /** Number of columns from the center column to the right. */
        public int rightSpan;

        public int dividerWidth;
        /**
         * Horizontal distance between neighbouring key origins: key width plus divider width.
         */
        public int pitch;

        public MoreKeysParams() { }

        private int getRowOffsetForNormal() {
            // Gives -1 only with several rows, a last row of more than one key, column and
            // last-row counts of different parity, room on the left and rightSpan above 1. For
            // example 4 columns with 3 keys in the last row, leftPadding 1 and rightSpan 3 gives
            // -1, and the last row moves left by half a pitch.
            if (rowCount == 1 || lastRowKeyCount == 1) return 0;
            if ((columnCount % 2 == lastRowKeyCount % 2) || leftPadding == 0 || rightSpan == 1) return 0;
            return -1;
        }

        /**
         * Column 0 is the centre, offset 0. Later columns take the next free right slot, then the
         * next free left slot, so with leftPadding 2 and rightSpan 3 the columns get offsets 0, 1,
         * -1, 2, -2. leftPadding + rightSpan equals columnCount, which gives every column a slot.
         */
        private int getColumnOffset(final int n) {
            final int column = n % columnCount;
            final int row = n / columnCount;
            final int emptyLeft = isLastRow(row) ? (leftPadding + rowAdjustment) : leftPadding;
            if (column == 0)
                return 0;

            // Keys are placed alternately to the right and to the left of the center column.
            int placed = 0;
            int leftUsed = 0;
            int offset = 0;
            int rightNext = 1;
            do {
                if (rightNext < rightSpan) {
                    placed++;
                    offset = rightNext++;
                }
                if (placed >= column)
                    return offset;
                if (leftUsed < emptyLeft) {
                    leftUsed++;
                    offset = -leftUsed;
                    placed++;
                }
            } while (placed < column);
            return offset;
        }

        private int getFixedColumnOffset(final int n) {
            final int column = n % columnCount;
            final int row = n / columnCount;
            final boolean isLastRow = isLastRow(row);
            // In full rows index 0 lands on the leftmost column: column minus leftPadding.
            if (!isLastRow) {
                return column - leftPadding;
            }

            // The last row is centred, spanning from -right to +half. For 3 keys, half = 1 and
            // right = 1, giving -1, 0, 1. With rightSpan 1 there is no room on the right, so the
            // row shifts left by one to -2, -1, 0.
            final int half = lastRowKeyCount/ 2;
            final int right = lastRowKeyCount - (half + 1);
            final int diffFromFirstKey = column - right;
            final int emptyLeft = leftPadding + rowAdjustment;
            final int maxSpans = rightSpan - 1;
            if (maxSpans >= half && emptyLeft >= right) {
                return diffFromFirstKey;
            }
            if (maxSpans < half) {
                // There aren't enough right side spaces, so the last row is shifted to the left.
                final int diffLeft = half - maxSpans;
                return diffFromFirstKey - diffLeft;
            }
            // There aren't enough left side spaces, so the last row is shifted to the right.
            final int diffRight = right - emptyLeft;
            return diffFromFirstKey + diffRight;
        }

        private int getFixedRowAdjust() {
            // Gives -1 only for a multi-row layout whose last row has an even count above 1, is
            // shorter than a full row, and has room on both sides, so that row shifts half a
            // pitch.
            if (rowCount == 1 || lastRowKeyCount == 1) return 0;
            if (lastRowKeyCount % 2 == 1
                    || lastRowKeyCount == columnCount || leftPadding == 0 || rightSpan == 1) {
                return 0;
            }
            return -1;
        }

        private int findBestDivisor(final int n, final int divider) {
            // Reads rowCount, so it must be set first. Counts down from min(n, divider) until the
            // empty slots are fewer than the rows; for example 7 keys, at most 5 columns and 2
            // rows: 5 leaves 3 empty, 4 leaves 1, so 4 columns are used. One column always leaves
            // 0 empty, which stops the loop.
            int num = Math.min(n, divider);
            while (true) {
                final int remainder = getPaddingToMultiple(n, num);
                if (remainder < rowCount)
                    return num;
                num--;
            }
        }

        /**
         * Returns number of padding columns to be added to the closest multiple of
         * <code>columns<code> to be greater than or equal to <code>n<code>.
         */
        private static int getPaddingToMultiple(final int n, final int columns) {
            // For example n = 7 and columns = 4: 7 % 4 = 3, so 1 slot of padding.
            final int m = n % columns;
            return m == 0 ? 0 : columns - m;
        }

        private boolean isLastRow(final int row) {
            // A one-row layout has no last row, so the last-row adjustments never apply to it.
            return (rowCount > 1 && row == rowCount - 1);
        }

        int getOffsetForIndex(final int n) {
            return fixedColumnOrder ? getFixedColumnOffset(n) : getColumnOffset(n);
        }

        public int getLeftPadding() {
            return leftPadding * pitch;
        }

        public int getKeyX(final int n, final int row) {
            // Offset in columns times pitch, plus the left padding in pixels. Last-row keys also
            // move by rowAdjustment half-pitches.
            final int offsetX = getOffsetForIndex(n) * pitch + getLeftPadding();
            return isLastRow(row) ? offsetX + rowAdjustment * (pitch / 2) : offsetX;
        }

        public int getKeyY(final int row) {
            // Row 0 gets the largest y, so rows stack upward from the bottom.
            return (rowCount - 1 - row) * keyHeight + topPadding;
        }

        public void markEdges(final Key key, final int row) {
            // In a single row the only row is marked as top edge only.
            if (row == 0)
                key.markAsTopEdge(this);
            if (isLastRow(row))
                key.markAsBottomEdge(this);
        }

        public void initLayout(final int numKeys, final int numMaxColumns, final int keyWidth, final int keyHeight,
                               final int xPos, final int keyboardWidth, final boolean fixedColumnOrder, final int dividerWidth) {
            this.fixedColumnOrder = fixedColumnOrder;
            // Throws when the keyboard width cannot hold the needed columns, e.g. 300 px / 100 px
            // = 3 < 4 columns.
            final int numColumnAdjusted = Math.min(numKeys, numMaxColumns);
            if (keyboardWidth / keyWidth < numColumnAdjusted) {
                throw new IllegalArgumentException("Keyboard is too small to hold more keys: "
                        + keyboardWidth + " " + keyWidth + " " + numKeys + " " + numMaxColumns);
            }

            this.keyWidth = keyWidth;
            this.keyHeight = keyHeight;
            // Rows by ceiling division: 7 keys, at most 5 per row, gives 2 rows.
            this.rowCount = (numKeys + numMaxColumns - 1) / numMaxColumns;
            this.columnCount = fixedColumnOrder ? Math.min(numKeys, numMaxColumns)
                    : findBestDivisor(numKeys, numMaxColumns);
            final int modulo = numKeys % this.columnCount;
            this.lastRowKeyCount = modulo == 0 ? this.columnCount : modulo;

            // m columns go left of the centre and n includes the centre and the right side. Both
            // are clamped to the keys that fit on each side of xPos. A centre sitting exactly at a
            // boundary moves one column inward. For example 5 columns, xPos 130, keyWidth 50: m =
            // 2, n = 3; centerRelX is 2, equal to m, so m becomes 1 and n becomes 4.
            int m = (this.columnCount - 1) / 2;
            int n = this.columnCount - m;
            // centerX position relative to allocated space (in # keys)
            int centerRelX = xPos / keyWidth;
            int centerRelY = (keyboardWidth - xPos) / keyWidth;
            if (m > centerRelX) {
                m = centerRelX;
                n = this.columnCount - centerRelX;
            }
            else if (n > centerRelY + 1) {
                m = this.columnCount - (centerRelY + 1);
                n = centerRelY + 1;
            }
            if (centerRelX == m && m > 0) {
                m--;
                n++;
            }
            if (centerRelY == n - 1 && n > 1) {
                m++;
                n--;
            }
            this.leftPadding = m;
            this.rightSpan = n;
            this.rowAdjustment = this.fixedColumnOrder ? getFixedRowAdjust() : getRowOffsetForNormal();
            this.dividerWidth = dividerWidth;

            this.pitch = this.keyWidth + dividerWidth;
            // No divider after the last column, hence the one subtracted divider width.
            this.width = this.paddedWidth = (this.columnCount * this.pitch) - dividerWidth;
            this.height = this.paddedHeight = (this.rowCount * this.keyHeight) - this.verticalGap + this.topPadding
                    + this.bottomPadding;
        }
    }

    private static class MoreKeysDivider extends Key.Spacer {
        /**
         * Spacer as wide as the divider and as tall as a key, so it takes up the gap between two
         * keys.
         */
        private final Drawable divider;

        public MoreKeysDivider(final MoreKeysParams params, final Drawable divider, final int x, final int y) {
            super(params, x, y, params.dividerWidth, params.keyHeight);
            this.divider = divider;
        }

        /** The divider is drawn as this spacer's icon. */
        @Override
        public Drawable getIcon(final KeyboardInternal iconSet, final int alpha) {
            return divider;
        }
    }

    public static class MoreKeysBuilder extends KeyboardBuilder<MoreKeysParams> {
        private final Key key;
        private final Drawable dividerDrawable;

        public MoreKeysBuilder(final Context context, final Key key, final KeyboardImpl parentKeyboardView, final BuilderParams builderParams) {
            super(context, new MoreKeysParams());

            // Keys inherit the parent keyboard's more-keys template and id, with half its vertical
            // gap.
            final Keyboard parentKeyboard = parentKeyboardView.getKeyboard();
            loadTemplate(parentKeyboard.mMoreKeysTemplate, parentKeyboard.mId);
            params.verticalGap = parentKeyboard.mVerticalGap / 2;
            this.key = key;
            final MoreKeySpec[] moreKeys = key.getMoreKeys();
            if (parentKeyboardView.isKeyPreviewEnabled() && !key.noKeyPreview() && moreKeys.length == 1) {
                final int mode = builderParams.mode;
            }

            // Base horizontal padding, plus 20% of the template key width when the more keys carry
            // labels.
            final float padding = context.getResources().getDimension(R.dimen.more_keys_keyboard_key_horizontal_padding)
                    + (key.hasLabelsInMoreKeys() ? 0.2f * params.keyWidth : 0.0f);
            final int keyWidth = maxMoreKeyWidth(key, params.keyWidth, padding, parentKeyboardView.newKeyPaint(key));
            final int keyHeight = parentKeyboard.mMostCommonKeyHeight;
            int dividerWidth = 0;
            if (key.needsDividersInMoreKeys()) {
                // Dividers take 20% of the key width, e.g. 20 px beside 100 px keys.
                dividerDrawable = resources.getDrawable(R.drawable.more_keys_divider);
                dividerWidth = (int)(0.2f * keyWidth);
            } else {
                dividerDrawable = null;
            }

            // The popup is centred on the middle of the pressed key, within the parent keyboard's
            // width.
            params.initLayout(moreKeys.length, key.getMoreKeysColumn(), keyWidth, keyHeight,
                    key.getX() + (key.getWidth() / 2), parentKeyboard.mId.width, key.isFixedColumnOrderMoreKeys(), dividerWidth);
        }

        private static int maxMoreKeyWidth(final Key key, final int initWidth, final float padding, final Paint paint) {
            int maxWidth = initWidth;
            for (final MoreKeySpec spec : key.getMoreKeys()) {
                final String label = spec.label;
                // Null labels and labels of at most one code point keep the template width; only
                // longer labels can widen every key to their measured width plus padding.
                if (label == null || (StringUtils.codePointLength(label) <= 1))
                    continue;
                maxWidth = Math.max(maxWidth, (int)(TextMeasure.getTextWidth(label, paint) + padding));
            }
            return maxWidth;
        }

        @Override
        public MoreKeysKeyboard build() {
            final MoreKeysParams params = this.params;
            final int moreKeyLabelFlags = key.getMoreKeyLabelFlags();
            final MoreKeySpec[] moreKeys = key.getMoreKeys();
            // Keys fill rows in index order, columnCount per row.
            for (int i = 0; i < moreKeys.length; i++) {
                final MoreKeySpec moreKeySpec = moreKeys[i];
                final int row = i / params.columnCount;
                final int x = params.getKeyX(i, row);
                final int y = params.getKeyY(row);
                final Key moreKey = new Key(params, moreKeySpec, x, y, params.keyWidth,
                        params.keyHeight, moreKeyLabelFlags);
                params.markEdges(moreKey, row);
                params.addKey(moreKey);
                final int offsetInRow = params.getOffsetForIndex(i);
                // The centre key gets no divider. Keys right of centre get one on their left edge,
                // and keys left of centre one on their right edge, so every divider faces the
                // centre.
                if (params.dividerWidth > 0 && offsetInRow != 0) {
                    final int dividerX = offsetInRow > 0 ? x - params.dividerWidth : x + params.keyWidth;
                    params.addKey(new MoreKeysDivider(params, dividerDrawable, dividerX, y));
                }
            }
            return new MoreKeysKeyboard(params);
        }
    }
}

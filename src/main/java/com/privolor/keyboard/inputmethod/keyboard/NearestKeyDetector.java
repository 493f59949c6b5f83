/*
 * Picks the key whose edge lies closest to the touch point, as long as its squared distance is
 * under the squared touch-noise radius, or double that when the raw y is above the keyboard. For
 * example radius 10 allows up to 100, or 200. With no key close enough it returns null; on a tie
 * the earlier key wins.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import java.util.List;

public final class NearestKeyDetector extends KeyDetector {
    private final int squaredRadius;
    private final int maxSquaredDistance;

    public NearestKeyDetector(final float touchNoiseRadius) {
        super(0.0f, 0.0f);
        this.squaredRadius = (int) (touchNoiseRadius * touchNoiseRadius);
        this.maxSquaredDistance = this.squaredRadius * 2;
    }

    public boolean shouldDetectKey() {
        return true;
    }

    @Override
    public Key detectHitKey(final int rx, final int ry) {
        final int x = getTouchX(rx);
        final int y = getTouchY(ry);
        final List<Key> keys = getKeyboard().getKeys();
        Key nearestKey = null;
        // Negative raw y means a touch above the top row, which gets the wider limit.
        int keyDistance = (ry < 0) ? maxSquaredDistance : squaredRadius;
        for (final Key key : keys) {
            final int ds = key.squaredDistanceToEdge(x, y);
            if (ds < keyDistance) {
                keyDistance = ds;
                nearestKey = key;
            }
        }
        return nearestKey;
    }
}

package com.privolor.keyboard.inputmethod.keyboard;

/**
 * Finds the key under a touch point. Touch points are shifted by the view's offsets into keyboard
 * coordinates; a point in no key's area goes to the nearest key within the allowance.
 */
public class KeyDetector {
    private final int keyHysteresisDistance;
    private final int keyHysteresisDistanceForSlidingModifier;
    private Keyboard keyboard;
    private int correctionX;
    private int correctionY;
    private int nearestAllowanceSquared;

    /**
     * @param keyHysteresisDistance how far a finger may move off a key before it leaves it
     * @param keyHysteresisDistanceForSlidingModifier the same, for shift and symbol keys
     */
    public KeyDetector(final float keyHysteresisDistance, final float keyHysteresisDistanceForSlidingModifier) {
        this.keyHysteresisDistance = (int) keyHysteresisDistance;
        this.keyHysteresisDistanceForSlidingModifier = (int) keyHysteresisDistanceForSlidingModifier;
    }

    public void setKeyboard(final Keyboard keyboard, final float correctionX, final float correctionY) {
        if (keyboard == null) {
            throw new NullPointerException();
        }
        this.correctionX = (int) correctionX;
        this.correctionY = (int) correctionY;
        this.keyboard = keyboard;
        final int allowance = keyboard.mMostCommonKeyHeight / 2;
        nearestAllowanceSquared = allowance * allowance;
    }

    public int getKeyHysteresisDistanceSquared(final boolean isSlidingFromModifier) {
        final int distance = isSlidingFromModifier ? keyHysteresisDistanceForSlidingModifier : keyHysteresisDistance;
        return distance * distance;
    }

    public int getTouchX(final int x) {
        return x + correctionX;
    }

    public int getTouchY(final int y) {
        return y + correctionY;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /** The key at the point, the nearest one close enough, or null. Spacers are never hit. */
    public Key detectHitKey(final int x, final int y) {
        if (keyboard == null) {
            return null;
        }
        final int touchX = getTouchX(x);
        final int touchY = getTouchY(y);
        Key nearest = null;
        int nearestDistance = nearestAllowanceSquared;
        for (final Key key : keyboard.getKeys()) {
            if (key.isSpacer()) continue;
            if (key.isOnKey(touchX, touchY)) {
                return key;
            }
            final int distance = key.squaredDistanceToEdge(touchX, touchY);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = key;
            }
        }
        return nearest;
    }
}

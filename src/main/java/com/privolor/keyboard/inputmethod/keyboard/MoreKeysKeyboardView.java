package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The long-press panel of a key. It is placed over the parent keyboard with its first key above
 * the pressed key; the pointer that opened it picks the nearest of its keys, and lifting the
 * pointer sends that key to the action listener. The drawing is done by the keyboard view's
 * overlay.
 */
public class MoreKeysKeyboardView extends View implements PointerListener {
    /** The keyboard view the panel is shown over, while it shows. */
    public View ownerView;

    private MoreKeysKeyboard keyboard;
    private PointerStateListener controller = EMPTY_LISTENER;
    private KeyboardMode listener = KeyboardMode.EMPTY_LISTENER;
    private boolean showing;
    private int originX;
    private int originY;
    private Key currentKey;

    public MoreKeysKeyboardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboard(final Keyboard keyboard) {
        this.keyboard = (MoreKeysKeyboard) keyboard;
        requestLayout();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /** The theme is applied by the container and the overlay; only a redraw is needed here. */
    public void refreshTheme() {
        invalidate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (keyboard == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        setMeasuredDimension(keyboard.mOccupiedWidth + getPaddingLeft() + getPaddingRight(),
                keyboard.mOccupiedHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public int measureWidth(final int widthSpec) {
        measure(widthSpec, widthSpec);
        return getMeasuredWidth();
    }

    @Override
    public int measureHeight(final int heightSpec) {
        measure(heightSpec, heightSpec);
        return getMeasuredHeight();
    }

    /** The container the panel is inflated in, or the panel itself when it has none. */
    @Override
    public View getContentView() {
        return getParent() instanceof View ? (View) getParent() : this;
    }

    /**
     * Places the container so that the centre of the first key is at (x, y) on the anchor's
     * coordinates, shifted up by the panel's height, then lets the controller show it.
     */
    @Override
    public void show(final View anchor, final PointerStateListener l, final int x, final int y, final KeyboardMode kbdMode) {
        controller = l != null ? l : EMPTY_LISTENER;
        listener = kbdMode != null ? kbdMode : KeyboardMode.EMPTY_LISTENER;
        final View container = getContentView();
        container.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        final int panelX = x - keyboard.getCenterX() - container.getPaddingLeft() - getPaddingLeft();
        final int panelY = y - container.getMeasuredHeight() + container.getPaddingBottom();
        container.setX(panelX);
        container.setY(panelY);
        originX = panelX + container.getPaddingLeft() + getPaddingLeft();
        originY = panelY + container.getPaddingTop() + getPaddingTop();
        controller.showMoreKeysPanel(this);
        showing = true;
    }

    /** The nearest key to a point given on the parent keyboard's coordinates. */
    private Key detectKey(final int x, final int y) {
        if (keyboard == null) return null;
        final int px = x - originX;
        final int py = y - originY;
        Key nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (final Key key : keyboard.getKeys()) {
            if (key.isSpacer()) continue;
            final int distance = key.squaredDistanceToEdge(px, py);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = key;
            }
        }
        return nearest;
    }

    private void setCurrentKey(final Key key) {
        if (key == currentKey) return;
        if (currentKey != null) {
            currentKey.onReleased();
        }
        currentKey = key;
        if (key != null) {
            key.onPressed();
        }
        invalidate();
    }

    @Override
    public void onDown(final int x, final int y, final int pointerId, final long eventTime) {
        setCurrentKey(detectKey(x, y));
    }

    @Override
    public void onMove(final int x, final int y, final int pointerId, final long eventTime) {
        setCurrentKey(detectKey(x, y));
    }

    /** Sends the key under the pointer: its text for code -4, otherwise its code. */
    @Override
    public void onUp(final int x, final int y, final int pointerId, final long eventTime) {
        setCurrentKey(detectKey(x, y));
        final Key key = currentKey;
        setCurrentKey(null);
        if (key == null) return;
        final int code = key.getCode();
        listener.onPressKey(code, 0, true);
        if (code == Key.CODE_OUTPUT_TEXT) {
            listener.onTextInput(key.getOutputText());
        } else {
            listener.onCodeInput(code, -1, -1);
        }
        listener.onReleaseKey(code, false);
    }

    @Override
    public void cancel() {
        if (!showing) return;
        setCurrentKey(null);
        // Still showing while the controller removes it, so it finds the panel to remove.
        controller.dismissMoreKeysPanel(this);
        showing = false;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }
}

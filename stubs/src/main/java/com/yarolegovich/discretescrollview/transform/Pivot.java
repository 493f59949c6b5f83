// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview, not on Maven Central)
// com.yarolegovich.discretescrollview.transform.Pivot: where on an item a transformation is anchored.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {

    public enum X {
        LEFT, CENTER, RIGHT;

        public Pivot create() {
            return new Pivot(true, this == LEFT ? 0f : this == CENTER ? 0.5f : 1f);
        }
    }

    public enum Y {
        TOP, CENTER, BOTTOM;

        public Pivot create() {
            return new Pivot(false, this == TOP ? 0f : this == CENTER ? 0.5f : 1f);
        }
    }

    private final boolean axisX;
    private final float fraction;

    Pivot(boolean axisX, float fraction) {
        this.axisX = axisX;
        this.fraction = fraction;
    }

    public void setOn(View view) {
        if (axisX) {
            view.setPivotX(view.getWidth() * fraction);
        } else {
            view.setPivotY(view.getHeight() * fraction);
        }
    }
}

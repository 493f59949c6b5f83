// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview, not on Maven Central)
// com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: 0 for the centred item, -1 / 1 one item to the start / end (clamped). */
    void transformItem(View item, float position);
}

/*
 * Supplies only a layout id through getLayoutId; everything else is inherited.
 */
package com.privolor.ui.fragment;

import com.privolor.keyboard.R;

public class DebugFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_debug_buttons;
    }
}

/*
 * Single-method callback that receives a FontListItem through invalidated.
 */
package com.privolor.ui.fragment;

import com.privolor.ui.adapter.FontListItem;

public interface NotifyDataSetInvalidated {
    void invalidated(FontListItem font);
}

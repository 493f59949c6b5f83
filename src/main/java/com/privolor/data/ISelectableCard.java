/*
 * Contract for cards that report whether they come from a file and whether they are selected, the
 * latter checked with a Context.
 */
package com.privolor.data;

import android.content.Context;

public interface ISelectableCard {
  boolean fromFile();

  boolean isSelected(Context context);


}

/*
 * Plain holder for a keyboard category: an image string, a title and its list of AppAttrib items.
 */
package com.privolor.data;

import java.util.List;

public class KeyboardCategory {
  public String image;
  public String title;
  public List<AppAttrib> items;
}

/*
 * Hands out added items in order and wraps back to the first after the last, unless unique mode is
 * set, in which case the sequence ends once every item has been given out. The list is created on
 * the first add, and hasNext should be checked before getNext.
 */
package com.privolor.data;

import java.util.ArrayList;
import java.util.List;

public class CycleQueueProvider<T> {
  private static final String TAG ="CycleQueueProvider" ;
  List<T> list;
  int provideIndex = 0;
  private boolean uniqueAds;

  public void add(T ad){
    if(list== null)
      list = new ArrayList<>();
    list.add(ad);
  }
  /**
   * Reads the item at provideIndex, then advances. With three items and uniqueAds false, calls
   * return items 0, 1, 2, 0. With uniqueAds true the index reaches 3, hasNext turns false and a
   * further call fails in List.get, as it also does before any add while list is null.
   */
  public T getNext() {
    T item = list.get(provideIndex);
    provideIndex++;
    if (uniqueAds || provideIndex < list.size())
    return item;

    provideIndex = 0;// repeat
    return item;
  }

  public boolean hasNext() {
    if (list != null && list.size() > 0)
      if (provideIndex >= 0 && provideIndex < list.size())
      return true;
    return false;

  }

  public void setUniqueAds(boolean uniqueAds) {
    this.uniqueAds = uniqueAds;
  }
}

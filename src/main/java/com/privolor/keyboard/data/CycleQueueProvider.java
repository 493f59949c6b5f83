/*
 * Hands out added items in insertion order, wrapping to the start by default or stopping at the
 * end once unique mode is set.
 */
package com.privolor.keyboard.data;

import java.util.ArrayList;
import java.util.List;

public class CycleQueueProvider<T> {

    private static final String TAG = "CycleQueueProvider";

    List<T> list;

    int provideIndex = 0;
    private boolean uniqueAds;

    public void add(T obj){
        if (list == null){
            list = new ArrayList<>();
        }
        list.add(obj);
    }

    public boolean hasNext(){
        return list != null && list.size() > 0
                && provideIndex >= 0 && provideIndex < list.size();
    }

    public void setUniqueAds(boolean uniqueResponses){
        this.uniqueAds = uniqueResponses;
    }

    /**
     * Call hasNext first, since with no items the list is null or the index is out of range.
     * Example with three items: unique mode gives 0, 1, 2 and then hasNext is false; otherwise 0,
     * 1, 2, 0, and so on.
     */
    public T getNext(){
        T ret = list.get(provideIndex);
        provideIndex++;
        if (!uniqueAds && provideIndex >= list.size()){
            provideIndex = 0;
        }
        return ret;
    }

}

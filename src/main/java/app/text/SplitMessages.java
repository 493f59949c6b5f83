package app.text;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Splits users into groups: one of the given items is picked at random, by weight when the items
 * are WeightedGroups and evenly otherwise, and kept for this user under the given key.
 */
public class SplitMessages<T> {

    public interface WeightedGroup {
        float getWeight();
    }

    private final SharedPreferences prefs;
    private final String key;
    private final boolean reselect;
    private final boolean persist;
    private final T[] items;
    private T defaultMessage;
    private boolean newlySelected;

    public SplitMessages(Context context, String key, T[] items) {
        this(context, key, false, true, items);
    }

    /**
     * @param reselect pick again on every selectGroup call instead of reusing the stored pick
     * @param persist  store the pick so later runs get the same item
     */
    public SplitMessages(Context context, String key, boolean reselect, boolean persist, T[] items) {
        this.prefs = context.getSharedPreferences("split_messages", Context.MODE_PRIVATE);
        this.key = key;
        this.reselect = reselect;
        this.persist = persist;
        this.items = items;
    }

    public SplitMessages<T> setDefaultMessage(T message) {
        this.defaultMessage = message;
        return this;
    }

    /**
     * Returns the default message when there are no items.
     */
    public T selectGroup() {
        if (items == null || items.length == 0) {
            return defaultMessage;
        }
        int stored = prefs.getInt(key, -1);
        if (!reselect && stored >= 0 && stored < items.length) {
            newlySelected = false;
            return items[stored];
        }
        int index = pickIndex();
        if (persist) {
            prefs.edit().putInt(key, index).apply();
        }
        newlySelected = true;
        return items[index];
    }

    /**
     * True when the last selectGroup call picked a new item rather than reusing the stored one.
     */
    public boolean shouldReport() {
        return newlySelected;
    }

    private int pickIndex() {
        float total = 0;
        for (T item : items) {
            total += weightOf(item);
        }
        if (total <= 0) {
            return new Random().nextInt(items.length);
        }
        float point = new Random().nextFloat() * total;
        for (int i = 0; i < items.length; i++) {
            point -= weightOf(items[i]);
            if (point < 0) {
                return i;
            }
        }
        return items.length - 1;
    }

    private float weightOf(T item) {
        return item instanceof WeightedGroup ? ((WeightedGroup) item).getWeight() : 1f;
    }
}

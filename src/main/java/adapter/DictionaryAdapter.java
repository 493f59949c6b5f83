/*
 * A list adapter over preference objects, where each row's view comes from the preference's own
 * getView. The list can be swapped through setItems, and a null list shows as no rows.
 */
package adapter;

import android.app.Activity;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the dictionaries' preferences (one row each, drawn by the preference itself).
 */
public class DictionaryAdapter extends BaseAdapter {

    private final Activity activity;
    private List<? extends Preference> items;

    public DictionaryAdapter(Activity activity, List<? extends Preference> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Only replaces the reference; observers are not notified, so notifyDataSetChanged must follow
     * for the list to redraw.
     */
    public void setItems(ArrayList<Preference> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Preference getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is handed through to the preference, which gets the chance to reuse it.
        return getItem(position).getView(convertView, parent);
    }
}

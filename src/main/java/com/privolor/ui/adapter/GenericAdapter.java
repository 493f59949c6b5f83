/*
 * Backs a list with AdapterItems that each supply a GenericViewHelper, which creates and binds the
 * row's view. getViewTypeCount builds a map from ViewType ordinals to dense indices in first-seen
 * order, and getItemViewType reads that map so recycled views are only offered to items of the
 * same helper type. setItems replaces the whole list and triggers a refresh.
 */
package com.privolor.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privolor.ui.fragment.NetworkAppList;

import java.lang.ref.WeakReference;
import java.util.List;

public class GenericAdapter extends BaseAdapter implements NetworkAppList.AdapterInterface {

	WeakReference<Context> contextRef;
	List<AdapterItem> items; // do not add items to this list, always use setItems() which calls notify.

	private int[] typeMap;
	private int uniqueTypeCount;

	/**
	 * Only a weak reference to the context is kept, so this adapter alone does not keep the
	 * context reachable.
	 */
	public GenericAdapter(Context c, List<AdapterItem> list) {
		contextRef = new WeakReference<Context>(c);
		this.items = list;
		Log.d("GenericAdapter", "data count " + getCount());
	}

	@Override
	public AdapterItem getItem(int position) {
		return items == null ? null : items.get(position);
	}

	public void setItems(List<GenericAdapter.AdapterItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// typeMap is filled by getViewTypeCount; until that has run with items, every item is
		// type 0, matching the single type reported. It turns the
		// ViewType ordinal into the dense index counted there.
		return items == null || typeMap == null ? 0 : typeMap[items.get(position).getHelper().getViewType().ordinal()];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GenericAdapter.AdapterItem item = getItem(position);
		GenericViewHelper helper = item.getHelper();
		View view = convertView;
		// An offered convertView is reused and only rebound; createView runs only when no view is
		// offered.
		if (view == null) {
			view = helper.createView(parent, item);
		}
		helper.bindView(view, item);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		if (items == null)
			return 1;

		// Example: items of types BannerAd, ThemeCard, BannerAd give typeMap[3]=0 and
		// typeMap[0]=1, leave the other entries at -1, and report a count of 2.
		uniqueTypeCount = 0;
		typeMap = new int[GenericViewHelper.ViewType.values().length];
		for (int i = 0; i < typeMap.length; i++) {
			typeMap[i] = -1;
		}
        // With one ViewType or none, a single view type is enough and no mapping is built.
        if (typeMap.length <= 1)
            return 1;
		int mapCount = 0;
		for (AdapterItem item : items) {
		    if (typeMap[item.getHelper().getViewType().ordinal()] < 0) {
				typeMap[item.getHelper().getViewType().ordinal()] = mapCount;
		        uniqueTypeCount++;
		        mapCount++;
		    }
		}
		Log.d("GenericAdapter", "getViewTypeCount found unique " + uniqueTypeCount);
 		// An empty list finds 0 unique types, which is reported as 1 because an adapter must
 		// report at least one type.
 		return uniqueTypeCount < 1 ? 1 : uniqueTypeCount;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		Log.d("GenericAdapter", "notifyDataSetChanged ");
	}

	public interface AdapterItem {
		GenericViewHelper getHelper();
	}

	public interface GenericViewHelper {

		public enum ViewType {ThemeCard, ThemeCardRow, ThemeCardCarousel, BannerAd};
		public ViewType getViewType();
		public float getWeight();
		View createView(ViewGroup parent, AdapterItem item);
		void bindView(View view, AdapterItem item);
	}
}

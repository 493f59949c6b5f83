/*
 * Lists the available theme categories by display name, in the order of
 * AppCategoryDecorator.CATEGORY_LIST, and opens a category's themes when its row is tapped.
 * refresh rebuilds the adapter. It runs once in onActivityCreated, after onViewCreated has bound
 * mListView, and again for each ThemeDataRefreshEvent. Those events arrive through GlobalEventBus,
 * which the fragment joins in onActivityCreated and leaves in onDetach.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.data.AppCategoryDecorator;
import com.privolor.keyboard.R;

import titles.TitleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.navigation.Navigator;

import app.events.EventHandler;

import app.util.GlobalEventBus;

import analytics.AnalyticsEvent;

import app.logging.CrashLogger;

public class CategoryListFragment extends BaseFragment implements TitleProvider {

    ListView mListView;
    SimpleAdapter mAdapter;

    public static CategoryListFragment newInstance() {
        CategoryListFragment categoryListFragment = new CategoryListFragment();
        return categoryListFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_category_list;
    }

    protected String getViewTag() {
        return "CategoryList";
    }

    /**
     * Called through the event bus when theme data is refreshed, so the list picks up changed
     * categories.
     */
    @EventHandler
    public void on(ReadTopNewJson.ThemeDataRefreshEvent event) {
        refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();

        // log visit event
        AnalyticsEvent.logLiveWallpaper(false, getViewTag(), "none");

        // Registration comes after the first refresh, so an event can only trigger a rebuild of an
        // already filled list.
        GlobalEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        GlobalEventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(R.id.listView);
    }

    @Override
    public String provideTitle(Context context) {
        return context.getResources().getString(R.string.menu_categories);

    }

    /**
     * With a null category list, the failure is sent to CrashLogger and the list view keeps
     * whatever adapter it had.
     */
    protected void refresh() {
        final List<String> categoryList = AppCategoryDecorator.getAvailableCategories();
        final List<String> finalSortedCategoryNames = AppCategoryDecorator.CATEGORY_LIST;

        if (categoryList == null) {
            CrashLogger.recordException(new RuntimeException("no category list available when opening available categories"));
            return;
        }
        // order categories as they appear in CATEGORY_LIST
        Collections.sort(categoryList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // indexOf gives -1 for a name missing from CATEGORY_LIST, so such names sort
                // first. For example, with CATEGORY_LIST [a, b], the pair (b, a) gives 1 - 0 = 1
                // and a goes first, while an unknown x against a gives -1 - 0 = -1 and x goes
                // first.
                return finalSortedCategoryNames.indexOf(o1) - finalSortedCategoryNames.indexOf(o2);
            }
        });

        String[] adapterKeys = new String[]{"txtCategoryName"};

        int[] textViewIds = new int[]{R.id.txtCategoryName};

        List<HashMap<String, String>> adapterData = new ArrayList<>();
        // One map per category, in sorted order, so row i of the adapter shows categoryList entry
        // i.
        for (int i = 0; i < categoryList.size(); i++) {
            HashMap<String, String> keysMap = new HashMap<String, String>();
            // The "" + turns the display name into a String, so a null name shows as "null".
            keysMap.put("txtCategoryName", "" + AppCategoryDecorator.getCategoryDisplayName(categoryList.get(i), getContext()));
            adapterData.add(keysMap);
        }

        mAdapter = new SimpleAdapter(getActivity(), adapterData, R.layout.list_item_category, adapterKeys, textViewIds);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same sorted list the rows were built from, so the tap
                // opens the category shown in that row.
                Navigator.openCategoryThemes(categoryList.get(i));
            }
        });

    }

}

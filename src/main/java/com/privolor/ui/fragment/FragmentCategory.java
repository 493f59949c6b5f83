/*
 * Shows the themes of one category, named by the "category" argument, in the two-column list of
 * FragmentDualColumn. The static get builds the fragment with that argument, and onAttach copies
 * it into mCategory. That name then selects the local theme list, the view tag, the detail source
 * and the screen title.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.os.Bundle;

import com.privolor.ad.AdmobNativeId;
import com.privolor.data.AppAttrib;
import com.privolor.data.AppCategoryDecorator;

import titles.TitleProvider;

import java.util.List;

public class FragmentCategory extends FragmentDualColumn implements TitleProvider {

    private String mCategory;

    /**
     * Only instances built here carry the argument that onAttach reads.
     */
    static public FragmentCategory get(String categoryName) {

        Bundle args = new Bundle();
        args.putString("category", categoryName);
        FragmentCategory w = new FragmentCategory();
        w.setArguments(args);
        return w;
    }

    @Override
    public void onAttach(Context activity) {
        {
            Bundle b = getArguments();
            // Read before super.onAttach, so mCategory is already set when the base class attach
            // code runs.
            mCategory = b.getString("category");
        }

        super.onAttach(activity);
    }

    @Override
    protected List<AppAttrib> getLocalData() {return AppCategoryDecorator.getThemeListByCategory(mCategory).getList();}
    @Override
    protected AdmobNativeId getAdmobNativeId() {
        return AdmobNativeId.TAB_CATEGORIES;
    }

    @Override
    protected String getViewTag() {
        // Example: the category "space" gives the tag "Category_space".
        return "Category_" + mCategory;
    }

    @Override
    protected BaseDetailFragment.DetailSource getSourceSection() {
        return BaseDetailFragment.DetailSource.CATEG_MORE;
    }

    @Override
    protected String getSourceDetail() {
        return mCategory;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String provideTitle(Context cx) {
        return AppCategoryDecorator.getCategoryDisplayName(mCategory, cx);
    }
}

/*
 * A fragment that shows a vertical list of recommended themes from the stored config, with an ad
 * placeholder inserted as the second item. Without a network, it hides the list holder and shows a
 * no-internet message instead. A Show_Screen event with Screen=s3 is logged in both cases.
 */
package app.promo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsEvent;

import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.activation.ActivationUtils;
import com.privolor.keyboard.theme.activation.ConfigResponse;
import com.privolor.keyboard.theme.activation.ThemeAttrib;

import java.util.List;

public class MoreThemesFragment extends Fragment {

    String tag = "FragmentMoreThemes";
    RecyclerView recyclerView;

    public MoreThemesFragment() {
    }

    /**
     * The adapter keeps this same list, so removals made later through adapter.themes also change
     * it.
     */
    private void setupThemeList(List<ThemeAttrib> themes) {
        ThemeAdapter themeAdapter = new ThemeAdapter(themes, getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(themeAdapter);
    }

    private void loadYouMayLike() {
        // A null or empty list skips setupThemeList, leaving the RecyclerView with no adapter.
        List<ThemeAttrib> themes = ConfigResponse.load(getContext()).getYouMayLike();


        if (themes != null && themes.size() > 0) {

            // The placeholder at index 1 is what ThemeAdapter binds as an ad, and it is what
            // NativeAdHelper removes from index 1 when the s3 ad fails to load. A one-item list
            // becomes theme, then ad.
            ThemeAttrib ad = new ThemeAttrib();
            ad.isAd = true;
            themes.add(1, ad);
            setupThemeList(themes);
        }
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_step_3, container, false);

        return v;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        if (ActivationUtils.isNetworkAvailable(getContext())) {
            // recyclerView is assigned only on this branch, so setupThemeList must not run when
            // offline.
            recyclerView = (RecyclerView) view.findViewById(R.id.rvRecommended);
            loadYouMayLike();

        } else {
            ((RelativeLayout) view.findViewById(R.id.recyclerviewHolder)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.noInternet)).setVisibility(View.VISIBLE);
        }

        Bundle bundle = new Bundle();
        bundle.putString("Screen", "s3");
        AnalyticsEvent.logEventWithParams("Show_Screen", bundle);
    }
}

/*
 * Runs the activation flow as a pager of step fragments and keeps the header around it in step
 * with the visible page. Navigation arrives as global-bus events: next, back, and a jump to a
 * given position. The fragment receives these only while it is registered between onStart and
 * onStop. Every page selection posts a StepIndex event, moves the step indicator, then refreshes
 * the back arrow and the three header texts from that step's resources. onViewCreated gives the
 * shared ConfigViewModel its app id and locale, builds the pager and binds step 0 before any page
 * change can happen. The theme short name from the arguments is passed on to the adapter and to
 * the wallpaper and customization steps.
 */
package com.privolor.keyboard.theme.activation;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.privolor.keyboard.R;

import app.promo.ConfigViewModel;

import app.promo.PositionHolder;

import app.events.Subscribe;

import app.util.GlobalEventBus;

/**
 * Hosts the activation steps in a pager and keeps the step indicator, back arrow and header text
 * in line with the selected page. Steps come from ActivationStep2.factory, so page index
 * and step index are the same number.
 */
public class ThemeActivationFragment extends Fragment {

    private ViewStep stepView;
    private ImageView backArrow;
    private ViewPagerThemeActivation themePager;
    private FontTextView stepTitle;
    private FontTextView stepSubtitle;
    private FontTextView stepDescription;
    private StepsPagerAdapter pagerAdapter;
    private ConfigViewModel themeModel;
    private InterstitialsV1ViewModel interstitialsModel;

    /**
     * stepView.setCurrentStep runs before updateBackArrow because the arrow reads
     * stepView.currentStep; in the other order the arrow would reflect the previous page.
     */
    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Log.d("ViewPagerFragment", "onPageChangeListener - onPageSelected "+position);
            GlobalEventBus.getBus().post(new StepIndex(position));

            stepView.setCurrentStep(position);
            updateBackArrow();

            bindStepTitle(position);
            bindStepSubtitle(position);
            bindStepBadge(position);
        }
    };

    /**
     * With no arguments bundle this yields null; with a bundle that lacks the key it yields an
     * empty string.
     */
    private String getThemeShortName(){
        return getArguments() != null ? getArguments().getString("extra_theme_shortname", "") : null;
    }

    /**
     * Only the first call builds the adapter; each new pager gets it and the page listener.
     */
    private void setupPager() {
        if (pagerAdapter == null) {
            String themeShortName = getThemeShortName();
            pagerAdapter = new StepsPagerAdapter(getChildFragmentManager(), themeShortName);
        }
        themePager.setAdapter(pagerAdapter);
        themePager.setSwipeDisabled(Boolean.FALSE);
        themePager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * The app id is stored under the same key that getThemeShortName and StepsPagerAdapter read.
     */
    public static
 ThemeActivationFragment newInstance(String appId) {
        Bundle args = new Bundle();
        args.putString("extra_theme_shortname", appId);

        ThemeActivationFragment fragment = new ThemeActivationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Page 0 hides the arrow and pages 1 and up show it; INVISIBLE rather than GONE keeps the
     * arrow's space in the layout.
     */
    private void updateBackArrow(){
        boolean hasPrevious = stepView.currentStep > 0;
        backArrow.setVisibility(hasPrevious ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A title resource id above zero shows the description line with that text; zero or less hides
     * it with GONE, so it takes no space.
     */
    private void bindStepBadge(int stepIndex){
        int title = ActivationStep2.factory.create(stepIndex).getTitleRes();
        if (title > 0){
            stepDescription.setVisibility(View.VISIBLE);
            stepDescription.setText(title);
        } else {
            stepDescription.setVisibility(View.GONE);
        }
    }

    private void bindStepSubtitle(int stepIndex){
        stepSubtitle.setText(ActivationStep2.factory.create(stepIndex).getDescriptionRes());
    }

    /**
     * The step's label gets a trailing colon, so a label reading "Email" is shown as "Email:".
     */
    private void bindStepTitle(int stepIndex){
        String title = String.format("%s:", getString(ActivationStep2.factory.create(stepIndex).getLabelRes()));
        stepTitle.setText(title);
    }

    /**
     * On page 0 this returns false without moving, so the caller knows nothing happened; otherwise
     * it moves one page back and returns true.
     */
    public boolean goToPreviousPage() {
        int currentPage = themePager.getCurrentItem();
        if (currentPage <= 0) return false;

        themePager.setCurrentItem(currentPage - 1);
        return true;
    }

    @Subscribe
    public void onBackStepClickEvent(ViewStep.BackStepEvent event) {
        int currentPage = themePager.getCurrentItem();

        // Flushes pending child-fragment transactions, which the FragmentPagerAdapter commits
        // through, before the page changes.
        getChildFragmentManager().executePendingTransactions();

        // ViewPager clamps the index into range, so on page 0 the pager stays on page 0.
        themePager.setCurrentItem(currentPage - 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so other fragments of the same activity share this instance; its
        // ads are destroyed each time this fragment is created.
        interstitialsModel = ViewModelProviders.of(getActivity()).get(InterstitialsV1ViewModel.class);
        interstitialsModel.destroyAds();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);

        // Also activity-scoped; it is fetched here so onViewCreated can hand it the app id and
        // locale.
        themeModel = ViewModelProviders.of(getActivity()).get(ConfigViewModel.class);

        return rootView;
    }

    @Subscribe
    public void onNextStepClickEvent(ViewStep.NextStepEvent event) {
        int currentPage = themePager.getCurrentItem();

        getChildFragmentManager().executePendingTransactions();

        // On the last page the index is clamped, so the pager stays where it is.
        themePager.setCurrentItem(currentPage + 1);
    }

    @Subscribe
    public void onPressNavigationCircleEvent(PositionHolder message) {
        // Jumps straight to the carried index instead of stepping one page at a time.
        themePager.setCurrentItem(message.index);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the @Subscribe handlers receive events only
        // while the fragment is started.
        GlobalEventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalEventBus.unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String themeShortName = getThemeShortName();
        themeModel.setAppId(themeShortName);

        // The locale value is taken from the installed theme names for this short name.
        themeModel.setLocale(ActivationUtils.getInstalledThemeNames(getContext(), themeShortName));

        stepTitle = view.findViewById(R.id.fragment_step_header_title);
        stepSubtitle = view.findViewById(R.id.fragment_step_header_subtitle);
        stepDescription = view.findViewById(R.id.fragment_step_header_description);
        themePager = view.findViewById(R.id.fragment_view_pager_viewpager);

        setupPager();

        // The header is bound for step 0 by hand because onPageSelected is not called for the
        // pager's initial page.
        bindStepTitle(0);
        bindStepSubtitle(0);
        bindStepBadge(0);

        backArrow = view.findViewById(R.id.fragment_step_header_arrow_back);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow posts a BackStepEvent instead of moving the pager, so the back step
                // runs through onBackStepClickEvent.
                GlobalEventBus.getBus().post(new ViewStep.BackStepEvent());
            }
        });

        stepView = view.findViewById(R.id.fragment_view_pager_view_step);
        // Only a fresh creation resets the indicator to step 0 and sets the arrow to match.
        if (savedInstanceState == null) {
            stepView.setCurrentStep(0);
            updateBackArrow();
        }
    }

    /**
     * Provides one page per step type, and each page's fragment comes from the matching step.
     */
    public class StepsPagerAdapter extends FragmentPagerAdapter {

        private final String themeShortName;

        StepsPagerAdapter(FragmentManager fm, String themeShortName) {
            super(fm);
            this.themeShortName = themeShortName;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = ActivationStep2.factory.create(position).createFragment();
            // Only the wallpaper and customization steps receive the theme short name, under the
            // key this fragment uses.
            if (fragment instanceof WallpaperStepFragment) {
                Bundle args = new Bundle();
                args.putString("extra_theme_shortname", themeShortName);
                fragment.setArguments(args);
            }

            if (fragment instanceof CustomizationFragment) {
                Bundle args = new Bundle();
                args.putString("extra_theme_shortname", themeShortName);
                fragment.setArguments(args);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Pages run from 0 to the number of step types minus one, which matches the step
            // indexes the header binds.
            return ActivationStep2.factory.getTypes().length;
        }
    }
}

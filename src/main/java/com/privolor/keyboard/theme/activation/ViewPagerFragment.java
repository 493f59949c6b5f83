/*
 * Hosts the activation steps in a pager whose pages come from ActivationStep, with
 * setSwipeLocked(true) applied. While the fragment is started it listens on GlobalEventBus:
 * NextStepEvent and BackStepEvent move one page, and NavigationCircleEvent jumps to a given
 * position. Each page change posts PageSelectedEvent and updates the step indicator, the back
 * arrow and the header title, subtitle and description for that step. The theme shortname travels
 * from newInstance's arguments into ActivationViewModel and into the wallpaper and customization
 * step fragments.
 */
package com.privolor.keyboard.theme.activation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.e0;
import androidx.viewpager.widget.ViewPager;

import com.privolor.keyboard.R;
import app.util.GlobalEventBus;

/**
 * Wrapping fragment that organizes the activation view pager and steps
 */
public class ViewPagerFragment extends Fragment {

    /**
     * Receives the shortname and theme data in onViewCreated.
     */
    private ActivationViewModel themeViewModel;

    private FontTextView titleText;
    private FontTextView subtitleText;
    private FontTextView descriptionText;

    private ViewPagerThemeActivation viewPager;

    private ThemePagerAdapter pagerAdapter;

    private ImageView backArrow;

    private ViewStep viewStep;

    private InterstitialsV1ViewModel interstitialsViewModel;

    /**
     * Registered once by setUpPagerAdapter and run on each page change, including those made by
     * the event handlers below.
     */
    private final ViewPager.m pageChangeListener = new ViewPager.m() {

        @Override
        public void onPageSelected(int position) {
            String message = "onPageChangeListener - onPageSelected " + position;

            GlobalEventBus.getBus().post(new PageSelectedEvent((position)));
            // setStep must run before updateBackArrowVisibility, which reads viewStep.currentStep.
            viewStep.setStep(position);
            updateBackArrowVisibility();
            updateTitle(position);
            updateSubtitle(position);
            updateDescription(position);

        }
    };

    private String getThemeShortname() {
        return getArguments() != null ? getArguments().getString("extra_theme_shortname", "") : null;
    }

    private void setUpPagerAdapter() {
        // Only the first call per pager view builds and attaches the adapter and listener.
        // A second listener would run every update twice.
        if (viewPager.getAdapter() != null) {
            return;
        }

        String copy_lw_shortname = getThemeShortname();
        // Built on the child fragment manager, so the step fragments are children of this
        // fragment.
        pagerAdapter = new ThemePagerAdapter(getChildFragmentManager(), copy_lw_shortname);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setSwipeLocked(true);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public static ViewPagerFragment newInstance(String shortname) {
        Bundle args = new Bundle();
        // Stored under the same key that getThemeShortname reads back.
        args.putString("extra_theme_shortname", shortname);
        ViewPagerFragment fragment = new ViewPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates each step's fragment from ActivationStep by position; the page count equals the
     * number of steps.
     */
    public class ThemePagerAdapter extends androidx.fragment.app.n {

        private final String shortname;

        ThemePagerAdapter(androidx.fragment.app.j_2 fm, String copy_lw_shortname) {
            super(fm);

            this.shortname = copy_lw_shortname;
        }

        @Override
        public int getCount() {
            return ActivationStep.Companion.getSteps().length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragmentItem = ActivationStep.Companion.fromPosition(position).getFragment();
            // FragmentWallpaper and FragmentCustomization receive the shortname under the key
            // their getThemeShortname reads; other step fragments are returned as ActivationStep
            // built them.
            if (fragmentItem instanceof FragmentWallpaper) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_theme_shortname", shortname);
                fragmentItem.setArguments(bundle);
            }
            if (fragmentItem instanceof FragmentCustomization) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_theme_shortname", shortname);
                fragmentItem.setArguments(bundle);
            }
            return fragmentItem;
        }
    }

    private void updateBackArrowVisibility() {
        // back arrow is shown only after the first step
        boolean show = viewStep.currentStep > 0;
        // INVISIBLE keeps the arrow's space in the layout, unlike GONE.
        backArrow.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateDescription(int position) {
        int descriptionRes = ActivationStep.Companion.fromPosition(position).getDescriptionRes();
        // A resource id of 0 or less means the step has no description; for example, a step
        // returning 0 removes the description view from the layout.
        if (descriptionRes > 0) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(descriptionRes);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
    }

    private void updateSubtitle(int position) {
        subtitleText.setText(ActivationStep.Companion.fromPosition(position).getSubtitle());
    }

    private void updateTitle(int position) {
        // A colon is appended to the step title, so a title of Wallpaper becomes Wallpaper:.
        String title = String.format("%s:", getString(ActivationStep.Companion.fromPosition(position).getTitleRes()));
        titleText.setText(title);
    }

    /**
     * Go to prev fragment if possible
     *
     * @return if can go to previous page
     */
    public boolean goToPreviousPage() {
        int currentItem = viewPager.getCurrentItem();
        // For example, on page 2 this moves to page 1 and returns true; on page 0 it returns false
        // so the caller can handle back itself.
        if (currentItem <= 0) {
            return false;
        }
        viewPager.setCurrentItem(currentItem - 1);
        return true;
    }

    @app.events.Subscribe
    public void onBackStepClickEvent(ViewStep.BackStepEvent event) {
        // The index is read before the child fragment manager call, and then the pager moves one
        // page back; onNextStepClickEvent does the same in the forward direction.
        int currentItem = viewPager.getCurrentItem();
        getChildFragmentManager().V();
        viewPager.setCurrentItem(currentItem - 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // preload the interstitial
        interstitialsViewModel = e0.a(getActivity()).a(InterstitialsV1ViewModel.class);
        interstitialsViewModel.loadInterstitial();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pager, container, false);

        themeViewModel = e0.a(getActivity()).a(ActivationViewModel.class);

        return view;
    }

    @app.events.Subscribe
    public void onNextStepClickEvent(ViewStep.NextStepEvent event) {
        int currentItem = viewPager.getCurrentItem();
        getChildFragmentManager().V();
        viewPager.setCurrentItem(currentItem + 1);
    }

    @app.events.Subscribe
    public void onPressNavigationCircleEvent(NavigationCircleEvent event) {
        // Jumps straight to the tapped position, skipping any steps in between.
        viewPager.setCurrentItem(event.position);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration spans onStart to onStop, so bus events posted while this fragment is
        // stopped are not handled here.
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

        String shortname = getThemeShortname();
        // The view model gets the shortname and theme data before setUpPagerAdapter attaches the
        // adapter.
        themeViewModel.setThemeShortname(shortname);
        themeViewModel.setThemeData(ActivationUtils.getThemeData(getContext(), shortname));

        titleText = (FontTextView) view.findViewById(R.id.fragment_step_header_title);
        subtitleText = (FontTextView) view.findViewById(R.id.fragment_step_header_subtitle);
        descriptionText = (FontTextView) view.findViewById(R.id.fragment_step_header_description);
        viewPager = (ViewPagerThemeActivation) view.findViewById(R.id.fragment_view_pager_viewpager);

        setUpPagerAdapter();

        // The header for position 0 is filled here directly rather than through
        // pageChangeListener.
        updateTitle(0);
        updateSubtitle(0);
        updateDescription(0);

        backArrow = (ImageView) view.findViewById(R.id.fragment_step_header_arrow_back);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalEventBus.getBus().post(new ViewStep.BackStepEvent());
            }
        });

        viewStep = (ViewStep) view.findViewById(R.id.fragment_view_pager_view_step);
        // When state is being restored, the indicator is not reset to step 0 here.
        if (savedInstanceState == null) {
            // show first step
            viewStep.setStep(0);
            updateBackArrowVisibility();
        }
    }

}

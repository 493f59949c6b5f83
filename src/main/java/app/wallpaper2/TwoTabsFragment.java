/*
 * Abstract base for a two-page ViewPager with a pair of tab controls, shown as text or as icons
 * depending on usesIconTabs; the subclass supplies the pages through createAdapter. Tab clicks
 * restyle the tab and move the pager, while swipes reach the same styling through the page change
 * listener. Both paths style text and icon tabs alike, even though one set is hidden. The tab bar
 * slides above its position and back through two animators built in onResume once tabsBackground
 * has a real height. Until then hideTabs and showTabs do nothing. The fragment is registered on
 * GlobalEventBus between onStart and onStop.
 */
package app.wallpaper2;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.privolor.keyboard.R;
import com.privolor.ui.fragment.BaseFragment;

import app.util.GlobalEventBus;

public abstract class TwoTabsFragment extends BaseFragment {

    private TextView tab1, tab2;
    private ImageView tab1Icon, tab2Icon;
    private ViewPager pager;
    protected View tabsBackground, tabsContainer;

    /**
     * Requested tab bar state; it keeps repeated hide or show calls from restarting an animation.
     */
    private boolean tabsHidden;
    /**
     * Null until createAnimations runs after tabsBackground has been laid out.
     */
    private ObjectAnimator hideAnimator, showAnimator;

    private final View.OnClickListener tabClickListener = this::onTextTabClicked;

    private final View.OnClickListener iconClickListener = this::onIconTabClicked;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Every position other than 0 is styled as the second tab.
            if(position==0){
                selectText(tab1);
                selectIcon(tab1Icon);
            }else{
                selectText(tab2);
                selectIcon(tab2Icon);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };


    @Override
    public int getLayoutId() {
        return R.layout.fragment_two_tabs;
    }

    /**
     * Subclasses return true to show the icon tabs instead of the text tabs; it is read during
     * onViewCreated.
     */
    protected boolean usesIconTabs(){
        return false;
    }

    protected void hideTabs(){
        // The flag changes only when the animator exists, so a hide requested before layout is
        // dropped rather than deferred.
        if(hideAnimator != null && !tabsHidden){
            tabsHidden = true;
            hideAnimator.start();
        }
    }

    protected void showTabs(){
        if(showAnimator != null && tabsHidden){
            tabsHidden = false;
            showAnimator.start();
        }
    }

    private void selectIcon(ImageView tab){
        // Both icons are reset before one is highlighted, so exactly one carries the selected
        // background and tint.
        tab1Icon.setBackgroundResource(0);
        tab2Icon.setBackgroundResource(0);
        tab1Icon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.tab_color_unselected),
                PorterDuff.Mode.SRC_IN);
        tab2Icon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.tab_color_unselected),
                PorterDuff.Mode.SRC_IN);

        tab.setBackgroundResource(R.drawable.shape_tab_selected);
        tab.setColorFilter(ContextCompat.getColor(requireContext(), R.color.switch_color_selected),
                PorterDuff.Mode.SRC_IN);
    }

    private void selectText(TextView tab){
        tab1.setBackgroundResource(0);
        tab1.setTextColor(ContextCompat.getColor(requireContext(), R.color.tab_color_unselected));
        tab2.setBackgroundResource(0);
        tab2.setTextColor(ContextCompat.getColor(requireContext(), R.color.tab_color_unselected));

        tab.setBackgroundResource(R.drawable.shape_tab_selected);
        tab.setTextColor(ContextCompat.getColor(requireContext(), R.color.switch_color_selected));
    }

    private void onTextTabClicked(View v){
        int pos = 0;
        TextView tab = tab1;

        // Any view other than tab2 selects page 0.
        if(v.getId() == tab2.getId()){
            pos = 1;
            tab = tab2;
        }

        selectText(tab);
        // When the page actually changes, the ViewPager also calls onPageSelected, which applies
        // the same styling again.
        pager.setCurrentItem(pos);
    }

    private void onIconTabClicked(View v){
        int pos = 0;
        ImageView tab = tab1Icon;

        if(v.getId() == tab2Icon.getId()){
            pos = 1;
            tab = tab2Icon;
        }

        selectIcon(tab);
        pager.setCurrentItem(pos);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        pager = view.findViewById(R.id.viewpagerSort);
        pager.setAdapter(createAdapter());

        tabsContainer = view.findViewById(R.id.tabsContainer);
        tabsBackground = view.findViewById(R.id.tabsBackround);

        tab1 = view.findViewById(R.id.tab1);
        tab2 = view.findViewById(R.id.tab2);

        tab1.setOnClickListener(tabClickListener);
        tab2.setOnClickListener(tabClickListener);

        tab1Icon = view.findViewById(R.id.tab1Icon);
        tab2Icon = view.findViewById(R.id.tab2Icon);

        tab1Icon.setOnClickListener(iconClickListener);
        tab2Icon.setOnClickListener(iconClickListener);

        // The initial styling is applied before the page listener is attached, so
        // setCurrentItem(0) below triggers no callback.
        selectText(tab1);
        selectIcon(tab1Icon);

        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(pageChangeListener);

        tab1.setVisibility(usesIconTabs() ? View.GONE : View.VISIBLE);
        tab2.setVisibility(usesIconTabs() ? View.GONE : View.VISIBLE);

        tab1Icon.setVisibility(usesIconTabs() ? View.VISIBLE : View.GONE);
        tab2Icon.setVisibility(usesIconTabs() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Pairs with addOnPageChangeListener in onViewCreated, since the pager outlives nothing
        // past this view.
        pager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events reach this fragment only
        // while it is started.
        GlobalEventBus.getBus().register(this);
    }

    @Override
    public void onStop() {
        GlobalEventBus.getBus().unregister(this);
        super.onStop();
    }

    protected abstract androidx.viewpager.widget.PagerAdapter createAdapter();

    @Override
    public void onResume() {
        super.onResume();

        // Height is 0 before the first layout pass, so the animators wait for a layout that gives
        // them a real distance.
        if(tabsBackground.getHeight() > 0){
            createAnimations();
        }else{
            tabsBackground.addOnLayoutChangeListener(
                    new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {

                            // Layouts with zero height are skipped, and the listener stays
                            // attached until a positive height appears.
                            if(v.getHeight() <= 0)
                                return;

                            // Removed before building, so the animators are created from a single
                            // layout callback.
                            v.removeOnLayoutChangeListener(this);
                            createAnimations();
                        }
                    }
            );
        }
    }

    /**
     * The slide distance is the height plus the top margin, negated. For example, a height of 120
     * and a margin of 16 give -136, moving the bar fully above its slot. The layout params must be
     * ConstraintLayout.LayoutParams for the cast.
     */
    private void createAnimations(){
        int marginTop = ((ConstraintLayout.LayoutParams)tabsBackground.getLayoutParams()).topMargin;
        int translationY = -tabsBackground.getHeight() - marginTop;

        // Each animator is built once; later resumes reuse it even if the height has since
        // changed.
        if(hideAnimator == null){
            // With a single value, each run starts from whatever translation the view has at that
            // moment.
            hideAnimator = ObjectAnimator.ofFloat(tabsBackground,
                    View.TRANSLATION_Y,
                    translationY);
            hideAnimator.setDuration(400L);
            hideAnimator.setRepeatMode(ValueAnimator.RESTART);
            hideAnimator.setInterpolator(new AccelerateInterpolator(2f));
        }

        if(showAnimator == null){
            // Starts explicitly from the hidden offset and returns to 0.
            showAnimator = ObjectAnimator.ofFloat(tabsBackground,
                    View.TRANSLATION_Y,
                    translationY, 0);
            showAnimator.setDuration(400L);
            showAnimator.setRepeatMode(ValueAnimator.RESTART);
            showAnimator.setInterpolator(new DecelerateInterpolator(2f));
        }
    }
}

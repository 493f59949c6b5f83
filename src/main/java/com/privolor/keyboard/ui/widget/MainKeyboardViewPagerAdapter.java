/*
 * Supplies the quick-menu pager with one page per enabled tab, building each page's view from that
 * tab's factory. The enum fixes tab order and icons, and visibleTabs filters it by the enabled
 * flag. Both getCount and instantiateItem read that filtered list, so page positions index into
 * the enabled tabs in declaration order.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.privolor.keyboard.R;

import java.util.ArrayList;
import java.util.List;

public class MainKeyboardViewPagerAdapter extends PagerAdapter {

    private Context context;

    public MainKeyboardViewPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Recomputed on each call; as declared, both constants are enabled, which gives two pages.
        return KeyboardQuickMenuTabView.visibleTabs().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        List<KeyboardQuickMenuTabView> visibleTabs = KeyboardQuickMenuTabView.visibleTabs();
        KeyboardQuickMenuTabView tabInfo = visibleTabs.get(position);

        // A new view is made each time the pager instantiates the page, and destroyItem discards
        // it.
        View view = tabInfo.viewFactory.createView(container.getContext());
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check works here because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    /*
    NOTE: add new this enum in order of display left to right
     */
    public enum KeyboardQuickMenuTabView {

        settings(R.drawable.icon_menubar_settings, R.drawable.icon_menubar_settings_pressed, new TabViewFactory() {
            @Override
            public View createView(Context context) {
                return new KeyboardEmbeddedNativeAdsSettingsView(context);
            }
        },true),

        social(R.drawable.icon_menubar_social, R.drawable.icon_menubar_social_pressed, new TabViewFactory() {
            @Override
            public View createView(Context context) {
                return new KeyboardEmbeddedSocialView(context);
            }
        });

        int iconRes;
        int pressedIconRes;
        TabViewFactory viewFactory;
        private boolean enabled;

        KeyboardQuickMenuTabView(int iconRes, int pressedIconRes, TabViewFactory viewFactory) {
            // Tabs declared without a flag default to enabled.
            this(iconRes, pressedIconRes, viewFactory, true);
        }

        KeyboardQuickMenuTabView(int iconRes, int pressedIconRes, TabViewFactory viewFactory, boolean enabled) {
            this.iconRes = iconRes;
            this.pressedIconRes = pressedIconRes;
            this.viewFactory = viewFactory;
            this.enabled = enabled;
        }

        /**
         * Returns a new list on each call, in declaration order, skipping disabled tabs.
         */
        public static List<KeyboardQuickMenuTabView> visibleTabs() {
            List<KeyboardQuickMenuTabView> enabledTabs = new ArrayList<>();
            for(KeyboardQuickMenuTabView keyboardQuickMenuTabView : KeyboardQuickMenuTabView.values()) {
                if(keyboardQuickMenuTabView.isEnabled()) {
                    enabledTabs.add(keyboardQuickMenuTabView);
                }
            }
            return enabledTabs;
        }

        private boolean isEnabled() {
            return this.enabled;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getPressedIconRes() {
            return pressedIconRes;
        }
    }

    public interface TabViewFactory {

        View createView(Context context);
    }
}

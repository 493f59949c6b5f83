/*
 * A state component that records which tab is active; because the constructor is private, the
 * three factories are the only way to build one.
 */
package com.privolor.feature.state.components;

import com.privolor.feature.state.Component;
import com.privolor.ui.fragment.Tab;

public class ActiveTab implements Component {
    public Tab tab;

    private ActiveTab(Tab tab) {
        this.tab = tab;
    }

    public static ActiveTab ofTopTab() {
        return new ActiveTab(Tab.TOP_TAB);
    }

    public static ActiveTab ofNewTab() {
        return new ActiveTab(Tab.NEW_TAB);
    }

    public static ActiveTab ofLocalTab() {
        return new ActiveTab(Tab.LOCAL_TAB);
    }

}

package com.privolor.ui.fragment;

import androidx.fragment.app.Fragment;

import com.privolor.data.AppAttrib;
import com.privolor.data.PackageName;

import java.util.List;

/**
 * The carousel of theme detail pages, and the events its pages post to it.
 */
public class DetailCarouselFragment extends Fragment {

    /**
     * A page is waiting (true) or done waiting (false) for an ad before it goes on.
     */
    public static class DetailCarouselLoadingEvent {
        public final boolean loading;

        public DetailCarouselLoadingEvent(boolean loading) {
            this.loading = loading;
        }
    }

    /**
     * A page asks the carousel to show the theme of that package, among the given themes.
     */
    public static class DetailCarouselSelectAppEvent {
        public final PackageName packageName;
        public final List<AppAttrib> apps;

        public DetailCarouselSelectAppEvent(PackageName packageName, List<AppAttrib> apps) {
            this.packageName = packageName;
            this.apps = apps;
        }
    }
}

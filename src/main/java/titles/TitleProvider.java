package titles;

import android.content.Context;

/**
 * A screen that names itself: its title goes into the action bar when it is shown.
 */
public interface TitleProvider {
    String provideTitle(Context context);
}

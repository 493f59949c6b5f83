/*
 * Supplies the drawer icons in list order. The icon at index 9 switches to a red variant while
 * fewer than 7 whole days have passed since install: 6.9 days truncates to 6 and stays red.
 */
package com.privolor.ui.fragment;

import android.content.Context;

import com.privolor.keyboard.R;
import com.privolor.statistics.UserActivity;

import java.util.concurrent.TimeUnit;

public class FragmentDrawer extends BaseFragmentDrawer {

    @Override
    protected int[] getIcons(Context context) {
        // Highlighted icon during the first week
        int qtDrawable = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - UserActivity.getInstance(context).getInstallDateMs()) < 7L
                ? R.drawable.ic_qt_red : R.drawable.ic_qt;

        // There are 16 ids. Index 0 is 0, and the 0 at index 10 marks a divider, so neither row
        // gets an icon.
        return new int[]{0, R.drawable.ic_perm_media_black_24dp, R.drawable.ic_palette_black_24dp, R.drawable.ic_ondemand_video_black_24dp,
                R.drawable.ic_library_music_black_24dp, R.drawable.ic_translate_black_24dp,
                R.drawable.ic_settings_black_24dp, R.drawable.ic_my_data, R.drawable.ic_removeads, qtDrawable, 0 /*divider*/,
                R.drawable.ic_facebook_box_grey600_24dp, R.drawable.ic_grade_black_24dp, R.drawable.ic_chat_black_24dp,
                R.drawable.ic_sort_black_24dp, R.drawable.ic_supervisor_account_black_24dp};
    }
}

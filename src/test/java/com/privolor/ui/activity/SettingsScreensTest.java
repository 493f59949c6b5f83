/*
 * Hosts each settings fragment alone in a bare AppCompatActivity, clicks its controls as a user
 * would, and reads the result back through what the rest of the program reads it with. Depending
 * on the screen, that is ThemeManager, default shared preferences, a SettingsCardAll toggle,
 * GDPRHelper or SmartLockerSettingsFragment.isSmartLockerEnabled. Where a starting value is
 * asserted first, the click is shown to change it. No MainActivity or server is involved; the show
 * helper sets up the activity and runs pending main-looper work before it returns.
 */
package com.privolor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privolor.data.SettingsCardAll;
import com.privolor.gdpr.GDPRHelper;
import com.privolor.keyboard.R;
import com.privolor.sound.SoundPoolManager;
import com.privolor.ui.adapter.Font;
import com.privolor.ui.adapter.FontListItem;
import com.privolor.ui.fragment.AnimationFragment;
import com.privolor.ui.fragment.FontsListSettingsFragment;
import com.privolor.ui.fragment.LanguagesDictionariesFragment;
import com.privolor.ui.fragment.MyDataFragment;
import com.privolor.ui.fragment.SmartLockerSettingsFragment;
import com.privolor.ui.fragment.SettingsViewPagerFragment;
import com.privolor.ui.fragment.SoundSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.settings.ThemeManager;

/**
 * Settings screens: the choice made on a screen is stored and read back by the code
 * that uses it. (That the screens open from MainActivity's extras is MainActivityTest's part.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Builds a plain AppCompatActivity and adds the fragment to its content view with commitNow,
     * so the fragment is attached and created before this returns.
     */
    private static AppCompatActivity show(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // The theme is applied before setup, which creates the activity, so the fragment's views
        // inflate against AppTheme's attributes.
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Runs any transactions still pending and then idles the main looper, so work posted
        // during creation has run before the caller looks up views.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The key sound picked in the list is the one ThemeManager hands the keyboard. */
    @Test
    public void soundChoiceIsReadBackByThemeManager() {
        SoundSettingFragment fragment = new SoundSettingFragment();
        AppCompatActivity activity = show(fragment);

        RadioGroup group = fragment.requireView().findViewById(R.id.radioSoundGroup);
        // Checking the button whose id is SoundFrog's default resource id stands for the user
        // picking that sound.
        group.check(SoundPoolManager.SoundDef.SoundFrog.getDefaultResId());
        // Idling runs any work posted by the group's change handling before ThemeManager is asked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SoundPoolManager.SoundDef.SoundFrog, ThemeManager.getInstance(activity).getSoundDef());
    }

    /** The font chosen on the customization screen's fonts tab is kept for the keyboard. */
    @Test
    public void fontChoiceIsReadBackByThemeManager() {
        SettingsViewPagerFragment pager = new SettingsViewPagerFragment();
        AppCompatActivity activity = show(pager);
        FontsListSettingsFragment fragment = null;
        // The fonts tab is a child fragment of the pager. The loop keeps the last match, and
        // assertNotNull stops the test if none was created.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof FontsListSettingsFragment) {
                fragment = (FontsListSettingsFragment) f;
            }
        }
        assertNotNull(fragment);

        // Activating custom fonts is what the later check of font.settings.custom.activation reads
        // back.
        fragment.requireView().findViewById(R.id.rlCustomFontActivate).performClick();
        ListView list = fragment.requireView().findViewById(R.id.listView);
        // Without a layout pass the ListView has no child views and getChildAt returns null, so it
        // is measured and laid out by hand at 1080 by 4000 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Row 2 is clicked and the same index is read from the adapter below, so the expected
        // value follows whichever font sits there.
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Font font = ((FontListItem) list.getAdapter().getItem(2)).font;
        // What the keyboard's typeface lookup (ThemeManager.getDefaultTypeface) reads.
        assertTrue(ThemeManager.getInstance(activity).getThemePreferences()
                .getBoolean("font.settings.custom.activation", false));
        // The stored key is the font's source and label joined by a slash; a source S and a label
        // L give S/L.
        assertEquals(font.getSource() + "/" + font.getLabel(), ThemeManager.getInstance(activity)
                .getThemePreferences().getString("default.font.key.name", ""));
    }

    /** The animation switch is stored where the keyboard's animation toggle reads it. */
    @Test
    public void animationSwitchIsStored() {
        AnimationFragment fragment = new AnimationFragment();
        AppCompatActivity activity = show(fragment);
        // getBoolean's default of true also makes this hold when the key was never written, so the
        // first assert accepts either a stored true or an absent key.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("background.anim", true));

        // A click on the rlAnim row must store false under background.anim.
        fragment.requireView().findViewById(R.id.rlAnim).performClick();

        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("background.anim", true));
    }

    /** The number-row choice on the languages screen is what the keyboard's card reads. */
    @Test
    public void languageScreenChoiceIsReadByKeyboardCard() {
        AppCompatActivity activity = show(new LanguagesDictionariesFragment());
        // The number row starts off, so the toggle reading on after the click shows the screen's
        // choice reached it.
        assertFalse(SettingsCardAll.NumberRow.getToggle().isOn(activity));

        android.preference.PreferenceFragment screen = null;
        // The preferences sit in a framework PreferenceFragment, so the platform fragment manager
        // is searched rather than the support one; the last match is kept.
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof android.preference.PreferenceFragment) {
                screen = (android.preference.PreferenceFragment) f;
            }
        }
        assertNotNull(screen);
        ListView list = screen.getView().findViewById(android.R.id.list);
        Preference numberRow = screen.findPreference("numberRowActive");
        // Finds the numberRowActive row by identity in the adapter and clicks it through
        // performItemClick, the path a tap on the list takes.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == numberRow) {
                list.performItemClick(null, i, i);
            }
        }

        assertTrue(SettingsCardAll.NumberRow.getToggle().isOn(activity));
    }

    /**
     * Stopping tracking on the my-data screen, once confirmed, turns tracking off; backing
     * out of the question first leaves the switch off and tracking on.
     */
    @Test
    public void myDataStopTrackingIsStored() {
        AppCompatActivity activity = show(new MyDataFragment());
        // Tracking starts enabled.
        assertTrue(GDPRHelper.isDataTrackingEnabled(activity));
        CompoundButton stopTracking = activity.findViewById(R.id.stop_tracking_switch);

        // The first click opens a question, and cancelling it is the back-out path. The looper is
        // idled after each step so the dialog and its listeners have run.
        stopTracking.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stopTracking.isChecked());
        assertTrue(GDPRHelper.isDataTrackingEnabled(activity));

        stopTracking.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is cast to the AppCompat AlertDialog to reach its positive button.
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(GDPRHelper.isDataTrackingEnabled(activity));
    }

    /** The smart-locker switch is stored where the locker's service checks it. */
    @Test
    public void smartLockerSwitchIsStored() {
        AppCompatActivity activity = show(new SmartLockerSettingsFragment());
        // The locker starts enabled, and one click on the switch must store it as off.
        assertTrue(SmartLockerSettingsFragment.isSmartLockerEnabled(activity));

        activity.findViewById(R.id.switchEnableSmartLocker).performClick();

        assertFalse(SmartLockerSettingsFragment.isSmartLockerEnabled(activity));
    }
}

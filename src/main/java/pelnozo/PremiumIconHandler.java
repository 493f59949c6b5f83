/*
 * Picks a promotional icon and hands it to a listener, rotating through three cases stored in
 * multiprocess preferences: wallpaper theme, keyboard theme and wallpaper app. start stores the
 * listener and reads the case. The theme cases fetch a list from the content API, replace the
 * cached list and pick the next entry by a saved per-list index. A 24-hour timer kept in
 * preferences moves the stored case on, so later starts use the next one.
 */
package pelnozo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.privolor.ad.AdManager;
import com.privolor.data.AppAttrib;
import com.privolor.helper.MultiprocessPreferences;

import app.content.ApiClient;
import app.content.ApiClient.ContentApi;
import app.util.CooldownTimer;

import config.ServerUrl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PremiumIconHandler {

	/**
	 * Replaced by updateCaseFromPrefs before any dispatch; it stays "native" only if the stored
	 * number is outside 1 to 3, since that switch has no default.
	 */
	private String currentCase = "native";
	private Context context;
	private ImageView iconView;
	private List<AppAttrib> keyboardApps = new ArrayList<>();
	private List<AppAttrib> wallpaperThemes = new ArrayList<>(); //only keep from server
	private CooldownTimer clickedCooldown;

	private ContentApi api;

	/**
	 * Set only by start, the sole entry into the icon flow; the callbacks use it without a null
	 * check.
	 */
	private PremiumIconListener listener;

	public PremiumIconHandler(Context context) {
		this.context = context;
		api = ApiClient.createService(ContentApi.class);
	}

	/**
	 * Takes the first cached wallpaper theme without advancing any rotation index, and reports
	 * nothing while that cache is empty.
	 */
	private void showNativeIcon() {
		Bundle bundle = new Bundle();
		bundle.putString("type", "native");

		AppAttrib appAttrib = getFirstWallpaperTheme();

		if (!appAttrib.equals(AppAttrib.EMPTY)) {
			listener.onPremiumIconReady(bundle, appAttrib);
		}

	}

	/**
	 * Next keyboard app in rotation; advances the saved index.
	 *
	 * @return app you can load icon with
	 */
	private AppAttrib nextKeyboardApp() {

		if (keyboardApps == null) return AppAttrib.EMPTY;

		int size = keyboardApps.size();
		int index = getNextKeyboardIndex();
		if (size == 0) {
			return AppAttrib.EMPTY;
		}
		// Example with three apps: stored index 2 returns the third and saves 3; the next call
		// sees 3, wraps to the first and saves 0; the call after that returns the first again and
		// saves 1.
		if (index < size) {
			saveNextKeyboardIndex(index + 1);
			return keyboardApps.get(index);
		} else {
			saveNextKeyboardIndex(0);
			return keyboardApps.get(0);
		}
	}

	private AppAttrib getFirstWallpaperTheme() {

		if (wallpaperThemes == null || wallpaperThemes.isEmpty() || wallpaperThemes.get(0) == null) {
			return AppAttrib.EMPTY;
		}

		return wallpaperThemes.get(0);
	}

	private void updateCaseFromPrefs() {
		int whichCase = MultiprocessPreferences.getPreferences(context).readInt("wich_case", 1);
		switch (whichCase) {
			case 1:
				currentCase = "wallpaper_theme";
				break;
			case 2:
				currentCase = "keyboard_theme";
				break;
			case 3:
				currentCase = "wallpaper_app";
		}
	}

	/**
	 * Next wallpaper theme item from server; advances the saved index.
	 *
	 * @return theme to set and load icon with
	 */
	private AppAttrib nextWallpaperTheme() {

		if (wallpaperThemes == null) return AppAttrib.EMPTY;

		int size = wallpaperThemes.size();
		int index = getNextWallpaperIndex();

		if (size == 0) {
			return AppAttrib.EMPTY;
		}

		if (index < size) {
			saveNextWallpaperIndex(index + 1);
			return wallpaperThemes.get(index);
		} else {
			saveNextWallpaperIndex(0);
			return wallpaperThemes.get(0);
		}
	}

	private void loadKeyboardTheme() {

		// The fetch runs on an IO thread and the result is handled on the main thread, so the
		// listener is called there; a failure is only logged and no icon is reported.
		api.getKeyboardList()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						response -> {
							handleKeyboardThemes(response);
						},
						error -> {
							onKeyboardThemeError(error);
						});
	}

	private void initIcon() {
		updateCaseFromPrefs();
		iconView = new ImageView(context);
		showPremiumIcon();
	}

	private void showPremiumIcon() {

		// When ads are blocked, the native case is skipped by moving to the next stored case and
		// rereading it before dispatch.
		if (AdManager.getInstance().isAdBlocked(context) && currentCase.equals("native")) {
			advanceCase(context);
			updateCaseFromPrefs();
		}

		switch (currentCase) {


			case "native":
				showNativeIcon();
				break;
			case "keyboard_theme":
				loadKeyboardTheme();
				break;
			case "wallpaper_theme":
				loadWallpaperTheme();
				break;
			case "wallpaper_app":
				loadWallpaperApp();
				break;
		}

		// The case timer is checked after dispatch, so an advance here affects only the next
		// start: an unset timer is just started, and an expired one is restarted and moves the
		// case on.
		CooldownTimer caseCooldown = new CooldownTimer(context, "premium_icon_case_cooldown", TimeUnit.HOURS.toMillis(24));
		if (caseCooldown.isNotSet()) {
			caseCooldown.start();
		} else if (caseCooldown.isCooldownOver()) {
			caseCooldown.start();
			advanceCase(context);

		}
	}

	private void loadWallpaperApp() {
		// With the package already installed, the case moves on and no icon is reported for this
		// start.
		if (isPackageInstalled("com.privolor.livewallpaper")) {
			advanceCase(context);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("type", "wallpaper_app");

		// Gets an empty AppAttrib and no "url" key; the bundle type alone tells the listener what
		// to show.
		listener.onPremiumIconReady(bundle, new AppAttrib());
	}

	private void loadWallpaperTheme() {
		api.getWallpapers()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						response -> {
							handleWallpaperThemes(response);
						},
						error -> {
							onWallpaperThemeError(error);
						});
	}

	// cycles the stored case through 1..3
	public static void advanceCase(Context context) {
		MultiprocessPreferences.PreferencesAccessor prefs = MultiprocessPreferences.getPreferences(context);
		int whichCase = prefs.readInt("wich_case", 1);
		// Example: 3 becomes 1, 1 becomes 2, and a stored 0 becomes 1.
		if (whichCase < 3) {
			whichCase++;
		} else {
			whichCase = 1;
		}

		prefs.edit().putInt("wich_case", whichCase).apply();
	}

	private void handleKeyboardThemes(List<AppAttrib> apps) throws Exception {

		// The response replaces the cache before picking, so the saved index applies to the newest
		// list.
		keyboardApps.clear();
		keyboardApps.addAll(apps);

		Bundle bundle = new Bundle();
		bundle.putString("type", "keyboard_theme");

		AppAttrib keyboardApp = nextKeyboardApp();

		if (null != keyboardApp && !keyboardApp.equals(AppAttrib.EMPTY)) {
			// The URL is the server base URL plus "images/" plus the app's icon field, passed
			// under "url".
			String urlToIcon = ServerUrl.getBaseUrl(context) + "images/" + keyboardApp.icon;
			bundle.putString("url", urlToIcon);
			Log.d("PremiumIconHandler", urlToIcon);

			listener.onPremiumIconReady(bundle, keyboardApp);
		}

	}

	private static void onKeyboardThemeError(Throwable error) throws Exception {
		Log.e("PremiumIconHandler", "handleKeyboardTheme", error);
	}

	private void handleWallpaperThemes(List<AppAttrib> themes) throws Exception {

		wallpaperThemes.clear();
		wallpaperThemes.addAll(themes);

		Bundle bundle = new Bundle();
		bundle.putString("type", "wallpaper_theme");

		AppAttrib theme = nextWallpaperTheme();

		if (!theme.equals(AppAttrib.EMPTY)) {

			// Wallpaper themes build the URL from the preview field rather than icon.
			String urlToIcon = ServerUrl.getBaseUrl(context) + "images/" + theme.preview;
			bundle.putString("url", urlToIcon);

			Log.d("PremiumIconHandler", urlToIcon);

			listener.onPremiumIconReady(bundle, theme);
		}

	}

	private static void onWallpaperThemeError(Throwable error) throws Exception {
		Log.e("PremiumIconHandler", "handleWallpaperTheme", error);
	}

	public boolean isClickCooldownActive() {
		clickedCooldown = new CooldownTimer(context, "premium_icon_clicked_cooldown", TimeUnit.HOURS.toMillis(24));

		// Returns true once the stored click timer reports its 24-hour period over, and false
		// while it runs.
		if (clickedCooldown.isCooldownOver()) {
			return true;
		}

		return false;
	}

	public int getNextKeyboardIndex() {
		return MultiprocessPreferences.getPreferences(context).readInt("next_index_for_keyboard", 0);
	}

	public int getNextWallpaperIndex() {
		return MultiprocessPreferences.getPreferences(context).readInt("next_index_for_wallpaper", 0);
	}

	public boolean isPackageInstalled(String packagename) {

		PackageManager pm = context.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, the only case
			// that returns false.
			pm.getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public void start(PremiumIconListener premiumIconListener) {
		this.listener = premiumIconListener;
		initIcon();
	}

	public void saveNextKeyboardIndex(int index) {
		MultiprocessPreferences.getPreferences(context).edit().putInt("next_index_for_keyboard", index).apply();
	}

	public void saveNextWallpaperIndex(int index) {
		MultiprocessPreferences.getPreferences(context).edit().putInt("next_index_for_wallpaper", index).apply();
	}

	public interface PremiumIconListener {
		void onPremiumIconReady(Bundle bundle, AppAttrib theme);
	}

}

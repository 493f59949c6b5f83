/*
 * Hosts a libGDX renderer inside an Android fragment that shows a wallpaper preview. onCreateView
 * builds the renderer from a directory path taken from the fragment arguments and attaches the
 * touch listener to the view it returns. Each touch goes to the renderer and then to a subject
 * that callers observe through getTouchEvents. addProcessor and removeProcessor pass presets to
 * that same renderer.
 */
package app.wallpaper4;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.privolor.livewallpaper.libgdx.LiveWallpaperApplication;

import io.reactivex.Observable;
import app.vfx.VfxPreset;

import io.reactivex.subjects.PublishSubject;

import java.io.File;

public class LibgdxPreviewFragment extends AndroidFragmentApplication {

    /**
     * Hot subject: observers only get touches that arrive after they subscribe.
     */
    private PublishSubject<MotionEvent> touchEvents = PublishSubject.create();

    /**
     * Null until onCreateView runs, so the processor methods need the view to be created first.
     */
    private LiveWallpaperApplication renderer;

    // Forwards touches to the renderer and publishes them; never consumes the event
    private final View.OnTouchListener touchListener = (v, event) -> {
        // Touches that arrive before the renderer exists are neither forwarded nor published.
        if (renderer == null) return false;

        renderer.handleTouch(event);
        touchEvents.onNext(event);

        return false;
    };

    /**
     * Returns an empty string when there are no arguments or no key, so the path built from it
     * ends at the wallpapers directory.
     */
    private String getWallpaperPackageName() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return "";
        }
        if (!bundle.containsKey("arg_wallpaper_packagename")) {
            return "";
        }
        return getArguments().getString("arg_wallpaper_packagename", "");
    }

    /**
     * Stores the id under the same key that getWallpaperPackageName reads.
     */
    public static LibgdxPreviewFragment newInstance(String wallpaperUid) {
        LibgdxPreviewFragment fragment = new LibgdxPreviewFragment();

        Bundle bundle = new Bundle();
        bundle.putString("arg_wallpaper_packagename", wallpaperUid);

        fragment.setArguments(bundle);

        return fragment;
    }

    public Observable<MotionEvent> getTouchEvents() {
        return touchEvents;
    }

    public void addProcessor(VfxPreset preset) {
        renderer.addProcessor(preset);
    }
    public void removeProcessor(VfxPreset preset) {
        renderer.removeProcessor(preset);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        // The trailing slash is dropped by File, so the "/" added below is what separates the id;
        // for "abc" the result is <filesDir>/wallpapers/abc.
        String wallpapersDir = new File(context.getFilesDir(), "wallpapers/").getAbsolutePath();

        String wallpaperPackageName = getWallpaperPackageName();
        String idPath = wallpapersDir + "/" + wallpaperPackageName;

        renderer = new LiveWallpaperApplication(getContext(), idPath);
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        // Turns off the accelerometer, gyroscope and compass, so the preview reacts only to touch.
        configuration.useAccelerometer = false;
        configuration.useGyroscope = false;
        configuration.useCompass = false;

        View gameView = initializeForView(renderer, configuration);
        gameView.setOnTouchListener(touchListener);
        // Makes the view clickable and focusable so that it keeps getting touch events.
        gameView.setClickable(true);
        gameView.setFocusable(true);
        return gameView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LibgdxPreviewFragment", "onResume");
    }

}

/*
 * Shows a looping frame animation from the loader_wave drawable as the splash screen, and inflates
 * its own layout without calling the base onCreateView.
 */
package com.privolor.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privolor.keyboard.R;

public class SplashScreenFragment extends BaseFragment {
    public static final String TAG = "SplashScreenFragment";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_splash_screen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView loadingScreenAnimationView = view.findViewById(R.id.splash_screen_animation);
        loadingScreenAnimationView.setBackgroundResource(R.drawable.loader_wave);
        AnimationDrawable waveLoadingAnim = (AnimationDrawable) loadingScreenAnimationView.getBackground();
        // setOneShot(false) repeats the frames, and setVisible(true, true) restarts them from the
        // first frame.
        waveLoadingAnim.setOneShot(false);
        waveLoadingAnim.setVisible(true, true);
        // Start is deferred by posting to the image view, so it runs on the UI thread once the
        // view is attached. An AnimationDrawable started before attachment can stay on its first
        // frame.
        loadingScreenAnimationView.post(new Runnable() {
            @Override
            public void run() {
                waveLoadingAnim.start();
            }
        });
    }
}

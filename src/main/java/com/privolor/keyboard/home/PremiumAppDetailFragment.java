/*
 * Shows a dialog for the premium theme that PremiumApp reports for this context. onViewCreated
 * reads the theme id and video file name, places an ExoPlayerFragment for that video in the video
 * slot, and wires the download button to PremiumApp.startDownload. The small container is hidden
 * at start. Event bus registration follows onResume and onPause.
 */
package com.privolor.keyboard.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.s;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.feature.config.AssetPaths;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.PremiumApp;
import com.privolor.ui.fragment.ExoPlayerFragment;
import com.privolor.utils.AppNavigator;
import com.privolor.utils.EventBusHelper;
import com.privolor.utils.StringUtils;

import io.reactivex.disposables.a;

public class PremiumAppDetailFragment extends DialogFragment {

    private String themeName;
    private String videoFileName;

    private a disposables = new a();
    private ViewGroup videoContainer;
    private TextView downloadButton;

    public PremiumAppDetailFragment() {
    }

    private String getSourceType() {
        return "wallpaper";
    }

    private void playVideoIfReady() {

        boolean containerFilled = isContainerFilled();

        if(containerFilled) {
        }
    }

    /**
     * For example, file name "neon.mp4" gives the media base URL followed by "videos/neon.mp4"; it
     * relies on loadThemeInfo having run first.
     */
    private String getVideoUrl() {

        return AssetPaths.getMediaBaseUrl(getContext()) + "videos/" + videoFileName;
    }

    private boolean isContainerFilled() {
        return videoContainer != null && videoContainer.getChildCount() > 0;
    }

    /**
     * With no stored app id it returns at once and leaves both fields unset. Otherwise the file
     * name defaults to the extracted name plus ".mp4", e.g. "neon" gives "neon.mp4".
     */
    private void loadThemeInfo() {

        Context context = getContext();
        String theme = PremiumApp.getAppId(context);
        if(StringUtils.isEmpty(theme))
            return;
        themeName = AppNavigator.extractName(theme);
        videoFileName = PremiumApp.getVideoFileName(context);
        if(TextUtils.isEmpty(videoFileName))
            videoFileName = themeName + ".mp4";

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premiumapp, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusHelper.unregister(this);
        this.disposables.e();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.register(this);
        playVideoIfReady();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before getVideoUrl below, which reads videoFileName.
        loadThemeInfo();

        videoContainer = view.findViewById(R.id.wallpaper_detail_native_small);
        // Hidden from the start; isContainerFilled reads its child count.
        videoContainer.setVisibility(View.GONE);

        downloadButton = view.findViewById(R.id.wallpaper_detail_download);
        downloadButton.setOnClickListener(downloadClickListener);

        ExoPlayerFragment playerFragment = ExoPlayerFragment.newInstance(getVideoUrl(), getSourceType());

        // Uses the child fragment manager, so the player lives within this dialog. It goes into
        // R.id.wallpaper_detail_video under the tag "ExoPlayerFragment".
        s ft = getChildFragmentManager()
                .j();

        ft.r(R.id.wallpaper_detail_video, playerFragment, "ExoPlayerFragment");
        ft.i();
    }

    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes only the context; the theme to download is taken from what PremiumApp has
            // stored.
            PremiumApp.startDownload(getContext());
        }
    };
}

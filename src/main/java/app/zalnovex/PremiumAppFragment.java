/*
 * Dialog fragment for a premium app: plays the current app's preview video in a child ExoPlayer
 * fragment and opens the premium link when the download button is tapped. The native ad container
 * is hidden at view creation, and onResume only queries whether it has children. The fragment is
 * registered on the global event bus only between onResume and onPause, and its disposables are
 * cleared on pause.
 */
package app.zalnovex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.theme2.ThemeUtils;
import app.util.GlobalEventBus;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.data.AppAttrib;
import com.privolor.keyboard.R;
import com.privolor.ui.fragment.ExoPlayerFragment;

import io.reactivex.disposables.CompositeDisposable;

public class PremiumAppFragment extends DialogFragment {
    private CompositeDisposable disposables = new CompositeDisposable();
    private FirebaseAnalytics analytics;

    private ViewGroup detailNativeContainer;
    private TextView detailDownloadButton;

    public PremiumAppFragment() {
    }

    private void checkNativeAdVisibility() {
        hasNativeAdChild();
    }

    private String getContentType() {
        return "wallpaper";
    }

    /**
     * Returns an empty URL when no current app is found, otherwise the app's preview video field.
     */
    private String getPreviewVideoUrl() {
        AppAttrib app = ThemeUtils.getCurrentAppAttrib(requireContext());
        if (app == null) return "";
        return app.preview_video;
    }

    private boolean hasNativeAdChild() {
        // False before the view exists; true only once something has been added to the container.
        if (detailNativeContainer == null) return false;
        return detailNativeContainer.getChildCount() > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_premiumapp, viewGroup, false);
        return v;
    }

    private final View.OnClickListener clickListener = this::onDownloadClicked;

    private void onDownloadClicked(View view) {
        ThemeUtils.openPremiumLink(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the register in onResume.
        GlobalEventBus.unregister(this);

        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        GlobalEventBus.register(this);

        checkNativeAdVisibility();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        detailNativeContainer = (ViewGroup) view.findViewById(R.id.wallpaper_detail_native_small);
        // Hidden at start; nothing here adds children to it.
        detailNativeContainer.setVisibility(View.GONE);

        detailDownloadButton = (TextView) view.findViewById(R.id.wallpaper_detail_download);
        detailDownloadButton.setOnClickListener(clickListener);

        // The child is added with replace under a fixed tag, so the container holds at most one
        // player fragment.
        ExoPlayerFragment exoFragment = ExoPlayerFragment.newInstance(
                getPreviewVideoUrl(),
                getContentType());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.wallpaper_detail_video, exoFragment, "ExoPlayerFragment")
                .commit();
    }
}

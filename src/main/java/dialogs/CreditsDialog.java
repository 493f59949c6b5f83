/*
 * Shows a full-screen credits dialog that lists libraries with their links. onCreate sets a
 * full-screen style. onCreateView inflates the layout, sizes the window and fills a RecyclerView
 * through CreditsAdapter with the pairs from buildLibraryList. It also wires the root, close and
 * positive views to dismiss the dialog.
 */
package dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.R;

import java.util.ArrayList;
import java.util.List;

public class CreditsDialog extends DialogFragment {

    /**
     * Each pair is a display name and a link, and the list order is the display order. A new list
     * is built on every call.
     */
    private List<Pair<String, String>> buildLibraryList() {
        List<Pair<String, String>> libs = new ArrayList<>();

        libs.add(new Pair<>("Android Jetpack", "https://github.com/androidx/androidx"));
        libs.add(new Pair<>("Material Components", "https://github.com/material-components/material-components-android"));

        libs.add(new Pair<>("GSON", "https://github.com/google/gson"));
        libs.add(new Pair<>("Volley", "https://github.com/google/volley"));
        libs.add(new Pair<>("Retrofit", "https://github.com/square/retrofit"));
        libs.add(new Pair<>("OkHttp", "https://github.com/square/okhttp"));

        libs.add(new Pair<>("Kohii", "https://github.com/eneim/kohii"));
        libs.add(new Pair<>("ExoPlayer", "https://github.com/google/ExoPlayer"));
        libs.add(new Pair<>("LibGDX", "https://github.com/libgdx/libgdx"));

        libs.add(new Pair<>("Joda Time", "https://github.com/JodaOrg/joda-time"));
        libs.add(new Pair<>("Otto Event Bus", "https://github.com/square/otto"));

        libs.add(new Pair<>("Glide", "https://github.com/bumptech/glide"));
        libs.add(new Pair<>("Picasso", "https://github.com/square/picasso"));
        libs.add(new Pair<>("Lottie", "https://github.com/airbnb/lottie-android"));

        libs.add(new Pair<>("RxBinding", "https://github.com/JakeWharton/RxBinding"));
        libs.add(new Pair<>("Discrete Scroll View", "https://github.com/yarolegovich/DiscreteScrollView"));
        libs.add(new Pair<>("Crystal Range SeekBar", "https://github.com/syedowaisali/crystal-range-seekbar"));
        libs.add(new Pair<>("BottomNavigationViewEx", "https://github.com/ittianyu/BottomNavigationViewEx"));
        libs.add(new Pair<>("Android-Image-Cropper", "https://github.com/ArthurHub/Android-Image-Cropper"));
        libs.add(new Pair<>("Android NDK GIF Library", "https://github.com/waynejo/android-ndk-gif"));

        libs.add(new Pair<>("NineOldAndroids", "https://github.com/JakeWharton/NineOldAndroids"));
        libs.add(new Pair<>("Android Easing Functions", "https://github.com/daimajia/AnimationEasingFunctions"));

        libs.add(new Pair<>("Java HTML Parser", "https://github.com/jhy/jsoup"));
        libs.add(new Pair<>("NetCipher", "https://github.com/guardianproject/NetCipher"));
        libs.add(new Pair<>("Rhino: JavaScript in Java", "https://github.com/mozilla/rhino"));
        libs.add(new Pair<>("Android Color Picker", "https://github.com/yukuku/ambilwarna"));

        return libs;
    }

    /**
     * The three click handlers do the same thing. dismissAllowingStateLoss also works after the
     * activity has saved its state, at the cost that the dismissal may be missing from that saved
     * state.
     */
    private void onRootClicked(final View v) {
        dismissAllowingStateLoss();
    }

    private void onCloseClicked(final View v) {
        dismissAllowingStateLoss();
    }

    private void onPositiveClicked(final View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is called here and not
        // in onCreateView.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.dialog_credits2, container);
        // The null checks cover a fragment that is embedded rather than shown as a dialog, where
        // there is no dialog or window.
        if (getShowsDialog() && getDialog() != null && getDialog().getWindow() != null) {
            // MATCH_PARENT in both directions makes the window cover the screen instead of
            // wrapping the layout. The transparent drawable replaces the theme's window
            // background, so only the layout's own drawing shows.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final View root = result.findViewById(R.id.root);
        final View close = result.findViewById(R.id.close);
        final RecyclerView libraries = result.findViewById(R.id.libraries);
        final View positive = result.findViewById(R.id.pos_btn);

        final List<Pair<String, String>> libs = buildLibraryList();

        // requireContext does not throw here, because onCreateView runs while the fragment is
        // attached.
        libraries.setAdapter(new CreditsAdapter(requireContext(), libs));
        libraries.setLayoutManager(new LinearLayoutManager(getContext()));

        // Taps on the root that no child consumes also dismiss, so tapping empty space closes the
        // dialog.
        root.setOnClickListener(this::onRootClicked);
        close.setOnClickListener(this::onCloseClicked);
        positive.setOnClickListener(this::onPositiveClicked);
        return result;
    }
}

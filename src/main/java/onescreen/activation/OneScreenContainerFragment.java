package onescreen.activation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.activation.ActivationUtils;
import com.privolor.keyboard.theme.activation.onescreen.home.OneHomeFragment;
import com.privolor.keyboard.theme.activation.onescreen.home.OneHomeViewModel;

import app.promo.ConfigViewModel;

/**
 * Hosts the one-screen activation flow in a child fragment stack
 */
public class OneScreenContainerFragment extends Fragment {

    private ConfigViewModel viewModel;

    private String getThemeShortName() {
        // Returns null when there are no arguments, and "" when the key is absent.
        return getArguments() != null ? getArguments().getString("extra_theme_shortname", "") : null;
    }

    /**
     * The short name travels in the arguments, so it is still there when the framework recreates
     * the fragment.
     */
    public static OneScreenContainerFragment newInstance(String themeShortName) {
        Bundle args = new Bundle();
        args.putString("extra_theme_shortname", themeShortName);
        OneScreenContainerFragment frag = new OneScreenContainerFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Traverse back the child fragment stack when user clicks the back button
     * instead of disposing the container
     * @return true if back navigation successful
     */
    public boolean onBackPressed() {
        // Returns false when getBackStackEntryCount() is 1 or less, which leaves the back press to the caller.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(ConfigViewModel.class);
        final String shortName = getThemeShortName();
        viewModel.setThemeShortName(getThemeShortName());
        viewModel.setInstalledThemeNames(ActivationUtils.getInstalledThemeNames(getContext(), shortName));
        // The view model is scoped to the activity and observed with this fragment as the
        // lifecycle owner, so observation ends when this fragment is destroyed.
        // After recreation, the value already held by the live data was handled before, so its
        // first delivery to this fragment is not acted on.
        final InterstitialViewModel interstitial = ViewModelProviders.of(getActivity()).get(InterstitialViewModel.class);
        final boolean[] skipHeldValue = {savedInstanceState != null && interstitial.getUserActionLiveData().getValue() != null};
        interstitial.getUserActionLiveData().observe(this, action -> {
            if (skipHeldValue[0]) {
                skipHeldValue[0] = false;
                return;
            }
            onUserAction(action);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onescreen_container, container, false);
    }

    /**
     * Only MAIN is handled; other actions are ignored.
     */
    private void onUserAction(OneHomeViewModel.UserAction action) {
        if (OneHomeViewModel.UserAction.MAIN.equals(action)) {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The home fragment is added only on first creation. After recreation the child fragments
        // come back through saved state, and adding it again would duplicate OneHomeFragment.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_onescreen_content, OneHomeFragment.newInstance(), "OneHomeFragment")
                    .addToBackStack(null)
                    .commit();
        }
    }
}

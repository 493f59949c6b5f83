/*
 * Offers to unlock content by watching a video, with an optional paid skip, and passes the user's
 * choice to a view model shared with the parent fragment. newInstance() packs the texts and flags
 * into the arguments bundle, and small getters read them back with defaults when a key or the
 * whole bundle is missing. bindViews() fills the layout from those arguments and wires the
 * buttons. The positive buttons switch the dialog into a locked loading state, while negative,
 * close and skip emit their result and dismiss.
 */
package com.privolor.livewallpaper.preview;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.privolor.keyboard.R;

public class UnlockWithVideoDialog extends DialogFragment {

    /**
     * Scoped to the parent fragment, so the parent and this dialog share one instance and the
     * parent receives the results emitted here.
     */
    private UnlockWithVideoViewModel viewModel;
    private Boolean boxedFlag = Boolean.FALSE;

    private TextView positiveButton;
    private TextView positiveFullWidthButton;
    private ViewGroup loadingParent;

    private ImageView imageView;
    /**
     * Set once loading starts and never cleared here; the custom dialog's back handling reads it.
     */
    private boolean loadingStarted;

    /*
     * UTILS
     * ========================================================================================== */

    private boolean hasEnoughGems() {
        // Defaults to false, so the skip-ad button stays hidden unless this flag is passed as
        // true.
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        return args.getBoolean("arg_has_enough_gems", false);
    }

    /*
     * UI
     * ========================================================================================== */

    private void hideLoading() {
        if (loadingParent == null) return;
        loadingParent.setVisibility(View.GONE);
    }

    /**
     * The positive and full-width buttons behave the same way; neither dismisses, and the dialog
     * stays in its loading state.
     */
    private void onPositiveClick(View view) {
        startLoading();
    }

    private void onFullWidthClick(View view) {
        startLoading();
    }

    /**
     * Negative and close both report BUTTON_NEGATIVE. The result is emitted before dismissing, and
     * a dialog embedded as a plain fragment is not dismissed at all.
     */
    private void onNegativeClick(View view) {
        viewModel.onNegativeClick();
        if (getShowsDialog()) {
            dismiss();
        }
    }

    private void onCloseClick(View view) {
        viewModel.onNegativeClick();
        if (getShowsDialog()) {
            dismiss();
        }
    }

    private void onSkipAdClick(View view) {
        viewModel.onSkipAdClick();
        if (getShowsDialog()) {
            dismiss();
        }
    }

    /**
     * Title and message are string resource ids, and the flags decide which buttons show. Keys not
     * set here fall back to the getters' defaults.
     */
    public static UnlockWithVideoDialog newInstance(@StringRes int title, @StringRes int message, boolean showPositiveFullWidthButton, boolean hasEnoughGems, boolean skipEnabled) {
        Bundle args = new Bundle();
        args.putInt("arg_title_id", title);
        args.putInt("arg_message_id", message);
        args.putBoolean("arg_show_fs_pos_btn", showPositiveFullWidthButton);
        args.putBoolean("arg_has_enough_gems", hasEnoughGems);
        args.putBoolean("arg_skip_enabled", skipEnabled);

        UnlockWithVideoDialog instance = new UnlockWithVideoDialog();
        instance.setArguments(args);
        return instance;
    }

    private String getIconUrl() {
        Bundle args = getArguments();
        if (args == null) {
            return "";
        }

        return args.getString("arg_icon_url", "");
    }

    private int getMessageId() {
        Bundle args = getArguments();
        if (args == null) {
            return -1;
        }

        return args.getInt("arg_message_id", -1);
    }

    private String getShortName() {
        Bundle args = getArguments();
        if (args == null) {
            return "";
        }

        return args.getString("arg_shortname", "");
    }

    /**
     * Unlike the other flags, skip defaults to true when it is absent, so the skip button's
     * visibility then depends only on hasEnoughGems().
     */
    private boolean isSkipEnabled() {
        Bundle args = getArguments();
        if (args == null) {
            return true;
        }

        return args.getBoolean("arg_skip_enabled", true);
    }

    private boolean isStartInLoadingMode() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        return args.getBoolean("arg_start_in_loading_mode", false);
    }

    private int getTitleId() {
        Bundle args = getArguments();
        if (args == null) {
            return -1;
        }

        return args.getInt("arg_title_id", -1);
    }

    /**
     * Disables both positive buttons, marks loading so back is ignored, stops outside taps from
     * cancelling and shows the spinner. Only then does it emit BUTTON_POSITIVE, so the dialog is
     * already locked when a subscriber reacts synchronously.
     */
    private void startLoading() {
        positiveButton.setEnabled(false);
        positiveFullWidthButton.setEnabled(false);
        loadingStarted = true;
        getDialog().setCanceledOnTouchOutside(false);
        showLoading();
        viewModel.onPositiveClick();
    }

    private void bindViews(@NonNull View view) {
        imageView = view.findViewById(R.id.image);
        TextView titleTxt = view.findViewById(R.id.title);
        TextView messageTxt = view.findViewById(com.privolor.keyboard.R.id.txtMessage);
        positiveButton = view.findViewById(com.privolor.keyboard.R.id.btnPositive);
        positiveFullWidthButton = view.findViewById(com.privolor.keyboard.R.id.btnPositiveFullWidth);
        TextView negativeButton = view.findViewById(com.privolor.keyboard.R.id.btnNegative);

        AppCompatImageView closeButton = view.findViewById(com.privolor.keyboard.R.id.btnClose);
        View skipAdButton = view.findViewById(com.privolor.keyboard.R.id.btnSkipAd);
        View content = view.findViewById(com.privolor.keyboard.R.id.content);

        loadingParent = view.findViewById(com.privolor.keyboard.R.id.unlock_video_loading_parent);
        // The loading overlay starts hidden; startLoading() shows it.
        hideLoading();

        positiveFullWidthButton.setVisibility(isShowFsPosButton() ? View.VISIBLE : View.GONE);

        String iconUrl = getIconUrl();
        String packName = getShortName();
        int messageId = getMessageId();

        int titleId = getTitleId();
        // A message id of zero or below, including the -1 default, falls back to the built-in
        // English prompt. A title id of -1 hides the title view instead.
        messageTxt.setText(messageId > 0 ? getString(messageId) : "Watch an Ad to unlock?");
        if (titleId == -1) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setText(getString(titleId));
            titleTxt.setVisibility(View.VISIBLE);
        }

        if (positiveButton != null) {
            positiveButton.setOnClickListener(v -> onPositiveClick(v));
        }
        if (positiveFullWidthButton != null) {
            positiveFullWidthButton.setOnClickListener(v -> onFullWidthClick(v));
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(v -> onNegativeClick(v));
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> onCloseClick(v));
        }
        if (skipAdButton != null) {
            // The button shows only when both flags hold. For example, skipEnabled true with
            // hasEnoughGems false hides the button and leaves it without a listener.
            boolean visible = isSkipEnabled() && hasEnoughGems();
            if (visible) {
                skipAdButton.setVisibility(View.VISIBLE);
                skipAdButton.setOnClickListener(v -> onSkipAdClick(v));
            } else {
                skipAdButton.setVisibility(View.GONE);
            }
        }

        // Runs after every button is bound, so a dialog opened in loading mode immediately emits
        // BUTTON_POSITIVE and is locked from the start.
        if (isStartInLoadingMode()) {
            startLoading();
        }
    }

    private boolean isShowFsPosButton() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        return args.getBoolean("arg_show_fs_pos_btn", false);
    }

    private void showLoading() {
        if (loadingParent == null) return;
        loadingParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must be added by a fragment, because getParentFragment() supplies the owner
        // of the shared view model.
        viewModel = new ViewModelProvider(getParentFragment()).get(UnlockWithVideoViewModel.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireActivity(), getTheme()) {

            /**
             * Prevents user from exiting dialog, while it is in loading state.
             */
            @Override
            public void onBackPressed() {
                if (!loadingStarted) {
                    super.onBackPressed();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.privolor.keyboard.R.layout.dialog_unlock_with_video, container, false);

        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Outside taps cancel the dialog until startLoading() turns this off.
            getDialog().setCanceledOnTouchOutside(true);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}

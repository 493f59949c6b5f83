/*
 * A dialog fragment created through newInstance, which stores the cancelable flag in its
 * arguments; onCreateDialog reads that flag back and builds an alert whose positive button starts
 * two screens, one after the other.
 */
package activation;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.R;

import app.navigation.Navigator;

/**
 * Tells the user the keyboard must be enabled first; "Activate" opens the system's input
 * settings with the enable-keyboard instructions over them.
 */
public class ActivationDialog extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the cancelable flag and onCreateDialog reads it.
     */
    private static final String ARG_CANCELABLE = "arg_cancelable";

    /**
     * The flag goes into the arguments bundle, not a field, because the framework restores
     * arguments when it recreates the fragment.
     */
    public static ActivationDialog newInstance(boolean cancelable) {
        ActivationDialog dialog = new ActivationDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_CANCELABLE, cancelable);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments and a missing key both count as cancelable.
        setCancelable(getArguments() == null || getArguments().getBoolean(ARG_CANCELABLE, true));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.activate_kx_keyboard)
                .setMessage(R.string.activation_text)
                .setPositiveButton(R.string.fragment_activation_button_activate, (dialog, which) -> {
                    Navigator.openInputMethodSettings(requireActivity());
                    Navigator.openEnableKeyboard(requireActivity());
                })
                .create();
    }
}

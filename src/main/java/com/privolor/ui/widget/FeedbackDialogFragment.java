/*
 * A dialog fragment that sends a user's message and email to a feedback service, together with a
 * JSON snapshot of device state. onCreate gathers the device details into deviceInfo and builds
 * the client. onViewCreated wires the buttons and starts the client. Pressing Send registers a
 * result listener and sends the text fields with the snapshot. When the result arrives, a toast
 * shows it and the dialog closes. The client is created in onCreate and used in onViewCreated and
 * on Send, so it must exist before the view is built.
 */
package com.privolor.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import feedback.FeedbackClient;
import com.privolor.keyboard.R;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDialogFragment extends DialogFragment {

    private FeedbackClient feedbackClient;
    /**
     * Filled once in onCreate and sent unchanged with each submission; later changes to device
     * state are not reflected.
     */
    private JSONObject deviceInfo = new JSONObject();

    private EditText emailField;
    private EditText messageField;

    /**
     * Each probe runs in its own try block, so one failing service skips only its own key. Mobile
     * data is the exception: it is always written, as false when the lookup fails.
     */
    private void collectDeviceInfo() {

        putInfo("Model", Build.MODEL);
        putInfo("Android Version", Build.VERSION.RELEASE);

        Context context = requireContext().getApplicationContext();
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiMgr.getConnectionInfo();
            // The supplicant state object is stored under this key, not a boolean.
            putInfo("WiFi enabled", connectionInfo.getSupplicantState());
        } catch (Exception x) {
            // ignore
        }

        boolean mobileEnabled = false;

        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getMobileDataEnabled is not public API, so it is called via reflection
        try {
            // The method is looked up on the manager's runtime class and made accessible before
            // invoking. Any failure leaves mobileEnabled at false.
            Class<?> conmanClass = Class.forName(conManager.getClass().getName());
            Method getMobileDataEnabledMethod = conmanClass.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            mobileEnabled = (Boolean) getMobileDataEnabledMethod.invoke(conManager);
        } catch (Exception x) {
        }
        putInfo("Mobile Data enabled", mobileEnabled);

        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            putInfo("GPS enabled", gpsEnabled);
        } catch (Exception x) {
        }

        try {
            DisplayMetrics dm = new DisplayMetrics();
            // Reads the default display's metrics into dm, giving a string such as 1080x2340.
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            String resolution = Integer.toString(dm.widthPixels) + "x" + Integer.toString(dm.heightPixels);
            putInfo("Screen Resolution", resolution);
        } catch (Exception x) {
        }

        try {
            putInfo("Activity", requireActivity().getClass().getSimpleName());
        } catch (Exception x) {
        }
    }

    private void onSendClicked(View v) {
        submitFeedback();
    }

    private void onSendResult(Object result) {
        // Any result object is shown through its toString, and the dialog closes whatever the
        // outcome.
        Toast.makeText(requireContext(), result.toString(), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    private void submitFeedback() {
        // The listener is set again on every send, so repeated presses reuse the same callback.
        feedbackClient.setOnResultListener(this::onSendResult);
        // The email and message are read from the fields at send time. The final argument is an
        // empty string.
        feedbackClient.sendFeedback(messageField.getText().toString(), emailField.getText().toString(), deviceInfo, "");
    }

    /**
     * JSON errors are swallowed, so a value that cannot be stored is simply absent from the
     * snapshot.
     */
    public void putInfo(String name, Object value) {
        try {
            deviceInfo.put(name, value);
        } catch (JSONException x) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the client exists; it needs only the attached context and activity.
        collectDeviceInfo();

        feedbackClient = new FeedbackClient(requireActivity());
        feedbackClient.setAppId(4614L);
        feedbackClient.setApiKey("YOUR_API_KEY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = R.layout.feedback_dialog;
        View v = inflater.inflate(layout, container, false);
        // Window tweaks apply only when shown as a dialog; embedded use skips them, since
        // getDialog would have no window to change.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailField = view.findViewById(R.id.editEmail);
        messageField = view.findViewById(R.id.editMessage);

        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnSend).setOnClickListener(this::onSendClicked);

        // Started only once the view and its fields exist.
        feedbackClient.start();
    }


}

/*
 * Shows a dialog that asks whether to download now or wait for Wi-Fi, and stores the choice under
 * the key always in the always_pref preferences. The checkbox starts from the stored value.
 * Proceed saves wait or download according to the checkbox and then runs the matching callback.
 * Cancel only closes the dialog, and the Wi-Fi button opens the system Wi-Fi settings.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.privolor.keyboard.R;

import callback.ActionCallback;

public class WifiDownloadDialogs {

    public static final boolean isAlwaysWait(Context context) {
        // True only when the stored value is exactly wait. A missing value reads as an empty
        // string and gives false, and so does download.
        return !context.getSharedPreferences("always_pref", Context.MODE_PRIVATE).getString("always", "").equals("wait") ? false : true;
    }


    public static final void saveAlwaysChoice(Context context, String choice) {
        context.getSharedPreferences("always_pref", Context.MODE_PRIVATE).edit().putString("always", choice).apply();
    }

    public static final void showDownloadOverWifiDialog(final Activity activity, final ActionCallback downloadCallback, final ActionCallback waitCallback) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.materialDialog);
        builder.setCancelable(true);
        View dialogView = inflater.inflate(R.layout.alert_download_over_wifi_only, null);
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkDownloadUsingWifiOnly);
        // Pre-checked when the last saved choice was wait, so the dialog shows the earlier answer.
        checkBox.setChecked(isAlwaysWait(activity));
        Button btnProceed = (Button) dialogView.findViewById(R.id.btnProceed);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        Button btnSetUpWifi = (Button) dialogView.findViewById(R.id.btnSetUpWifi);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        btnProceed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The choice is saved before the callback runs, so a callback that reads
                // isAlwaysWait already sees the new value.
                if (checkBox.isChecked()) {
                    WifiDownloadDialogs.saveAlwaysChoice(activity, "wait");
                    waitCallback.callback();
                } else {
                    WifiDownloadDialogs.saveAlwaysChoice(activity, "download");
                    downloadCallback.callback();
                }

                dialog.dismiss();


            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving, so the stored choice is unchanged and neither callback
                // runs.
                dialog.dismiss();
            }
        });


        btnSetUpWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This settings action opens the system Wi-Fi settings screen. If starting it
                    // throws, the exception is swallowed, and in every case the dialog stays open
                    // because this listener never dismisses it.
                    final Intent WifiIntent = new Intent("android.settings.WIFI_SETTINGS");
                    activity.startActivity(WifiIntent);

                } catch (Exception ex) {
                }
            }
        });


        dialog.show();
    }
}

/*
 * Runs a test console for wave notifications. Three buttons force a download broadcast, reset day,
 * iteration and shown notifications, or display the next selected notification. Meanwhile a
 * LogReader thread streams filtered logcat output into a scrolling text view. LogReader reads
 * logcat one character at a time and posts each finished line to logHandler, which appends it on
 * the main thread. The reader starts in onCreate and stops in onDestroy, when its running flag is
 * cleared and it is interrupted.
 */
package com.privolor.keyboard.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.privolor.feature.wavenotifications.InvisibleActivity;
import com.privolor.feature.wavenotifications.WaveNotificationsDailyChecker;
import com.privolor.feature.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.R;

import app.offer.OfferVariant;
import app.offer.WaveNotificationsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControlPanelNotifications extends Activity {

    private ScrollView scrollView;
    private TextView logView;
    /**
     * Whole log shown so far. It grows by one line per message and is set on the TextView again
     * each time.
     */
    private String logText = "";
    private LogReader logReader;

    private void downloadNotifications(View v) {
        Toast.makeText(this, "Download notifications", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, WaveNotificationsDailyChecker.class);
        intent.putExtra("extra_force_update", true);
        sendBroadcast(intent);
    }

    private void resetNotifications(View v) {
        Log.d("ControlPanelNotif", "btnResetNotifications - Reset to day 0. Set iteration to 1.");
        WaveNotificationsHelper.saveCurrentDay(0, this);
        WaveNotificationsHelper.saveIteration(1, this);
        WaveNotificationsHelper.resetShownNotifications(this);
        Toast.makeText(this,"Reset to day 0. Set iteration to 1.", Toast.LENGTH_SHORT).show();
    }

    private void showNextNotification(View v) {
        Toast.makeText(this,"Force show next notification", Toast.LENGTH_SHORT).show();
        launchNotification();
    }


    private void launchNotification() {

        WaveNotification notification = WaveNotificationsHelper.selectNextNotification(this);
        if (notification == null || notification.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, InvisibleActivity.class);
        intent.putExtra("extra_notification_data", notification);
        // The notification travels as an intent extra, so WaveNotification must be Serializable or
        // Parcelable for putExtra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ControlPanelNotifications.this.startActivity(intent);
    }

    private void startLogReader() {
        // A new thread is made only when none exists or the old one has ended, since a Thread can
        // be started only once.
        if (logReader == null || !logReader.isAlive()) {
            logReader = new LogReader(logHandler);
        }

        logReader.start();
    }

    private void stopLogReader() {
        if (logReader == null) {
            return;
        }
        if (!logReader.isAlive()) {
            return;
        }

        // Both steps matter: clearing running ends the loop after the current line. Interrupting
        // breaks the polling loop in readLine or the sleep in run, and either one ends run through
        // InterruptedException.
        logReader.requestStop();
        logReader.interrupt();
    }

    @SuppressLint("HandlerLeak")
    private final Handler logHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null) {
                return;
            }

            // Only String payloads are shown. LogReader always sends the String from readLine,
            // which may be empty.
            if (msg.obj instanceof String) {
                logText += msg.obj + "\n";
                logView.setText(logText);
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }
    };

    private static class LogReader extends Thread {
        private Handler handler;
        private boolean running;

        LogReader(Handler writeTo) {
            handler = writeTo;
        }

        private String readLine(BufferedReader reader) throws InterruptedException, IOException {
            // Matches a buffer that ends with its first line terminator, and group 1 is the text
            // before it. For example, the buffer "abc\n" gives "abc".
            Pattern newLinePattern = Pattern.compile("^(.*)(\\r\\n|\\r|\\n)");
            StringBuilder line = new StringBuilder();
            int c;
            Matcher matcher;
            boolean interrupted;
            do {
                // Only a character read in this pass is appended
                c = -1;
                // ready() is checked first so read() never blocks. With nothing waiting, the loop
                // keeps cycling and checking for interruption.
                if (reader.ready()) {
                    c = reader.read();
                }
                if (c > -1) {
                    line.append((char) c);
                }
                matcher = newLinePattern.matcher(line.toString());
                // Thread.interrupted clears the flag, so the interruption is passed on by throwing
                // InterruptedException below.
                interrupted = Thread.interrupted();
            } while (!interrupted && !matcher.matches());

            if (interrupted) {
                throw new InterruptedException();
            }
            return matcher.matches() ? matcher.group(1) : "";
        }

        void requestStop() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            running = true;
            Process process = null;
            try {
                // Uses logcat's tag format, shows Debug and above for the four named tags and
                // silences every other tag with *:S.
                process = Runtime.getRuntime().exec("logcat -v tag WaveNotifsChecker:D WaveNotificationsHelper:D InvisibleActivity:D ControlPanelNotif:D *:S");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                Pattern.compile("com\\.privolor", 0);

                while (running) {
                    String line = readLine(bufferedReader);
                    // obtainMessage returns a pooled Message already aimed at the handler, so each
                    // line is delivered on the main thread.
                    Message msg = handler.obtainMessage();
                    msg.obj = line;
                    handler.sendMessage(msg);
                    // The 200 ms pause between lines limits output to at most five lines per
                    // second.
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                Log.d("ControlPanelNotif", "run - interrupted");
            } catch (Exception e) {
                Log.e("ControlPanelNotif", "run", e);
            } finally {
                // The logcat process is destroyed on every exit path, including interruption and
                // I/O errors.
                if (process != null) {
                    process.destroy();
                }
                Log.d("ControlPanelNotif", "LogReader - exit");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_notifications);
        scrollView = findViewById(R.id.cp_scroll_root);
        logView = findViewById(R.id.cp_scroll_text);
        TextView offerVariant = findViewById(R.id.cp_split_variant);

        offerVariant.setText("Split variant: " + OfferVariant.current().variant);

        View btnDownloadNotifications = findViewById(R.id.btnDownloadNotifications);
        View btnResetNotifications = findViewById(R.id.btnResetNotifications);
        View btnShowNextNotification = findViewById(R.id.btnShowNextNotification);
        btnDownloadNotifications.setOnClickListener(this::downloadNotifications);
        btnResetNotifications.setOnClickListener(this::resetNotifications);
        btnShowNextNotification.setOnClickListener(this::showNextNotification);

        // Paired with stopLogReader in onDestroy.
        startLogReader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLogReader();
    }
}

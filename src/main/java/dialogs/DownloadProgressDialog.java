package dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.R;

import io.reactivex.functions.Consumer;

/**
 * Shows a theme or wallpaper download: its progress in percent, and on failure an error with a
 * retry button. The carousels drive it with setProgress and showError, which may come before the
 * view exists; the state is kept and shown once it does.
 */
public class DownloadProgressDialog extends DialogFragment {

    public static final String BUTTON_RETRY = "retry";

    private ProgressBar progressBar;
    private TextView txtProgress;
    private TextView txtError;
    private Button btnRetry;

    private int progress;
    private boolean error;
    private Consumer<String> onRetryListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_download_progress, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.download_progress_bar);
        txtProgress = view.findViewById(R.id.download_progress_text);
        txtError = view.findViewById(R.id.download_progress_error);
        btnRetry = view.findViewById(R.id.download_progress_retry);
        btnRetry.setOnClickListener(v -> {
            if (onRetryListener != null) {
                try {
                    onRetryListener.accept(BUTTON_RETRY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        updateViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressBar = null;
        txtProgress = null;
        txtError = null;
        btnRetry = null;
    }

    /**
     * Progress in percent, 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.error = false;
        updateViews();
    }

    public void showError() {
        this.error = true;
        updateViews();
    }

    /**
     * Called with the clicked button (BUTTON_RETRY) after a failed download.
     */
    public void setOnRetryListener(Consumer<String> listener) {
        this.onRetryListener = listener;
    }

    /**
     * The same listener as setOnRetryListener, under the name some carousels use.
     */
    public void setOnButtonClickListener(Consumer<String> listener) {
        setOnRetryListener(listener);
    }

    /**
     * The same listener as setOnRetryListener, under the name some carousels use.
     */
    public void setOnActionListener(Consumer<String> listener) {
        setOnRetryListener(listener);
    }

    private void updateViews() {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(progress);
        txtProgress.setText(progress + "%");
        progressBar.setVisibility(error ? View.GONE : View.VISIBLE);
        txtProgress.setVisibility(error ? View.GONE : View.VISIBLE);
        txtError.setVisibility(error ? View.VISIBLE : View.GONE);
        btnRetry.setVisibility(error ? View.VISIBLE : View.GONE);
    }
}

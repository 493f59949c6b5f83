/*
 * Asks the user to confirm applying a theme package and shows that theme's preview. newInstance
 * stores the package name in the arguments. Once the view exists, loadThemes maps the recent apps
 * from the activity's view model to a preview URL, which Picasso then loads. Taps on apply are
 * published as "apply" on a PublishSubject that callers read through subscribeToEvents, and the
 * subject completes when the dialog is dismissed.
 */
package dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.data.AppAttrib;
import com.privolor.keyboard.R;
import com.privolor.ui.activity.MainActivityViewModel;

import com.privolor.logging.ErrorLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import app.util.StringUtils;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class ConfirmApplyThemeDialog extends DialogFragment {

    /**
     * Subscribers see only emissions made after they subscribe. Once onDismiss completes the
     * subject, later subscribers get just the completion and further apply taps are dropped.
     */
    private final PublishSubject<String> events = PublishSubject.create();
    private MainActivityViewModel viewModel;
    private View progressBar;
    private ImageView previewImage;

    /**
     * Used as the error consumer for event subscribers, so errors are logged rather than sent to
     * RxJava's global error handler.
     */
    private static void logAddEventError(final Throwable throwable) throws Exception {
        ErrorLogger.logError("ConfirmApplyThemeDialog", "addEventListener", throwable);
    }

    private static void logGetThemesError(final Throwable throwable) throws Exception {
        ErrorLogger.logError("ConfirmApplyThemeDialog", "getThemesAll", throwable);
    }

    private void onApplyClicked(final View v) {
        events.onNext("apply");
    }

    public static ConfirmApplyThemeDialog newInstance(final String packageName) {
        final Bundle args = new Bundle();
        // Kept in the arguments bundle so that the package name survives recreation of the
        // fragment.
        args.putString("packageName", packageName);
        final ConfirmApplyThemeDialog fragment = new ConfirmApplyThemeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public Disposable subscribeToEvents(final Consumer<String> observer) {
        return events.subscribe(observer, ConfirmApplyThemeDialog::logAddEventError);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the host activity, so this is the same view model instance the activity uses.
        viewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.dialog_confirm_apply_theme, container);
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Outside taps do not dismiss this dialog; only the close button does.
            getDialog().setCanceledOnTouchOutside(false);
        }
        return result;
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        events.onComplete();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View btnClose = view.findViewById(R.id.btnClose);
        final View btnApply = view.findViewById(R.id.btnApply);

        previewImage = view.findViewById(R.id.image);
        progressBar = view.findViewById(R.id.progress_bar);

        btnClose.setOnClickListener(v -> dismiss());
        btnApply.setOnClickListener(this::onApplyClicked);

        loadThemes();
    }

    private void loadThemes() {
        // findPreviewUrl runs on whatever thread the view model emits on. observeOn moves delivery
        // to the main thread because loadPreview touches views. Each new emission of recent apps
        // triggers another preview load.
        viewModel.observeRecentApps()
                .map(recentApps -> findPreviewUrl(recentApps))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loadPreview, ConfirmApplyThemeDialog::logGetThemesError);
    }

    /**
     * Items whose package contains the theme prefix must equal packageName exactly. Other items
     * are compared against packageName with that prefix removed. For
     * "com.privolor.keyboard.theme.neon", both "com.privolor.keyboard.theme.neon" and "neon" match.
     * Returns "" when nothing matches.
     */
    private String findPreviewUrl(final List<AppAttrib> recentApps) {
        // Arguments exist only when the dialog was built through newInstance. A missing bundle
        // throws NullPointerException inside map, and that error reaches logGetThemesError.
        final Bundle args = getArguments();
        final String packageName = args.getString("packageName");
        for (final AppAttrib item : recentApps) {
            if (item.packageName.contains("com.privolor.keyboard.theme.")) {
                if (packageName.equals(item.packageName)) {
                    return item.preview;
                }
            } else {
                final String modPackageName = packageName
                        .replace("com.privolor.keyboard.theme.", "");
                if (modPackageName.equals(item.packageName)) {
                    return item.preview;
                }
            }
        }
        // Returns an empty string rather than null, since RxJava 2 map rejects null results.
        return "";
    }

    private void loadPreview(final String previewUrl) {
        // With no URL, the progress bar stays visible and the image view is left as it is.
        if (StringUtils.isEmpty(previewUrl)) {
            return;
        }
        // The result can arrive after the fragment has left its activity; in that case nothing is
        // loaded.
        if (isAdded() && !isDetached() && getContext() != null) {
            // noPlaceholder leaves the image view unchanged while loading. On success, the
            // progress bar is hidden and the image is shown.
            Picasso.get().load(previewUrl).noPlaceholder().into(previewImage, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    previewImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(final Exception e) {

                }
            });
        }
    }
}

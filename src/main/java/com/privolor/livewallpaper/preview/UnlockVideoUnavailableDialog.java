/*
 * Tells the user that an unlock video can't be shown and reports which button they pressed through
 * an RxJava stream. Each click emits a Result on a PublishSubject and then closes the dialog, and
 * subscribers receive only the clicks that happen after they subscribe.
 */
package com.privolor.livewallpaper.preview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.R;

import io.reactivex.Observable;

import io.reactivex.subjects.PublishSubject;

public class UnlockVideoUnavailableDialog extends DialogFragment {

    public enum Result {
        BUTTON_POSITIVE,
        BUTTON_NEGATIVE
    }

    private final PublishSubject<Result> resultSubject = PublishSubject.create();

    /**
     * The result is emitted before dismissing; when the fragment is embedded as a plain fragment
     * rather than shown as a dialog, it stays on screen.
     */
    private void onPositiveClick(View view) {
        resultSubject.onNext(Result.BUTTON_POSITIVE);
        if (getShowsDialog()) {
            dismiss();
        }
    }

    private void onNegativeClick(View view) {
        resultSubject.onNext(Result.BUTTON_NEGATIVE);
        if (getShowsDialog()) {
            dismiss();
        }
    }

    /**
     * Either view may be absent from the layout, in which case it simply gets no listener. The
     * close view counts as the negative answer.
     */
    private void bindButtons(@NonNull View view) {
        TextView positiveButton = view.findViewById(R.id.btnPositive);
        View negativeButton = view.findViewById(R.id.close);
        if (positiveButton != null) {
            positiveButton.setOnClickListener(v -> onPositiveClick(v));
        }
        if (negativeButton != null) {
            negativeButton.setOnClickListener(v -> onNegativeClick(v));
        }
    }

    /**
     * Exposed as an Observable, so callers can subscribe but cannot push results themselves.
     */
    public Observable<Result> getResultSubject() {
        return resultSubject;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.dialog_unlock_video_unavailable, container, false);
        if (getShowsDialog()) {
            // Drops the title bar and makes the window background transparent, so only the
            // inflated layout's own shapes are visible.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return result;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindButtons(view);
    }
}

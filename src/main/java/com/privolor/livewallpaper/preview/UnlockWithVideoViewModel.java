/*
 * Carries the unlock dialog's button results to whoever observes them, through a PublishSubject
 * created on first use. Because this is a ViewModel, the subject can outlive the dialog, and
 * observers get only the results emitted after they subscribe.
 */
package com.privolor.livewallpaper.preview;

import android.app.Application;

import androidx.annotation.NonNull;

import io.reactivex.Observable;

import io.reactivex.subjects.PublishSubject;

public class UnlockWithVideoViewModel extends androidx.lifecycle.AndroidViewModel {

    public enum Result {
        BUTTON_POSITIVE,
        BUTTON_NEGATIVE,
        BUTTON_SKIP_AD
    }

    private PublishSubject<Result> resultSubject;

    public UnlockWithVideoViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Created lazily, so emitting before anyone observes still works; such results are simply
     * dropped.
     */
    private PublishSubject<Result> getOrCreateSubject() {
        if (resultSubject == null) {
            resultSubject = PublishSubject.create();
        }
        return resultSubject;
    }

    public Observable<Result> observeResult() {
        return getOrCreateSubject();
    }

    void onNegativeClick() {
        getOrCreateSubject().onNext(Result.BUTTON_NEGATIVE);
    }

    public void onPositiveClick() {
        getOrCreateSubject().onNext(Result.BUTTON_POSITIVE);
    }

    void onSkipAdClick() {
        getOrCreateSubject().onNext(Result.BUTTON_SKIP_AD);
    }
}

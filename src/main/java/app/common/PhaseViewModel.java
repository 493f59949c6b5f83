/*
 * Collects phase observables registered through addObserver. When startPhaseLoading runs, it
 * subscribes to them one after another, takes the first phase that is not Done, and republishes it
 * on a serialized subject on the main thread. Observers must be added before startPhaseLoading
 * subscribes, and UI code must subscribe to getPhaseStream before then to see the result.
 */
package app.common;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.privolor.helper.Phase;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.LinkedHashSet;

/**
 * View model that combines the registered phase streams and republishes their phases.
 */

public class PhaseViewModel extends AndroidViewModel {

    /**
     * Keeps insertion order, which is the order the streams are concatenated in; adding the same
     * observable twice stores it once.
     */
    private LinkedHashSet<ObservableSource<Phase>> phaseObservers = new LinkedHashSet<>();
    /**
     * Serialized so that emissions and errors arriving from other threads are delivered one at a
     * time. As a PublishSubject, it shows subscribers only phases emitted after they subscribe.
     */
    private Subject<Phase> phaseSubject = PublishSubject.<Phase>create().toSerialized();

    private Disposable phaseDisposable;

    public PhaseViewModel(Application application) {
        super(application);
    }

    /**
     * Each source is subscribed only after the previous one completes, and the first non-Done
     * phase ends the chain. If every source completes with only Done phases, or the set is empty,
     * the result is Phase.Content. For example, sources emitting Done and then Loading yield
     * Loading.
     */
    private Single<Phase> buildPhaseStream() {
        return Observable.concat(observerSet())
                .filter(PhaseViewModel::isNotDone)
                .first(Phase.Content);
    }

    private LinkedHashSet<ObservableSource<Phase>> observerSet() {
        if (phaseObservers == null) {
            phaseObservers = new LinkedHashSet<>();
        }
        return phaseObservers;
    }

    private static boolean isNotDone(Phase phase) throws Exception {
        return !Phase.Done.equals(phase);
    }

    private void emitPhase(Phase phase) throws Exception {
        phaseSubject.onNext(phase);
    }

    /**
     * Forwards the failure into the subject, which terminates it, so no later phase can be emitted
     * on it.
     */
    private void emitError(Throwable it) throws Exception {
        phaseSubject.onError(it);
    }

    // Disposes the running phase subscription when the view model is cleared.
    @Override
    protected void onCleared() {
        super.onCleared();
        if (phaseDisposable != null && !phaseDisposable.isDisposed()) {
            phaseDisposable.dispose();
        }
    }

    public void addObserver(Observable<Phase> phases) {
        observerSet().add(phases);
    }

    public Observable<Phase> getPhaseStream() {
        return phaseSubject;
    }

    /**
     * Subscribes immediately. The single phase or error is handed to getPhaseStream subscribers on
     * the main thread, and the subscription is kept so that onCleared can dispose it.
     */
    public void startPhaseLoading() {
        phaseDisposable = buildPhaseStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::emitPhase, this::emitError);
    }
}

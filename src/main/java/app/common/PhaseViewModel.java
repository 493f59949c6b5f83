package app.common;

import ag.c_2;

import android.app.Application;

import androidx.lifecycle.a_2;

import com.privolor.helper.Phase;

import ef.l_2;
import ef.o_2;
import ef.r_2;

import if_.b_2;

import io.reactivex.subjects.PublishSubject;

import java.util.LinkedHashSet;

/**
 * View model that combines the registered phase streams and republishes their phases.
 */

public class PhaseViewModel extends a_2 {

    /**
     * Insertion-ordered set: streams keep the order they were added in, and adding the same stream
     * twice keeps one entry.
     */
    private LinkedHashSet<o_2<Phase>> phaseObservers = new LinkedHashSet<>();
    private c_2<Phase> phaseSubject = PublishSubject.<Phase>C0().A0();

    private b_2 phaseDisposable;

    public PhaseViewModel(Application application) {
        super(application);
    }

    private r_2<Phase> buildPhaseStream() {
        return l_2.h(observerSet())
                .B(PhaseViewModel::isNotDone)
                .C(Phase.Content);
    }

    /**
     * Re-creates the set if the field is ever null, so callers always get a usable set.
     */
    private LinkedHashSet<o_2<Phase>> observerSet() {
        if (phaseObservers == null) {
            phaseObservers = new LinkedHashSet<>();
        }
        return phaseObservers;
    }

    /**
     * False only for Phase.Done; every other phase value, including Content, gives true.
     */
    private static boolean isNotDone(Phase phase) throws Exception {
        return !Phase.Done.equals(phase);
    }

    private void emitPhase(Phase phase) throws Exception {
        phaseSubject.c(phase);
    }

    private void emitError(Throwable it) throws Exception {
        phaseSubject.onError(it);
    }

    // Disposes the running phase subscription when the view model is cleared.
    @Override
    protected void d() {
        super.d();
        // The field stays null until startPhaseLoading has run.
        if (phaseDisposable != null && !phaseDisposable.b()) {
            phaseDisposable.dispose();
        }
    }

    /**
     * Adding a stream already in the set has no effect.
     */
    public void addObserver(l_2<Phase> phases) {
        observerSet().add(phases);
    }

    public l_2<Phase> getPhaseStream() {
        return phaseSubject;
    }

    /**
     * Each call overwrites the held subscription, so clearing disposes only the most recent one.
     */
    public void startPhaseLoading() {
        phaseDisposable = buildPhaseStream()
                .q(hf.a_2.a())
                .u(this::emitPhase, this::emitError);
    }
}

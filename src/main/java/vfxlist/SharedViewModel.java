/*
 * Loads the effect list once from the wallpaper API on an io thread and publishes it through
 * LiveData, with the same entries copied into both the overlay and the touch list. A loading flag
 * and the current value guard against repeat requests. The subscription is kept in a
 * CompositeDisposable that is cleared with the view model.
 */
package vfxlist;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.vfx.VfxEntry;
import app.wallpaper3.WallpaperApi;
import config.ServerUrl;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Activity-scoped list of the effects served by res/vfx. Every served effect is offered both as
 * an overlay and as a touch effect; a failed load gives null.
 */
public class SharedViewModel extends AndroidViewModel {
    private final MutableLiveData<VfxLists> vfxLists = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean loading;

    public SharedViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadVfxLists() {
        // Skips while a request is in flight or after a success; a failed load leaves the value
        // null, so a later call tries again.
        if (loading || vfxLists.getValue() != null) {
            return;
        }
        loading = true;
        disposables.add(WallpaperApi
                .createService(getApplication(), WallpaperApi.WallpaperService2.class, ServerUrl.getApiUrl())
                .fetchVfxResources("")
                .subscribeOn(Schedulers.io())
                .subscribe(this::onLoaded, this::onError));
    }

    /**
     * Runs on the io scheduler since no observeOn is set, which is why postValue is used rather
     * than setValue.
     */
    private void onLoaded(List<VfxEntry> entries) {
        loading = false;
        // Two separate copies, so changing one list does not alter the other.
        vfxLists.postValue(new VfxLists(new ArrayList<>(entries), new ArrayList<>(entries)));
    }

    private void onError(Throwable error) {
        loading = false;
        Log.e("SharedViewModel", "loadVfxLists", error);
        vfxLists.postValue(null);
    }

    public LiveData<VfxLists> getVfxLists() {
        return vfxLists;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}

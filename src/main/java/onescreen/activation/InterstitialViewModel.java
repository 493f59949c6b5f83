/*
 * Exposes one LiveData of user actions that emits MAIN once the user may move on. If continue is
 * pressed and no interstitial is loaded, MAIN is emitted at once; if one is loaded, it is shown
 * and MAIN follows when its status becomes DISMISSED. The loader's status is a source of the
 * mediator, so it is watched while the mediator has active observers.
 */
package onescreen.activation;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.privolor.keyboard.theme.activation.onescreen.home.OneHomeViewModel;
import com.privolor.keyboard.theme.ads.FacebookInterstitialLoader;

public class InterstitialViewModel extends AndroidViewModel {

    private FacebookInterstitialLoader interstitialLoader;
    private MediatorLiveData<OneHomeViewModel.UserAction> userActions;

    public LiveData<OneHomeViewModel.UserAction> getUserActionLiveData() {
        return userActions;
    }

    public InterstitialViewModel(Application application) {
        super(application);
        interstitialLoader = new FacebookInterstitialLoader(getApplication(), "");
        userActions = new MediatorLiveData<>();
        userActions.addSource(interstitialLoader.getStatus(), new Observer<FacebookInterstitialLoader.Status>() {
            @Override
            public void onChanged(FacebookInterstitialLoader.Status status) {
                if (FacebookInterstitialLoader.Status.DISMISSED.equals(status)) {
                    // postValue hands the value to the main thread later, so the observer does not
                    // run synchronously here.
                    userActions.postValue(OneHomeViewModel.UserAction.MAIN);
                }
            }
        });
    }

    public void onContinueClicked() {
            // No MAIN is posted on this path; it comes from the DISMISSED status observed in the
            // constructor.
            if (interstitialLoader.isLoaded()) {
                interstitialLoader.showIfLoaded();
            } else {
                userActions.postValue(OneHomeViewModel.UserAction.MAIN);
            }
    }
}

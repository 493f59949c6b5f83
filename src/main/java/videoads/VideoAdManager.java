/*
 * Singleton that decides whether a video ad may be shown by checking cooldown timers and then the
 * registered providers, and relays ad-closed events on the global event bus as cooldown events.
 */
package videoads;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.events.Subscribe;

import app.util.GlobalEventBus;
import app.util.CooldownTimer;

/**
 * Class for managment video ads cooldown
 */
public class VideoAdManager {

    public static VideoAdManager instance;
    WeakReference<Context> contextRef = new WeakReference<>(null);
    List<CooldownTimer> cooldowns = new ArrayList<>();
    List<VideoAdProvider> adProviders = new ArrayList<>();

    /**
     * Registering here lets the bus deliver AdClosedEvent to onAdEvent.
     */
    private VideoAdManager() {
        GlobalEventBus.register(this);
    }

    public static VideoAdManager getInstance() {
        if (instance == null) {
            instance = new VideoAdManager();
        }
        return instance;
    }

    /**
     * @return video ready or no
     */
    public boolean isVideoReady() {

        boolean ready = false;

        // The cooldown gate comes first, so providers are not asked while every timer is running;
        // with no providers the result is false.
        if (!checkCooldownSlots()) {
            Log.d("VideoAdManager", "cooldown is active, no video ");
            return false;
        }

        for (VideoAdProvider adProvider : adProviders) {
            if (adProvider.isVideoReady()) {
                ready = true;
                break;
            }
        }

        return ready;
    }

    public boolean checkCooldownSlots() {

        // An empty context reference makes the gate pass without consulting any timer.
        if (contextRef.get() == null) {
            Log.d("VideoAdManager", "canVideoCooldown() no context .. true");
            return true;
        }

        // Example: with three timers where only the third is over, the log shows freeSlots 1 and
        // the result is true; with no timers the loop is skipped and the result is false.
        int freeSlots = cooldowns.size();
        for (CooldownTimer cd : cooldowns) {
            if (cd.isCooldownOver()) {
                Log.d("VideoAdManager", "canVideoCooldown true freeSlots " + freeSlots);
                return true;
            }
            freeSlots--;
        }

        Log.d("VideoAdManager", "canVideoCooldown false freeSlots " + freeSlots);
        return false;
    }

    @Subscribe
    public void onAdEvent(AdClosedEvent event) {
        GlobalEventBus.getBus().post(new VideoCooldownEvent());
    }

    public static class AdClosedEvent {

    }

    public static class VideoCooldownEvent {

    }


}

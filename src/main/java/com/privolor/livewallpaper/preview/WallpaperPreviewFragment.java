/*
 * Shows a live wallpaper preview in a child renderer fragment, with a bottom sheet holding two
 * six-column grids of effects: one for overlay effects and one for touch effects. Picks arrive
 * from the adapters' click streams in onOverlaySelected or onTouchSelected. Each pick is applied
 * to the renderer at once, downloaded first with the result returning through onVfxDownloadState,
 * or sent through a watch-video dialog and rewarded ad. The selected and pending index pairs are
 * the shared state that lets a finished download, an earned reward or a restored config replay a
 * pick by calling the click consumers again. Subscriptions are made in onResume and cleared in
 * onPause, so a reward or a final download status that arrives in between is parked and replayed
 * on the next resume. Saving writes both chosen titles to a config under the wallpaper's folder,
 * and restoreSavedSelections reads them back once the effect lists arrive.
 */
package com.privolor.livewallpaper.preview;

import ads.nativead.RewardedAdManager;
import ads.nativead.RewardedAdViewModel;

import app.common.AnalyticsHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Consumer;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.ads.AdStatus;
import com.privolor.livewallpaper.LiveWallpaper;
import com.privolor.livewallpaper.LiveWallpaperConfig;
import com.privolor.navigation.FragmentStackManager;
import com.privolor.ui.fragment.BaseFragment;

import app.wallpaper3.WallpaperPreferences;

import constants.WallpaperConstants;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.download.DownloadStatus;
import app.download.PackageDownloader;

import events.WallpaperEvent;

import prefs.AdGate;

import io.reactivex.Observable;

import app.wallpaper4.LibgdxPreviewFragment;

import app.settings.ThemeDiskManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.util.AppUtils2;
import app.util.DisplayUtils;
import app.util.GlobalEventBus;
import app.util.MediaUtils;
import app.util.StringUtils;

import app.vfx.PresetCatalog;
import app.vfx.VfxConfig;
import app.vfx.VfxEntry;
import app.vfx.VfxPreset;
import app.vfx.VfxPresetLoader;

import vfxlist.GridSpacingDecoration;
import vfxlist.SharedViewModel;
import vfxlist.VfxAccess;
import vfxlist.VfxItem;
import vfxlist.VfxLists;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reads its options from the argument bundle in onCreate. These are the wallpaper package name,
 * whether to show the bubble hint and the save toast, the interstitial flag, the pick-free flag,
 * and an unlock-mode flag that disables every row and sends every pick through the
 * apply-or-download branch.
 */
public class WallpaperPreviewFragment extends BaseFragment {
    private TextView saveText, cameraHintText;
    private View bottomSheetVfxList;
    private RecyclerView overlayVfxList, touchVfxList;
    private VfxElementAdapter overlayAdapter, touchAdapter;
    /**
     * Row models for the two grids, rebuilt by buildVfxLists. Position i in a row list is always
     * entry i in the matching effect list, which is how a clicked position finds its entry.
     */
    private List<VfxItem> overlayItems = new ArrayList<>(), touchItems = new ArrayList<>();
    /**
     * Effect catalogues from the shared view model. onVfxListLoaded puts a None entry at index 0
     * of each, so index 0 means no effect, and unlockVfx only replays pending picks above 0.
     */
    private List<VfxEntry> overlayVfxs = new ArrayList<>(), touchVfxs = new ArrayList<>();
    private ImageView overlayStatusIcon, touchStatusIcon, dimensionToggle, hintImage, cameraHintTap;
    private View overlayButton, touchButton, savingMessage, hintLayout, hintBackground,
            hintContainer, hintBgView, cameraHintBg;
    private int screenWidth;
    /**
     * Tab button backgrounds: the active tab gets the lighter shade, and both return to the darker
     * one when the tab is closed again or the sheet hides.
     */
    private final int colorActive = Color.parseColor("#2D2D2D"),
            colorInactive = Color.parseColor("#1E1E1E");
    private BottomSheetBehavior bottomSheetBehavior;
    private LiveWallpaperConfig liveWallpaperConfig;
    private LiveWallpaper liveWallpaper;
    private LibgdxPreviewFragment previewRenderer;
    private boolean hasDefaultVfx;
    private RotateAnimation rotateUpAnimation, rotateDownAnimation;
    private AnimationDrawable hintAnimation;
    private RewardedAdViewModel mainViewModel;
    /**
     * Touch stream taken from the renderer when it is created. It stays null after a restore from
     * saved state, because initPreviewRenderer is skipped then, and onResume checks for that.
     */
    private Observable<MotionEvent> touchEvents;
    private UnlockWithVideoViewModel unlockViewModel;
    private Disposable animationDisposable;
    private Handler handler = new Handler();
    private String wallpaperPackageName = "";
    private boolean showBubbleHint = false;
    private boolean unlockVfx = false;
    private boolean showSaveMessage = false;
    private boolean fromPickFreeDialog = false;
    private boolean showInterstitialAd;
    /**
     * pendingRewardGranted is set by the reward observer and consumed in onResume, which applies
     * the pick the ad was watched for.
     */
    private boolean pendingRewardGranted, pendingInterstitial;
    /**
     * Rewarded ad controller from the activity-scoped view model. Its reward and status LiveData
     * feed onRewardEarned and onAdStatusChanged.
     */
    private RewardedAdManager wallpaperState;
    /**
     * Vertical travel of the hint image and text, set to 30 dp in pixels in onCreate. Content
     * rises by this amount on entry and by the same amount again on exit.
     */
    private float hintOffset;
    /**
     * animating is true only while the tilt hint runs. A swipe hint requested during that time
     * sets pendingHint and is started from the tilt hint's exit listener.
     */
    private boolean animating, pendingHint;
    /**
     * Gate checked by the selection, save, apply and back handlers; while it is false, they return
     * without acting.
     */
    private boolean interactive = true;
    /**
     * -1 means no tab, 0 the overlay grid and 1 the touch grid. It decides whether a tab tap opens
     * or closes the sheet and which adapter refreshAdapters updates.
     */
    private int activeTab = -1;
    private AnalyticsHelper analyticsHelper;
    private SharedViewModel sharedViewModel;
    /**
     * Observers are kept as fields so that the same instance is registered with the LiveData each
     * time.
     */
    private final Observer<RewardItem> rewardListener = rewardItem -> onRewardEarned(rewardItem);
    private final Observer<VfxLists> vfxListsObserver = vfxLists -> onVfxListLoaded(vfxLists);
    private boolean downloading;
    /**
     * Last failed or complete download status received while the fragment was not resumed.
     * onResume replays it once and then clears it.
     */
    private DownloadStatus pendingDownloadStatus;
    private boolean hintShown;
    /**
     * Keeps the toggle icon in step with the sheet: the extend icon when the sheet is hidden or
     * collapsed, the collapse icon when it is expanded. It is added in onResume and removed in
     * onPause.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dimensionToggle.setImageResource(R.drawable.ic_vfx_menu_extend);
                // Hiding the sheet greys both tab buttons, so no tab looks active while the grids
                // are out of view.
                resetPreviewColors();
            } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dimensionToggle.setImageResource(R.drawable.ic_vfx_menu_extend);

            } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                dimensionToggle.setImageResource(R.drawable.ic_vfx_menu_collapse);
            }
        }
    };
    /**
     * The selected indexes are what the renderer currently shows. The pending indexes are written
     * as a pair before a download or unlock, so completion can replay the new pick and re-send the
     * other grid's unchanged choice.
     */
    private int selectedOverlayIndex = 0;
    private int selectedTouchIndex = 0;
    private int pendingOverlayIndex = 0;
    private int pendingTouchIndex = 0;
    private long lastDownloadTime;
    private int overlayScrollIndex = 0;
    private int savedOverlayIndex = 0;
    private int savedTouchIndex = 0;
    /**
     * Set when a saved config names an effect. It forces the selection handler past its same-index
     * early return and through the apply-or-download branch, so the saved preset is really loaded.
     * It is cleared once the preset is applied.
     */
    private boolean overlayPending = false;
    /**
     * The click consumers are also called directly by restore, unlock and download completion to
     * replay a pick as if the row had been tapped.
     */
    private final Consumer<Integer> overlayClickListener = overlayIndex -> onOverlaySelected(overlayIndex);
    private boolean touchPending = false;
    private final Consumer<Integer> touchClickListener = touchIndex -> onTouchSelected(touchIndex);
    private final Consumer<Throwable> errorListener = throwable -> logThrowable(throwable);
    private String selectedVfxName;
    private final Consumer<DownloadStatus> downloadListener = vfxDownloadStatus -> onVfxDownloadState(vfxDownloadStatus);
    private final Consumer<MotionEvent> touchEventListener = touchEvent -> onPreviewTouched(touchEvent);
    /**
     * disposables is cleared rather than disposed in onPause, so the same container can take new
     * subscriptions on the next onResume.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CompositeDisposable stopDisposables = new CompositeDisposable();
    private final Observer<AdStatus> adStatusListener = wallpaperState -> onAdStatusChanged(wallpaperState);

    /**
     * Shared error handler for the adapter click streams and the renderer touch stream. It only
     * logs, so one failed event ends that subscription until the next resume.
     */
    private static void logThrowable(Throwable throwable) throws Exception {
        Log.e("WallpaperPreviewFrag", "throwableConsumer", throwable);
    }

    /**
     * Loads the touch preset named by the entry's title, or uses VfxPreset.NONE for the None
     * entry, then hands it to the renderer through applyTouchDetails.
     */
    private void applyTouchVfx(VfxEntry vfx) {
        VfxPreset preset = VfxPreset.NONE;
        if (!vfx.isNone()) {
            Context context = requireContext();
            preset = VfxPresetLoader.loadPreset(context, vfx.getTitle(), "touch");
        }
        applyTouchDetails(preset);
    }

    /**
     * Maps the saved titles back to positions in the freshly loaded lists and replays each one
     * through checkVfxExists. It must run after the None entries are inserted, because the
     * positions are looked up in the final lists.
     */
    private void restoreSavedSelections() {
        VfxConfig config = VfxConfig.load(getWallpaperConfigPath());

        if (config.hasBackground()) {
            selectedOverlayIndex = PresetCatalog.indexOfTitle(overlayVfxs, config.backgroundName);
            savedOverlayIndex = selectedOverlayIndex;
            checkVfxExists(config.backgroundName, true);
        }

        if (config.hasTouch()) {
            selectedTouchIndex = PresetCatalog.indexOfTitle(touchVfxs, config.touchName);
            savedTouchIndex = selectedTouchIndex;
            checkVfxExists(config.touchName, false);
        }
    }

    private void navigateBackIfInteractive() {
        if (!interactive) return;
        navigateBack();
    }

    /**
     * Tapping the overlay tab while it is active clears both highlights and toggles the sheet.
     * Otherwise overlay becomes the active tab, only its grid is shown, and the sheet is expanded.
     * Example: with the touch grid open (activeTab 1), a tap switches to the overlay grid and the
     * sheet stays expanded.
     */
    private void toggleOverlayPanel() {
        if (activeTab == 0) {
            touchButton.setBackgroundColor(colorInactive);
            overlayButton.setBackgroundColor(colorInactive);
            activeTab = -1;
            toggleBottomSheet();
        } else {
            activeTab = 0;
            overlayButton.setBackgroundColor(colorActive);
            touchButton.setBackgroundColor(colorInactive);
            overlayVfxList.setVisibility(View.VISIBLE);
            touchVfxList.setVisibility(View.GONE);
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Mirror of toggleOverlayPanel for the touch grid, with activeTab 1 as the open state.
     */
    private void toggleTouchPanel() {
        if (activeTab == 1) {
            touchButton.setBackgroundColor(colorInactive);
            overlayButton.setBackgroundColor(colorInactive);
            activeTab = -1;
            toggleBottomSheet();
        } else {
            activeTab = 1;
            overlayButton.setBackgroundColor(colorInactive);
            touchButton.setBackgroundColor(colorActive);
            overlayVfxList.setVisibility(View.GONE);
            touchVfxList.setVisibility(View.VISIBLE);
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Runs after a granted reward or an ad error. If a title was remembered at pick time, it
     * unlocks that title, replays the pending picks and logs the unlock. If no title was
     * remembered, it saves and announces the current picks, as Apply does.
     */
    private void applyPendingVfxSelection() {
        if (StringUtils.isNotEmpty(selectedVfxName)) {
            unlockVfx(selectedVfxName);
            analyticsHelper.logVfxUnlocked(selectedVfxName);
        } else {
            applySelectedVfx();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_wallpaper_preview;
    }

    /**
     * Creates the renderer for this wallpaper package and takes its touch stream before
     * committing. The tag is what applyOverlayDetails and applyTouchDetails look up later, and
     * because commit is asynchronous those methods flush pending transactions first.
     */
    private void initPreviewRenderer() {
        previewRenderer = LibgdxPreviewFragment.newInstance(getWallpaperPackageName());
        touchEvents = previewRenderer.getTouchEvents();
        androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.wp_preview_renderer, previewRenderer, "LibgdxPreviewFragment").commit();
    }

    /**
     * Plays the swipe hint. The background sweeps in while the image and text rise and fade in,
     * the frame animation runs for two full cycles, and after a 600 ms pause the content fades
     * out. After another 300 ms the background sweeps away. With a 1000 ms frame cycle, the run
     * lasts 500+2000+600+500+300+500 = 4400 ms. If the tilt hint is still running, it only records
     * pendingHint.
     */
    private void runSwipeHint() {
        if(animating) {
            pendingHint = true;
            return;
        }
        ObjectAnimator appearAnimator = createCameraHintEnter();
        appearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraHintBg.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator disappearAnimator = createCameraHintExit();
        disappearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cameraHintBg.setVisibility(View.GONE);
            }
        });
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraHintTap,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, hintOffset, 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)).setDuration(500);
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraHintTap,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -hintOffset),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)).setDuration(500);
        ObjectAnimator hintTextFadeIn = createHintFadeIn();
        ObjectAnimator hintTextFadeOut = createHintFadeOut();
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraHintText.setText("Swipe to try the selected touch effect");
                cameraHintText.setVisibility(View.VISIBLE);
                cameraHintTap.setVisibility(View.VISIBLE);
            }
        });
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cameraHintText.setVisibility(View.GONE);
                cameraHintTap.setVisibility(View.GONE);
                // Removes the frame drawable, so the next hint can install its own background
                // drawable on the same view.
                cameraHintTap.setBackgroundResource(0);
                hintShown = true;

                //Save swipe hint flag
                Context context = getContext();
                // The fragment may be detached by the time the fade-out ends, so the flag is only
                // stored while a context is still available.
                if(context != null) {
                    AdGate.setSwipeHintShown(context, true);
                }
            }
        });
        cameraHintTap.setImageResource(0);
        cameraHintTap.setBackgroundResource(R.drawable.animation_swipe_hint2);
        // The cast relies on the drawable resource being a frame animation list.
        hintAnimation = (AnimationDrawable) cameraHintTap.getBackground();
        // The hold time is twice the sum of the frame durations, so the frame animation shows two
        // complete passes before it is stopped.
        ValueAnimator hintCyclesDelay = createDelayAnimator(MediaUtils.totalDuration(hintAnimation) * 2);
        hintCyclesDelay.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                hintAnimation.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hintAnimation.stop();
            }
        });
        AnimatorSet fadeInSet = new AnimatorSet();
        fadeInSet.playTogether(appearAnimator, fadeInAnimator, hintTextFadeIn);

        AnimatorSet fadeOutSet = new AnimatorSet();
        fadeOutSet.playTogether(fadeOutAnimator, hintTextFadeOut);

        AnimatorSet as = new AnimatorSet();
        as.playSequentially(fadeInSet, hintCyclesDelay, createDelayAnimator(600), fadeOutSet,
                createDelayAnimator(300), disappearAnimator);
        as.start();

    }

    /**
     * One-time hint for wallpapers driven by motion sensors. The seen flag is stored before
     * anything plays, so leaving during the animation still counts as seen. It hides the sheet and
     * sets animating so that runSwipeHint waits for it.
     */
    private void runTiltHint() {
        //Check if user has seen tilt hint
        if(AdGate.isTiltHintShown(requireContext())) return;
        //Save tilt hint flag
        AdGate.setTiltHintShown(requireContext(),true);

        animating = true;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        ObjectAnimator appearAnimator = createCameraHintEnter();
        appearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraHintBg.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator disappearAnimator = createCameraHintExit();
        disappearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cameraHintBg.setVisibility(View.GONE);
                // Clearing the flag before checking pendingHint lets the deferred runSwipeHint
                // pass its own animating check.
                animating = false;
                // a swipe hint requested while this one ran is shown now
                if (pendingHint) {
                    runSwipeHint();
                }
            }
        });
        ObjectAnimator tiltAnimation = ObjectAnimator.ofPropertyValuesHolder(cameraHintTap,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, hintOffset, 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)).setDuration(500);
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraHintTap,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -hintOffset),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)).setDuration(500);
        ObjectAnimator tiltTextFadeIn = createHintFadeIn();
        ObjectAnimator tiltTextFadeOut = createHintFadeOut();
        tiltAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraHintText.setText("Tilt your phone");
                cameraHintText.setVisibility(View.VISIBLE);
                cameraHintTap.setVisibility(View.VISIBLE);
            }
        });
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cameraHintText.setVisibility(View.GONE);
                cameraHintTap.setVisibility(View.GONE);
                cameraHintTap.setBackgroundResource(0);
                hintShown = true;
            }
        });
        cameraHintTap.setImageResource(0);
        cameraHintTap.setBackgroundResource(R.drawable.animation_tilt_phone);
        hintAnimation = (AnimationDrawable) cameraHintTap.getBackground();
        ValueAnimator tiltAnimationDuration = createDelayAnimator(MediaUtils.totalDuration(hintAnimation) * 2);
        tiltAnimationDuration.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                hintAnimation.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hintAnimation.stop();
            }
        });

        AnimatorSet fadeInSet = new AnimatorSet();
        fadeInSet.playTogether(appearAnimator, tiltAnimation, tiltTextFadeIn);
        AnimatorSet fadeOutSet = new AnimatorSet();
        fadeOutSet.playTogether(fadeOutAnimator, tiltTextFadeOut);
        AnimatorSet as = new AnimatorSet();
        // The run starts after a one-second delay. With a 1000 ms frame cycle, the whole sequence
        // takes 1000+500+2000+600+500+300+500 = 5400 ms.
        as.playSequentially(createDelayAnimator(1000), fadeInSet, tiltAnimationDuration,
                createDelayAnimator(600), fadeOutSet, createDelayAnimator(300), disappearAnimator);
        as.start();
    }

    /**
     * Rebuilds the rows of both grids from the effect lists. A row is selected when its position
     * equals the current selected index, and enabled when VfxAccess reports it unlocked and unlock
     * mode is off. Its icon URL is the getUgcCdn base plus the entry's icon path. Example: with
     * selectedOverlayIndex 2, only overlay row 2 is marked selected.
     */
    private void buildVfxLists() {
        Context context = getContext();
        int position;
        overlayItems = new ArrayList<>();
        VfxItem item;
        // position starts at -1 and is incremented first in the loop, so the first entry gets 0.
        position = -1;
        for (VfxEntry vfx : overlayVfxs) {
            position++;
            item = new VfxItem();
            item.selected = selectedOverlayIndex == position;
            item.enabled = VfxAccess.isUnlocked(context, vfx) && !unlockVfx;
            if (unlockVfx) item.enabled = false;

            item.iconPath = WallpaperPreferences.getUgcCdn(context) + vfx.getIcon();
            item.none = vfx.isNone();
            item.entry = vfx;
            overlayItems.add(item);
        }


        touchItems = new ArrayList<>();
        position = -1;
        for (VfxEntry vfx : touchVfxs) {
            position++;
            item = new VfxItem();
            item.selected = selectedTouchIndex == position;
            item.enabled = VfxAccess.isUnlocked(context, vfx) && !unlockVfx;

            item.iconPath = WallpaperPreferences.getUgcCdn(context) + vfx.getIcon();
            item.none = vfx.isNone();
            item.entry = vfx;
            touchItems.add(item);
        }

    }

    private void resetPreviewColors() {
        touchButton.setBackgroundColor(colorInactive);
        overlayButton.setBackgroundColor(colorInactive);
    }

    /**
     * Puts the window into immersive, no-limits layout as soon as the fragment is attached.
     * onResume repeats this, and onPause and onDetach undo it, so the mode follows the fragment
     * being in front.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("WallpaperPreviewFrag", "onAttach");
        // set full screen immersive mode flags again
        Activity activity = requireActivity();
        Window window = activity.getWindow();
        AppUtils2.enableLayoutNoLimits(window);
        AppUtils2.setImmersiveSticky(window);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad controller and the effect lists come from activity-scoped view models shared with
        // other screens. The watch-video result model is scoped to this fragment.
        mainViewModel = new ViewModelProvider(getActivity()).get(RewardedAdViewModel.class);
        unlockViewModel = new ViewModelProvider(this).get(UnlockWithVideoViewModel.class);
        sharedViewModel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);
        analyticsHelper = new AnalyticsHelper(getContext());
        // Loading starts here, but the result is observed in onViewCreated against the view
        // lifecycle. LiveData hands over the latest value when observation starts, so an early
        // load is not lost.
        sharedViewModel.loadVfxLists();
        wallpaperState = mainViewModel.getUnlockVfxAd();
        // These observers use the fragment as owner, so they survive a view recreation and are
        // removed only when the fragment is destroyed.
        wallpaperState.getRewardItem().observe(this, rewardListener);
        wallpaperState.getStatusLiveData().observe(this, adStatusListener);
        if (getArguments() != null) {
            showBubbleHint = getArguments().getBoolean("arg_show_bubble_hint", false);
            unlockVfx = getArguments().getBoolean("arg_unlock_vfx", false);
            showSaveMessage = getArguments().getBoolean("arg_show_save_msg", false);
            showInterstitialAd = getArguments().getBoolean("arg_show_interstitial_ad", false);
            fromPickFreeDialog = getArguments().getBoolean("arg_from_pick_free_lw_dialog", false);
        }
        // 30 dp converted to pixels for the current display density, shared by the swipe and tilt
        // hints and by the text fade animators.
        hintOffset = DisplayUtils.dpToPx(30, requireContext());
        if (showInterstitialAd) {
            prepareHintAnimation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    private void prepareHintAnimation() {
    }

    /**
     * Announces the wallpaper package on the global event bus. This is the apply step.
     */
    private void publishWallpaperEvent() {
        GlobalEventBus.getBus().post(WallpaperEvent.builder().withPackageName(getWallpaperPackageName()).build());
    }

    /**
     * Reattaches to a video-unavailable dialog still held by the child fragment manager, such as
     * after recreation. A positive answer from that dialog opens the watch-video dialog. It does
     * nothing when no such dialog is present.
     */
    private void observeUnlockVideoResult() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("UnlockVideoUnavailableDialog");
        if (!(fragment instanceof UnlockVideoUnavailableDialog)) return;
        final UnlockVideoUnavailableDialog dialog = (UnlockVideoUnavailableDialog) fragment;
        Disposable disposable = dialog.getResultSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUnlockVideoResult, WallpaperPreviewFragment::logUnlockVideoError);
        disposables.add(disposable);
    }

    /**
     * The tag is what dismissUnlockWithVideoDialog looks for once the ad is ready or has failed.
     */
    private void showUnlockWithVideoDialog() {
        UnlockWithVideoDialog dialog = UnlockWithVideoDialog.newInstance(R.string.vfx_watch_video_to_unlock_title,
                R.string.vfx_watch_video_to_unlock, false, false, false);
        dialog.show(getChildFragmentManager(), "UnlockWithVideoDialog");
    }

    private void onUnlockVideoResult(UnlockVideoUnavailableDialog.Result result) throws Exception {
        if (UnlockVideoUnavailableDialog.Result.BUTTON_POSITIVE.equals(result)) showUnlockWithVideoDialog();
    }

    private static void logUnlockVideoError(Throwable e) throws Exception {
        Log.e("WallpaperPreviewFrag", "registerUnlockVfxWithGemsObserver", e);
    }

    /**
     * Listens to the fragment-scoped result of the watch-video dialog. Positive starts loading the
     * rewarded ad, whose status then arrives in onAdStatusChanged. Skip unlocks the remembered
     * title without an ad.
     */
    private void observeUnlockWithVideoState() {
        disposables.add(unlockViewModel.observeResult()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUnlockWithVideoResult, WallpaperPreviewFragment::logUnlockWithVideoError));
    }

    private void onUnlockWithVideoResult(UnlockWithVideoViewModel.Result result) throws Exception {
        if (UnlockWithVideoViewModel.Result.BUTTON_POSITIVE.equals(result)) wallpaperState.load();
        else if (UnlockWithVideoViewModel.Result.BUTTON_SKIP_AD.equals(result)) unlockSelectedVfx();
    }

    private static void logUnlockWithVideoError(Throwable e) throws Exception {
        Log.e("WallpaperPreviewFrag", "registerUnlockWithVideoObserver", e);
    }

    /**
     * Restores the default layout flags before detaching, while requireActivity still returns the
     * activity.
     */
    @Override
    public void onDetach() {
        Log.d("WallpaperPreviewFrag", "onDetach");
        // return to default UI layout mode
        Activity activity = requireActivity();
        Window window = activity.getWindow();
        AppUtils2.disableLayoutNoLimits(window);
        AppUtils2.setFullscreenLayout(window);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Only a fresh start creates the renderer. After recreation, the child fragment
            // manager restores it under the same tag.
            initPreviewRenderer();
        }
        savingMessage = rootView.findViewById(R.id.wp_preview_message_saving);
        savingMessage.setVisibility(View.GONE);
        overlayButton = rootView.findViewById(R.id.btn_vfx_overlay);
        touchButton = rootView.findViewById(R.id.btn_vfx_touch);
        bottomSheetVfxList = rootView.findViewById(R.id.bottom_sheet_vfx_list);
        dimensionToggle = rootView.findViewById(R.id.vfx_dimension_toggle);
        View backView = rootView.findViewById(R.id.wp_preview_back);
        saveText = rootView.findViewById(R.id.wp_preview_save);
        View applyButton = rootView.findViewById(R.id.apply_button);
        overlayStatusIcon = rootView.findViewById(R.id.overlay_status);
        touchStatusIcon = rootView.findViewById(R.id.touch_status);
        hintImage = rootView.findViewById(R.id.wp_preview_hint);
        hintBgView = rootView.findViewById(R.id.wp_preview_hint_bg);
        hintBgView.setVisibility(View.GONE);
        hintLayout = rootView.findViewById(R.id.hint_layout);
        hintBackground = rootView.findViewById(R.id.hint_background);
        hintContainer = rootView.findViewById(R.id.hint_container);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetVfxList);
        // The sheet starts hidden. It opens when the overlay tab is triggered after the lists
        // load, or at the end of the tap hint for camera wallpapers.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The toggle button also dismisses the bubble hint before it opens or closes the sheet.
        dimensionToggle.setOnClickListener(view -> {
            hintLayout.setVisibility(View.GONE);
            toggleBottomSheet();
        });
        saveText.setOnClickListener(this::onSaveClicked);
        applyButton.setOnClickListener(this::onApplyButtonClicked);
        backView.setOnClickListener(this::onBackClicked);
        cameraHintBg = rootView.findViewById(R.id.wp_preview_hint_camera_bg);
        cameraHintTap = rootView.findViewById(R.id.wp_preview_hint_camera_tap);
        cameraHintText = rootView.findViewById(R.id.wp_preview_hint_camera_text);
        cameraHintBg.setVisibility(View.GONE);
        cameraHintTap.setVisibility(View.GONE);
        cameraHintText.setVisibility(View.GONE);
        rotateUpAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(100);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(180, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(100);
        rotateDownAnimation.setFillAfter(true);
        // Screen width in pixels, used to size and offset the large hint background.
        screenWidth = requireContext().getResources().getDisplayMetrics().widthPixels;
        setupRecyclerViews(rootView);

        // Observed with the view lifecycle owner, so a recreated view gets a fresh delivery and
        // the old view stops receiving.
        sharedViewModel.getVfxLists().observe(getViewLifecycleOwner(), vfxListsObserver);

        String packageName = getWallpaperPackageName();
        // Only the last segment of the package name is used as the analytics screen name.
        wallpaperPackageName = AppUtils2.getLastSegment(packageName);

        liveWallpaper = new LiveWallpaper();
        Context context = requireContext();
        // The wallpaper folder is the files dir joined with WallpaperConstants.DIR and the package
        // name, built by string concatenation.
        File dir = new File(context.getFilesDir(), WallpaperConstants.DIR + packageName);
        liveWallpaper.load(dir);
        liveWallpaperConfig = liveWallpaper.getConfig();
        hasDefaultVfx = liveWallpaper.hasDefaultVfx();

        // Camera wallpapers take priority and get the double-tap and triple-tap hint even if they
        // also have a sensor effect. Other wallpapers with a parallax, gyro, gravity, tilt or
        // sensor effect get the tilt hint, which still checks its own seen flag.
        if(liveWallpaper.hasCameraEffect()){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            runDoubleTripleTapHint();
        }else if (liveWallpaper.hasParallaxEffect() || liveWallpaper.hasGyroEffect() || liveWallpaper.hasGravityEffect()
                || liveWallpaper.hasTiltEffect() || liveWallpaper.hasSensorEffect()){
            runTiltHint();
        }

        analyticsHelper.logShowScreen(wallpaperPackageName);
    }

    /**
     * Re-subscribes everything that onPause cleared, then replays results that arrived while
     * paused. A parked download status is posted to the handler rather than handled inline. During
     * onResume the fragment's lifecycle still reports STARTED, so a direct call would only park
     * the status again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("WallpaperPreviewFrag", "onResume");
        // set full screen immersive mode flags again
        Activity activity = requireActivity();
        Window window = activity.getWindow();
        AppUtils2.enableLayoutNoLimits(window);
        AppUtils2.setImmersiveSticky(window);
        bottomSheetBehavior.addBottomSheetCallback(sheetCallback);
        observeUnlockWithVideoState();
        observeUnlockVideoResult();
        disposables.add(overlayAdapter.observeClicks()
                .subscribe(overlayClickListener, errorListener));
        disposables.add(touchAdapter.observeClicks()
                .subscribe(touchClickListener, errorListener));
        if (touchEvents != null) {
            disposables.add(touchEvents
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(touchEventListener, errorListener));
        }
        // The flag is cleared before applying, so a replay that triggers more work cannot apply
        // the same reward twice.
        if (pendingRewardGranted) {
            pendingRewardGranted = false;
            applyPendingVfxSelection();
        }
        if (pendingInterstitial) {
            pendingInterstitial = false;
            // Pops the back stack three seconds later through a guarded method that checks the
            // fragment is still added.
            handler.postDelayed(WallpaperPreviewFragment.this::popBackStackDelayed, 3000);
        }
        if (pendingDownloadStatus != null) {
            final DownloadStatus status = pendingDownloadStatus;
            pendingDownloadStatus = null;
            handler.post(() -> {
                try {
                    onVfxDownloadState(status);
                } catch (Exception e) {
                    Log.e("WallpaperPreviewFrag", "onVfxDownloadState", e);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("WallpaperPreviewFrag", "onStart");
    }

    /**
     * Undoes onResume: the layout flags, the sheet callback and every subscription in disposables.
     * No click, touch or dialog result reaches the fragment while it is paused.
     */
    @Override
    public void onPause() {
        Log.d("WallpaperPreviewFrag", "onPause");
        // return to default UI layout mode
        Activity activity = requireActivity();
        Window window = activity.getWindow();
        AppUtils2.disableLayoutNoLimits(window);
        AppUtils2.setFullscreenLayout(window);
        bottomSheetBehavior.removeBottomSheetCallback(sheetCallback);
        disposables.clear();
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("WallpaperPreviewFrag", "onStop");
        stopDisposables.clear();
        super.onStop();
    }

    /**
     * Expects hintAnimation to be set, which onPreviewTouched checks before calling. Besides
     * stopping the frames, it hides the hint image and its background and disposes
     * animationDisposable if it is still live.
     */
    private void stopHintAnimation() {
        hintAnimation.stop();
        hintImage.setVisibility(View.GONE);
        hintBgView.setVisibility(View.GONE);
        if (animationDisposable != null && !animationDisposable.isDisposed()) animationDisposable.dispose();
    }

    /**
     * Goes through the tab button's click listener, so it toggles the overlay grid. If that tab is
     * already active, the call closes it instead.
     */
    private void triggerOverlayClick() {
        overlayButton.performClick();
    }

    @SuppressLint("CheckResult")
    private void downloadVfxResources(Context context, String name, String type, String remoteUrl) {
        // Only one effect download runs at a time. A second tap during a download is ignored, not
        // queued. The flag is cleared by a failed or complete status in onVfxDownloadState, or by
        // an error from the download.
        if(downloading) return;
        downloading = true;
        // The subscription is not kept in a container, so a pause does not stop the download.
        // Statuses keep arriving, and onVfxDownloadState parks the final one.
        PackageDownloader.download(context, name, type, remoteUrl)
                .subscribe(downloadListener, throwable -> {
                    downloading = false;
                    logDownloadError(throwable);
                });
    }

    private static void logDownloadError(Throwable throwable) throws Exception {
        Log.e("WallpaperPreviewFrag", "downloadVfxResources", throwable);
    }

    /**
     * After a 2 s wait, the background sweeps in with the double-tap image and text, the image
     * pulses twice, and the content fades out. After 300 ms, the triple-tap image and text fade
     * in, pulse three times and fade out, and then the background leaves. The exit listener
     * expands the sheet that onViewCreated hid.
     */
    private void runDoubleTripleTapHint(){
        ObjectAnimator appearAnimator = createCameraHintEnter();
        appearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraHintBg.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator disappearAnimator = createCameraHintExit();
        disappearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cameraHintBg.setVisibility(View.GONE);
                cameraHintTap.setVisibility(View.GONE);
                cameraHintText.setVisibility(View.GONE);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        Context context = requireContext();
        // Same 30 dp travel as hintOffset, computed locally for this hint.
        float y = DisplayUtils.dpToPx(30, context);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraHintTap,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y, 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)).setDuration(500);

        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraHintTap.setImageResource(R.drawable.img_doubletap);
                cameraHintText.setText(R.string.vfx_camera_hint_double_tap);
                cameraHintTap.setVisibility(View.VISIBLE);
                cameraHintText.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraHintTap,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -y),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)).setDuration(500);

        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cameraHintTap.setVisibility(View.GONE);
                cameraHintText.setVisibility(View.GONE);
            }
        });

        // Key values 1, .9, 1, .9, 1 give two dips to 90 % scale. The four intervals split 2000
        // ms, so each half-pulse takes 500 ms.
        ObjectAnimator doubleTapAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraHintTap,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f,.9f,1f,.9f,1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f,.9f,1f,.9f,1f)
                ).setDuration(2000);

        ObjectAnimator fadeInTextHintAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraHintTap,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y, 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
                ).setDuration(500);
        fadeInTextHintAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cameraHintTap.setVisibility(View.VISIBLE);
                cameraHintText.setVisibility(View.VISIBLE);
                cameraHintTap.setImageResource(R.drawable.img_tripletap);
                cameraHintText.setText(R.string.vfx_camera_hint_triple_tap);

            }
        });

        // Seven key values give three dips. The six intervals split 3000 ms, keeping the same 500
        // ms per half-pulse as the double-tap pulse.
        ObjectAnimator tripleTapTextAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraHintTap,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f,.9f,1f,.9f,1f, .9f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f,.9f,1f,.9f,1f, .9f, 1f)
        ).setDuration(3000);

        ObjectAnimator fadeInTextAnimator = createHintFadeIn();

        ObjectAnimator fadeOutTextAnimator = createHintFadeOut();

        AnimatorSet dtSet = new AnimatorSet();
        dtSet.playTogether(fadeInAnimator, fadeInTextAnimator);
        AnimatorSet afterDtSet = new AnimatorSet();
        afterDtSet.playTogether(fadeOutAnimator, fadeOutTextAnimator);

        AnimatorSet appearSet = new AnimatorSet();
        appearSet.playTogether(appearAnimator, dtSet);

        AnimatorSet animationTapSet = new AnimatorSet();
        animationTapSet.playSequentially(doubleTapAnimator, createDelayAnimator(600), afterDtSet);

        AnimatorSet tripleTapInSet = new AnimatorSet();
        tripleTapInSet.playTogether(fadeInTextHintAnimator, createHintFadeIn());
        AnimatorSet animationTapTwoSet = new AnimatorSet();
        animationTapTwoSet.playSequentially(createDelayAnimator(300), tripleTapInSet,
                tripleTapTextAnimator, createDelayAnimator(600), afterDtSet);

        AnimatorSet as = new AnimatorSet();
        as.playSequentially(createDelayAnimator(2000), appearSet, animationTapSet, animationTapTwoSet,
                createDelayAnimator(300), disappearAnimator);
        as.start();
    }

    /**
     * Returns an empty string when there are no arguments or no package key, and the default also
     * covers a null value, so callers never get null.
     */
    private String getWallpaperPackageName() {
        Bundle b = getArguments();
        if (b == null) return "";
        if (!b.containsKey("arg_wallpaper_packagename")) return "";
        return getArguments().getString("arg_wallpaper_packagename", "");
    }

    /**
     * Hides the progress marker on the pending row once a download ends. Only the grid of the
     * active tab is updated.
     */
    private void refreshAdapters() {
        if (activeTab == 0) {
            overlayAdapter.setRemainingTimesVisible(pendingOverlayIndex, false);
        } else if (activeTab == 1) {
            touchAdapter.setRemainingTimesVisible(pendingTouchIndex, false);
        }
    }

    /**
     * Skips null, empty and the literal none title. Otherwise it marks that grid pending, turns
     * its status icon green and replays the selected index through the click consumer. With the
     * pending flag set, the handler's same-index early return is bypassed.
     */
    private void checkVfxExists(String selectedVfx, boolean overlay) {
        if (selectedVfx != null && !selectedVfx.isEmpty() && !selectedVfx.equals("none")) {
            try {
                if (overlay) {
                    overlayPending = true;
                    tintOverlayStatus(true);
                    overlayClickListener.accept(selectedOverlayIndex);
                } else {
                    touchPending = true;
                    tintTouchStatus(true);
                    touchClickListener.accept(selectedTouchIndex);
                }
            } catch (Exception e) {
                Log.e("WallpaperPreviewFrag", "checkSetVfxExists", e);

            }
        }


    }

    /**
     * Taps on the current row are ignored unless a replay is pending, and an out-of-range index
     * falls back to 0, the None entry. If VfxAccess reports the entry unlocked and neither the
     * pending flag nor unlock mode is set, the pick goes to the watch-video path. Otherwise the
     * entry is applied when it is None or already on disk, or downloaded first. Example: a stale
     * index 7 in a five-entry list becomes 0.
     */
    private void onOverlaySelected(Integer selectedIndex) throws Exception {
        hintLayout.setVisibility(View.GONE);
        if (!interactive) return;
        // selectedIndex is unboxed here, so the comparison is by value.
        if (selectedIndex == selectedOverlayIndex && !overlayPending) return;
        if (selectedIndex < 0) selectedIndex = 0;
        if (selectedIndex >= overlayVfxs.size()) selectedIndex = 0;
        VfxEntry entry = overlayVfxs.get(selectedIndex);
        Context context = requireContext();
        if (!VfxAccess.isUnlocked(context, entry) || overlayPending || unlockVfx) {
            // Relative path under which PackageDownloader is asked whether the overlay effect is
            // already downloaded, built from the type folder and the entry's title.
            String vfxFilePath = "vfx" + File.separator + "overlay" + File.separator + entry.getTitle();
            if (entry.isNone() || PackageDownloader.isDownloaded(context, vfxFilePath)) {
                int clickedItemIndex = selectedIndex;
                for (int i = 0; i < overlayItems.size(); i++) {
                    VfxItem item = overlayItems.get(i);
                    boolean itemClicked = i == clickedItemIndex;
                    if (itemClicked != item.selected) item.selected = itemClicked;
                }
                // A full refresh is used because both the newly selected row and the previously
                // selected row change.
                overlayAdapter.notifyDataSetChanged();
                selectedOverlayIndex = selectedIndex;
                applyOverlayVfx(entry);
                overlayPending = false;
            } else {
                // Both pending indexes are recorded. On completion, the unchanged touch index
                // usually hits its own same-index early return.
                pendingOverlayIndex = selectedIndex;
                pendingTouchIndex = selectedTouchIndex;

                String vfxName = entry.getTitle();
                downloadVfxResources(context, vfxName, "overlay", WallpaperPreferences.getUgcCdn(context) + entry.getResource());

                VfxElementAdapter adapter = overlayAdapter;
                if (adapter != null) {
                    // Shows the progress marker on the tapped row until refreshAdapters hides it
                    // when the download ends.
                    adapter.setRemainingTimesVisible(selectedIndex, true);
                }
            }
        } else {
            // locked effect: offer a rewarded video before applying it
            selectedVfxName = entry.getTitle();
            pendingOverlayIndex = selectedIndex;
            pendingTouchIndex = selectedTouchIndex;
            analyticsHelper.logVfxLocked(selectedVfxName);
            showUnlockWithVideoDialog();

        }

    }

    /**
     * Mirror of onOverlaySelected for the touch grid, using the touch folder and the touch pending
     * flag. After applying any entry other than None at index 0, it offers the swipe hint.
     */
    private void onTouchSelected(Integer selectedIndex) throws Exception {
        hintLayout.setVisibility(View.GONE);
        if (!interactive) return;
        if (selectedIndex == selectedTouchIndex && !touchPending) return;
        if (selectedIndex < 0) selectedIndex = 0;
        if (selectedIndex >= touchVfxs.size()) selectedIndex = 0;
        VfxEntry entry = touchVfxs.get(selectedIndex);
        Context context = requireContext();
        if (!VfxAccess.isUnlocked(context, entry) || touchPending || unlockVfx) {
            String vfxFilePath = "vfx" + File.separator + "touch" + File.separator + entry.getTitle();
            if (entry.isNone() || PackageDownloader.isDownloaded(context, vfxFilePath)) {
                int clickedItemIndex = selectedIndex;
                for (int i = 0; i < touchItems.size(); i++) {
                    VfxItem item = touchItems.get(i);
                    boolean itemClicked = i == clickedItemIndex;
                    if (itemClicked != item.selected) item.selected = itemClicked;
                }
                touchAdapter.notifyDataSetChanged();
                selectedTouchIndex = selectedIndex;
                applyTouchVfx(entry);
                touchPending = false;
                // Index 0 is None, so only a real touch effect can prompt the swipe hint.
                if (selectedIndex > 0) showHintIfNeeded();
            } else {
                pendingTouchIndex = selectedIndex;
                pendingOverlayIndex = selectedOverlayIndex;

                String vfxName = entry.getTitle();
                downloadVfxResources(context, vfxName, "touch", WallpaperPreferences.getUgcCdn(context) + entry.getResource());
                VfxElementAdapter adapter = touchAdapter;
                if (adapter != null) {
                    adapter.setRemainingTimesVisible(selectedIndex, true);
                }
            }
        } else {
            // locked effect: offer a rewarded video before applying it
            selectedVfxName = entry.getTitle();
            pendingTouchIndex = selectedIndex;
            pendingOverlayIndex = selectedOverlayIndex;
            analyticsHelper.logVfxLocked(selectedVfxName);
            showUnlockWithVideoDialog();

        }

    }

    /**
     * Records the title through VfxAccess. For each grid whose pending index is above 0, it
     * disables that row, redraws it and replays the index through the click consumer. Both grids
     * are checked, so an unchanged index in the other grid is replayed too and normally stops at
     * the same-index check.
     */
    private void unlockVfx(String vfxName) {
        Context context = getContext();
        VfxAccess.unlock(context, vfxName);

        if (pendingOverlayIndex > 0) {
            VfxItem item = overlayItems.get(pendingOverlayIndex);
            item.enabled = false;
            overlayAdapter.notifyItemChanged(pendingOverlayIndex);
            try {
                overlayClickListener.accept(pendingOverlayIndex);
            } catch (Exception e) {
                Log.e("WallpaperPreviewFrag", "onRewardedVideoCompleted", e);
            }
        }

        if (pendingTouchIndex > 0) {
            VfxItem item = touchItems.get(pendingTouchIndex);
            item.enabled = false;
            touchAdapter.notifyItemChanged(pendingTouchIndex);
            try {
                touchClickListener.accept(pendingTouchIndex);
            } catch (Exception e) {
                Log.e("WallpaperPreviewFrag", "onRewardedVideoCompleted", e);
            }
        }
    }

    /**
     * Used by the skip answer, which unlocks the remembered title without showing an ad.
     */
    private void unlockSelectedVfx() {
        unlockVfx(selectedVfxName);
    }

    /**
     * Any touch on the preview stops a running frame hint and hides its views. Until a hint has
     * set hintAnimation, it is null and touches are ignored.
     */
    private void onPreviewTouched(MotionEvent motionEvent) throws Exception {
        if(hintAnimation != null)
            if (hintAnimation.isRunning()) stopHintAnimation();
    }

    /**
     * The config folder is the ThemeDiskManager base dir for WallpaperConstants.DIR plus the full
     * package name. saveVfxConfig writes here.
     */
    private String getSavePath() {
        Context context = getContext();
        File baseDir = ThemeDiskManager.getBaseDir(context, WallpaperConstants.DIR);
        return new File(baseDir, getWallpaperPackageName()).getAbsolutePath();
    }

    /**
     * Built the same way as getSavePath, so restoreSavedSelections reads from the same folder that
     * saveVfxConfig writes to.
     */
    private String getWallpaperConfigPath() {
        Context context = getContext();
        File baseDir = ThemeDiskManager.getBaseDir(context, WallpaperConstants.DIR);
        return new File(baseDir, getWallpaperPackageName()).getAbsolutePath();
    }

    private void onVfxDownloadState(DownloadStatus vfxDownloadStatus) throws Exception {
        Log.d("WallpaperPreviewFrag", "onReceiveVfxDownloadState - state.progress " + vfxDownloadStatus.progress + " state.success " + vfxDownloadStatus.complete);

        // Progress updates that arrive while the fragment is not resumed are dropped. A failed or
        // complete one is kept and handled after the next onResume.
        if(!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            // keep only the final status while the fragment is not resumed
            if (vfxDownloadStatus.isFailed() || vfxDownloadStatus.isComplete()) {
                pendingDownloadStatus = vfxDownloadStatus;
            }
            return;
        }

        Context context = getContext();
        // A failure clears the busy flag and the row marker but leaves the selection as it was, so
        // the user can tap the row again.
        if (vfxDownloadStatus.isFailed()) {
            Toast.makeText(context, "Error downloading resources. Please try again.", Toast.LENGTH_LONG).show();
            downloading = false;
            refreshAdapters();
        }

        // On completion, both pending indexes are replayed. The downloaded entry now passes the
        // on-disk check and is applied, and the unchanged one returns early.
        if (vfxDownloadStatus.isComplete()) {
            downloading = false;
            refreshAdapters();

            overlayClickListener.accept(pendingOverlayIndex);
            touchClickListener.accept(pendingTouchIndex);
        }

        // Throttles progress to one mark every 2.5 s, and only the timestamp changes. With
        // lastDownloadTime at 10000 ms, an update at 11000 ms is skipped and one at 12600 ms moves
        // the mark to 12600 ms.
        if (vfxDownloadStatus.isInProgress() && vfxDownloadStatus.progress > 0 && System.currentTimeMillis() - lastDownloadTime > 2500) {
            lastDownloadTime = System.currentTimeMillis();
        }
    }

    /**
     * Only sets a flag. The pick is applied on the next onResume.
     */
    private void onRewardEarned(RewardItem rewardItem) {
        pendingRewardGranted = true;
    }

    /**
     * READY closes the watch-video dialog and shows the ad on the activity. ERROR closes the
     * dialog and applies the pending pick anyway, so a failed ad still leads to the unlock. Other
     * statuses are ignored.
     */
    private void onAdStatusChanged(AdStatus wallpaperState) {
        switch (wallpaperState) {
            case READY: {
                dismissUnlockWithVideoDialog();
                // The parameter shadows the field of the same name, so the ad controller has to be
                // reached through this.
                this.wallpaperState.show(getActivity());
                break;
            }
            case ERROR: {
                dismissUnlockWithVideoDialog();
                applyPendingVfxSelection();
                break;
            }
        }
    }

    /**
     * Looks the dialog up by the tag used in showUnlockWithVideoDialog and dismisses it only if
     * the fragment found there is that dialog type.
     */
    private void dismissUnlockWithVideoDialog() {
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag("UnlockWithVideoDialog");
        if (fragment instanceof UnlockWithVideoDialog) ((UnlockWithVideoDialog) fragment).dismiss();
    }

    /**
     * Green marks the overlay slot as holding a real effect; dark grey marks it as empty.
     */
    private void tintOverlayStatus(boolean active) {
        int color = active ? ContextCompat.getColor(requireContext(), R.color.publish_light_green) : ContextCompat.getColor(requireContext(), R.color.grey_800);
        ImageViewCompat.setImageTintList(overlayStatusIcon, ColorStateList.valueOf(color));
    }

    private void tintTouchStatus(boolean active) {
        int color = active ? ContextCompat.getColor(requireContext(), R.color.publish_light_green) : ContextCompat.getColor(requireContext(), R.color.grey_800);
        ImageViewCompat.setImageTintList(touchStatusIcon, ColorStateList.valueOf(color));
    }

    /**
     * A null result hides the whole sheet. Otherwise a None entry is put at index 0 of each list
     * if it is missing, saved picks are restored, rows are rebuilt and handed to the adapters, the
     * overlay grid opens 1.5 s later through a simulated tab tap, and the bubble hint is
     * scheduled.
     */
    private void onVfxListLoaded(VfxLists vfxLists) {
        if (vfxLists == null) {
            bottomSheetVfxList.setVisibility(View.GONE);
            return;
        }
        bottomSheetVfxList.setVisibility(View.VISIBLE);
        overlayVfxs = vfxLists.getOverlays();
        if (!overlayVfxs.get(0).isNone()) overlayVfxs.add(0, VfxEntry.createNone());


        touchVfxs = vfxLists.getTouches();
        if (!touchVfxs.get(0).isNone()) touchVfxs.add(0, VfxEntry.createNone());

        // Restore runs before the rows are rebuilt, so the new rows mark the restored indexes as
        // selected.
        restoreSavedSelections();
        buildVfxLists();
        overlayAdapter.setItems(overlayItems);
        touchAdapter.setItems(touchItems);
        handler.postDelayed(() -> triggerOverlayClick(), 1500);
        scheduleBubbleHint();
    }

    /**
     * Runs from a delayed handler post, so it does nothing once the fragment is no longer added or
     * is being removed. Any exception from popping is printed rather than thrown.
     */
    private void popBackStackDelayed() {
        if (!isAdded() || isRemoving()) return;
        try {
            androidx.fragment.app.FragmentManager fm = requireActivity().getSupportFragmentManager();
            fm.popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSaveClicked(View view) {
        if(!interactive) return;
        saveAndFinish();
    }

    private void onApplyClicked() {
        applySelectedVfx();
    }

    /**
     * Saves the config, logs both titles (none when an index is past the list end) and posts the
     * wallpaper event. Unlike saveAndFinish, it stays on this screen.
     */
    private void applySelectedVfx() {
        String overlayVfxName, touchVfxName;
        saveVfxConfig();
        List<VfxEntry> vfxList = overlayVfxs;
        if (vfxList != null && selectedOverlayIndex < vfxList.size()) {
            overlayVfxName = vfxList.get(selectedOverlayIndex).getTitle();
        } else overlayVfxName = "none";
        vfxList = touchVfxs;
        if (vfxList != null && selectedTouchIndex < vfxList.size()) {
            touchVfxName = vfxList.get(selectedTouchIndex).getTitle();
        } else touchVfxName = "none";
        analyticsHelper.logVfxApply(overlayVfxName, touchVfxName);
        publishWallpaperEvent();
    }

    /**
     * Back navigation is requested by posting an empty marker on the global bus rather than by
     * popping the stack here.
     */
    private void navigateBack() {
        GlobalEventBus.getBus().post(new FragmentStackManager.EmptyMarker());
    }

    /**
     * Writes nothing until both lists are loaded. Once they are, it writes the titles of the
     * selected entries, the None entry included. Example: overlay index 0 and touch index 3 save
     * the None title and the fourth touch title.
     */
    private void saveVfxConfig() {
        if (overlayVfxs.isEmpty() || touchVfxs.isEmpty()) return;
        VfxEntry backgroundEntry = overlayVfxs.get(selectedOverlayIndex);
        VfxEntry touchEntry = touchVfxs.get(selectedTouchIndex);

        VfxConfig config = new VfxConfig();
        config.backgroundName = backgroundEntry.getTitle();
        config.touchName = touchEntry.getTitle();
        config.save(getSavePath());
    }

    /**
     * Same save and logging as applySelectedVfx, but it finishes with the optional toast and back
     * navigation instead of the wallpaper event.
     */
    private void saveAndFinish() {
        String overlayVfxName, touchVfxName;
        saveVfxConfig();
        List<VfxEntry> vfxList = overlayVfxs;
        if (vfxList != null && selectedOverlayIndex < vfxList.size()) {
            overlayVfxName = vfxList.get(selectedOverlayIndex).getTitle();
        } else overlayVfxName = "none";
        vfxList = touchVfxs;
        if (vfxList != null && selectedTouchIndex < vfxList.size()) {
            touchVfxName = vfxList.get(selectedTouchIndex).getTitle();
        } else touchVfxName = "none";
        analyticsHelper.logVfxApply(overlayVfxName, touchVfxName);
        finishSaving();
    }

    private void finishSaving() {
        if (showSaveMessage) {
            Toast.makeText(getContext(), "Congrats! Your first live wallpaper has been saved", Toast.LENGTH_LONG).show();
        }
        navigateBack();
    }

    /**
     * The one-second delay runs on the io scheduler, and the result is delivered on the main
     * thread. The subscription is kept in disposables, so a pause within that second cancels the
     * hint.
     */
    private void scheduleBubbleHint() {
        if (showBubbleHint) {
            disposables.add(Observable.just(Boolean.TRUE)
                    .delay(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showHintOverlay));
        } else {
            hintLayout.setVisibility(View.GONE);
        }
    }

    private void onHintLayerClicked(View view) {
        hintLayout.setVisibility(View.GONE);
    }

    private void onHintContainerClicked(View view) {
        hintLayout.setVisibility(View.GONE);
    }

    private void onOverlayButtonClicked(View view) {
        toggleOverlayPanel();
    }

    private void onTouchButtonClicked(View view) {
        toggleTouchPanel();
    }

    private void onHintSheetClicked(View view) {
        hintLayout.setVisibility(View.GONE);
    }

    /**
     * A tap on the dim background, on the hint container or on the sheet dismisses the hint. The
     * container bounces to draw attention.
     */
    private void showHintOverlay(Boolean hintArg) throws Exception {
        hintLayout.setVisibility(View.VISIBLE);
        hintBackground.setOnClickListener(this::onHintLayerClicked);
        hintContainer.setOnClickListener(this::onHintContainerClicked);
        bottomSheetVfxList.setOnClickListener(this::onHintSheetClicked);
        MediaUtils.bounce(hintContainer);
    }

    /**
     * Flushes pending child transactions, so a renderer committed in initPreviewRenderer can be
     * found by tag even if the commit has not run yet. The status icon is green unless the preset
     * name is empty. The preset is passed on only when the tagged fragment is the renderer type.
     */
    private void applyOverlayDetails(VfxPreset preset) {
        getChildFragmentManager().executePendingTransactions();
        Fragment fragment = getChildFragmentManager().findFragmentByTag("LibgdxPreviewFragment");
        tintOverlayStatus(!preset.name.equals(""));

        if (fragment instanceof LibgdxPreviewFragment) {
            ((LibgdxPreviewFragment) fragment).addProcessor(preset);
        }
    }

    private void applyOverlayVfx(VfxEntry vfx) {
        VfxPreset preset = VfxPreset.NONE;
        if (!vfx.isNone()) {
            Context context = requireContext();
            preset = VfxPresetLoader.loadPreset(context, vfx.getTitle(), "overlay");
        }
        applyOverlayDetails(preset);
    }

    /**
     * Same lookup and flush as applyOverlayDetails, but it tints the touch status icon.
     */
    private void applyTouchDetails(VfxPreset preset) {
        getChildFragmentManager().executePendingTransactions();
        Fragment fragment = getChildFragmentManager().findFragmentByTag("LibgdxPreviewFragment");
        tintTouchStatus(!preset.name.equals(""));

        if (fragment instanceof LibgdxPreviewFragment) {
            ((LibgdxPreviewFragment) fragment).addProcessor(preset);
        }
    }

    /**
     * Checks the stored flag rather than hintShown. runSwipeHint stores that flag only when its
     * fade-out ends, so it stays unset while the first run is still playing.
     */
    private void showHintIfNeeded() {
        Context context = getContext();
        if(!AdGate.isSwipeHintShown(context)){
            runSwipeHint();

        }
    }

    /**
     * Each call returns a new animator for the hint text, which rises by hintOffset while fading
     * in over 500 ms. A fresh instance lets it be placed in separate sets.
     */
    private ObjectAnimator createHintFadeIn() {
        return ObjectAnimator.ofPropertyValuesHolder(cameraHintText,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, hintOffset, 0),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)).setDuration(500);
    }

    /**
     * Counterpart of createHintFadeIn: the text keeps rising by hintOffset while fading out over
     * 500 ms.
     */
    private ObjectAnimator createHintFadeOut() {
        return ObjectAnimator.ofPropertyValuesHolder(cameraHintText,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -hintOffset),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)).setDuration(500);
    }


    /**
     * Only EXPANDED counts as open. From HIDDEN or COLLAPSED, the sheet is expanded.
     */
    private void toggleBottomSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Resizes the background to a square three screen widths on a side. It then slides in over 500
     * ms from three widths right and three widths up to its laid-out position. Example: on a 1080
     * px screen, it is 3240 px square and starts at +3240, -3240.
     */
    private ObjectAnimator createCameraHintEnter(){
        cameraHintBg.getLayoutParams().width = screenWidth * 3;
        cameraHintBg.getLayoutParams().height = screenWidth * 3;
        ObjectAnimator enterAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraHintBg,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, screenWidth * 3, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, screenWidth * -3, 0));
        enterAnimator.setDuration(500);
        return enterAnimator;
    }

    /**
     * Single-value holders take the view's current translation as the start. The background slides
     * from where it is back to the offset it entered from.
     */
    private ObjectAnimator createCameraHintExit(){
        ObjectAnimator exitAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraHintBg,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, screenWidth * 3),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, screenWidth * -3));
        exitAnimator.setDuration(500);
        return exitAnimator;
    }

    /**
     * Both grids use six columns and share one 5 dp spacing decoration. The adapters start with
     * the initially empty row lists and receive real rows through setItems in onVfxListLoaded. The
     * tab buttons are wired here because they switch between these grids.
     */
    private void setupRecyclerViews(View rootView){
        GridSpacingDecoration gridSpacing = new GridSpacingDecoration((int) DisplayUtils.dpToPx(5, requireContext()), 6);

        overlayVfxList = rootView.findViewById(R.id.rvOverlayVFX);
        touchVfxList = rootView.findViewById(R.id.rvTouchVFX);
        Context context = getContext();

        GridLayoutManager overlayLM = new GridLayoutManager(context, 6, GridLayoutManager.VERTICAL, false);
        GridLayoutManager touchLM = new GridLayoutManager(context, 6, GridLayoutManager.VERTICAL, false);

        overlayVfxList.setLayoutManager(overlayLM);
        touchVfxList.setLayoutManager(touchLM);

        overlayVfxList.addItemDecoration(gridSpacing);
        touchVfxList.addItemDecoration(gridSpacing);

        overlayAdapter = new VfxElementAdapter(context, overlayItems);
        touchAdapter = new VfxElementAdapter(context, touchItems);

        overlayButton.setOnClickListener(view -> onOverlayButtonClicked(view));

        touchButton.setOnClickListener(view -> onTouchButtonClicked(view));

        overlayVfxList.setAdapter(overlayAdapter);
        touchVfxList.setAdapter(touchAdapter);
    }

    private void onApplyButtonClicked(View view) {
        if(!interactive) return;
        onApplyClicked();
    }

    /**
     * A 0-to-1 animator with no target, used only as a timed gap inside sequential sets.
     */
    private ValueAnimator createDelayAnimator(long time){
        return ValueAnimator.ofFloat(0,1).setDuration(time);
    }

    private void onBackClicked(View view) {
        navigateBackIfInteractive();
    }
}

/*
 * Custom view that walks the user through three gift steps: share, tap the present, then claim.
 * The state field drives updateViewForState, which swaps the visible containers, text and curtain
 * video for each step. Sharing opens a chooser and parks clickPresent in pendingState. That step
 * is applied when a BaseActivity.ResumeEvent arrives on the global event bus, which the view is
 * registered with while attached. Tapping the view in clickPresent moves it to win. Claiming
 * stores a claimed GiftData entry, opens the detail screen and posts claim events.
 */
package com.privolor.keyboard.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callback.ActionCallback;
import app.events.Subscribe;
import com.privolor.analytics.Analytics;
import app.util.GlobalEventBus;
import com.privolor.keyboard.GiftEvents;
import com.privolor.keyboard.R;
import com.privolor.keyboard.data.GiftData;
import com.privolor.keyboard.data.GiftStorage;
import events.ActivityResultEvent;
import com.privolor.dialog.Events;
import app.navigation.Navigator;
import com.privolor.ui.activity.BaseActivity;
import com.privolor.ui.fragment.BaseDetailFragment;
import com.privolor.ui.view.CurtainVideoView;

public class GiftView extends RelativeLayout implements View.OnClickListener {


    /**
     * Each URI uses the android.resource scheme under the com.privolor.keyboard authority, with
     * the raw resource id as its path, so the video is played from the package's raw resources.
     */
    public static final Uri presentShareUri = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority("com.privolor.keyboard")
            .path(Integer.toString(R.raw.movie_uri_present_share)).build();

    public static final Uri presentClickUri = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority("com.privolor.keyboard")
            .path(Integer.toString(R.raw.movie_uri_present_click)).build();

    public static final Uri presentWinUri = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority("com.privolor.keyboard")
            .path(Integer.toString(R.raw.movie_uri_present_win)).build();


    /**
     * Must be set before the claim button is pressed. The id becomes the stored entry's shortName
     * and the detail screen's target.
     */
    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    private String giftId;
    /**
     * Starts at share. It changes through applyPendingState and onPresentClicked, and each of
     * these redraws the view afterwards.
     */
    public State state = State.share;
    /**
     * Null until shareGift sets it. It holds the next step until the host activity resumes.
     */
    State pendingState;
    public enum State {share, clickPresent, win}
    LinearLayout shareContainer;
    public CurtainVideoView curtainVideoView;
    Button shareButton;
    /**
     * Compared with the request code of incoming ActivityResultEvents.
     */
    private static int requestCode = 6754;

    @Override
    public void onClick(View v) {
    }

    public GiftView(Context context) {
        super(context);
        init();
    }

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation. updateViewForState dereferences these fields, so it
        // must not run before this point.
        shareContainer = (LinearLayout) findViewById(R.id.containerStateShare);
        curtainVideoView = (CurtainVideoView) findViewById(R.id.curtainVideoView);
        shareButton = (Button) findViewById(R.id.btnShare);
        updateViewForState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Whole-view taps act only in clickPresent. In the other states, taps are ignored and the
        // buttons inside the view handle input.
        GiftView.this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (state) {
                    case clickPresent:
                        onPresentClicked();
                        break;

                    default:
                        break;
                }
            }
        });
        // Subscribes to resume and activity-result events for as long as the view is attached.
        GlobalEventBus.getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Any exception from unregistering is swallowed so that detaching never fails.
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
            // ignored
        }
    }

    private void shareGift() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,"ExampleKeyboard");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.send_to_friends_message) + " https://share-link.example/gift");
        Intent chooserIntent = Intent.createChooser(sendIntent, getContext().getResources().getString(R.string.share_using));
        // NEW_TASK lets the chooser start even when getContext() is not an Activity.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(chooserIntent);
        // The view stays in share while the chooser is open. It advances only when the next
        // ResumeEvent applies this pending step.
        pendingState = State.clickPresent;
    }

    @Subscribe
    public void on(BaseActivity.ResumeEvent event) {
        // Fires on every resume, but acts only when a step is pending.
        applyPendingState();
    }


    @Subscribe
    public void on(ActivityResultEvent event) {
        Log.d("GiftView", "on ActivityResultEvent "  + event.requestCode + " result " + event.resultCode);
        if (event.requestCode == requestCode) {
        }
    }

    // ----------------------- CONTENT CHANGES -----------------------

    public void applyPendingState() {
        // Clearing pendingState makes each pending step apply once, so later resumes do nothing.
        if (pendingState != null) {
            state = pendingState;
            pendingState = null;
            updateViewForState();
        }
    }

    private void onPresentClicked() {
        // Only reached from the whole-view tap in clickPresent, so win always follows
        // clickPresent.
        state = State.win;
        updateViewForState();
        Analytics.sendEvent("Gift_Dialog", "click_gift", "");

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int videoPadding = getContext().getResources().getDimensionPixelSize(R.dimen.present_video_padding);
        // Height keeps the video area at about 1.416 times its width, plus padding on both sides.
        // For example, with padding 20 and width 300: 40 + 260 × 1.4160305 ≈ 408.2, which
        // truncates to 408.
        int videoHeight = (int) (videoPadding * 2 + (getMeasuredWidth() - videoPadding * 2) * 1.4160305f);
        // Writing layout params after super.onMeasure leaves this pass's measured height
        // unchanged. The new height applies on the next layout.
        getLayoutParams().height = videoHeight;
    }

    /**
     * Requires onFinishInflate to have run, since curtainVideoView is null before that.
     */
    public void setVideo(ActionCallback player) {
        curtainVideoView.setCallback(player);
    }

    public void updateViewForState() {
        // Each case hands the curtain view a video URI, a first-frame drawable, an optional last
        // frame (0 for none) and an optional runnable to run when playback finishes.
        switch (state) {
            case share:
                shareContainer.setVisibility(VISIBLE);
                shareButton.setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.txtPresentShare)).setText(Html.fromHtml(getContext().getResources().getString(R.string.present_share_message)));
                // The share listener is set again each time the share state renders.
                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareGift();
                        Analytics.sendEvent("Gift_Dialog", "click_share_button", "");

                    }
                });
                curtainVideoView.setVideo(presentShareUri, R.drawable.present_step_1_frame, 0, null);
                break;

            case clickPresent:
                // These lookups use findViewById rather than the cached field. The click container
                // is shown only in this step.
                findViewById(R.id.containerStateShare).setVisibility(GONE);
                findViewById(R.id.containerStateClick).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.txtPresentClick)).setText(Html.fromHtml(getContext().getResources().getString(R.string.present_click_message)));
                curtainVideoView.setVideo(presentClickUri, R.drawable.present_step_2_frame_first, 0, null);
                Analytics.sendEvent("Gift_Dialog", "show_gift", "");

                break;

            case win:
                findViewById(R.id.containerStateShare).setVisibility(GONE);
                findViewById(R.id.containerStateClick).setVisibility(GONE);
                ((TextView) findViewById(R.id.txtPresentWin)).setText(Html.fromHtml(getContext().getResources().getString(R.string.present_win_message)));
                // The win container appears only from the completion runnable, after the video
                // ends. The claim button follows one second later.
                curtainVideoView.setVideo(presentWinUri, R.drawable.present_step_2_frame_first, R.drawable.present_step_2_frame_last, new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.containerStateWin).setVisibility(VISIBLE);
                        findViewById(R.id.btnClaim).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The store is read, the claimed entry keyed by giftId is added,
                                // and the store is written back before navigation and the events.
                                GiftStorage manager = GiftStorage.read(getContext());
                                GiftData entry = new GiftData();
                                entry.shortName = giftId;
                                entry.claimed = true;
                                manager.addGift(entry);
                                manager.write(getContext());
                                Navigator.openDetailScreen(getContext(), giftId, BaseDetailFragment.DetailSource.PRESENT, 0, null, false);
                                GlobalEventBus.getBus().post(new Events.PresentClaimedEvent());
                                Analytics.sendEvent("Gift_Dialog", "click_claim_button", "");
                                GlobalEventBus.getBus().post(new GiftEvents.ClaimFinishedEvent());

                            }
                        });


                        // Posting the delay on the button itself runs the reveal on the UI thread
                        // 1000 ms later.
                        findViewById(R.id.btnClaim).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.btnClaim).setVisibility(VISIBLE);
                            }
                        }, 1000);


                    }
                });


                break;
        }
    }
}

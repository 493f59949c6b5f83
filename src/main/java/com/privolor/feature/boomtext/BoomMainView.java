/*
 * Builds the keyboard panel where the user picks a background, types text over a preview of it and
 * sends the result. Construction inflates the layout, sizes the preview to half the panel width
 * and fetches the background list from the content API. The first response fills one shared list,
 * which both the horizontal strip and the grid adapter read. It then shows the strip and selects
 * item 0. Tapping a row in either adapter calls selectBackground, and selectedIndex records the
 * highlighted row so both the old row and the new row redraw. A gallery overlay lets the user crop
 * a local photo, and the cropped bitmap comes back as a BoomEvent on the global event bus; the
 * view listens to the bus only while attached. Sending hands the chosen background and the typed
 * text to BoomTextProcessor according to the background type, with a loading overlay shown
 * meanwhile.
 */
package com.privolor.feature.boomtext;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.permissions.RequestPermissionActivity;
import com.privolor.keyboard.ui.widget.QuickAppsLayout;

import config.ServerUrl;

import app.content.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import app.events.Subscribe;

import app.util.GlobalEventBus;

import ui.qob.QobRecyclerAdapter;

public class BoomMainView extends RelativeLayout implements View.OnClickListener {
    int viewWidth;
    int bottomMargin;
    RelativeLayout previewHolder;
    ImageView fullPreview;
    ImageView closeButton;
    ImageView closeGridButton;
    ImageView galleryButton;
    TextView sendButton;
    ImageView expandButton;
    ImageView compactButton;
    RecyclerView gridRecycler;
    RecyclerView horizontalRecycler;
    BoomTextProcessor sender;
    RelativeLayout gridHolder;
    RelativeLayout horizontalListHolder;
    HorizontalBackgroundAdapter horizontalAdapter;
    GridBackgroundAdapter gridAdapter;
    public BackgroundResource selectedBackground;
    RelativeLayout loadingView;
    boolean active = true;
    /**
     * Final and only ever cleared and refilled, because both adapters keep a reference to this
     * exact list and would go stale if it were replaced.
     */
    private final List<BackgroundResource> backgrounds = new ArrayList<BackgroundResource>();
    RelativeLayout rootView;
    /**
     * Position of the highlighted row in the shared list; it is read before it is overwritten so
     * the previous row can be redrawn.
     */
    int selectedIndex;
    int gridHeight = 0;
    String logTag = "BoomMainView";
    /**
     * 0 while the horizontal strip is showing, 1 while the grid is showing; the expand button
     * toggles on it.
     */
    int listMode;
    EditText textInput;
    GalleryView galleryView;

    /**
     * w is the panel width in pixels, used for every size below; bottomMargin lifts the panel up
     * from the bottom edge. The views are built and the network load starts right here.
     */
    public BoomMainView(Context context, int w, int bottomMargin) {
        super(context);
        viewWidth = w;
        this.bottomMargin = bottomMargin;
        initViews();
    }

    /**
     * This constructor does not run initViews, so every view field stays null.
     */
    public BoomMainView(Context context, AttributeSet set) {
        super(context, set);
    }

    private boolean hasReadStoragePermission() {
        return ContextCompat.checkSelfPermission(this.getContext().getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checked only on the png send path.
     */
    private boolean hasWriteStoragePermission() {
        return ContextCompat.checkSelfPermission(this.getContext().getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.layout_boom, this);
        View v = (LinearLayout) findViewById(R.id.boomViewLayout);
        // The inner layout spans the full given width, is pinned to the bottom and sits
        // bottomMargin pixels above it.
        LayoutParams layoutParams = new LayoutParams(viewWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        v.setLayoutParams(layoutParams);
        previewHolder = (RelativeLayout) findViewById(R.id.previewHolder);
        // Preview height is half its width, a 2:1 box that matches the crop ratio set in
        // GalleryView; for example, 1080 px wide gives 540 px tall.
        previewHolder.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewWidth / 2));


        galleryButton = (ImageView) findViewById(R.id.gallery);
        galleryButton.setOnClickListener(this);

        sendButton = (TextView) findViewById(R.id.send);
        sendButton.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        closeGridButton = (ImageView) findViewById(R.id.closeGrid);
        closeGridButton.setOnClickListener(this);

        compactButton = (ImageView) findViewById(R.id.compact);
        compactButton.setOnClickListener(this);

        horizontalRecycler = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
        gridRecycler = (RecyclerView) findViewById(R.id.list_recycler_view);


        expandButton = (ImageView) findViewById(R.id.expand);
        expandButton.setOnClickListener(this);

        fullPreview = (ImageView) findViewById(R.id.fullPreview);
        textInput = (EditText) findViewById(R.id.textToAdd);
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        textInput.setTypeface(boldTypeface);


        horizontalListHolder = (RelativeLayout) findViewById(R.id.horizontalListHolder);
        gridHolder = (RelativeLayout) findViewById(R.id.gridHolder);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        loadingView = (RelativeLayout) findViewById(R.id.loading);

        // Started last so every view field is assigned before the result callback touches them.
        loadBackgrounds();
    }

    /**
     * Runs on the main thread because of observeOn in loadBackgrounds. An empty response leaves
     * nothing selected, so selectedBackground stays null.
     */
    private void onBackgroundsLoaded(List<BackgroundResource> resources) throws Exception {
        backgrounds.clear();
        backgrounds.addAll(resources);

        if (backgrounds.isEmpty()) {
            Log.w(logTag, "requestBgs - empty backgrounds response. Skipping.");
            return;
        }
        // Must come before selectBackground, which calls notifyItemChanged on horizontalAdapter;
        // that adapter is created inside showHorizontalList.
        showHorizontalList();
        selectBackground(backgrounds.get(0), 0);
    }

    private void onBackgroundsError(Throwable throwable) throws Exception {
    }

    /**
     * Without read permission it only launches the permission screen, so the user must tap again
     * after granting.
     */
    private void onGalleryClicked() {
        // Check storage permission
        if (!hasReadStoragePermission()) {
            requestStoragePermission();
            return;
        }

        // create the Gallery View if it doesn't exist
        int imagePadding = dpToPx(4);
        // Three columns, each with padding on both sides. At a density of 3, 4dp is 12 px, so on a
        // 1080 px panel each cell is (1080 - 72) / 3 = 336 px.
        int imageSize = (viewWidth - imagePadding * 6) / 3;
        // Built once and reused. Both close buttons reset galleryView to null, so the next tap
        // builds a new one and queries the image store again.
        if (galleryView == null) {
            galleryView = new GalleryView(getContext(), imagePadding, imageSize);
            rootView.addView(galleryView);
        }

        galleryView.setVisibility(View.VISIBLE);
        // Raises the gallery above the preview and the lists inside rootView.
        galleryView.bringToFront();
    }


    private void loadBackgrounds() {
        // The request runs on the io scheduler. Results and errors come back on the main thread,
        // since both handlers may touch views.
        ApiClient.createService(ApiClient.ContentApi.class).getBoomTexts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBackgroundsLoaded, this::onBackgroundsError);
    }

    private void requestStoragePermission() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Permission requests go through a separate activity that receives both storage
        // permissions in an extra. FLAG_ACTIVITY_NEW_TASK is required when starting an activity
        // from a non-Activity context such as this view's.
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("extra_permissions_list", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
        context.startActivity(intent);
    }

    private void showGridList() {
        if (this.backgrounds.isEmpty()) {
            Log.d(logTag, "setGridList - backgrounds list is null. Skipping.");
            return;
        }
        // The adapter and its 7-column layout manager are created on first use and kept
        // afterwards.
        if (gridAdapter == null) {
            gridAdapter = new GridBackgroundAdapter(ServerUrl.getUrl(getContext()), this.backgrounds, this, dpToPx(5), dpToPx(40));
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 7);
            gridRecycler.setLayoutManager(gridLayoutManager);
        }

        if (gridHeight == 0) {
            // Fits two grid rows: each row is a 40dp item plus a 5dp margin above and below, so
            // 2*40 + 4*5 = 100dp, which is 200 px at a density of 2.
            gridHeight = dpToPx(40) * 2 + dpToPx(5) * 4;
            LayoutParams layoutParams = new LayoutParams(viewWidth, gridHeight);
            layoutParams.addRule(BELOW, R.id.extendedTitle);
            gridRecycler.setLayoutParams(layoutParams);
        }

        // Reattaching the adapter each time the grid opens makes it rebind against the current
        // selection.
        gridRecycler.setAdapter(gridAdapter);
        horizontalListHolder.setVisibility(GONE);
        gridHolder.setVisibility(VISIBLE);
        listMode = 1;
    }

    private void showHorizontalList() {
        if (this.backgrounds.isEmpty()) {
            Log.d(logTag, "setHorizontalList - backgrounds list is null. Skipping.");
            return;
        }
        // Created once. Its rows call back into selectBackground, as the grid rows do.
        if (horizontalAdapter == null) {
            horizontalAdapter = new HorizontalBackgroundAdapter(this.backgrounds, this, dpToPx(4), dpToPx(24));
            final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            horizontalRecycler.setLayoutManager(horizontalLayoutManager);
        }
        horizontalRecycler.setAdapter(horizontalAdapter);
        gridHolder.setVisibility(GONE);
        horizontalListHolder.setVisibility(VISIBLE);
        // Returns focus to the text field when the strip comes back.
        textInput.requestFocus();
        listMode = 0;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel; for example, 4dp at a density of 2.75 is 11 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    /**
     * Delivered by GlobalEventBus while the view is attached. Only the "update" action is handled;
     * GalleryView posts it with a cropped bitmap.
     */
    @Subscribe
    public void handleEvent(BoomEvent event) {
        switch (event.action) {
            case "update":
                setBitmapBackground(event.bitmap);
                break;
        }
    }

    public void sendBoomText() {
        if (sender == null) {
            sender = new BoomTextProcessor(getContext(), this);
        }
        // Finishes any composing text and resets the keyboard state before the field is read, so
        // the text passed on below is final.
        LatinIME.instance.commitComposing();
        LatinIME.instance.resetInputState();
        setLoading(true);
        try {
            // The three type checks are separate ifs, but the type strings differ, so at most one
            // branch runs.
            if (selectedBackground.type.equals(BackgroundResource.TYPE_GIF)) {
                sender.downloadInBackground(selectedBackground.image, textInput.getText().toString());
                trackSend(selectedBackground.image);
            }
            if (selectedBackground.type.equals(BackgroundResource.TYPE_IMAGE)) {
                // On the png path, missing write permission opens the permission screen and stops
                // the send, clears the loading state and leaves the typed text in place.
                if(!hasWriteStoragePermission()){
                    requestStoragePermission();
                    setLoading(false);
                    return;
                }
                sender.addTextToImageInBackground(textInput.getText().toString(), selectedBackground.image, getContext());
                trackSend(selectedBackground.image);
            }
            // A bitmap background comes from a cropped gallery image and has no image address, so
            // no trackSend call is made.
            if (selectedBackground.type.equals(BackgroundResource.TYPE_BITMAP)) {
                sender.addTextToBitmap(selectedBackground.bitmap, textInput.getText().toString());
            }

            // Cleared only after the text has been handed over. Here, setLoading(false) runs only
            // on the permission exit and in the catch block.
            textInput.setText("");
        } catch (Exception e) {
            Log.e(logTag, "send(), ", e);
            setLoading(false);
        }
    }

    /**
     * Sends an analytics event whose label is the background's image source.
     */
    public void trackSend(String img) {
        Bundle bundle = new Bundle();
        bundle.putString("icon", "boom_text");
        bundle.putString("action", "boom_text_send");
        bundle.putString("label", img);
        QobRecyclerAdapter.sendEvent(bundle);
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(logTag, "onAttatchedToWindow ");
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means bus events reach only a view
        // that is in a window.
        GlobalEventBus.register(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                // Both close buttons post the same TypeEvent and drop the gallery reference, so a
                // later gallery tap builds a new overlay.
                GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(4));
                galleryView = null;
                setLoading(false);
                break;
            case R.id.compact:
                showHorizontalList();
                break;
            case R.id.closeGrid:
                GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(4));
                galleryView = null;
                setLoading(false);
                break;
            case R.id.gallery:
                onGalleryClicked();
                break;
            case R.id.expand:
                // Expand switches modes: from the strip (0) to the grid, otherwise back to the
                // strip.
                if (listMode == 0) showGridList();
                else showHorizontalList();
                break;

            case R.id.send:
                sendBoomText();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister(this);
        Log.d(logTag, "onDetachedFromWindow ");
    }

    protected void setLoading(boolean loading) {
        // Posted to loadingView so the visibility change runs on the UI thread whatever thread
        // calls this. The send button is disabled while loading, which blocks a second send.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    loadingView.setVisibility(VISIBLE);
                    loadingView.bringToFront();
                    sendButton.setClickable(false);
                } else {
                    loadingView.setVisibility(GONE);
                    sendButton.setClickable(true);
                }
            }
        });
    }

    public void selectBackground(BackgroundResource bg, int index) {
        selectedBackground = bg;


        // Rows are notified before selectedIndex is updated, so both the old row and the new row
        // rebind and redraw their border. Moving from row 2 to row 5 refreshes rows 2 and 5.
        // horizontalAdapter must already exist; the grid is notified only if it was created.
        horizontalAdapter.notifyItemChanged(selectedIndex);
        horizontalAdapter.notifyItemChanged(index);

        if (gridAdapter != null) {
            gridAdapter.notifyItemChanged(selectedIndex);
            gridAdapter.notifyItemChanged(index);
        }
        selectedIndex = index;

        // Loads the full image into the preview with SOURCE disk caching. Both listener methods
        // return false, so Glide still sets the drawable or the error state on its own.
        Glide.with(getContext()).load(bg.image)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable drawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        return false;
                    }
                })
                .into(fullPreview);
        // Raises the text field above the preview and clears it, so every new background starts
        // with empty text.
        textInput.bringToFront();
        textInput.setText("");
        // Hands the text field to the keyboard's editTextInput, again on every selection.
        LatinIME.instance.editTextInput.attach(textInput);
    }

    /**
     * Makes a new BITMAP background whose image and thumb stay null, and leaves selectedIndex and
     * the adapters untouched. A later rebind compares against a null image, so no row shows a
     * border.
     */
    public void setBitmapBackground(Bitmap bitmap) {
        selectedBackground = new BackgroundResource();
        selectedBackground.type = BackgroundResource.TYPE_BITMAP;
        selectedBackground.bitmap = bitmap;

        fullPreview.setImageBitmap(bitmap);
        textInput.bringToFront();
        textInput.setText("");
        LatinIME.instance.editTextInput.attach(textInput);
    }

    /**
     * Bus payload: the action name, plus a bitmap that is filled in only for "update".
     */
    public static class BoomEvent {
        public String action;
        public Bitmap bitmap;

        public BoomEvent(String action) {
            this.action = action;
        }
    }

}

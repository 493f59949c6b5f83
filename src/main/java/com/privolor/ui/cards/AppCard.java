/*
 * Holds one app's attributes as an adapter list item and derives the preview image path shown for
 * it. Each constructor records the screen width and a preview path. That path is either computed
 * from the attributes (preferring preview_por over preview) or passed in explicitly.
 * resolvePreviewPath later prefixes it with the base URL for the card's target app. The fluent
 * setters store listeners, loaders and an ad on the card and return it for chaining. All cards
 * share a single view helper, created on first use.
 */
package com.privolor.ui.cards;

import android.content.Context;

import app.util.StringUtils;
import com.facebook.ads.NativeAd;
import com.privolor.data.AppAttrib;
import com.privolor.data.IPreviewLoader;
import com.privolor.data.ISelectableCard;
import com.privolor.ui.adapter.GenericAdapter;
import com.privolor.utils.ImageHelper;
import callback.ActionCallback;

public class AppCard implements GenericAdapter.AdapterItem {
    /**
     * Defaults to an empty AppAttrib so the no-argument-attribute constructor still has an object
     * to read. The other constructors replace it with the given value, which may be null.
     */
    public AppAttrib appAttrib = new AppAttrib();
    private ImageHelper.TargetApp targetApp = null;
    /**
     * Stored by setPreviewSize; nothing in this class computes them.
     */
    int previewWidth, previewHeight;
    ISelectableCard selectableCard;
    IPreviewLoader previewLoader;
    private String previewPath;
    CoverClickListener coverClickListener;
    NativeAd nativeAd;
    /**
     * Taken from the display width in pixels each time initPreview runs.
     */
    private int screenWidth;
    ActionCallback itemListener;

    /**
     * Instantiates a new App card.
     */
    public AppCard(Context context) {
        // The path comes from the default AppAttrib here, so it is empty unless that object
        // already carries a preview.
        initPreview(context, getPreviewPath());
    }

    /**
     * Returns "" when there are no attributes or no preview. preview_por is used only if preview
     * itself is non-null, e.g. preview "a.png" with preview_por "a_p.png" yields "a_p.png", while
     * preview null yields "" whatever preview_por holds.
     */
    private String getPreviewPath() {
        return appAttrib == null || appAttrib.preview == null ? "" :
                StringUtils.isNotEmpty(appAttrib.preview_por) ? appAttrib.preview_por : appAttrib.preview;
    }

    public AppCard(Context context, AppAttrib appAttrib, CoverClickListener
            coverClickListener) {
        this.appAttrib = appAttrib;
        // Runs before coverClickListener is assigned; initPreview reads neither the listener nor
        // targetApp.
        initPreview(context, getPreviewPath());
        this.coverClickListener = coverClickListener;
    }

    public AppCard(Context context, AppAttrib appAttrib, CoverClickListener
            coverClickListener, String path) {
        this(context, appAttrib, coverClickListener);
        // Overrides the path just computed by the delegated constructor, so the explicit path wins
        // even if it is empty.
        initPreview(context, path);
    }

    private void initPreview(Context context, String path) {
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        setPreviewPath(path);
    }

    /**
     * Static, so every AppCard instance returns the same helper object.
     */
    private static GenericAdapter.GenericViewHelper sharedViewHelper;

    @Override
    public GenericAdapter.GenericViewHelper getHelper() {
        // Created lazily on the first call and reused afterwards.
        if (sharedViewHelper == null)
            sharedViewHelper = new ThemeCardViewHelper();
        return sharedViewHelper;
    }
    public AppCard(Context context, AppAttrib appAttrib, CoverClickListener
            coverClickListener, ImageHelper.TargetApp targetApp) {
        this.appAttrib = appAttrib;
        this.coverClickListener = coverClickListener;
        // Set before initPreview, but only resolvePreviewPath uses it, to choose the base URL.
        this.targetApp = targetApp;
        initPreview(context, getPreviewPath());
    }

    public ActionCallback getItemListener() {
        return itemListener;
    }

    public int getPosition() {
        // Unlike the other getters, this reads appAttrib without a null check, so the card must
        // have attributes.
        return appAttrib.position;
    }

    public String getPackageName() {
        return appAttrib == null ? "" : appAttrib.packageName;
    }

    public interface CoverClickListener {
        void onClickCover(AppCard appCard, int position);
    }

    public interface CategoryClickListener {
        void onClickCategory(String category);
    }


    /**
     * The preview names a file in the server's images folder for this card's target app; empty
     * stays empty, so the card is hidden.
     */
    protected String resolvePreviewPath(Context context) {
        // The base URL and the stored path are joined as they are, with no separator inserted
        // between them.
        return StringUtils.isEmpty(previewPath) ? previewPath : ImageHelper.getBaseUrl(context, targetApp) + previewPath;
    }

    public float getRating() {
        // Falls back to 4.5 when the card has no attributes.
        return appAttrib == null ? 4.5f : appAttrib.rating;
    }

    public String getShortName() {
        return appAttrib == null ? null : appAttrib.shortname;
    }

    public boolean hasPairedWallpaper() {
        // The literal "none" counts as no paired wallpaper, the same as null.
        return appAttrib != null && appAttrib.paired_livewallpaper != null &&
                !appAttrib.paired_livewallpaper.equals("none");
    }

    public boolean isBadgeVisible() {
        return appAttrib != null && appAttrib.badgeVisible;
    }

    public AppCard setItemListener(ActionCallback itemListener) {
        this.itemListener = itemListener;
        return this;
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        this.previewHeight = previewHeight;
        this.previewWidth = previewWidth;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public AppCard setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        return this;
    }

    private int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public AppCard setCoverClickListener(CoverClickListener coverClickListener) {
        this.coverClickListener = coverClickListener;
        return this;
    }


    public AppCard setPackageName(String packageName) {
        // Writes into appAttrib, so it needs non-null attributes, as does setShortName.
        appAttrib.packageName = packageName;
        return this;
    }

    public AppCard setPreviewLoader(IPreviewLoader previewLoader) {
        this.previewLoader = previewLoader;
        return this;
    }

    public AppCard setSelectableCard(ISelectableCard selectableCard) {
        this.selectableCard = selectableCard;
        return this;
    }

    public AppCard setShortName(String shortName) {
        appAttrib.shortname = shortName;
        return this;
    }

}

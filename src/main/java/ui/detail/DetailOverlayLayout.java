/*
 * Defines four fixed popup layouts, each bundling the layout resources for two native ad formats,
 * a button background, a text colour and a variant number, selected by a string key.
 */
package ui.detail;

import com.privolor.keyboard.R;

public class DetailOverlayLayout {

    /**
     * Constructor order: key, title string, app-install layout, content layout, background
     * drawable, hex text colour, variant. Layouts 1 and 4 use variant 0, and layouts 2 and 3 use
     * variant 1.
     */
    public final static DetailOverlayLayout LAYOUT_1 = new DetailOverlayLayout("layout_1", R.string.empty,
            R.layout.admob_layout_detail_popup_appinstall_v1, R.layout.admob_layout_detail_popup_content_v1, R.drawable.selector_admob_orange_square, "#FFFFFF", 0);

    public final static DetailOverlayLayout LAYOUT_2 = new DetailOverlayLayout("layout_2", R.string.empty,
            R.layout.admob_layout_detail_popup_appinstall_v2, R.layout.admob_layout_detail_popup_content_v2, R.drawable.selector_admob_white_square, "#5595fe",1);

    public final static DetailOverlayLayout LAYOUT_3 = new DetailOverlayLayout("layout_3", R.string.empty,
            R.layout.admob_layout_detail_popup_appinstall_v3, R.layout.admob_layout_detail_popup_content_v3, R.drawable.selector_button_blue_rounded_5dp, "#FFFFFF", 1);

    public final static DetailOverlayLayout LAYOUT_4 = new DetailOverlayLayout("layout_4", R.string.empty,
            R.layout.admob_layout_detail_popup_appinstall_v4, R.layout.admob_layout_detail_popup_content_v4, R.drawable.selector_admob_white_square, "#5595fe",0);


    /**
     * The fields are public and not final, so assigning one changes the shared constant for every
     * user.
     */
    public int appInstallLayoutId;
    public int contentLayoutId;
    public String key;
    public int variant;
    public int titleResId;
    public int backgroundResId;
    public String textColor;

    private DetailOverlayLayout(String key, final int titleResId, int appInstallLayoutId, int contentLayoutId, int backgroundResId, String textColor, int variant){
        this.key = key;
        this.titleResId = titleResId;
        this.appInstallLayoutId = appInstallLayoutId;
        this.contentLayoutId = contentLayoutId;
        this.backgroundResId = backgroundResId;
        this.textColor = textColor;
        this.variant = variant;
    }

    /**
     * Any unrecognised key falls back to LAYOUT_1, e.g. "layout_5" or "". A null key throws
     * NullPointerException, since a switch on a String dereferences it.
     */
    public static DetailOverlayLayout fromKey(String key) {
        switch (key) {
            case "layout_1":
                return LAYOUT_1;
            case "layout_2":
                return LAYOUT_2;
            case "layout_3":
                return LAYOUT_3;
            case "layout_4":
                return LAYOUT_4;
            default:
                return LAYOUT_1;
        }
    }
}

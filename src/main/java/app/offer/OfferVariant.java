/*
 * Maps a remote-config string to one of three fixed dialog layouts. current() reads
 * "split_offer_dialog" from Firebase Remote Config, and byVariant matches that value against the
 * three preset instances. Instances are built only through the nested builder, and the private
 * constructor copies the builder's fields through its static accessors.
 */
package app.offer;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.R;

public class OfferVariant {

    /**
     * The variant strings of these presets are the exact values byVariant compares against, so a
     * new layout needs both a constant here and a branch there.
     */
    public static final OfferVariant offerV1 = OfferVariant.builder()
            .setVariant("v1")
            .setLayoutId(R.layout.offer_dialog_fragment_layout_v1)
            .build();

    public static final OfferVariant offerV2 = OfferVariant.builder()
            .setVariant("v2")
            .setLayoutId(R.layout.offer_dialog_fragment_layout_v2)
            .build();

    public static final OfferVariant offerV3 = OfferVariant.builder()
            .setVariant("v3")
            .setLayoutId(R.layout.offer_dialog_fragment_layout_v3)
            .build();

    public String variant;

    public int layoutId;

    private OfferVariant(OfferVariant.OfferVariantBuilder builder) {
        this.variant = OfferVariant.OfferVariantBuilder.getVariant(builder);
        this.layoutId = OfferVariant.OfferVariantBuilder.getLayoutId(builder);
    }

    public static OfferVariant current() {

        String variant = FirebaseRemoteConfig.getInstance().getString("split_offer_dialog");

        return byVariant(variant);

    }

    /**
     * The comparison is case-sensitive and is called on the constant. A null or unrecognised value
     * such as "V2" therefore falls through to offerV1 instead of throwing.
     */
    private static OfferVariant byVariant(String variant) {

        OfferVariant offerVariant;

        if (offerV1.variant.equals(variant)) {
            offerVariant = offerV1;
        } else if (offerV2.variant.equals(variant)) {
            offerVariant = offerV2;
        } else if (offerV3.variant.equals(variant)) {
            offerVariant = offerV3;
        } else offerVariant = offerV1;

        return offerVariant;

    }

    /**
     * Fields keep their defaults (layout 0, variant null) unless set before build(). The built
     * object copies them, so later setter calls do not change it.
     */
    public final static class OfferVariantBuilder {
        private int layoutId;
        private String variant;

        private OfferVariantBuilder() {
        }

        static int getLayoutId(OfferVariantBuilder builder) {
            return builder.layoutId;
        }

        static String getVariant(OfferVariantBuilder builder) {
            return builder.variant;
        }

        public OfferVariant build() {
            return new OfferVariant(this);
        }

        public OfferVariantBuilder setLayoutId(int val) {
            layoutId = val;
            return this;
        }

        public OfferVariantBuilder setVariant(String val) {
            variant = val;
            return this;
        }
    }

    public static OfferVariantBuilder builder() {
        return new OfferVariantBuilder();
    }

}

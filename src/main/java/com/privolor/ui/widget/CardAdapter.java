/*
 * Binds a list of CardItem entries into settings cards in a RecyclerView, sized so four cards fit
 * across the parent and two fit down it. Each holder's bind treats an item as a hidden
 * placeholder, an ad slot, a toggle card or a plain clickable card, and for the more-themes icon
 * may swap in a remotely loaded preview. Toggle cards read and flip their state through the Toggle
 * interface. SharedPrefToggle implements that over one boolean preference and posts a ReinitEvent
 * on each flip unless notification is turned off, while DefaultPrefToggle only changes which
 * preferences it reads.
 */
package com.privolor.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.feature.ImageQualityFilter;
import com.privolor.keyboard.R;
import com.privolor.navigation.events.ReinitEvent;
import com.privolor.task.ImageTaskLoader;
import com.privolor.utils.ImageHelper;

import java.util.List;

import app.settings.ThemeManager;
import app.util.GlobalEventBus;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    static int resetCounter = 0;
    List<CardItem> items;

    /**
     * Pixels subtracted from the parent width before it is split into columns; it is not applied
     * to the height.
     */
    private final int sidePadding;

    public CardAdapter(List<CardItem> items, int sidePadding) {
        this.items = items;
        this.sidePadding = sidePadding;
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int i) {

        holder.bind(items.get(i));
    }

    @Override
    public CardAdapter.CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated with attachToRoot false so the RecyclerView can attach the card itself and the
        // card keeps its own layout params, which the holder then resizes.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.keyboard_settings_card, viewGroup, false);

        int spacing = viewGroup.getContext().getResources().getDimensionPixelSize(R.dimen.keyboard_card_spacing);
        // Four columns with three gaps between them and two rows with two spacings. For example, a
        // parent 1080 wide with sidePadding 40 and spacing 20 gives (1080 - 40 - 60) / 4 = 245 per
        // card. If the parent has not been laid out yet its size is 0, the result is zero or
        // negative, and the holder keeps the layout size from the XML.
        final int width = (viewGroup.getWidth() - sidePadding - (spacing * 3)) / 4;
        final int height = (viewGroup.getHeight() - (spacing * 2)) / 2;

        return new CardViewHolder(v, width, height);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface Toggle {
        boolean isOn(Context context);

        boolean isInverse();

        boolean onToggle(Context context);
    }

    public interface CardItem {

        boolean isEmpty();

        boolean isToggle();

        boolean isAd();

        int getDrawableId();

        int getTitleId();

        int getDrawableSelectedId();

        Toggle getToggle();

        View.OnClickListener getOnClick();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        ImageView itemImage;
        ImageView previewImage;
        ImageView checkMark;
        TextView titleText;
        CardView cardView;
        View root;

        Switch toggleSwitch;
        RelativeLayout imageContainer;
        View switchContainer;

        public CardViewHolder(View itemView, int width, int height) {
            super(itemView);

            this.root = itemView;
            cardView = root.findViewById(R.id.cardView);
            itemImage = root.findViewById(R.id.imgItem);
            previewImage = root.findViewById(R.id.imgPreview);
            checkMark = root.findViewById(R.id.imgCheckMark);
            titleText = root.findViewById(R.id.txtItem);
            // Only positive sizes are applied, so a zero or negative result from an unmeasured
            // parent leaves the inflated layout params as they are.
            if (width > 0)
                root.getLayoutParams().width = width;
            if (height > 0)
                root.getLayoutParams().height = height;
            toggleSwitch = root.findViewById(R.id.switchCompat);
            imageContainer = root.findViewById(R.id.imgItemContainer);
            switchContainer = root.findViewById(R.id.switchContainer);

            resetCounter = 0;
        }

        public void bind(final CardItem item) {
            final Context context = root.getContext();

            // Holders are recycled, so a view hidden earlier for an empty item must be shown again
            // before anything else is decided.
            root.setVisibility(View.VISIBLE);

            if (item.isEmpty()) {
                // INVISIBLE rather than GONE keeps the cell's space in the grid, so the other
                // cards do not shift.
                root.setVisibility(View.INVISIBLE);
                return;
            }

            // Ad items show only the card itself: the image, title and check mark are hidden, and
            // the click listener is cleared so a listener left from a recycled toggle or plain
            // card cannot fire.
            if (item.isAd()) {
                itemImage.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                checkMark.setVisibility(View.GONE);
                cardView.setOnClickListener(null);
                return;
            }

            Log.d("ESPagerAdapter", "mapCardData " + context.getString(item.getTitleId()));

            itemImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(item.getTitleId());

            int defElevetion = context.getResources().getDimensionPixelSize(R.dimen.cardview_elevation);
            cardView.setCardElevation(defElevetion);

            // Resets the image area and hides the preview, because a recycled holder may still
            // show a preview from an earlier more-themes card.
            imageContainer.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);

            // The plain drawable is set first; a toggle card that is on replaces it with the
            // selected drawable further down.
            itemImage.setImageResource(item.getDrawableId());

            // "More themes" card: if saved premium app data exists, load its preview
            // image into the card.
            if (item.getDrawableId() == R.drawable.icon_more_themes) {
                final com.privolor.data.ConfigResponse.PremiumApp premiumApp =
                        com.privolor.data.ConfigManager.getSavedPremiumApp(context);

                if (premiumApp.hasData()) {
                    // The URL is null when the saved premium app has no preview; otherwise it
                    // joins the keyboard base URL with a list-quality path for the preview.
                    String imageUrl = premiumApp.preview == null ? null :
                            ImageHelper.getBaseUrl(context, ImageHelper.TargetApp.keyboard) +
                                    ImageQualityFilter.getQualityUrl(premiumApp.preview,
                                            ImageQualityFilter.ImageContext.List, context);

                    Log.d("ESPagerAdapter", "loading premium app image url " + imageUrl);

                    // When the preview loads successfully:
                    //  - Hide the icon container and the switch container
                    //  - Show the preview
                    //  - Update the label to "Recommended for you"
                    ImageTaskLoader.getInstance(context).createRequest(imageUrl).setTag(context)
                            .loadInto(previewImage, new ImageTaskLoader.ImageTaskCallback() {
                        @Override
                        public void onSuccess() {
                            // The load finishes asynchronously, so these changes replace the icon
                            // layout only after the image has arrived; onError leaves the card as
                            // an ordinary icon card.
                            imageContainer.setVisibility(View.GONE);
                            switchContainer.setVisibility(View.GONE);
                            previewImage.setVisibility(View.VISIBLE);
                            titleText.setText(context.getString(R.string.recommendedForYou));
                        }

                        @Override
                        public void onError() {
                        }
                    });
                } else {
                    Log.d("ESPagerAdapter", "premiumApp doesn't have data ");
                }
            }

            if (item.isToggle()) {
                // Reads the stored value; the value shown on the card may be its opposite when the
                // toggle is inverse.
                boolean toggleOn = item.getToggle().isOn(context);

                switchContainer.setVisibility(View.VISIBLE);
                // The listener is cleared before setChecked so the programmatic change does not
                // reach a listener left on a recycled holder. The switch is made non-clickable so
                // taps reach the card's listener, which keeps the switch in step.
                toggleSwitch.setOnCheckedChangeListener(null);
                toggleSwitch.setClickable(false);

                // Inverse toggles show the opposite of the stored value. For example, a stored
                // true with inverse set shows the switch off and the off icon.
                if (item.getToggle().isInverse())
                    toggleOn = !toggleOn;
                toggleSwitch.setChecked(toggleOn);

                checkMark.setImageResource(toggleOn ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
                checkMark.setVisibility(View.VISIBLE);

                if (toggleOn)
                    itemImage.setImageResource(item.getDrawableSelectedId());

                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onToggle returns the newly stored value, which is flipped again for
                        // inverse toggles so the switch, check mark and image match what bind
                        // would show.
                        boolean newToggleOn = item.getToggle().onToggle(v.getContext());
                        if (item.getToggle().isInverse())
                            newToggleOn = !newToggleOn;

                        checkMark.setImageResource(newToggleOn ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
                        toggleSwitch.setChecked(newToggleOn);

                        if (newToggleOn)
                            itemImage.setImageResource(item.getDrawableSelectedId());
                        else
                            itemImage.setImageResource(item.getDrawableId());

                    }
                });
            } else {
                // A recycled toggle holder leaves the switch visible; it becomes INVISIBLE so
                // plain cards keep the same layout height.
                if (switchContainer.getVisibility() == View.VISIBLE)
                    switchContainer.setVisibility(View.INVISIBLE);
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item's listener is read again at click time and skipped when null,
                        // so a plain card with no action ignores taps.
                        if (item.getOnClick() != null)
                            item.getOnClick().onClick(v);
                    }
                });
            }

        }

    }

    public static class DefaultPrefToggle extends SharedPrefToggle {

        public DefaultPrefToggle(String prefName) {
            super(prefName);
        }

        @Override
        protected SharedPreferences getPrefs(Context context) {
            // Reads the app's default preferences instead of the theme preferences used by the
            // base class.
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Defaults: defaultValue false, notification on, reinit type settings, not inverse. The
     * setters return this so they can be chained after the constructor.
     */
    public static class SharedPrefToggle implements Toggle {

        boolean defaultValue;
        String prefName;
        boolean notifyEvent = true;
        ReinitEvent.Type reinitType = ReinitEvent.Type.settings;
        boolean inverse;

        public SharedPrefToggle(String prefName) {
            this.prefName = prefName;
        }

        protected SharedPreferences getPrefs(Context context) {
            // Theme preferences by default; subclasses override this to point the same toggle
            // logic at another preferences file.
            return ThemeManager.getInstance(context).getThemePreferences();
        }

        @Override
        public boolean isInverse() {
            return inverse;
        }

        @Override
        public boolean isOn(Context context) {
            // A key that has never been written reads as defaultValue.
            return getPrefs(context).getBoolean(prefName, defaultValue);
        }

        @Override
        public boolean onToggle(Context context) {
            final boolean previousValue = isOn(context);
            // Writes the negation of the current value; apply updates the in-memory preferences at
            // once and writes to disk in the background, so an isOn call right after already sees
            // the new value.
            getPrefs(context).edit().putBoolean(prefName, !previousValue).apply();

            // Posts a ReinitEvent of the configured type on each flip, so listeners on the global
            // bus can react to the change.
            if (notifyEvent)
                GlobalEventBus.getBus().post(new ReinitEvent(reinitType));

            // Returns the stored value, not the displayed one; callers apply inversion themselves.
            return !previousValue;
        }

        public SharedPrefToggle setDefault(boolean value) {
            defaultValue = value;
            return this;
        }

        public SharedPrefToggle setNotify(boolean notify) {
            notifyEvent = notify;
            return this;
        }

        public SharedPrefToggle setReinitType(ReinitEvent.Type type) {
            reinitType = type;
            return this;
        }

        public SharedPrefToggle setInverse(boolean inverse) {
            this.inverse = inverse;
            return this;
        }
    }
}

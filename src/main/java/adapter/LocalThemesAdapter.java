/*
 * A RecyclerView adapter whose rows are two fixed tiles followed by the themes list. Positions 0
 * and 1 map to the create and install actions; each later position maps to themes.get(position -
 * 2). All tiles share one layout and holder class. Each bind therefore resets the holder first,
 * then fills in what that tile needs and routes taps to the listener given at construction.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeApp;
import listener.ThemeItemListener;

/**
 * The installed and custom themes grid: a "create custom theme" tile, an "install new theme"
 * tile, then one tile per theme. A tap selects the theme; custom themes also show a delete
 * button.
 */
public class LocalThemesAdapter extends RecyclerView.Adapter<LocalThemesAdapter.ThemeHolder> {

    private static final int TYPE_CREATE = 0;
    private static final int TYPE_INSTALL = 1;
    private static final int TYPE_THEME = 2;
    /**
     * The number of tiles ahead of the themes; getItemCount and the theme index both offset by it.
     * Example: position 2 shows themes.get(0).
     */
    private static final int FIXED_TILES = 2;

    private final Context context;
    private final ThemeItemListener listener;
    /**
     * Starts empty rather than null, so getItemCount works before setThemes is called.
     */
    private List<ThemeApp> themes = new ArrayList<>();

    public LocalThemesAdapter(Context context, ThemeItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The list must not be null, since getItemCount reads its size. Observers are not notified
     * here.
     */
    public void setThemes(List<ThemeApp> themes) {
        this.themes = themes;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_CREATE;
        }
        if (position == 1) {
            return TYPE_INSTALL;
        }
        return TYPE_THEME;
    }

    @Override
    public int getItemCount() {
        return FIXED_TILES + themes.size();
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create, install and theme tiles all inflate this one layout; they differ only in how
        // they are bound.
        View view = LayoutInflater.from(context).inflate(R.layout.item_local_theme, parent, false);
        return new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        int type = getItemViewType(position);
        // A holder may be recycled from any tile type. Clearing the delete button and preview
        // first keeps a reused custom-theme holder from showing its delete button or picture on a
        // fixed tile.
        holder.delete.setVisibility(View.GONE);
        holder.preview.setImageDrawable(null);
        if (type == TYPE_CREATE) {
            holder.name.setText(R.string.local_theme_create);
            holder.itemView.setOnClickListener(v -> listener.onCreateNewCustomTheme());
        } else if (type == TYPE_INSTALL) {
            holder.name.setText(R.string.local_theme_install);
            holder.itemView.setOnClickListener(v -> listener.onInstallNewTheme());
        } else {
            final ThemeApp theme = themes.get(position - FIXED_TILES);
            holder.name.setText(theme.shortName);
            holder.itemView.setSelected(theme.isSelected(context));
            theme.loadPreviewInto(holder.preview, null);
            holder.itemView.setOnClickListener(v -> listener.onSelectTheme(theme));
            // Only themes whose package name contains "CustomTheme_" get a delete button; a null
            // package name counts as not custom.
            if (theme.packageName != null && theme.packageName.contains("CustomTheme_")) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(v -> listener.onDeleteCustomTheme(theme));
            }
        }
    }

    static class ThemeHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView name;
        final View delete;

        ThemeHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.local_theme_preview);
            name = itemView.findViewById(R.id.local_theme_name);
            delete = itemView.findViewById(R.id.local_theme_delete);
        }
    }
}

/*
 * Binds a list of string pairs to RecyclerView rows, putting each pair's first string in the title
 * view and its second in the url view.
 */
package dialogs;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.R;

import java.util.List;

public class CreditsAdapter extends RecyclerView.Adapter<CreditsAdapter.CreditViewHolder> {

    private List<Pair<String, String>> credits;
    private Context context;


    /**
     * Holds a row's two text views, found once when the row is created, so binding only has to set
     * text.
     */
    public static class CreditViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView urlView;

        CreditViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            this.urlView = itemView.findViewById(R.id.url);
        }
    }

    public CreditsAdapter(Context ctx, List<Pair<String, String>> data) {
        this.context = ctx;
        // The list is kept as given, not copied; changes to it appear only after the adapter is
        // notified.
        this.credits = data;
    }

    @Override
    public void onBindViewHolder(CreditViewHolder vh, int position) {

        final Pair<String, String> item = credits.get(position);
        vh.titleView.setText(item.first);
        vh.urlView.setText(item.second);
    }

    @NonNull
    @Override
    public CreditViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View rootView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_credit, viewGroup, false);
        return new CreditViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return credits.size();
    }
}

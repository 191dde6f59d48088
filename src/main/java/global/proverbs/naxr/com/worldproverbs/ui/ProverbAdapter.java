/*
 * Binds a two-dimensional string table to RecyclerView rows, one inner array per row. setRows must
 * supply the table before the view asks for a count or a binding. Each row fills the text, source
 * and time fields from fixed column indexes, and column 5 decides whether the heart icon shows.
 * ProverbViewHolder looks up the row's views once per inflated layout, so each later binding only
 * sets their values.
 */
package global.proverbs.naxr.com.worldproverbs.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import global.proverbs.naxr.com.worldproverbs.R;

public class ProverbAdapter extends RecyclerView.Adapter<ProverbAdapter.ProverbViewHolder> {

    /**
     * Each inner array must have at least six entries, because binding reads indexes 1, 2, 3 and
     * 5.
     */
    String[][] rows;

    public ProverbAdapter(Context applicationContext ){
    }

    @Override
    public int getItemCount() {
        return rows.length;
    }

    @Override
    public void onBindViewHolder(ProverbViewHolder holder, int position) {
        // Column 1 holds the proverb, column 3 the source and column 2 the time, so the order
        // differs from the field order in the holder.
        holder.text.setText(rows[position][1]); // proverb
        holder.from.setText(rows[position][3]);
        holder.time.setText(rows[position][2]);  // time
        // Only the exact string "1" marks a favourite; "0", "true" or an empty string all hide the
        // icon.
        boolean favFlag =  rows[position][5].equals("1");
        if(favFlag) {
            // Both branches set visibility because holders are recycled, and a row bound as a
            // favourite would otherwise keep its heart when reused.
            holder.favIcon.setVisibility(View.VISIBLE);
            holder.favIcon.setImageResource(R.drawable.heart);
        }
        else
            holder.favIcon.setVisibility(View.GONE);

    }

    @Override
    public ProverbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout parameters come from the RecyclerView, and false
        // leaves attaching to RecyclerView itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_layout, parent, false);
        ProverbViewHolder vh = new ProverbViewHolder(v);
        return vh;
    }

    public static class ProverbViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        TextView from;
        TextView time;
        private View rootView;
        CardView cardView;
        ImageView favIcon;

        public ProverbViewHolder( View view){
            super(view);
            rootView = view;
            text = view.findViewById(R.id.proverb_text);
            from = view.findViewById(R.id.proverb_from);
            time = view.findViewById(R.id.proverb_time);
            cardView = view.findViewById(R.id.card_view);
            favIcon = view.findViewById(R.id.proverb_fav) ;
        }
    }

    /**
     * The adapter only keeps the reference. Callers must notify it themselves after replacing the
     * table.
     */
    public void setRows(String[][] rows)
    {
        this.rows = rows;
    }
}

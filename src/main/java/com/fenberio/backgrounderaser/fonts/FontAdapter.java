/*
 * Shows one row per label entry, styles each row's text view with a typeface from the app's
 * assets, and highlights the selected row. A click stores the index in MainActivity's pending
 * field and the "fontpos" preference and moves the highlight. For the TEXTS category it also
 * passes the index to the context as a FontSelectionListener. Each click rebinds every row so only
 * the new selection keeps the highlight.
 */
package com.fenberio.backgrounderaser.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenberio.backgrounderaser.MainActivity;
import com.fenberio.backgrounderaser.R;
import com.fenberio.backgrounderaser.fonts.FontOptions.Category;

public class FontAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private String[] labels;
    private Category category;
    /**
     * Index of the highlighted row; set by the constructor and changed on click.
     */
    private int selectedPosition = 0;
    private Typeface typeface;

    public FontAdapter(Context context, String[] labels, Category category, int selectedPosition) {
        super();
        this.labels = labels;
        // configure resets selectedPosition to 0, so the caller's value is assigned after it in
        // order to take effect.
        configure(context, category);
        this.selectedPosition = selectedPosition;
    }

    private void configure(Context context, Category category) {
        this.category = category;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        selectedPosition = 0;
    }

    @Override
    public int getItemCount() {
        // One row per label; the array's length decides how many rows exist.
        return labels.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindFont((FontAdapter.FontViewHolder) holder, position);
    }

    public void bindFont(FontAdapter.FontViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Only positions 0 to 15 have a case, and the file order does not follow the file names;
        // e.g. position 3 loads fn0.ttf and position 11 loads fn1.ttf.
        switch (position) {
            case 0:
                // createFromAsset reads the font from assets on each bind; the field only holds
                // the most recent one.
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/f2.otf");
                holder.label.setTypeface(typeface);
                break;
            case 1:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn3.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 2:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn11.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 3:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn0.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 4:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn20.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 5:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn5.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 6:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn6.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 7:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn7.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 8:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn8.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 9:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn9.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 10:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn10.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 11:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn1.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 12:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn12.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 13:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn2.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 14:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fn4.ttf");
                holder.label.setTypeface(typeface);
                break;
            case 15:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/f3.ttf");
                holder.label.setTypeface(typeface);
                break;
        }

        // E.g. with selectedPosition 2, row 2 gets the selection drawable and every other row has
        // it cleared with 0, which matters for recycled rows.
        if (selectedPosition == position)
            holder.label.setBackgroundResource(R.drawable.shadow_text_selection);
        else
            holder.label.setBackgroundResource(0);

        holder.label.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.pendingFontPos = position;
                MainActivity.prefsEditor.putInt("fontpos", position);
                // commit writes the preference synchronously, before the listener below runs.
                MainActivity.prefsEditor.commit();
                selectedPosition = position;

                // TEXTS is the only category and its case casts the context, so the context must
                // implement FontSelectionListener or a ClassCastException follows.
                switch (category) {
                    case TEXTS:
                        ((FontSelectionListener) context).onFontSelected(position);
                        break;
                }
                // Rebinds every row so the old highlight clears and the new one shows.
                notifyDataSetChanged();
            }

        });
    }

    public FontViewHolder createHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent; RecyclerView attaches the row itself later.
        View v = inflater.inflate(R.layout.recycle_layout_text, null);
        return new FontViewHolder(v);
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;

        FontViewHolder(View view) {
            super(view);
            // The row's only view, used for both the typeface and the highlight.
            this.label = view.findViewById(R.id.effect_text);
        }

    }

    /**
     * Implemented by the context so it receives the clicked font index.
     */
    public interface FontSelectionListener {
        void onFontSelected(int position);
    }


}

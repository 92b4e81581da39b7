/*
 * Shows a list of background images from an array of drawable resource ids and marks the row whose
 * index is stored under the "bgpos" preference. Each bind loads its image with Glide and compares
 * the row's position with that stored index. A click stores the new index in MainActivity's
 * pending field and shared editor, tells the activity, then rebinds every row so the indicator
 * moves.
 */
package com.fenberio.backgrounderaser.backgrounds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.fenberio.backgrounderaser.MainActivity;
import com.fenberio.backgrounderaser.R;

public class BackgroundAdapter extends RecyclerView.Adapter {
    /**
     * Resource ids passed to Glide; the array's length is the item count.
     */
    private int[] imageIds;
    private LayoutInflater inflater;
    private MainActivity activity;
    private int layoutId;

    public BackgroundAdapter(Context context, int[] imageIds) {
        this.imageIds = imageIds;
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // The context must be a MainActivity or this cast throws ClassCastException; the click
        // handler calls onBackgroundSelected on it.
        activity = (MainActivity) context;
        layoutId = R.layout.bg_view_item;
    }

    @Override
    public int getItemCount() {
        return imageIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindView((BackgroundViewHolder) holder, position);
    }

    public void bindView(BackgroundViewHolder holder, final int position) {
        // Switch off change animations on the background list
        RecyclerView.ItemAnimator animator = MainActivity.bgsRecycler.getItemAnimator();
        // Runs on every bind and reads MainActivity's static recycler, so that list must already
        // be set up by the first bind.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        Glide.with(activity)
                .load(imageIds[position])
                .into(holder.imageView);
        // Falls back to MainActivity.bgPos when nothing is stored; e.g. with 3 stored, only row 3
        // shows the indicator and every other row hides it.
        if (MainActivity.prefs.getInt("bgpos", MainActivity.bgPos) == position)
            holder.selectionIndicator.setVisibility(View.VISIBLE);
        else
            holder.selectionIndicator.setVisibility(View.GONE);
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.pendingBgPos = position;
                MainActivity.prefsEditor.putInt("bgpos", position);
                // commit writes synchronously, so the rebinds triggered below already read the new
                // index.
                MainActivity.prefsEditor.commit();
                activity.onBackgroundSelected(position);
                // Rebinds every row so the old row hides its indicator and the clicked row shows
                // it.
                notifyDataSetChanged();
            }

        });

    }

    public BackgroundViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutId, parent, false);
        return new BackgroundViewHolder(view);
    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        public ImageButton selectionIndicator;

        BackgroundViewHolder(View view) {
            super(view);
            this.selectionIndicator = view.findViewById(R.id.selection);
            this.imageView = view.findViewById(R.id.iv);

        }

    }
}

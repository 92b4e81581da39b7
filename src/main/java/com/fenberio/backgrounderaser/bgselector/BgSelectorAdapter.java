package com.fenberio.backgrounderaser.bgselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenberio.backgrounderaser.MainActivity;
import com.fenberio.backgrounderaser.R;
import com.fenberio.backgrounderaser.bgselector.BgOptions.Category;

/**
 * Row of image thumbnails, one per drawable id. The selected row shows the selection mark; a tap
 * moves the mark there and tells the host context through OnItemSelectedListener.
 */
public class BgSelectorAdapter extends RecyclerView.Adapter<BgSelectorAdapter.BgViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private int[] images;
    private Category category;
    private int selectedPosition;

    public BgSelectorAdapter(Context context, int[] images, Category category, int selectedPosition) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.images = images;
        this.category = category;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    @Override
    public BgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BgViewHolder(inflater.inflate(R.layout.bg_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BgViewHolder holder, final int position) {
        Glide.with(context)
                .load(images[position])
                .into(holder.imageView);
        // Both branches set the mark because holders are recycled.
        if (selectedPosition == position)
            holder.selectionMark.setVisibility(View.VISIBLE);
        else
            holder.selectionMark.setVisibility(View.GONE);
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Kept as the pending background, the way BackgroundAdapter keeps it, so that
                // Done commits a choice made in either list.
                MainActivity.pendingBgPos = position;
                MainActivity.prefsEditor.putInt("bgpos", position);
                MainActivity.prefsEditor.commit();
                selectedPosition = position;

                // For BGS the context must implement OnItemSelectedListener, or this cast throws
                // ClassCastException.
                switch (category) {
                    case BGS:
                        ((OnItemSelectedListener) context).onBackgroundSelected(position);
                        break;
                }
                // A full rebind moves the mark from the old row to the new one.
                notifyDataSetChanged();
            }

        });
    }

    class BgViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ImageButton selectionMark;

        BgViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.iv);
            this.selectionMark = view.findViewById(R.id.selection);
        }
    }

    /**
     * Implemented by the host context; receives the tapped position.
     */
    public interface OnItemSelectedListener {
        void onBackgroundSelected(int position);

        void onFrameSelected(int position);

        void onStickerSelected(int position);
    }
}

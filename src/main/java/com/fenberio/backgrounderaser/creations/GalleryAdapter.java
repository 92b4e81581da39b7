/*
 * Fills a grid with thumbnails of the files whose paths are in New_Gallery's static imagePaths
 * list. Each bind loads the file through Glide, sets the cell background from SelectableAdapter's
 * isSelected, and sends a tap to the activity's onItemClick. The holder makes each cell a square
 * half the screen width, matching the two-column layout New_Gallery sets up.
 */
package com.fenberio.backgrounderaser.creations;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenberio.backgrounderaser.R;

import java.io.File;

public class GalleryAdapter extends SelectableAdapter {
    private static final String TAG = "GalleryAdapter";
    public New_Gallery activity;
    public int itemWidth;

    public GalleryAdapter(New_Gallery activity, int width) {
        this.activity = activity;
        this.itemWidth = width;
    }

    //  Returns the total number of items in the data set
    @Override
    public int getItemCount() {
        // Reads the activity's static list on each call, so the count follows any reload of that
        // list.
        return activity.imagePaths.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item has type 0, which New_Gallery's span lookup turns into one of two columns.
        return 0;
    }

    //  Called when RecyclerView needs a new ViewHolder of the given type to represent an item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindImage((GalleryViewHolder) holder, position);


    }


    public void bindImage(GalleryViewHolder holder, final int position) {

        // thumbnail(0.1f) shows a tenth-size version of the image while the full file loads.
        Glide.with(activity)
                .load(new File(activity.imagePaths.get(position)))
                .thumbnail(0.1f)
                .into(holder.thumbnail);


        holder.thumbnail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onItemClick(position);
                // onItemClick in New_Gallery starts the viewer and finishes the activity before
                // this refresh runs.
                notifyDataSetChanged();

            }

        });

        if (isSelected(position)) {
            // Selected cells get the shadow drawable, and resource 0 clears it, so a recycled
            // holder does not keep an earlier cell's background.
            holder.container.setBackgroundResource(R.drawable.shadow_text);
        } else {
            holder.container.setBackgroundResource(0);

        }
    }

    public GalleryViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_item1, parent, false);
        return new GalleryViewHolder(itemView);
    }

    public interface GalleryItemListener {
        void onItemClick(int position);
    }

    // The ViewHolder object describes an item view with metadata about its place within the RecyclerView
    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        private final String className = GalleryViewHolder.class.getSimpleName();
        TextView caption;
        ImageView thumbnail;
        LinearLayout container;

        public GalleryViewHolder(View itemView) {
            super(itemView);

            caption = itemView.findViewById(R.id.textViewgallewryt);
            thumbnail = itemView.findViewById(R.id.imageView1);
            container = itemView.findViewById(R.id.hello);
            // Sizing runs only when the layout has this container; e.g. on a 1080-pixel-wide
            // screen both the container and the thumbnail become 540 by 540.
            if (container != null) {
                ViewGroup.LayoutParams params = container.getLayoutParams();
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

                params.width = metrics.widthPixels / 2;
                params.height = metrics.widthPixels / 2;
                container.setLayoutParams(params);
                // The same params object is given to both views, so both get the same size.
                thumbnail.setLayoutParams(params);
            }

        }


    }
}

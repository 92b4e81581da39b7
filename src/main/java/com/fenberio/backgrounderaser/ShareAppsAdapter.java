/*
 * Lists the activities that the package manager resolves for an image ACTION_SEND and binds each
 * one to a row. The list is queried once, when the adapter is built, so apps installed later
 * appear only in a new adapter. A tap builds the same send intent but names that one activity as
 * its component.
 */
package com.fenberio.backgrounderaser;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Row of the apps that take an image through ACTION_SEND, each shown with its icon and label. A
 * tap sends the activity's saved picture (imageUri, read at tap time) straight to that app.
 */
public class ShareAppsAdapter extends RecyclerView.Adapter<ShareAppsAdapter.AppHolder> {
    private final PhotoShare activity;
    private final PackageManager packageManager;
    private final List<ResolveInfo> apps;

    public ShareAppsAdapter(PhotoShare activity) {
        this.activity = activity;
        this.packageManager = activity.getPackageManager();
        // The result is kept for the adapter's whole life, and both getItemCount and
        // onBindViewHolder index into it by position.
        this.apps = packageManager.queryIntentActivities(imageSendIntent(), 0);
    }

    /**
     * The query and each tap use this same intent shape, so every listed app was resolved for
     * exactly the intent it later receives. The wildcard type matches apps for any image type.
     */
    private static Intent imageSendIntent() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        return send;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_app_item, parent, false);
        return new AppHolder(row);
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        // Final, so that the click listener made in this bind sends to this row's app; when the
        // holder is recycled, the next bind replaces the listener.
        final ResolveInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.loadIcon(packageManager));
        holder.label.setText(app.loadLabel(packageManager));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = imageSendIntent();
                send.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
                send.putExtra(Intent.EXTRA_STREAM, activity.imageUri);
                // The picture is a FileProvider content Uri, so the receiving app needs a read grant.
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(send);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Finds the row's icon and label views once, so that each bind reuses them without looking
     * them up again.
     */
    static class AppHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView label;

        AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_app_icon);
            label = itemView.findViewById(R.id.share_app_label);
        }
    }
}

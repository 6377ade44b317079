/*
 * Shows a list of apps, each described by a JSON object. Every row is inflated from the layout id
 * given to the constructor and filled with the object's title, description and image. Missing keys
 * fall back to empty strings through optString. A tap on a row hands its position and object to
 * the caller's OnItemClickListener.
 */
package com.zentetec.musicplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zentetec.musicplayer.R;

import java.util.List;

import org.json.JSONObject;

public class OurAppsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This field is public and read each time a holder is created. Changing it affects only rows
     * inflated afterwards.
     */
    public int layoutId;
    Activity activity;
    Context context;
    SparseBooleanArray selectedItems;
    OnItemClickListener listener;
    /**
     * The caller's list is kept by reference, and the adapter only reads from it.
     */
    private List<JSONObject> items;

    public OurAppsItemAdapter(Activity activity, List<JSONObject> items, OnItemClickListener listener, int layoutId) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.items = items;
        this.listener = listener;
        this.layoutId = layoutId;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Every row uses this one layout whatever the view type, so the layout must contain the
        // four ids that the holder binds.
        view = inflater.inflate(layoutId, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder iholder, final int position) {
        if (iholder instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) iholder;
            final JSONObject item = items.get(position);
            holder.txtViewAppName.setText(item.optString("title", ""));
            holder.txtViewDescription.setText(item.optString("description", ""));
            String imageUrl = item.optString("img_url", "");
            // Glide is bound to the application context, so the load follows the application's
            // lifecycle rather than the activity's. DiskCacheStrategy.ALL stores both the source
            // image and the transformed image on disk.
            Glide.with(activity.getApplicationContext()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageViewItemImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The position reported is the one captured at bind time, passed along with
                    // the same JSON object.
                    listener.onItemClick(position, item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Implemented by the caller to react when a row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, JSONObject item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageViewItemImage)
        public ImageView imageViewItemImage;
        @BindView(R.id.linearLayoutItemContainer)
        public LinearLayout linearLayoutItemContainer;
        @BindView(R.id.txtViewAppName)
        public TextView txtViewAppName;
        @BindView(R.id.txtViewDescription)
        public TextView txtViewDescription;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}

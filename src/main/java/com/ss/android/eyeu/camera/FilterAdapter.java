/*
 * Feeds a RecyclerView with the filter items of one scene and reports taps. setSceneItems copies
 * the given list into the adapter's own list but does not itself notify the RecyclerView of the
 * change. onBindViewHolder fills each row with its name and icon and dims every row other than
 * selectedIndex. A tap sends the row's current adapter position and the distance that
 * BeautyAdapter.distanceToParentCenter returns for the tapped view to the listener.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ss.android.eyeu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour filters of a scene, each with its icon and name; the selected one is shown brighter.
 * A tap reports the item and how far it must scroll to reach the list's centre.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    /**
     * Receives the tapped row's adapter position and the distance
     * BeautyAdapter.distanceToParentCenter gives for that row's view.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int scrollDistance);
    }

    public static class FilterItem {
        public String name;
        /** a drawable id, or a path or URL of an image */
        public Object icon;

        public FilterItem(String name, Object icon) {
            this.name = name;
            this.icon = icon;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.filter_icon);
            name = itemView.findViewById(R.id.filter_name);
        }
    }

    private final Context context;
    private final OnItemClickListener listener;
    /**
     * The adapter's own list, which setSceneItems clears and refills, so later edits to the
     * caller's list do not reach it.
     */
    private final List<FilterItem> items = new ArrayList<>();
    private Scene scene;
    /**
     * Starts at 0, so the first row shows as selected until setSelectedIndex is called; an index
     * outside the list leaves every row dimmed.
     */
    private int selectedIndex;

    public FilterAdapter(Context context, Scene scene, List<FilterItem> items, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        setSceneItems(scene, items);
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * Scene and items are replaced together; the constructor also calls this.
     */
    public void setSceneItems(Scene scene, List<FilterItem> items) {
        this.scene = scene;
        this.items.clear();
        this.items.addAll(items);
    }

    public List getItems() {
        return items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Redraws the whole list because both the previously selected row and the new one change
        // their look.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        FilterItem item = items.get(position);
        holder.name.setText(item.name);
        // An Integer icon is a drawable resource id and is set directly; any other value, such as
        // a path string, is loaded through Glide.
        if (item.icon instanceof Integer) {
            holder.icon.setImageResource((Integer) item.icon);
        } else {
            Glide.with(context).load(item.icon).into(holder.icon);
        }
        // The selected row is drawn fully opaque with a bold name; the others use 0.6 alpha and
        // the default typeface.
        boolean selected = position == selectedIndex;
        holder.itemView.setAlpha(selected ? 1f : 0.6f);
        holder.name.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than taken from the bound position, because
            // rows can move after binding; NO_POSITION taps are ignored.
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onItemClick(index, BeautyAdapter.distanceToParentCenter(v));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

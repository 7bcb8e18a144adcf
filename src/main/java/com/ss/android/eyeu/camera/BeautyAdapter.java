/*
 * Holds a copy of the items and, optionally, an alternate list of the same length. Binding picks
 * one of the two lists, dims every row but the selected one and sets a click handler. The handler
 * reports the row's current position and its offset from the parent's centre. Changing the mode or
 * the selection rebinds every row.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.eyeu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The beauty items (filter, smooth, whiten and the reshapes). The alternate set, with dark icons
 * and text, is used over light backgrounds. A tap reports the item and how far it must scroll to
 * reach the list's centre.
 */
public class BeautyAdapter extends RecyclerView.Adapter<BeautyAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position, int scrollDistance);
    }

    public static class BeautyItem {
        public String title;
        public int iconRes;

        public BeautyItem(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.beauty_icon);
            title = itemView.findViewById(R.id.beauty_title);
        }
    }

    private final Context context;
    private final OnItemClickListener listener;
    private final List<BeautyItem> items;
    /**
     * Stays empty until setAlternateItems is called, and it replaces items only when both lists
     * have the same length.
     */
    private final List<BeautyItem> alternateItems = new ArrayList<>();
    private boolean alternateMode;
    /**
     * Starts at 0, so the first item is drawn as selected.
     */
    private int selectedPosition;

    public BeautyAdapter(Context context, List<BeautyItem> items, OnItemClickListener listener) {
        this.context = context;
        // Copied, so later changes to the caller's list don't reach the adapter; getItemCount
        // reads this copy.
        this.items = new ArrayList<>(items);
        this.listener = listener;
    }

    /** The list is copied, so the caller may reuse its own. */
    public void setAlternateItems(List<BeautyItem> items) {
        alternateItems.clear();
        alternateItems.addAll(items);
    }

    public void setAlternateMode(boolean alternateMode) {
        this.alternateMode = alternateMode;
        // Rebinds every row, since the icons, titles and text colour of all items switch.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, because both the old and the new selection change their alpha.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_beauty, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // For example, with 8 items and 7 alternates, the normal list and white text are used even
        // in alternate mode.
        boolean alternate = alternateMode && alternateItems.size() == items.size();
        BeautyItem item = (alternate ? alternateItems : items).get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        holder.title.setTextColor(alternate ? Color.parseColor("#333333") : Color.WHITE);
        // Unselected rows are drawn at 60% opacity.
        holder.itemView.setAlpha(position == selectedPosition ? 1f : 0.6f);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not when the row was bound, since rows
            // can move after binding. NO_POSITION during a pending update drops the click.
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onItemClick(index, distanceToParentCenter(v));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from items alone, which is why the alternate list is used only when its
        // length matches.
        return items.size();
    }

    static int distanceToParentCenter(View item) {
        Rect itemRect = new Rect();
        Rect parentRect = new Rect();
        item.getGlobalVisibleRect(itemRect);
        ((View) item.getParent()).getGlobalVisibleRect(parentRect);
        // Example: an item centred at x 300 in a list centred at 540 gives -240. The value is
        // negative when the item sits left of centre.
        return itemRect.centerX() - parentRect.centerX();
    }
}

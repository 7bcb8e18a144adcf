/*
 * Lists strings as bold text rows in a RecyclerView and styles them from shared settings. Each
 * bind applies the current color, size, shadow and fixed dimensions, then dims every row except
 * the selected one. A tap reports the row's position and the horizontal center of its visible
 * rectangle to the listener. Setting the selection or color refreshes all rows, while size and
 * height changes wait for the next bind.
 */
package com.ss.android.eyeu.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.eyeu.R;

import java.util.ArrayList;
import java.util.List;

public class TextOptionAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * The adapter's own list; setItems copies entries into it, so later changes to the caller's
     * list do not show here.
     */
    private List<String> items = new ArrayList<>();
    /**
     * Starts at -1, but initDefaults sets it to 0, so the first row is selected from the start.
     */
    private int selectedPosition = -1;
    private int textColor;
    private int textSize;

    /**
     * setTextColor turns this on for any color other than the default dark gray.
     */
    private boolean shadowEnabled = false;

    /**
     * -1 means no fixed size; any other value is passed to setWidth or setHeight in pixels.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;

    private float dimAlpha = 0.5f;

    public TextOptionAdapter(Context context, List<String> items, ItemClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        setItems(items);
        initDefaults();
    }

    private void initDefaults() {
        this.inflater = LayoutInflater.from(context);
        selectedPosition = 0;
        textColor = Color.parseColor("#333333");
        textSize = 16;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The row's root view is used directly as the TextView, so item_text must have a TextView as
     * its root.
     */
    public TextViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(inflater.inflate(R.layout.item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextViewHolder textViewHolder = (TextViewHolder) holder;
        bindTextViewHolder(textViewHolder, position);
    }

    public void bindTextViewHolder(TextViewHolder holder, final int position) {
        holder.textView.setText(items.get(position));
        holder.textView.setTypeface(Typeface.DEFAULT_BOLD);
        holder.textView.setTextColor(textColor);
        // An 8-pixel blur with no offset in translucent black, or a radius of 0 to drop the
        // shadow; the text size below is in dp.
        holder.textView.setShadowLayer(shadowEnabled ? 8 : 0, 0, 0, Color.argb(100, 0, 0, 0));
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        if (fixedWidth != -1) {
            holder.textView.setWidth(fixedWidth);
        }
        if (fixedHeight != -1) {
            holder.textView.setHeight(fixedHeight);
        }

        // Unselected rows get 0.35 alpha on the default dark gray and 0.6 on any other color, e.g.
        // after setTextColor(Color.WHITE) they show at 0.6.
        if (selectedPosition == position) {
            holder.textView.setAlpha(1.f);
        } else {
            if (textColor == Color.parseColor("#333333")) {
                holder.textView.setAlpha(0.35f);
            } else {
                holder.textView.setAlpha(0.6f);
            }
        }

        // The listener keeps the position from this bind, which is why insertItem rebinds the rows
        // after it.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                if (itemClickListener != null) {
                    // e.g. a row spanning x 100 to 300 reports 200.
                    itemClickListener.onItemClick(position, (rect.left + rect.right) / 2);
                }
            }
        });
    }



    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Clears first, so null or an empty list leaves no items; nothing is notified here, so an
     * attached list does not redraw by itself.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
    }

    public void insertItem(int position, String text) {
        this.items.add(position, text);
        notifyItemInserted(position);
        // Rebinds the rows after it, since every later position shifted by one.
        notifyItemRangeChanged(position + 1, getItemCount() - position - 1);
    }

    /**
     * Refreshes every row because both color and shadow are applied only at bind time.
     */
    public void setTextColor(@ColorInt int color) {
        this.textColor = color;
        if (color != Color.parseColor("#333333")) {
            shadowEnabled = true;
        } else {
            shadowEnabled = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Nothing is notified, so the new size shows only as rows are bound again; setFixedHeight
     * below behaves the same way.
     */
    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public interface ItemClickListener {
        /**
         * previewOffset is the center x of the tapped row, taken from getGlobalVisibleRect.
         */
        public void onItemClick(int position, int previewOffset);
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

    }

}

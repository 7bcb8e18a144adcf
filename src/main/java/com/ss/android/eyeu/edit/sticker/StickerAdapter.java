/*
 * Feeds a three-column sticker grid from one flat list that mixes title entries and sticker
 * entries. The isTitle flag at each position chooses the view type: 1 is a text header and 2 is an
 * image tile. Tiles load their icon through ImageLoader at a fixed square size and report clicks
 * to the listener with their position and item. The list and the listener are set from outside,
 * and the context used for loading follows attach and detach.
 */
package com.ss.android.eyeu.edit.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DimenUtils;
import com.ss.android.eyeu.image.ImageLoader;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<StickerItem> stickers;
    private OnStickerClickListener listener;
    /**
     * Tile edge in pixels, converted once from 106 dp with the construction context and used as
     * the decode size of every icon.
     */
    private int itemSize;

    public StickerAdapter(Context context) {
        this.context = context;
        this.itemSize = DimenUtils.dp2px(context, 106.0F);
    }

    public void setStickers(List<StickerItem> stickers) {
        this.stickers = stickers;
    }

    public void setListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Needs a non-null list, but the RecyclerView only asks for positions below getItemCount,
        // which stays zero until setStickers supplies a list. The grid's span lookup also calls
        // this method, so the values 1 and 2 must stay in step with it.
        return stickers.get(position).isTitle ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new TitleHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticker_title, parent, false));
        } else {
            return new StickerHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticker, parent, false));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Takes back the context a detach dropped, so a list attached again can load its images.
        this.context = recyclerView.getContext();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.context = null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        final StickerItem sticker = stickers.get(position);
        if (type == 1) {
            ((TitleHolder) holder).titleView.setText(sticker.titleText);
        } else {
            StickerHolder stickerHolder = (StickerHolder) holder;
            ImageLoader.with(context).load(sticker.icon)
                    .override(itemSize, itemSize)
                    .placeholder(R.mipmap.bg_stickers)
                    .into(stickerHolder.stickerImage);
            // A new listener is set on every bind, so a recycled tile reports the position and
            // item it was last bound to.
            stickerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onStickerClick(position, sticker);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    static class StickerHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_sticker)
        ImageView stickerImage;

        public StickerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class TitleHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            // The root of the inflated title layout must itself be a TextView, or this cast
            // throws.
            this.titleView = (TextView) itemView;
        }
    }

    public interface OnStickerClickListener {
        void onStickerClick(int position, StickerItem sticker);
    }
}

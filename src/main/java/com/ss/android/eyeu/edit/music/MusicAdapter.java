/*
 * Shows the music choices as rows with cover art, a name and a check mark on the selected one, and
 * spins the cover of a selected track that has a local file. Rows read the list handed to
 * setItems, which is kept by reference, so later changes to that list show after a notify call.
 * Clicks go to one listener with the row index and item. Each Holder's rotating flag carries the
 * spin across bind, attach and detach.
 */
package com.ss.android.eyeu.edit.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.image.ImageLoader;

import java.util.List;

/**
 * 音乐选择列表适配器
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.Holder> {

    private Context context;

    private List<MusicItem> items;

    private OnItemClickListener itemClickListener;

    /**
     * Loaded once and started on whichever cover is spinning.
     */
    private Animation rotateAnimation;

    public MusicAdapter(Context context) {
        this.context = context;
        rotateAnimation = AnimationUtils.loadAnimation(this.context, R.anim.anim_music_rotation);
    }

    public void setItems(List<MusicItem> items) {
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final MusicItem item = items.get(position);
        ImageLoader.with(context).load(item.icon).placeholder(R.mipmap.ic_no_music).into(holder.albumImage);
        holder.albumName.setText(item.name);
        holder.checkImage.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(position, item);
                }
            }
        });

        // Only a selected row with a local file spins, so the "none" row, which has no localPath,
        // never does. A recycled holder that spun for another item has its animation cleared,
        // since views are reused across rows.
        if(item.selected && !TextUtils.isEmpty(item.localPath)) {
            holder.rotating = true;
            holder.albumImage.startAnimation(rotateAnimation);
        } else if(holder.rotating) {
            holder.rotating = false;
            holder.albumImage.clearAnimation();
        }
    }

    @Override
    public void onViewAttachedToWindow(Holder holder) {
        super.onViewAttachedToWindow(holder);
        // A view scrolled off and back keeps its flag, so the spin is restarted when it returns to
        // the window.
        if(holder.rotating) {
            holder.albumImage.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void onViewDetachedFromWindow(Holder holder) {
        super.onViewDetachedFromWindow(holder);
        if(holder.rotating) {
            holder.albumImage.clearAnimation();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Takes back the context a detach dropped, so a list attached again can load its images.
        this.context = recyclerView.getContext();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Dropped so the adapter holds no context while detached; onAttachedToRecyclerView sets it
        // again.
        context = null;
    }

    @Override
    public int getItemCount() {
        // Zero rows until setItems has been called with a list.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_album)
        ImageView albumImage;

        @BindView(R.id.tv_album_name)
        TextView albumName;

        @BindView(R.id.iv_checked)
        ImageView checkImage;

        /**
         * True while this holder's cover has the rotation started, so attach, detach and rebind
         * know whether to restart or clear it.
         */
        boolean rotating = false;

        public Holder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, MusicItem musicItem);
    }
}

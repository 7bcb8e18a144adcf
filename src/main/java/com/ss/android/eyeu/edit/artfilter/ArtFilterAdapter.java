/*
 * Binds a list of ArtFilter items to thumbnail cells. Each cell loads its image through
 * ImageLoader, shows the name, and reflects the filter's canUse and selected flags as a selection
 * mask, text colour and alpha. The adapter keeps no selection of its own. Its owner flips flags on
 * the shared list and calls notify, and clicks go back through OnFilterClickListener with the
 * position and item.
 */
package com.ss.android.eyeu.edit.artfilter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;
import com.ss.android.eyeu.image.ImageLoader;

import java.util.List;

/**
 * 艺术滤镜适配器
 */

public class ArtFilterAdapter extends RecyclerView.Adapter<ArtFilterAdapter.Holder> {
  /**
   * Shared with the owner; changes to its items appear only after a notify call.
   */
  private List<ArtFilter> filters;
  private OnFilterClickListener clickListener;
  private Context context;
  /**
   * Resolved once from resources in the constructor.
   */
  private int selectedColor, unselectedColor;

  public ArtFilterAdapter(Context context, List<ArtFilter> filters) {
    this.context = context;
    this.filters = filters;
    selectedColor = context.getResources().getColor(R.color.zi1);
    unselectedColor = context.getResources().getColor(R.color.art_filter_text_unselected);
  }

  public interface OnFilterClickListener {
    void onFilterClick(int index, ArtFilter filter);
  }

  public void setOnFilterClickListener(OnFilterClickListener listener) {
    clickListener = listener;
  }

  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_art_filter, parent, false);
    return new Holder(view);
  }

  @Override
  public void onBindViewHolder(Holder holder, int position) {
    final ArtFilter filter = filters.get(position);
    final int index = position;
    // Position 0 is the original image, whose url ArtFilterScreen points at the cached source
    // file; it is centre-cropped, cached as the decoded resource and shown without animation.
    if (index == 0) {
      // 原图特殊处理
      ImageLoader.with(context)
          .load(filter.url)
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
          .centerCrop()
          .dontAnimate()
          .into(holder.mIconView);
    } else {
      ImageLoader.with(context)
          .load(filter.url)
          .into(holder.mIconView);
    }
    holder.mNameView.setText(filter.name);
    // A new listener is set on each bind, so a recycled holder reports the item and position it
    // currently shows.
    holder.itemView.setOnClickListener((view) -> {
      if (clickListener != null) {
        clickListener.onFilterClick(index, filter);
      }
    });
    // Unusable filters are dimmed and never show the mask, even if selected is true; clicks on
    // them still reach the listener, which decides what to do.
    if (!filter.canUse) {
      holder.mMaskView.setVisibility(View.INVISIBLE);
      holder.mNameView.setTextColor(unselectedColor);
      holder.itemView.setAlpha(0.5f);
    } else {
      holder.itemView.setAlpha(1f);
      if (filter.selected) {
        holder.mMaskView.setVisibility(View.VISIBLE);
        holder.mNameView.setTextColor(selectedColor);
      } else {
        holder.mMaskView.setVisibility(View.INVISIBLE);
        holder.mNameView.setTextColor(unselectedColor);
      }
    }
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    // Drops the context once the list is detached, so the adapter stops referring to it.
    context = null;
  }

  @Override
  public int getItemCount() {
    // A null list shows as empty.
    return filters != null ? filters.size() : 0;
  }

  static class Holder extends RecyclerView.ViewHolder {
    @BindView(R.id.iv_art_filter) ImageView mIconView;
    @BindView(R.id.tv_name) TextView mNameView;
    @BindView(R.id.iv_selected) View mMaskView;

    public Holder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  }
}

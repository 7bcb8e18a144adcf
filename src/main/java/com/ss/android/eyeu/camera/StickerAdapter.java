/*
 * Drives a RecyclerView that shows one page of stickers. At an edge slot it shows an arrow icon
 * when another page lies on that side; elsewhere it shows the sticker's icon or effect layers,
 * with a download indicator. The page position and rotation are set through setStickers,
 * advancePage or setRotationState, and are read both by binding and by setIconResources.
 * updateSticker sends payload 1 so that a rebind refreshes only the download views. Each tap
 * reports the slot and the horizontal screen center of its view to OnStickerClickListener.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.utils.AvatarResolver;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.image.ActivityUtils;
import com.ss.android.eyeu.image.ImageLoadListener;
import com.ss.android.eyeu.image.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {
    /**
     * Assigned once and never reassigned, so it is never null. getStickers hands out this live
     * list, so a caller's changes show up on the next bind.
     */
    private List<Sticker> stickers = new ArrayList<>();
    /**
     * Degrees passed to View.setRotation for every sticker slot, while arrow slots stay at 0.
     */
    private int rotation;
    /**
     * Zero-based index of the page shown, checked against pageCount to decide which edge slots are
     * arrows.
     */
    private int pageIndex;
    private int pageCount;
    public OnStickerClickListener listener;
    private Context context;
    private Animation loadingAnimation;
    private final LayoutInflater inflater;
    private int leftIconRes = R.drawable.mask_more_white_left;
    private int rightIconRes = R.drawable.mask_more_white_right;
    private int styleIndex;
    private String countryCode;
    /**
     * Bound to the Looper of the thread that builds the adapter, so the fallback icon load below
     * runs on that thread.
     */
    private Handler mainHandler = new Handler();

    public StickerAdapter(Context context, OnStickerClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        // Used with countryCode to pick the avatar drawn under effect stickers.
        styleIndex = AppSettings.getInstance().getUserGender();
        countryCode = AppSettings.getInstance().getCountryCode(context);
        // One Animation instance is shared by every progress view.
        loadingAnimation = AnimationUtils.loadAnimation(this.context, R.anim.loading_dialog_animation);
    }

    /**
     * Copies the list's contents instead of keeping the caller's list. A null or empty list leaves
     * the page empty. Nothing is notified here.
     */
    public void setStickers(List<Sticker> stickerList, int pageIndex, int pageCount) {
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
        stickers.clear();
        if (stickerList != null && !stickerList.isEmpty()) {
            stickers.addAll(stickerList);
        }
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void insertSticker(int position, Sticker sticker) {
        stickers.add(position, sticker);
        // Every item from the insertion point onward shifts, so all of them are rebound; inserting
        // at 2 into 5 items gives count 6 and refreshes slots 2 to 5.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * Moving both values up keeps the distance to the last page unchanged; no rebind is triggered.
     */
    public void advancePage() {
        pageIndex++;
        pageCount++;
    }

    public interface OnStickerClickListener {
        void onItemClick(int pos, int centerX);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MaskViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolderWithPayload((MaskViewHolder) holder, position, payloads);
    }

    public MaskViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_mask, parent, false);
        return new MaskViewHolder(view);
    }

    // Binding is done in the payload overload.
    public void bindHolder(final MaskViewHolder holder, final int position) {
    }

    public void bindHolderWithPayload(final MaskViewHolder holder, final int position, List<Object> payloads) {
        // Positions past the end of the list bind nothing.
        if (stickers != null && !stickers.isEmpty() && position < stickers.size()) {
            // Edge slots show the "more" indicator when another page exists on that side.
            if ((pageIndex != pageCount - 1 && position == getItemCount() - 1)
                    || (pageIndex != 0 && position == 0)) {
                holder.circleBackground.setVisibility(View.INVISIBLE);
                holder.faceImage.setVisibility(View.VISIBLE);
                holder.fxIcon.setVisibility(View.INVISIBLE);
                holder.progressView.setVisibility(View.INVISIBLE);
                holder.background.setVisibility(View.INVISIBLE);
                // Slot 0 takes the left arrow and any other edge slot takes the right arrow. For
                // pageIndex 0, pageCount 3 and 10 items, only slot 9 is an arrow.
                holder.faceImage.setImageResource(position == 0 ? leftIconRes : rightIconRes);
            } else {
                // An edge slot showing an arrow hides whatever sticker sits at that index.
                final Sticker sticker = stickers.get(position);
                if (sticker == null) {
                    return;
                }
                // This runs before the payload check, so a state-only rebind still refreshes the
                // progress views.
                updateDownloadState(sticker, holder);

                // Payload 1 means only the download state changed.
                if (payloads != null && payloads.size() > 0 && ((Integer)payloads.get(payloads.size() - 1)) == 1) {
                    return;
                }

                // Effect stickers are drawn as the user's avatar with the effect icon layered over
                // it, plus an optional background image.
                if (!TextUtils.isEmpty(sticker.fx_icon) ||
                        !TextUtils.isEmpty(sticker.bg_icon)) {
                    holder.circleBackground.setVisibility(View.VISIBLE);
                    holder.faceImage.setVisibility(View.VISIBLE);
                    holder.fxIcon.setVisibility(View.VISIBLE);
                    holder.faceImage.setImageResource(AvatarResolver.resolveAvatar(context, countryCode, styleIndex));
                    if(!TextUtils.isEmpty(sticker.bg_icon)) {
                        ImageLoader.with(this.context)
                            .load(sticker.bg_icon)
                            .centerCrop()
                            .sizeMultiplier(0.50f)
                            .placeholder(R.mipmap.ic_whitecircle)
                            .into(holder.circleBackground);
                    }
                    ImageLoader.with(this.context)
                        .load(sticker.fx_icon)
                        .centerCrop()
                        .centerCrop()
                        .sizeMultiplier(0.50f)
                        .into(holder.fxIcon);
                } else if (!TextUtils.isEmpty(sticker.icon)) {
                    holder.circleBackground.setVisibility(View.INVISIBLE);
                    holder.faceImage.setVisibility(View.VISIBLE);
                    holder.fxIcon.setVisibility(View.INVISIBLE);
                    ImageLoader.with(this.context)
                            .load(sticker.icon)
                            .centerCrop()
                            .sizeMultiplier(0.50f)
                            .listener(new ImageLoadListener<Drawable>() {

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Fall back to the bundled icon when the remote one fails.
                                    mainHandler.post(() -> {
                                        if(ActivityUtils.isContextValid(context)) {
                                            ImageLoader.with(context)
                                                    .load(sticker.localIcon)
                                                    .centerCrop()
                                                    .placeholder(R.drawable.mask_default)
                                                    .into(holder.faceImage);
                                        }
                                    });


                                    return super.onLoadFailed(e, model, target, isFirstResource);
                                }
                            }).into(holder.faceImage);
                }
            }

            if (listener != null) {
                // The listener captures the position from this bind. insertSticker rebinds the
                // shifted slots, which keeps the captured positions current.
                holder.root.setOnClickListener(v -> {
                    Rect frame = new Rect();
                    holder.root.getGlobalVisibleRect(frame);
                    if (listener != null) {
                        // Center of the visible area on screen; a frame from 100 to 220 gives 160.
                        listener.onItemClick(position, (frame.left + frame.right) / 2);
                    }
                });
            } else {
                holder.root.setOnClickListener(null);
            }

            // The arrow slots always stay upright, and every sticker slot turns by the current
            // rotation. On a page that is both the first and the last, the middle branch is
            // skipped and the pageIndex == 0 branch applies, with no arrow slot to keep upright.
            if (pageIndex > 0 && pageIndex < pageCount - 1) {
                holder.root.setRotation(position == 0 || position == getItemCount() - 1 ? 0 : rotation);
            } else if (pageIndex == 0) {
                holder.root.setRotation(pageIndex != pageCount - 1 && position == getItemCount() - 1 ? 0 : rotation);
            } else if (pageIndex == pageCount - 1) {
                // On the last of several pages, only slot 0 holds an arrow and stays upright.
                holder.root.setRotation(position == 0 ? 0 : rotation);
            }
        }
    }

    /**
     * Three cases: while downloading, the spinner and the overlay show; once downloaded, neither
     * shows; otherwise only the overlay shows, without a spinner.
     */
    private void updateDownloadState(Sticker sticker, MaskViewHolder holder) {
        if (sticker.isDownloading()) {
            // Skipping this when an animation is already attached keeps the shared animation from
            // restarting on every download-state rebind.
            if (holder.progressView.getAnimation() == null) {
                holder.progressView.startAnimation(loadingAnimation);
            }
            holder.progressView.setVisibility(View.VISIBLE);
            holder.background.setVisibility(View.VISIBLE);
        } else if (sticker.isDownloaded()) {
            holder.progressView.clearAnimation();
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.background.setVisibility(View.INVISIBLE);
        } else {
            holder.progressView.clearAnimation();
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.background.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The list is never null here, so this is its size.
        return stickers == null ? 0 : stickers.size();
    }

    /**
     * Holds the item_mask views, looked up by id once per inflated item.
     */
    class MaskViewHolder extends RecyclerView.ViewHolder {
        CircleImageView circleBackground;
        CircleImageView faceImage;
        CircleImageView fxIcon;
        View progressView;
        ImageView background;
        RelativeLayout root;

        MaskViewHolder(View itemView) {
            super(itemView);
            circleBackground = itemView.findViewById(R.id.circle_background);
            faceImage = itemView.findViewById(R.id.face_image);
            fxIcon = itemView.findViewById(R.id.fx_icon);
            progressView = itemView.findViewById(R.id.progress_view);
            background = itemView.findViewById(R.id.background);
            root = itemView.findViewById(R.id.root);
        }
    }

    /**
     * Stores the state without notifying; rebinding afterwards is left to the caller.
     */
    public void setRotationState(int rotation, int pageIndex, int pageCount) {
        this.rotation = rotation;
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Only arrow slots use these icons, so only those slots are refreshed: the last slot on the
     * first page, slot 0 on the last page, and both on a middle page. On a single page, which
     * counts as first, the last slot is refreshed even though it shows a sticker.
     */
    public void setIconResources(int leftIconRes, int rightIconRes) {
        this.leftIconRes = leftIconRes;
        this.rightIconRes = rightIconRes;
        if (pageIndex == 0) {
            notifyItemChanged(getItemCount() - 1);
        } else if (pageIndex == pageCount - 1) {
            notifyItemChanged(0);
        } else {
            notifyItemChanged(0);
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void updateSticker(Sticker sticker, int pagePosition) {
        // The md5 match makes sure the slot still holds the same sticker, since the page may have
        // changed while the download ran.
        if (stickers != null && stickers.size() > pagePosition && sticker != null && sticker.md5 != null
                && sticker.md5.equals(stickers.get(pagePosition).md5)) {
            stickers.get(pagePosition).setStatus(sticker.getStatus());
            // Payload 1 limits the rebind to the download views.
            notifyItemChanged(pagePosition, 1);
        }
    }

    /**
     * Every effect slot's avatar depends on this index, so a change rereads the country code and
     * rebinds the whole page. The same index does nothing.
     */
    public void setStyleIndex(int index) {
        if (styleIndex != index) {
            styleIndex = index;
            countryCode = AppSettings.getInstance().getCountryCode(context);
            notifyDataSetChanged();
        }
    }
}

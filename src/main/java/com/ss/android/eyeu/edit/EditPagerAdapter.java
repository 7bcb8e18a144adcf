/*
 * Builds one ViewPager page per media entry: a zoomable photo, a looping video with a cover image,
 * or a plain image loaded as a GIF. instantiateItem creates the view, adds it to the container and
 * returns a PageHolder as the page key; isViewFromObject and destroyItem map that key back to its
 * view. Live holders are kept in a position-keyed SparseArray so callers can reach the photo or
 * video page at a position. Taps do not act directly but are pushed through PublishSubjects, and
 * setTapEnabled gates them all.
 */
package com.ss.android.eyeu.edit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.bytedance.common.utility.Logger;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.medialib.illustrator.util.ScreenUtils;
import com.ss.android.eyeu.gallery.MediaEntry;
import com.ss.android.eyeu.image.ActivityUtils;
import com.ss.android.eyeu.image.ImageLoadListener;
import com.ss.android.eyeu.image.ImageLoader;

import java.io.File;
import java.util.List;

import rx.subjects.PublishSubject;

public class EditPagerAdapter extends PagerAdapter {
    /**
     * Holders of pages that currently exist, keyed by adapter position; filled in instantiateItem
     * and cleared in destroyItem, so the getters return null for pages the pager has not built or
     * has already dropped.
     */
    private SparseArray<PageHolder> pageHolders;
    private List<MediaEntry> mediaItems;
    /**
     * Emits null on a tap of a photo or image page, only while tapEnabled is true.
     */
    public PublishSubject<Void> tapSubject = PublishSubject.create();
    /**
     * The adapter never starts or stops playback itself: a click on a prepared video page emits
     * its holder here or on videoPauseSubject, chosen by holder.playing, and the subscriber does
     * the work.
     */
    public PublishSubject<VideoViewHolder> videoPlaySubject = PublishSubject.create();
    public PublishSubject<VideoViewHolder> videoPauseSubject = PublishSubject.create();
    private boolean tapEnabled = true;
    /**
     * Screen size read once at construction; used as the upper bound for decoded photos and
     * thumbnails.
     */
    private int maxWidth = ScreenUtils.screenWidth;
    private int maxHeight = ScreenUtils.screenHeight;

    public EditPagerAdapter(List<MediaEntry> mediaItems) {

        this.mediaItems = mediaItems;
        this.pageHolders = new SparseArray<PageHolder>();
    }

    /**
     * notifyDataSetChanged makes the pager call getItemPosition for each live page, so pages whose
     * slot changed are rebuilt.
     */
    public void setMediaItems(List<MediaEntry> mediaItems) {
        this.mediaItems = mediaItems;
        notifyDataSetChanged();
    }

    /**
     * A page is kept only if its position still exists and still holds the same path; otherwise
     * POSITION_NONE makes the pager destroy it and instantiate a fresh one. Example: after
     * deleting entry 2 of 5, the old page at 2 no longer matches the path now at index 2 and is
     * replaced.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        PageHolder holder = (PageHolder) object;
        if (holder.position >= mediaItems.size()) {
            return POSITION_NONE;
        }
        if (!holder.path.equals(mediaItems.get(holder.position).path)) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        MediaEntry mediaEntry = mediaItems.get(position);

        PageHolder pageHolder = null;
        // type selects the page kind: 1 builds a zoomable photo page, 2 a video page, any
        // other value a plain image page.
        if (mediaEntry.type == 1) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // override caps decoding at screen size, so a large photo is not decoded at full
            // resolution.
            ImageLoader.with(container.getContext())
                    .load(mediaEntry.path)
                    .dontAnimate()
                    .override(maxWidth, maxHeight)
                    .into(photoView);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView imageView, float x, float y) {
                    if (tapEnabled) {
                        tapSubject.onNext(null);
                    }
                }
            });
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            PhotoViewHolder photoHolder = new PhotoViewHolder(photoView);
            pageHolder = photoHolder;
            photoHolder.path = mediaEntry.path;
            photoHolder.position = position;
            pageHolders.append(position, pageHolder);
        } else if (mediaEntry.type == 2) {
            // Inflated without a parent; it is attached at the end of this branch with
            // MATCH_PARENT in both directions.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_edit_video, null);
            VideoViewHolder holder = new VideoViewHolder(view);
            File file = new File(mediaEntry.path);
            // When the file is missing the page is still added, but videoView, coverImage and
            // playButton stay null and prepared stays false, so clicks on it do nothing.
            if (file.exists()) {
                holder.videoView = view.findViewById(R.id.video_view);
                holder.videoView.setVideoPath(mediaEntry.path);
                holder.videoView.setOnPreparedListener(mp -> {
                    mp.setLooping(true);
                });
                // The cover image stays over the video until the first frame is rendered, then is
                // hidden; returning false leaves the player's default info handling in place.
                holder.videoView.setOnInfoListener((mp, what, extra) -> {
                    Logger.d("EditPagerAdapter", "onInfo what:" + what + "\nextra:" + extra);
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        holder.coverImage.setVisibility(View.INVISIBLE);
                    }
                    return false;
                });
                holder.videoView.setOnErrorListener((mp, what, extra) -> {
                    Logger.d("EditPagerAdapter", "onError what:" + what + "\nextra:" + extra);
                    return false;
                });
                holder.coverImage = view.findViewById(R.id.video_image);
                holder.playButton = view.findViewById(R.id.play);
                view.setOnClickListener(v -> {
                    // prepared is set only after the thumbnail has loaded and the video view has
                    // been sized, so earlier clicks are ignored.
                    if (tapEnabled && holder.prepared) {
                        if (holder.playing) {
                            videoPauseSubject.onNext(holder);
                        } else {
                            videoPlaySubject.onNext(holder);
                        }
                    }
                });
                // The thumbnail serves two purposes: it fills the cover image, and its pixel size
                // gives the aspect ratio used to size the video view.
                ActivityUtils.loadVideoThumbnail(container.getContext(), file, holder.coverImage, false, maxWidth, maxHeight, new ImageLoadListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Bitmap temp = ActivityUtils.drawableToBitmap(resource);
                        // If the drawable cannot become a bitmap, the video view and play button
                        // keep their layout visibility and the page stays unprepared.
                        if (temp != null) {
                            holder.setVideoSize(temp.getWidth(), temp.getHeight());
                            holder.videoView.setVisibility(View.VISIBLE);
                            holder.playButton.setVisibility(View.VISIBLE);
                            holder.prepared = true;
                        }
                        return false;
                    }
                });
            } else {
                Logger.e("EditPagerAdapter", "file not exists:\t" + file.getAbsolutePath());
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.path = mediaEntry.path;
            holder.position = position;
            pageHolders.append(position, holder);
            pageHolder = holder;
        } else {
            // Entries of any other type are loaded with asGif, so animated images play here.
            ImageView imageView = new ImageView(container.getContext());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.with(container.getContext()).asGif()
                    .load(mediaEntry.path).into(imageView);
            ImageViewHolder imageHolder = new ImageViewHolder(imageView);
            pageHolder = imageHolder;
            imageHolder.path = mediaEntry.path;
            imageHolder.position = position;
            imageView.setOnClickListener(view -> {
                if (tapEnabled) {
                    tapSubject.onNext(null);
                }
            });
            pageHolders.append(position, pageHolder);
        }
        return pageHolder;
    }

    public void setTapEnabled(boolean tapEnabled) {
        this.tapEnabled = tapEnabled;
    }

    /**
     * Returns null when nothing is live at that position or the page there is not a video page;
     * getPhotoHolder follows the same rule for photo pages.
     */
    public VideoViewHolder getVideoHolder(int position) {
        PageHolder holder = pageHolders.get(position);
        if (holder != null && holder instanceof VideoViewHolder) {
            return (VideoViewHolder) holder;
        }
        return null;
    }

    public PhotoViewHolder getPhotoHolder(int position) {
        PageHolder holder = pageHolders.get(position);
        if (holder != null && holder instanceof PhotoViewHolder) {
            return (PhotoViewHolder) holder;
        }
        return null;
    }

    /**
     * The holder type decides which view to remove; anything that is neither photo nor video is
     * cast to ImageViewHolder, matching the three kinds instantiateItem creates.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof PhotoViewHolder) {
            pageHolders.remove(position);
            container.removeView(((PhotoViewHolder) object).photoView);
        } else if (object instanceof VideoViewHolder) {
            pageHolders.remove(position);
            container.removeView(((VideoViewHolder) object).itemView);
        } else {
            pageHolders.remove(position);
            container.removeView(((ImageViewHolder) object).imageView);
        }
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    /**
     * Matches the pager's child view against the root view that instantiateItem added for the same
     * holder.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        if (object instanceof PhotoViewHolder) {
            return view == ((PhotoViewHolder) object).photoView;
        } else if (object instanceof VideoViewHolder) {
            return view == ((VideoViewHolder) object).itemView;
        }
        return view == ((ImageViewHolder) object).imageView;
    }

    /**
     * path and position record what a page was built from, so getItemPosition can tell whether it
     * is still current.
     */
    private static class PageHolder {
        public String path;
        public int position;
    }

    public static class PhotoViewHolder extends PageHolder {
        public PhotoView photoView;

        public PhotoViewHolder(PhotoView photoView) {
            this.photoView = photoView;
        }
    }

    public static class ImageViewHolder extends PageHolder {
        public ImageView imageView;

        public ImageViewHolder(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    public static class VideoViewHolder extends PageHolder {
        public View itemView;
        public VideoView videoView;
        public ImageView coverImage;
        public View playButton;
        /**
         * The adapter only reads playing, to pick which subject a click goes to.
         */
        public boolean playing = false;
        public boolean prepared = false;

        public VideoViewHolder(View itemView) {
            super();
            this.itemView = itemView;
        }

        // Fits the video view into the screen while keeping the video's aspect ratio.
        public void setVideoSize(int width, int height) {
            // Example on a 1080x1920 screen: a 1920x1080 video gives ratio about 1.78 and
            // fitHeight 608, which fits, so the view is 1080x608; a 1080x2400 video gives
            // fitHeight 2400, too tall, so fitWidth is 864 and the view is 864x1920.
            float ratio = width / (float) height;
            int fitHeight = (int) (ScreenUtils.screenWidth / ratio + 0.5f);
            int targetWidth, targetHeight;
            if (fitHeight - ScreenUtils.screenHeight > 0) {
                // An overshoot of at most 2 pixels comes from rounding a full-screen ratio, so the
                // view simply takes the whole screen.
                if (fitHeight - ScreenUtils.screenHeight <= 2) {
                    targetHeight = ScreenUtils.screenHeight;
                    targetWidth = ScreenUtils.screenWidth;
                } else {
                    int fitWidth = (int) (ScreenUtils.screenHeight * ratio + 0.5f);
                    targetWidth = fitWidth;
                    targetHeight = ScreenUtils.screenHeight;
                }
            } else {
                targetWidth = ScreenUtils.screenWidth;
                targetHeight = fitHeight;
            }
            // The cast relies on the video view sitting directly in a FrameLayout in the inflated
            // layout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            params.width = targetWidth;
            params.height = targetHeight;
            params.gravity = Gravity.CENTER;
            videoView.setLayoutParams(params);
        }
    }
}

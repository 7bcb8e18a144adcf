/*
 * Shows media from one MediaStore image bucket and one video bucket as a three-column,
 * newest-first grid. Tapping an item opens it in the editor; the user can also select items to
 * share or delete, or pick 2 to 9 photos for a collage. Two cursor loaders fill separate photo and
 * video lists, and refreshMediaList waits until both have delivered before merging them by date
 * into mMediaItems, which the adapter binds from. The mode field and the selection set are shared
 * by the click handlers, the adapter and the header buttons: handlers change them, then call
 * updateActionButtons and refresh the grid with a checkbox-only payload. Deletion runs in a
 * background task that holds the activity weakly and returns the screen to browse mode when it
 * finishes.
 */
package com.ss.android.eyeu.gallery;

import static android.os.SystemClock.elapsedRealtime;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.article.common.utility.ToastUtils;
import com.bytedance.article.common.utility.async.AsyncTaskUtils;
import com.bytedance.common.utility.Logger;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.CommonConstants;
import com.ss.android.eyeu.common.util.DialogFactory;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.analytics.EventLogger;
import com.ss.android.eyeu.analytics.ExtendedEventLogger;
import com.ss.android.eyeu.edit.EditActivity;
import com.ss.android.eyeu.edit.medialib.illustrator.config.IllustratorLifecycle;
import com.ss.android.eyeu.edit.medialib.illustrator.util.ScreenUtils;
import com.ss.android.eyeu.image.ActivityUtils;
import com.ss.android.eyeu.image.ImageLoader;
import com.ss.android.eyeu.media.CollageLauncher;
import com.ss.android.eyeu.media.DialogUtils;
import com.ss.android.eyeu.media.MediaUtils;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.share.SharePopupView;
import com.ss.android.eyeu.view.BubbleText;
import com.ss.android.eyeu.view.FastScrollerCallback;
import com.ss.android.eyeu.view.RecyclerViewFastScroller;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class GalleryActivity extends AppCompatActivity {
  /**
   * Deletes a snapshot of the selected entries off the main thread while a loading dialog is
   * shown. It keeps only a weak reference so a running task does not hold a finished activity in
   * memory.
   */
  private static class DeleteMediaTask extends AsyncTask<Void, Void, Boolean> {
    private Dialog progressDialog;

    Set<MediaEntry> selectedItems = new HashSet<>();
    private WeakReference<GalleryActivity> activityRef;

    /**
     * The selection is copied here because exitSelectMode clears the activity's own set while this
     * task may still be iterating.
     */
    DeleteMediaTask(GalleryActivity activity, HashSet<MediaEntry> selectedItems) {
      activityRef = new WeakReference<>(activity);
      this.selectedItems.clear();
      this.selectedItems.addAll(selectedItems);
    }

    @Override
    protected void onPreExecute() {
      Activity activity = activityRef.get();
      if (activity != null) {
        progressDialog = DialogUtils.showLoadingDialog(activity);
      }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      return deleteFiles(params);
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
      onDeleted(deleted);
    }

    /**
     * Runs on the background thread and deletes each entry through GalleryManager by path and
     * type. If the activity is already gone, it deletes nothing, returns false and cancels itself,
     * so AsyncTask calls onCancelled instead of onPostExecute.
     */
    protected Boolean deleteFiles(Void... params) {
      boolean success = true;
      GalleryActivity activity = activityRef.get();
      if (activity != null) {
        for (MediaEntry entry : selectedItems) {
          GalleryManager.getInstance().deleteMedia(entry.path, entry.type);
        }
      } else {
        success = false;
        cancel(true);
      }
      return success;
    }

    /**
     * Runs on the main thread. It dismisses the dialog and leaves selection mode only when the
     * activity still exists and the deletion reported success.
     */
    protected void onDeleted(Boolean deleted) {
      GalleryActivity activity = activityRef.get();
      if (activity != null && deleted) {
        DialogUtils.dismissDialog(progressDialog);
        activity.exitSelectMode();
      }
    }
  }

  /**
   * Binds mMediaItems to the grid and supplies the date text for the fast scroller's bubble. Rows
   * are full-width-derived squares whose click and long-click listeners are shared activity
   * fields.
   */
  class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> implements FastScrollerCallback {
    /**
     * dateAdded is already in milliseconds, because the loaders scale MediaStore seconds by 1000.
     * For example, a value of 1500000000000 formats to a day, an abbreviated month and a
     * four-digit year. A bad position is swallowed and returns the bubble unchanged.
     */
    @Override public BubbleText getTextToShowInBubble(BubbleText bubbleText, int pos) {
      try {
        MediaEntry media = mMediaItems.get(pos);
        Date date = new Date(media.dateAdded);
        bubbleText.day = DateFormat.format("dd", date).toString();
        bubbleText.month = DateFormat.format("MMM", date).toString();
        bubbleText.year = DateFormat.format("yyyy", date).toString();
        Logger.d("GalleryActivity", "getTextToShowInBubble " + bubbleText.year + " " + bubbleText.month + bubbleText.day);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return bubbleText;
    }

    @Override public void onHandleStateChanged(HandleState handleState) {

    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
      bindDeprecated(holder, position);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position, List<Object> payloads) {
      bindItem(holder, position, payloads);
    }

    /**
     * Every cell is forced to mItemSquareSize on both sides, so the grid shows squares regardless
     * of the layout file's own size.
     */
    public MediaViewHolder createItemView(ViewGroup parent, int viewType) {
      View view = getLayoutInflater().inflate(R.layout.media_item, parent, false);
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mItemSquareSize, mItemSquareSize);
      view.setLayoutParams(layoutParams);
      view.setOnClickListener(mItemClickListener);
      view.setOnLongClickListener(mItemLongClickListener);
      return new MediaViewHolder(view);
    }

    public void bindDeprecated(final MediaViewHolder holder, final int position) {
      Logger.e("GalleryActivity", "onBindViewHolder not used anymore");
    }

    /**
     * The position is stored as the view's tag, because the shared click listeners read it back to
     * find the entry in mMediaItems.
     */
    public void bindItem(final MediaViewHolder holder, final int position, List<Object> payloads) {
      try {
        final MediaEntry media = mMediaItems.get(position);
        holder.itemView.setTag(position);
        Logger.d("GalleryActivity", "onBindViewHolder with payloads " + payloads + ", mediaId=" + media.id);
        boolean showCheckBox = false;
        boolean showMask = false;
        // In collage mode only photos (type 1) get a checkbox, and videos and GIFs are covered by
        // a mask. In multiselect mode every item gets a checkbox, and in browse mode none do.
        if (mMode == MODE_COLLAGE) {
          if (media.type == 1) {
            showCheckBox = true;
          } else {
            showMask = true;
          }
        } else if (mMode == MODE_MULTISELECT) {
          showCheckBox = true;
        }
        if (showCheckBox) {
          holder.checkbox.setVisibility(View.VISIBLE);
          boolean selected = mSelectedItems.contains(media);
          holder.checkbox.setImageResource(selected ? R.drawable.ic_selected : R.drawable.ic_unselected);
        } else {
          holder.checkbox.setVisibility(View.GONE);
        }
        holder.mask.setVisibility(showMask ? View.VISIBLE : View.GONE);
        // a checkbox-only payload skips reloading the thumbnail
        if (payloads == null || payloads.size() <= 0 || (int) payloads.get(payloads.size() - 1) != PAYLOAD_OF_CHECKBOX_CHANGED) {
          holder.gifIcon.setVisibility(media.type == 3 ? View.VISIBLE : View.GONE);
          holder.videoGroup.setVisibility(media.type == 2 ? View.VISIBLE : View.GONE);
          if (media.type == 2) {
            // The duration is in milliseconds, rounded to whole seconds. For example, 3725400 ms
            // becomes 3725 s, shown as 01:02:05. 65400 ms becomes 65 s, shown as 01:05.
            int totalInSec = Math.round(media.duration / 1000F);
            int hours = totalInSec / 3600;
            int min = totalInSec / 60 % 60;
            int sec = totalInSec % 60;
            if (hours == 0) {
              holder.durationText.setText(String.format(Locale.getDefault(),"%02d:%02d", min, sec));
            } else {
              holder.durationText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, min, sec));
            }
          }
          // Videos get a thumbnail from ActivityUtils; photos and GIFs are loaded by path and
          // center-cropped into the square.
          if (media.type == 2) {
            ActivityUtils.loadVideoThumbnail(GalleryActivity.this, new File(media.path), holder.thumbnail, true);
          } else {
            ImageLoader.with(GalleryActivity.this).load(media.path).centerCrop().into(holder.thumbnail);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public int getItemCount() {
      return mMediaItems.size();
    }
  }

  private AppSettings appStats;
  private SharePopupView mSharePopup;

  /**
   * Looks up the child views once per recycled cell so binding does not search the view tree
   * again.
   */
  static class MediaViewHolder extends RecyclerView.ViewHolder {
    ImageView thumbnail;
    ImageView checkbox;
    View gifIcon;
    View videoGroup;
    TextView durationText;
    View mask;

    public MediaViewHolder(View itemView) {
      super(itemView);
      this.thumbnail = itemView.findViewById(R.id.image);
      this.checkbox = itemView.findViewById(R.id.checkbox);
      this.gifIcon = itemView.findViewById(R.id.gif_icon);
      this.videoGroup = itemView.findViewById(R.id.video_group);
      this.durationText = itemView.findViewById(R.id.video_text);
      this.mask = itemView.findViewById(R.id.mask);
    }
  }

  /**
   * Splits spacing between columns so each column's content has the same width. With spanCount 3,
   * spacing 12 and no edge, the left/right offsets are 0/8, 4/4 and 8/0: every item loses 8 px and
   * each gap between columns is 12. Rows after the first get spacing on top.
   */
  private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
      this.spanCount = spanCount;
      this.spacing = spacing;
      this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view); // item position
      // Taking column from position % spanCount assumes every item spans one column, which holds
      // for this adapter's single view type.
      int column = position % spanCount; // item column

      if (includeEdge) {
        outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
        outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
        if (position < spanCount) { // top edge
          outRect.top = spacing;
        }
        outRect.bottom = spacing; // item bottom
      } else {
        outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
        outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
        if (position >= spanCount) {
          outRect.top = spacing; // item top
        }
      }
    }
  }

  @BindView(R.id.sub_title) TextView mSubTitleText;
  @BindView(R.id.title) TextView mTitleText;
  @BindView(R.id.gallery_recycler_view) RecyclerView mGalleryRecyclerView;
  @BindView(R.id.fast_scroller) RecyclerViewFastScroller mFastScroller;
  @BindView(R.id.collage_button) View mCollageBtn;
  @BindView(R.id.select) View mSelect;
  @BindView(R.id.back) ImageView mBack;
  @BindView(R.id.next) View mNextBtn;
  @BindView(R.id.delete) View mDeleteBtn;
  @BindView(R.id.share) View mShareBtn;
  @BindView(R.id.edit_actions) View mEditActions;
  @BindView(R.id.tv_no_photo) View mNoPhotoText;
  @BindView(R.id.share_popup_stub) ViewStub mSharePopupStub;
  /**
   * Holds the side length of each square cell in pixels, computed once in onCreate before any cell
   * is created.
   */
  private MediaAdapter mAdapter;
  private int mItemSquareSize;

  private long mStartTime;
  /**
   * The photo and video lists are each rebuilt by their own loader, and mMediaItems is replaced by
   * a fresh merged list on every refresh.
   */
  private List<MediaEntry> mPhotos = new ArrayList();
  private List<MediaEntry> mVideos = new ArrayList();
  private List<MediaEntry> mMediaItems = new ArrayList();
  /**
   * Both flags must be true before refreshMediaList merges anything, so the grid never shows only
   * half the media.
   */
  private boolean mImagesLoaded;
  private boolean mVideosLoaded;
  private static final int MODE_MULTISELECT = 1;
  private static final int MODE_COLLAGE = 2;

  /**
   * 0 means plain browsing, where a tap opens the editor; any non-zero mode turns taps into
   * selection toggles and makes back leave the mode.
   */
  private int mMode = 0;

  /**
   * This payload tells bindItem to update only the checkbox and mask and keep the loaded
   * thumbnail.
   */
  private static final int PAYLOAD_OF_CHECKBOX_CHANGED = 1;

  /**
   * A LinkedHashSet keeps pick order, so the share arrays and the collage image list follow the
   * order in which the user selected items.
   */
  private HashSet<MediaEntry> mSelectedItems = new LinkedHashSet<>();

  private LoaderManager.LoaderCallbacks<Cursor> mVideoLoaderCallbacks =
      new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
          // Column order in this projection fixes the indices 0 to 3 read in onLoadFinished.
          // Results are restricted to one bucket id from MediaUtils and sorted newest first, an
          // order the merge in refreshMediaList depends on.
          return new CursorLoader(GalleryActivity.this, Video.Media.EXTERNAL_CONTENT_URI, new String[] {
              Video.Media._ID, Video.Media.DATA, Video.Media.DATE_ADDED, Video.Media.DURATION
          }, Video.Media.BUCKET_ID + " = ?", new String[] {MediaUtils.getVideoDirHash()},
              Video.Media.DATE_ADDED + " DESC");
        }

        @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
          appStats.setGalleryVideoNumber(data.getCount());
          Logger.d("GalleryActivity", "mVideoLoader onLoadFinished count=" + data.getCount() + ", cost " + (elapsedRealtime() - mStartTime) + "ms");
          mVideos.clear();
          // A re-delivered cursor may already have been read to its end, so it is rewound before
          // the loop.
          data.moveToPosition(-1);
          while (data.moveToNext()) {
            MediaEntry media = new MediaEntry();
            media.id = data.getInt(0);
            media.path = data.getString(1);
            media.dateAdded = data.getLong(2)*1000L;
            media.duration = data.getInt(3);
            // The type field carries the media kind throughout this class. 1 means a still
            // photo, 2 means a video and 3 means a GIF.
            media.type = 2;
            mVideos.add(media);
          }
          Logger.d("GalleryActivity", "onLoadFinished complete " + (elapsedRealtime() - mStartTime) + "ms");

          mVideosLoaded = true;
          refreshMediaList();
        }

        @Override public void onLoaderReset(Loader<Cursor> loader) {
          Logger.d("GalleryActivity", "videoloader onLoaderReset");
        }
      };

  private LoaderManager.LoaderCallbacks<Cursor> mImageLoaderCallbacks =
      new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
          // The images query mirrors the video one, adding MIME_TYPE so GIFs can be told apart
          // from still photos.
          return new CursorLoader(GalleryActivity.this, Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                  Images.Media._ID, Images.Media.DATA, Images.Media.DATE_ADDED, Images.Media.MIME_TYPE
              }, Images.Media.BUCKET_ID + " = ?", new String[] {MediaUtils.getPhotoDirHash()},
                  Images.Media.DATE_ADDED + " DESC");
        }

        @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
          Logger.d("GalleryActivity", "mImageLoader onLoadFinished count=" + data.getCount() + ", cost " + (elapsedRealtime() - mStartTime) + "ms");
          mPhotos.clear();
          int photoNumber = 0;
          int gifNumber = 0;

          data.moveToPosition(-1);
          while (data.moveToNext()) {
            MediaEntry media = new MediaEntry();
            media.id = data.getInt(0);
            media.path = data.getString(1);
            media.dateAdded = data.getLong(2)*1000L;

            // Only the exact MIME type image/gif counts as a GIF. Every other image row is counted
            // as a photo, and both counts are saved to settings after the loop.
            if ("image/gif".equals(data.getString(3))) {
              media.type = 3;
              gifNumber++;
            } else {
              media.type = 1;
              photoNumber++;
            }

            mPhotos.add(media);
          }

          appStats.setGalleryGifNumber(gifNumber);
          appStats.setGalleryPhotoNumber(photoNumber);
          mImagesLoaded = true;

          Logger.d("GalleryActivity", "onLoadFinished complete " + (elapsedRealtime() - mStartTime) +
              "ms");
          refreshMediaList();
        }

        @Override public void onLoaderReset(Loader<Cursor> loader) {
          Logger.d("GalleryActivity", "onLoaderReset");
        }
      };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mStartTime = elapsedRealtime();
    setContentView(R.layout.activity_gallery);

    ButterKnife.bind(this);

    appStats = AppSettings.getInstance();
    // The two loaders need distinct ids, since the loader manager keys them by id. Each delivery
    // clears only its own list and then attempts a merge.
    getSupportLoaderManager().initLoader(1, null, mImageLoaderCallbacks);
    getSupportLoaderManager().initLoader(2, null, mVideoLoaderCallbacks);
    mGalleryRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    mAdapter = new MediaAdapter();
    mGalleryRecyclerView.setAdapter(mAdapter);
    mFastScroller.setRecyclerView(mGalleryRecyclerView);

    Point screenSize = ScreenUtils.getScreenSize(GalleryActivity.this);
    int space = getResources().getDimensionPixelSize(R.dimen.gallery_grid_spacing);
    // Two spacing gaps separate three columns. For example, a 1080 px wide screen with 12 px
    // spacing gives (1080 - 24) / 3 = 352 px per square, matching what GridSpacingDecoration
    // leaves each column.
    int itemSize = (screenSize.x - space * 2) / 3;
    Logger.d("GalleryActivity", "grid spacing = " + space + ", mItemSquareSize=" + itemSize);
    mItemSquareSize = itemSize;
    mGalleryRecyclerView.addItemDecoration(new GridSpacingDecoration(3, space, false));

    // Runs on every layout pass and shows the fast scroller only when there are more items than
    // cells currently attached, meaning the grid does not fit on screen.
    mGalleryRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(()-> {
      if (mAdapter.getItemCount() > mGalleryRecyclerView.getChildCount()) {
        mFastScroller.setVisibility(View.VISIBLE);
      } else {
        mFastScroller.setVisibility(View.GONE);
      }
    });

    AppSettings.getInstance().fetchEmojiAndMusicConfig();
    AppSettings.getInstance().loadArtFilters();
  }

  @Override public void onBackPressed() {
    // In a selection or collage mode, back leaves that mode and keeps the activity open.
    if (mMode != 0) {
      exitSelectMode();
    } else {
      super.onBackPressed();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    IllustratorLifecycle.onActivityResumed(this);
    AppSettings.getInstance().setUnreadMediaNumber(0);
  }

  @Override protected void onStop() {
    super.onStop();
    // A failure while building the JSON is caught so onStop still completes. The upload time is
    // stored only after the event has been logged, so a failed attempt is retried on a later stop.
    try {
      long now = System.currentTimeMillis();
      // upload at most once a day
      if (now - appStats.getUserDataUploadTime() > 24 * 3600 * 1000) {
        JSONObject logJson = new JSONObject();
        logJson.put("app_video_number", appStats.getVideoTakenCount());
        logJson.put("app_photo_number", appStats.getPhotoTakenCount());
        logJson.put("app_collage_number", appStats.getAppCollageNumber());
        logJson.put("gallery_video_number", appStats.getGalleryVideoNumber());
        logJson.put("gallery_photo_number", appStats.getGalleryPhotoNumber());
        logJson.put("gallery_gif_number", appStats.getGalleryGifNumber());
        ExtendedEventLogger.logEventWithParams("user_data", logJson);
        appStats.setUserDataUploadTime(System.currentTimeMillis());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @OnClick(R.id.back)
  public void onBackBtnClick() {
    onBackPressed();
  }

  @OnClick(R.id.collage_button)
  void onCollageBtnClick() {
    // In multiselect mode this button turns the current selection into a collage if it holds only
    // photos and 2 to 9 items. In browse mode it enters collage mode with an empty selection. In
    // collage mode setMode hides the button.
    if (mMode == MODE_MULTISELECT) {
      if (hasVideoOrGif(mSelectedItems)) {
        ToastUtils.showToast(this, R.string.alert_collage_not_support_video_gif);
        return;
      }
      boolean validCount = mSelectedItems.size() >= 2 && mSelectedItems.size() <= 9;
      if (validCount) {
        EventLogger.logEventWithStringParam("album_click_collage_button", "action", "select");
        startCollage();
      }
      else {
        ToastUtils.showToast(this, R.string.alert_collage_select_photoga);
      }
    } else if (mMode == 0) {
      EventLogger.logEventWithStringParam("album_click_collage_button", "action", "click");
      setMode(MODE_COLLAGE);
      mSelectedItems.clear();
      updateActionButtons();
    }
  }

  @OnClick(R.id.select)
  void onSelectBtnClick() {
    setMode(MODE_MULTISELECT);
    updateActionButtons();
    EventLogger.logEventWithStringParam("album_select_photo", "action", "click_select");
  }

  @OnClick(R.id.next)
  void onNextBtnClick() {
    startCollage();
    EventLogger.logEvent("album_collage_click_next");
  }

  @OnClick(R.id.delete)
  void onDeleteBtnClick() {
    // Delete only asks for confirmation when something is selected; the event is logged even with
    // a count of zero.
    int selectedPhotosCount = mSelectedItems.size();
    EventLogger.logEventWithIntParam("album_click_delete_button", "number", selectedPhotosCount);
    if (selectedPhotosCount > 0) {
      confirmDelete();
    }
  }

  @OnClick(R.id.share)
  public void onShareBtnClick() {
    int selectedPhotosCount = mSelectedItems.size();
    EventLogger.logEventWithIntParam("album_click_share_button", "number", selectedPhotosCount);
    int i = 0;
    // types and files are parallel arrays filled in the set's iteration order, so index i in both
    // describes the same entry.
    int[] types = new int[selectedPhotosCount];
    Uri[] files = new Uri[selectedPhotosCount];
    for (MediaEntry entry : mSelectedItems) {
      types[i] = entry.type;
      files[i] = Uri.fromFile(new File(entry.path));
      i++;
    }

    // A ViewStub can be inflated only once, so the popup is kept after the first inflation and
    // reused.
    if (mSharePopup == null) {
      mSharePopup = (SharePopupView) mSharePopupStub.inflate();
    }

    mSharePopup.show();
    mSharePopup.setUp(this, types, files);
  }

  private void startCollage() {
    // The 2 to 9 limit is checked again here because the Next button reaches this method directly,
    // without the checks in onCollageBtnClick.
    if (mSelectedItems.size() < 2 || mSelectedItems.size() > 9) {
      ToastUtils.showToast(this, R.string.alert_collage_select_photoga);
      return;
    }
    String[] imageFiles = new String[mSelectedItems.size()];
    int i = 0;
    for (MediaEntry media: mSelectedItems) {
      imageFiles[i++] = media.path;
    }
    CollageLauncher.launchCollage(this, imageFiles);
    exitSelectMode();
  }

  private void confirmDelete() {
    // The dialog title is chosen by count and, for a single item, by its type. With an empty set
    // msgId stays -1 and no dialog is shown.
    int msgId = -1;
    if (mSelectedItems.size() > 1) {
      msgId = R.string.gallery_confirm_to_delete_these;
    } else {
      for (MediaEntry media: mSelectedItems) {
        if (media.type == 2) {
          msgId = R.string.gallery_confirm_to_delete_this_video;
        } else if (media.type == 3) {
          msgId = R.string.gallery_confirm_to_delete_this_gif;
        } else {
          msgId = R.string.gallery_confirm_to_delete_this_photo;
        }
        break;
      }
    }
    if (msgId != -1) {
      DialogFactory.createCustomDialog(this)
          .setTitle(msgId).setMessage("").setNegativeButton(R.string.cancel, (dialog, which) -> {
      })
          .setPositiveButton(R.string.delete, (dialog, which) -> {
            // The task receives the live selection set and copies it in its constructor before
            // anything clears it.
            AsyncTaskUtils.executeAsyncTask(new DeleteMediaTask(this, mSelectedItems), new Void[0]);
          })
          .show();
    }
  }

  /**
   * Any mode other than MODE_MULTISELECT is treated as collage mode here, showing the collage
   * title and subtitle and hiding the collage button. Both paths swap the back icon for a close
   * icon and rebind every cell with the checkbox payload.
   */
  private void setMode(int mode) {
    mMode = mode;
    mBack.setImageResource(R.mipmap.ic_close_black);
    if (mMode == MODE_MULTISELECT) {
      mEditActions.setVisibility(View.VISIBLE);
      mTitleText.setVisibility(View.GONE);
      mSubTitleText.setVisibility(View.GONE);
      mSelect.setVisibility(View.GONE);
    } else {
      mEditActions.setVisibility(View.GONE);
      mTitleText.setVisibility(View.VISIBLE);
      mTitleText.setText(R.string.collage);
      mSubTitleText.setVisibility(View.VISIBLE);
      mCollageBtn.setVisibility(View.GONE);
      mSelect.setVisibility(View.GONE);
    }
    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), PAYLOAD_OF_CHECKBOX_CHANGED);
  }

  /**
   * Multiselect enables share and delete at full opacity once at least one item is selected, and
   * dims them otherwise. Collage mode shows a pick prompt for 0 or 1 items, a count from 2 on, and
   * enables Next only for 2 to 9 items.
   */
  private void updateActionButtons() {
    int count = mSelectedItems.size();
    if (mMode == MODE_MULTISELECT) {
      boolean enabled = count != 0;
      mShareBtn.setAlpha(enabled ? 1.0f : 0.5f);
      mShareBtn.setEnabled(enabled);
      mDeleteBtn.setAlpha(enabled ? 1.0f : 0.5f);
      mDeleteBtn.setEnabled(enabled);
    } else {
      if (count == 0 || count == 1) {
        mSubTitleText.setText(R.string.choose_n_photo);
      } else {
        mSubTitleText.setText(getString(R.string.collage_n_photo_selected, count));
      }
      mNextBtn.setVisibility(View.VISIBLE);
      boolean enable = (count >= 2 && count <= 9);
      if (enable) {
        mNextBtn.setAlpha(1.0f);
        mNextBtn.setEnabled(true);
      } else {
        mNextBtn.setAlpha(0.5f);
        mNextBtn.setEnabled(false);
      }
    }
  }

  /**
   * Restores browse mode and clears the selection. It is used by back, after a collage launches
   * and after a deletion, and the final checkbox-payload refresh hides all checkboxes and masks
   * without reloading thumbnails.
   */
  private void exitSelectMode() {
    mMode = 0;
    mBack.setImageResource(R.mipmap.ic_back_black);
    mSelectedItems.clear();
    mSelect.setVisibility(View.VISIBLE);
    mTitleText.setVisibility(View.VISIBLE);
    mTitleText.setText(R.string.gallery);
    mSubTitleText.setVisibility(View.GONE);
    mEditActions.setVisibility(View.GONE);
    mEditActions.setAlpha(1.0f);
    mEditActions.setEnabled(true);
    mNextBtn.setVisibility(View.GONE);
    mCollageBtn.setVisibility(View.VISIBLE);
    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), PAYLOAD_OF_CHECKBOX_CHANGED);
  }

  /**
   * Stops at the first video (type 2) or GIF (type 3). An empty set gives false.
   */
  private boolean hasVideoOrGif(HashSet<MediaEntry> selectedItems) {
    boolean hasVideoOrGif = false;
    for (MediaEntry media : selectedItems) {
      if (media.type == 2 ||
          media.type == 3) {
        hasVideoOrGif = true;
        break;
      }
    }
    return hasVideoOrGif;
  }

  /**
   * Merges the two newest-first lists like a merge sort step, so the result stays newest first.
   * For example, a photo and a video both added at 2000 ms put the video first, because only a
   * strictly newer photo wins.
   */
  private void refreshMediaList() {
    if (mVideosLoaded && mImagesLoaded) {
      int photoSize = mPhotos.size();
      int videoSize = mVideos.size();
      mMediaItems = new ArrayList(photoSize + videoSize);
      // merge both lists, each already sorted newest first
      int i = 0, j = 0;
      while (i < photoSize && j < videoSize) {
        if (mPhotos.get(i).dateAdded > mVideos.get(j).dateAdded) {
          mMediaItems.add(mPhotos.get(i));
          i++;
        } else {
          mMediaItems.add(mVideos.get(j));
          j++;
        }
      }
      while (i < photoSize) {
        mMediaItems.add(mPhotos.get(i));
        i++;
      }
      while (j < videoSize) {
        mMediaItems.add(mVideos.get(j));
        j++;
      }

      mAdapter.notifyDataSetChanged();
      // With no media at all, the select and collage buttons are hidden and the empty-state text
      // is shown.
      if (mMediaItems.size() < 1) {
        mSelect.setVisibility(View.GONE);
        mCollageBtn.setVisibility(View.GONE);
        mNoPhotoText.setVisibility(View.VISIBLE);
      } else {
        mSelect.setVisibility(View.VISIBLE);
        mCollageBtn.setVisibility(View.VISIBLE);
        mNoPhotoText.setVisibility(View.GONE);
      }
      // GalleryManager receives the same list the adapter shows, so positions passed on from this
      // screen refer to the same entries.
      GalleryManager.getInstance().setMediaEntries(mMediaItems);
    }
  }

  /**
   * An already selected entry is always removed. A new entry is added in multiselect mode, or in
   * collage mode only if it is a photo and fewer than 9 are picked. Otherwise a toast says either
   * that videos and GIFs are not allowed or that the limit applies.
   */
  private void toggleSelection(int position) {
    MediaEntry media = mMediaItems.get(position);
    if (mSelectedItems.contains(media)) {
      mSelectedItems.remove(media);
    } else if (MODE_MULTISELECT == mMode
        || media.type == 1 && mSelectedItems.size() < 9) {
      mSelectedItems.add(media);
    } else {
      boolean hasVideoOrGif = media.type != 1;

      ToastUtils.showToast(this, hasVideoOrGif ? R.string.alert_collage_not_support_video_gif
          : R.string.alert_collage_select_photoga);
    }
    mAdapter.notifyItemChanged(position, PAYLOAD_OF_CHECKBOX_CHANGED);
  }

  /**
   * A MediaInfoRecord stored under the same path supplies the media info when present. Otherwise a
   * new MediaInfo is built with mediaSource 1, and its size or video metadata is read from the
   * file before the editor starts.
   */
  private void openEditor(int position) {
    MediaEntry media = mMediaItems.get(position);
    MediaInfoRecord dbRecord =
        SQLite.select().from(MediaInfoRecord.class).where(MediaInfoRecordAdapter.pathColumn.eq(media.path)).querySingle();

    MediaInfo mediaInfo;
    if (dbRecord != null) {// 图片数据已经处理过, 可以直接打开EditActivity 继续其他流程
      Logger.d("GalleryActivity", "start editing " + media.path);
      mediaInfo = dbRecord.toMediaInfo();
      EditActivity.start(this, mediaInfo, position);
      Logger.d("GalleryActivity", "mediaInfo --> " + dbRecord.toMediaInfo().toAppLogParams());
    } else {
      Logger.d("GalleryActivity", "db not found");
      mediaInfo = new MediaInfo();
      mediaInfo.type = media.type;
      mediaInfo.path = media.path;
      mediaInfo.mediaSource = 1; // system album (not taken with app)
      if (mediaInfo.type == 1
          || mediaInfo.type == 3)  {
        MediaUtils.readImageSize(this, mediaInfo, media.path);
      } else if (mediaInfo.type == 2) {
        MediaUtils.readVideoMetadata(mediaInfo, media.path);
      }
      EditActivity.start(this, mediaInfo, position);
      Logger.d("GalleryActivity", "mediaInfo --> " + mediaInfo.toAppLogParams());
    }

    // For videos the logged type distinguishes app and system sources; other types use the shared
    // name lookup.
    EventLogger.logEventWithStringParam("album_click_photo", "file_type",
        mediaInfo.type == 2
            ? (mediaInfo.mediaSource == 1 ? "system_video" : "app_video")
            : CommonConstants.getMediaTypeName(mediaInfo.type));
  }

  /**
   * Reads the position from the tag set in bindItem. In any selection mode a tap toggles the item
   * and refreshes the header buttons; in browse mode it opens the editor.
   */
  private View.OnClickListener mItemClickListener = (view) -> {
    try {
      int pos = (int) view.getTag();
      if (mMode != 0) {
        toggleSelection(pos);
        updateActionButtons();
      } else {
        openEditor(pos);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  };

  /**
   * A long press in browse mode enters multiselect with the pressed item already selected.
   * Returning true consumes the event, so the normal click does not also fire.
   */
  private View.OnLongClickListener mItemLongClickListener = (view)-> {
    if (mMode == 0) {
      setMode(MODE_MULTISELECT);
      EventLogger.logEventWithStringParam("album_select_photo", "action", "press");
      int position = (int) view.getTag();
      toggleSelection(position);
      updateActionButtons();
    }
    return true;
  };
}

/*
 * Lets the user pick background music: it builds the list, plays the chosen track on a loop and
 * reports the choice and volume changes to listeners set by the host. On view creation it loads
 * the list, creates one MediaPlayer and registers a connectivity receiver; onDestroy releases the
 * player and unregisters the receiver. Without Wi-Fi it shows the bundled tracks and marks a cloud
 * load as pending, which a later show or network broadcast retries. musicList is the same list
 * object the adapter reads and selectedPosition indexes the checked row in it, so both change
 * together and are followed by a notify.
 */
package com.ss.android.eyeu.edit.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.Md5Utils;
import com.bytedance.article.common.utility.ToastUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.ActionCallback;
import com.ss.android.eyeu.common.database.DatabaseManager;
import com.ss.android.eyeu.common.database.table.MusicCloudFileDao;
import com.ss.android.eyeu.common.download.DownloadManager;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.model.CloudFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends Fragment implements View.OnClickListener {
    @BindView(R.id.parent)
    View mParentView;
    @BindView(R.id.iv_back)
    View mBackView;
    @BindView(R.id.tv_title)
    TextView mTitleText;

    @BindView(R.id.rv_music)
    RecyclerView mMusicRecyclerView;

    private MusicAdapter adapter;

    private ActionCallback backClickListener;

    private OnVolumeListener volumeListener;

    private OnMusicSelectedListener selectedListener;

    /**
     * Index in musicList of the checked row; the "none" row at 0 is checked at start.
     */
    private int selectedPosition = 0;

    private MediaPlayer mediaPlayer;

    /**
     * Shared with the adapter by reference after loadMusicList; the cloud load refills it in place
     * with clear and addAll so the adapter keeps seeing it.
     */
    private List<MusicItem> musicList = new ArrayList<>();

    /**
     * Set when the list was built without Wi-Fi, so a later show or connectivity broadcast can
     * fetch the cloud list. Cleared once a cloud list with tracks has replaced it.
     */
    private boolean pendingCloudLoad = false;

    /**
     * Set only by pauseMusic. resumeMusic acts only while it is true. Cleared when the paused
     * track is resumed, replaced or stopped.
     */
    private boolean paused = false;

    /**
     * The first time onHiddenChanged reports the fragment shown it does nothing, as onViewCreated
     * has already loaded the list.
     */
    private boolean firstShow = true;

    private NetworkReceiver networkReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews();
        loadMusicList();
        mediaPlayer = new MediaPlayer();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        // The receiver reaches the fragment through this field, set before registration so
        // onReceive never finds it null.
        networkReceiver.fragment = this;
        getActivity().registerReceiver(networkReceiver, filter);
    }

    private void playMusic(MusicItem musicItem) {
        // The player is reset to idle before setDataSource is called again, whether it plays, is
        // paused or was left in an error.
        mediaPlayer.reset();
        paused = false;
        try {
            if(volumeListener != null) {
                // The listener is told 0 while a track plays here and 1 wherever playback is
                // stopped.
                volumeListener.onVolumeChanged(0.0f);
            }
            // Bundled tracks open from the app assets by file descriptor with offset and length,
            // since an asset path is not a file path; downloaded tracks play from their file path.
            // Example: "Pluto" opens asset music/Pluto.mp3.
            if(musicItem.isAsset) {
                AssetFileDescriptor assetFile = getContext().getAssets().openFd(musicItem.localPath);
                mediaPlayer.setDataSource(assetFile.getFileDescriptor(), assetFile.getStartOffset(), assetFile.getLength());
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                mediaPlayer.setDataSource(musicItem.localPath);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Throwable e) {
            // A failure such as a missing file is only logged, leaving the player unstarted and
            // the row still checked.
            Logger.e("MusicFragment", Log.getStackTraceString(e));
        }
    }

    public void pauseMusic() {
        // Only a playing player is paused, so a pause with nothing playing leaves paused false and
        // a later resumeMusic does nothing.
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            paused = true;
            mediaPlayer.pause();
        }
    }

    public void resumeMusic() {
        if(mediaPlayer != null && paused) {
            paused = false;
            mediaPlayer.start();
        }
    }

    private void initViews() {
        mBackView.setOnClickListener(this);
        adapter = new MusicAdapter(getContext());
        mMusicRecyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mMusicRecyclerView.setLayoutManager(layoutManager);
        adapter.setItemClickListener(new MusicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, MusicItem musicItem) {
                // Tapping the row that is already checked does nothing.
                if (position == selectedPosition) {
                    return;
                }
                // A cloud track whose file is not downloaded yet or failed its checksum can't be
                // chosen; the check stays where it was.
                if(!musicItem.downloaded) {
                    ToastUtils.showToast(getContext(), R.string.editor_music_download_failed);
                    return;
                }

                // The new row is checked before the old one is cleared; both are notified so their
                // check marks and spin are rebound.
                musicList.get(position).selected = true;
                adapter.notifyItemChanged(position);
                musicList.get(selectedPosition).selected = false;
                adapter.notifyItemChanged(selectedPosition);

                selectedPosition = position;
                if(!TextUtils.isEmpty(musicItem.localPath)) {
                    playMusic(musicItem);
                } else if(mediaPlayer.isPlaying() || paused) {
                    if(volumeListener != null) {
                        volumeListener.onVolumeChanged(1.0f);
                    }
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    paused = false;
                }
                if(selectedListener != null) {
                    // The id passed is the row index plus one, so row 0 reports 1.
                    selectedListener.onMusicSelected(musicItem, position + 1);
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden) {
            if(firstShow) {
                firstShow = false;
                return;
            }
            // Retries a cloud load that was skipped without Wi-Fi; loadCloudMusic returns at once
            // if Wi-Fi is still off.
            if(pendingCloudLoad) {
                loadCloudMusic(getActivity(), true);
            }
        }
    }

    public void stopMusic() {
        // A paused or playing player is stopped here. In every case the list returns to row 0.
        if (mediaPlayer != null && (paused || mediaPlayer.isPlaying())) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
            } catch (Throwable e) {
                Logger.e("MusicFragment", Log.getStackTraceString(e));
            }
            paused = false;
        }
        // Skipped while the views are not bound, which also leaves selectedPosition untouched.
        if (mMusicRecyclerView != null) {
            mMusicRecyclerView.scrollToPosition(0);
            // Same order as a tap: row 0 is checked, the old row cleared, both notified. Example:
            // with row 3 checked, rows 0 and 3 are rebound and selectedPosition becomes 0.
            if (selectedPosition != 0) {
                musicList.get(0).selected = true;
                adapter.notifyItemChanged(0);
                musicList.get(selectedPosition).selected = false;
                adapter.notifyItemChanged(selectedPosition);
                selectedPosition = 0;
            }
        }
    }

    /**
     * Does nothing unless on Wi-Fi. Otherwise it stops a playing track, rebuilds the list from the
     * music rows in the database on a new thread and swaps it into musicList on the main thread;
     * isAddNone puts the "none" row first.
     */
    public void loadCloudMusic(final Context context, final boolean isAddNone) {
        if(NetworkUtils.isWifi(context)) {
            // Taken here on the main thread, so a load that ends after the fragment has left its
            // activity still hands its list over.
            final Activity activity = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only one track plays at a time, so stop the current one first
                    if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if(volumeListener != null) {
                            volumeListener.onVolumeChanged(1.0f);
                        }
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    // The list is rebuilt from the database on this worker thread and handed to the
                    // adapter's list on the main thread.
                    final List<MusicItem> items = new ArrayList<>();

                    MusicCloudFileDao dao = DatabaseManager.getInstance().getDao(MusicCloudFileDao.class);
                    List<CloudFile> list = dao.getMusics();
                    DownloadManager downloadManager = DownloadManager.getInstance();
                    for (CloudFile cf : list) {
                        final MusicItem item = new MusicItem(cf);
                        items.add(item);
                        // A track whose file path can't be made stays not downloaded and so can't
                        // be chosen.
                        String musicFilePath = CameraFileUtils.getMusicFilePath(item.name);
                        if (musicFilePath != null) {
                            File musicFile = new File(musicFilePath);
                            if (!musicFile.exists()) {
                                // A missing file is downloaded in the background; on success the
                                // item gets its path and becomes choosable, with no notify, so the
                                // row only reflects it when next bound. An error leaves it not
                                // downloaded.
                                downloadManager.download(context, CameraFileUtils.getMusicFilePath(item.name), cf.url, cf.md5, new DownloadManager.DownloadListener() {
                                    @Override
                                    public void onSuccess(String filePath) {
                                        item.localPath = filePath;
                                        item.downloaded = true;
                                    }

                                    @Override
                                    public void onError(Exception exception) {
                                    }

                                    @Override
                                    public void onProgress(float progress) {

                                    }
                                }, "music");
                            } else {
                                // An existing file is used only when its MD5 matches the
                                // database's; otherwise it is deleted and the item stays not
                                // downloaded until a later load fetches it again.
                                String localMd5 = Md5Utils.fileMd5(musicFile);
                                if(cf.md5.equals(localMd5)) {
                                    item.localPath = musicFilePath;
                                    item.downloaded = true;
                                } else {
                                    musicFile.delete();
                                }
                            }
                        }
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            musicList.clear();
                            musicList.addAll(items);
                            // Row 0 is checked again after each reload, matching the stop of the
                            // playing track above.
                            selectedPosition = 0;
                            if (!items.isEmpty()) {
                                // An empty database result keeps the load pending so a later show
                                // or broadcast retries it.
                                pendingCloudLoad = false;
                            }
                            // The "none" row is added only when the database returned at least
                            // one track.
                            if (isAddNone && !musicList.isEmpty()) {
                                addNoneItem(context);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }
    }

    private void loadMusicList() {
        if(NetworkUtils.isWifi(getContext())) {
            // The list stays empty until the thread started here fills it; setItems below hands
            // that same object to the adapter.
            loadCloudMusic(getContext(), true);
        } else {
            pendingCloudLoad = true;
            // musicList is replaced here, not refilled, so setItems below must follow for the
            // adapter to see it.
            musicList = MusicItem.defaultList(getContext());
        }
        adapter.setItems(musicList);
        adapter.notifyDataSetChanged();
    }

    private void addNoneItem(Context context) {
        MusicItem empty = new MusicItem();
        empty.name = context.getString(R.string.editor_none);
        // Unlike the "none" row in the default list, this one's icon is a string URI.
        empty.icon = "res:///2130903089";
        // Checked and at row 0, matching selectedPosition being set to 0 just before this call.
        empty.selected = true;
        empty.downloaded = true;
        musicList.add(0, empty);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                notifyBackClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Set to null after release so pauseMusic, resumeMusic and stopMusic skip the player
        // afterwards.
        if(mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (networkReceiver != null) {
            // Undoes the registration made in onViewCreated.
            getActivity().unregisterReceiver(networkReceiver);
        }
        super.onDestroy();
    }

    public void notifyBackClicked() {
        if (backClickListener != null) {
            backClickListener.onAction();
        }
    }

    public void setBackClickListener(ActionCallback actionCallback) {
        backClickListener = actionCallback;
    }

    public void setVolumeListener(OnVolumeListener listener) {
        volumeListener = listener;
    }

    public void setSelectedListener(OnMusicSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public interface OnVolumeListener {
        void onVolumeChanged(float volume);
    }

    public interface OnMusicSelectedListener {
        void onMusicSelected(MusicItem musicItem, int musicId);
    }

    private class NetworkReceiver extends BroadcastReceiver {
        MusicFragment fragment;
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts to any connectivity broadcast while a load is pending; any network passes
            // this check, but loadCloudMusic still proceeds only on Wi-Fi.
            if(fragment.pendingCloudLoad && NetworkUtils.isNetworkAvailable(context)) {
                fragment.loadCloudMusic(fragment.getActivity(), true);
            }
        }
    }
}

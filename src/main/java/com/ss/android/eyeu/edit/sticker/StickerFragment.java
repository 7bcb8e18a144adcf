/*
 * Shows the sticker picker for one scene as a grid with full-width section headers and passes the
 * chosen sticker to a listener. Once its view exists, it builds the grid and starts a background
 * load that picks either a cloud list or a local one. It also listens for connectivity changes, so
 * an offline list can be replaced when the network returns. Hiding and then showing the fragment
 * also reloads the list. setSceneType must be called before the view is created, because the title
 * and every load read the scene.
 */
package com.ss.android.eyeu.edit.sticker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.database.DatabaseManager;
import com.ss.android.eyeu.common.database.table.EmojiCloudFileDao;
import com.ss.android.eyeu.edit.ActionCallback;
import com.ss.android.eyeu.model.CloudFile;

import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends Fragment {

    @BindView(R.id.parent)
    View mParentView;
    @BindView(R.id.iv_back)
    View mBackView;
    @BindView(R.id.tv_title)
    TextView mTitleView;
    @BindView(R.id.rv_stickers)
    RecyclerView mStickerRecyclerView;

    private List<StickerItem> stickers = new ArrayList<>();
    private StickerAdapter adapter;
    private NetworkReceiver receiver;
    private ActionCallback callback;
    private boolean offline = false;
    private String sceneType;
    private OnStickerSelectedListener stickerListener;
    /**
     * Number of stickers in the recommended section, set by updateRecommendedCount after each load
     * and -1 before the first one.
     */
    public int recommendedCount = -1;
    /**
     * Starts true so that the first showing after a hide does not reload, since onViewCreated has
     * already loaded once.
     */
    private boolean skipNextRefresh = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_sticker, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initViews must run first, because it creates the adapter that the load later hands its
        // list to.
        initViews();
        loadStickers();
        receiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(receiver, filter);
    }

    private void initViews() {
        adapter = new StickerAdapter(getContext());
        // Three columns; title items take all three spans, so each header sits on its own row.
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 1 ? 3 : 1;
            }
        });
        mStickerRecyclerView.setAdapter(adapter);
        mStickerRecyclerView.setLayoutManager(manager);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyEditCallback();
            }
        });
        adapter.setListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(int position, StickerItem sticker) {
                if (stickerListener != null) {
                    // A sticker tagged ALL reports one less than its adapter position, for example
                    // position 5 gives index 4.
                    int actualIndex = sticker.actions.contains("ALL") ? position - 1
                            : position;
                    stickerListener.onStickerSelected(sticker, actualIndex);
                    notifyEditCallback();
                }
            }
        });
        mTitleView.setText(StickerUtils.getSceneTitle(getContext(), sceneType));
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    /**
     * Reads the database on a background thread; stickers, offline and recommendedCount are
     * written here and read on the main thread without synchronization.
     */
    private void loadStickers() {
        // Taken here on the main thread, so a load that ends after the fragment has left its
        // activity still has a context and a thread to hand its list to.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                EmojiCloudFileDao dao = DatabaseManager.getInstance().getDao(EmojiCloudFileDao.class);
                List<CloudFile> cloudFiles = dao.getEmojis();
                boolean isEmpty = cloudFiles == null || cloudFiles.isEmpty();
                // The cloud list is used only when the database holds at least one file and the
                // network is up. Otherwise the local folders are read and offline is set, which
                // lets NetworkReceiver retry later.
                if (!isEmpty && NetworkUtils.isNetworkAvailable(activity)) {
                    offline = false;
                    stickers = StickerUtils.buildStickerList(activity, sceneType, cloudFiles);
                    updateRecommendedCount(activity);
                } else {
                    offline = true;
                    stickers = StickerUtils.buildLocalStickerList(activity, sceneType);
                    updateRecommendedCount(activity);
                }
                // The list is handed to the adapter on the main thread together with the notify,
                // so the RecyclerView never sees a list it was not told about.
                final List<StickerItem> list = stickers;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setStickers(list);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    public void scrollToTop() {
        // The bound views are null until onCreateView has run.
        if (mStickerRecyclerView != null) {
            mStickerRecyclerView.scrollToPosition(0);
        }
    }

    private void updateRecommendedCount(Context context) {
        if (!offline) {
            recommendedCount = -1;
            // Counts the items before the 'all' header, starting at -1 so the leading recommend
            // header is not counted. For [recommend, A, B, all, ...] the count goes -1, 0, 1, 2
            // and stops at 2.
            for (StickerItem sticker: stickers) {
                if (sticker.isTitle && sticker.titleText
                        .equals(context.getString(R.string.editor_sticker_all))) {
                    return;
                }
                recommendedCount++;
            }
        } else {
            // A local list has no 'all' header, so the whole list size is taken, with the
            // recommend header included.
            recommendedCount = stickers.size();
        }
    }

    public void notifyEditCallback() {
        if (callback != null) {
            callback.onAction();
        }
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // Pairs with the registration in onViewCreated; receiver stays null if no view was
            // ever created.
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // reload stickers when user re-selects the sticker panel
        if (!hidden) {
            // The first showing only clears the flag; each later showing reloads the list.
            if (!skipNextRefresh) {
                loadStickers();
            } else {
                skipNextRefresh = false;
            }
        }
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void setStickerListener(OnStickerSelectedListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a list built offline is reloaded, and only once the network is available, so
            // connectivity changes while online cause no reload.
            if (offline && NetworkUtils.isNetworkAvailable(context)) {
                loadStickers();
            }
        }
    }

    public interface OnStickerSelectedListener {
        void onStickerSelected(StickerItem sticker, int index);
    }

}

/*
 * AchievementPopupWindow is a full-size overlay listing scenes in a RecyclerView. Scenes newly
 * found in this session get a layered icon and a staggered entrance animation, and the others show
 * a lit or unlit icon depending on whether they were scanned. delayRunnable marks the new scenes,
 * refreshes the list and updates AppSettings, and dismiss cancels it if it is still queued. Taps
 * on the overlay background or the OK button hide the view.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.AppSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AchievementPopupWindow extends RelativeLayout{

    private List<Scene> scenes = new ArrayList<>();
    private final int itemLimit = 4;
    /**
     * Scenes first found in this session; used by the adapter to pick the animated layout.
     */
    private Set<Scene> newScenes = new HashSet<>();
    private Set<Scene> knownScenes = new HashSet<>();
    /**
     * Scenes already scanned. delayRunnable compares its size with knownScenes to decide whether
     * the scan is complete, and bindSceneView uses its size to offset the animations.
     */
    private Set<Scene> scannedScenes = new HashSet<>();
    private boolean hasNewScenes;
    private SceneAdapter adapter;
    private View windowView;
    private View okButton;
    private RecyclerView recyclerView;
    private TextView titleText;
    private TextView contentText;

    public AchievementPopupWindow(Context context)
    {
        super(context);
    }

    public AchievementPopupWindow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AchievementPopupWindow(Context context, AttributeSet attrs, int defStyleAttrs)
    {
        super(context, attrs, defStyleAttrs);
    }

    /**
     * When new scenes exist, the list redraws in "new" mode and AppSettings merges them. The scan
     * is marked complete only when the scanned count equals the known count, for example 8 of 8.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("AchievementPopupWindow", "mDelayRunnable mNewAddedSet=" + newScenes + ", mScannedSet =" + scannedScenes);
            if (!newScenes.isEmpty()) {
                hasNewScenes = true;
                adapter.notifyDataSetChanged();
                AppSettings.getInstance().mergeNewScenes();
            }
            if (scannedScenes.size() == knownScenes.size()) {
                AppSettings.getInstance().setHasCompleteSceneScan(true);
            }
        }
    };

    /**
     * The inner window also uses this listener, but neither check matches it, so a tap inside the
     * card is consumed without dismissing. Taps on the surrounding overlay or the OK button
     * dismiss.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (v == AchievementPopupWindow.this
        			|| v == okButton)
                dismiss();
        }
    };

    /**
     * The inflated layout must contain btn_ok and window, because their listeners are set without
     * null checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(clickListener);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(clickListener);
        windowView = findViewById(R.id.window);
        windowView.setOnClickListener(clickListener);

        recyclerView = findViewById(R.id.scanned_recycler_view);
        contentText = findViewById(R.id.content_text);
        titleText = findViewById(R.id.scanned_scene_title);
    }

    /**
     * Removing the queued runnable stops a hidden popup from refreshing its list or writing to
     * AppSettings later.
     */
    public void dismiss() {

        removeCallbacks(delayRunnable);
        setVisibility(GONE);
    }

    private class SceneAdapter extends RecyclerView.Adapter
    {
    	AchievementPopupWindow owner;
    	
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createSceneView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindSceneView((SceneViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return owner.scenes.size();
        }

        public SceneViewHolder createSceneView(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_item, parent, false);
            return owner.new SceneViewHolder(view);
        }

        /**
         * A new scene shows its unlit icon underneath and its lit icon animating in on top. Each
         * animation starts 120 ms after the one before, counted from the number of scanned scenes:
         * with 3 scanned, position 3 starts at 0 ms and position 4 at 120 ms. Other scenes clear
         * the base icon, since holders are reused, and show lit only if scanned.
         */
        public void bindSceneView(SceneViewHolder holder, int position)
        {
            Context context = holder.text.getContext();
            Scene scene = owner.scenes.get(position);
            holder.itemView.setTag(scene);
            if (owner.hasNewScenes && owner.newScenes.contains(scene)) {
                holder.iconBase.setImageResource(scene.getIconRes(false));
                holder.icon.setImageResource(scene.getIconRes(true));
                holder.text.setText(scene.toDisplayString(context));

                Animation animation = AnimationUtils.loadAnimation(context, R.anim.scene_icon_in);
                animation.setStartOffset((position - owner.scannedScenes.size()) * 120);
                holder.icon.startAnimation(animation);
            }
            else {
                holder.iconBase.setImageResource(0);
                holder.icon.setImageResource(scene.getIconRes(owner.scannedScenes.contains(scene)));
                holder.text.setText(scene.toDisplayString(context));
            }
        }
    }

    class SceneViewHolder extends RecyclerView.ViewHolder
    {
        ImageView icon;
        ImageView iconBase;
        TextView text;

        public SceneViewHolder(View itemView)
        {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            iconBase = itemView.findViewById(R.id.icon_base);
            text = itemView.findViewById(R.id.text);
        }
    }
}

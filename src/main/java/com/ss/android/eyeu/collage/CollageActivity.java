/*
 * Lets the user arrange the image paths passed in the intent into a collage, choose a template and
 * an aspect ratio, and export the result. onCreate reads the paths and loads the templates for
 * every ratio at once, keyed by ratio, for that path count. setupViews then wires up the template
 * list, the ratio toggle and the confirm button, and applies the first template last. Confirm
 * renders the collage view to a bitmap, saves it and registers it with GalleryManager; when the
 * gallery callback fires, it opens EditActivity and finishes. onDestroy logs whether the export
 * was confirmed, which template was selected and the ratio state.
 */
package com.ss.android.eyeu.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.AppActivity;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.collage.view.CollageView;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.analytics.EventLogger;
import com.ss.android.eyeu.edit.EditActivity;
import com.ss.android.eyeu.edit.medialib.illustrator.config.IllustratorLifecycle;
import com.ss.android.eyeu.gallery.MediaEntry;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.model.CollageTemplate;
import com.ss.android.eyeu.model.MediaInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollageActivity extends AppActivity {

    @BindView(R.id.collageView)
    CollageView mCollageView;

    @BindView(R.id.templateRecyclerView)
    RecyclerView mTemplateRecyclerView;

    @BindView(R.id.cancel_action)
    ImageView mCancelImageView;

    @BindView(R.id.ok_action)
    ImageView mOkImageView;

    @BindView(R.id.ratioChangeView)
    ImageView mRatioChangeView;

    @BindView(R.id.ll_ratioChange)
    View mRatioChangeLayout;

    final String TAG = CollageActivity.class.getSimpleName();

    /**
     * Stays null unless the intent carries a non-empty string array.
     */
    private String[] mediaPaths = null;
    /**
     * Holds the list for the current ratioType, taken from templatesByRatio; it is null when
     * nothing was loaded or that ratio has no list.
     */
    private List<CollageTemplate> currentTemplates = null;
    /**
     * Filled once in onCreate; it stays null when the path count is outside 1 to 9.
     */
    private Map<CollageConstant.RatioType, List<CollageTemplate>> templatesByRatio = null;
    /**
     * Toggles between oneToOne and threeToFour, and decides both the export size and which
     * template list is shown.
     */
    private CollageConstant.RatioType ratioType;
    private CollageTemplateAdapter adapter;
    /**
     * 是否已确定导出
     */
    private boolean confirmed = false;
    /**
     * 是否改变尺寸
     */
    private boolean ratioSwitched = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        ButterKnife.bind(this);

        parseIntent();

        // Must be set before the lookup below, which uses it as the map key.
        ratioType = CollageConstant.RatioType.oneToOne;

        // Templates are loaded only for 1 to 9 paths; with any other count currentTemplates stays
        // null, and setInitialTemplate hides the collage view.
        if (mediaPaths != null && mediaPaths.length > 0 && mediaPaths.length < 10) {
            templatesByRatio = CollageTemplateLoader.getInstance(this).loadAllTemplates(mediaPaths.length);
            currentTemplates = templatesByRatio != null ? templatesByRatio.get(ratioType) : null;
        }
        setupViews();
    }


    /**
     * Must run after the templates are loaded, because the adapter receives currentTemplates here
     * and setInitialTemplate reads it at the end.
     */
    public void setupViews() {
        mTemplateRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mTemplateRecyclerView.addItemDecoration(new CollageItemDecoration(this));

        adapter = new CollageTemplateAdapter(getApplicationContext());
        adapter.setData(currentTemplates, ratioType);
        mTemplateRecyclerView.setAdapter(adapter);

        // Binding the selected position calls the adapter's onClick, so this listener also fires
        // when the list is first bound and after every notifyDataSetChanged, not only on taps.
        adapter.setOnTemplateSelectedListener(template -> mCollageView.setTemplate(template).setRatio(ratioType).apply());
        mCancelImageView.setOnClickListener(v -> finish());


        mOkImageView.setOnClickListener(v -> {
            long startTime = System.currentTimeMillis();

            Bitmap bitmap;

            // A 1:1 ratio exports 1080x1080; any other ratio exports 1080 wide by 1440 high, which
            // is 1080 * 4 / 3.
            if (ratioType == CollageConstant.RatioType.oneToOne) {
                bitmap = mCollageView.exportBitmap(1080, 1080);
            } else {
                bitmap = mCollageView.exportBitmap(1080, 1440);
            }

            // If the export fails, nothing is saved and the activity stays open.
            if (bitmap == null) {
                Log.e(TAG, "save picture fail");
                return;
            }

            String imagePath = CameraFileUtils.saveBitmap(bitmap, "eyeu_collage_");
            Log.e(TAG, "onClick imagePath = " + imagePath + " time --> " + (System.currentTimeMillis() - startTime));

            // The size is read before recycle, which frees the bitmap's pixels once the file has
            // been written.
            int outputWidth = bitmap.getWidth();
            int outputHeight = bitmap.getHeight();
            Log.e(TAG, "onClick width = " + outputWidth + ", height = " + outputHeight);

            bitmap.recycle();

            // Describes the saved file for the gallery, using the exported size.
            MediaInfo info = new MediaInfo();
            info.type = 1;
            info.mediaSource = 3;
            info.path = imagePath;
            info.width = outputWidth;
            info.height = outputHeight;
            info.hasWaterMark = true;

            GalleryManager galleryManager = GalleryManager.getInstance();
            MediaEntry entry = new MediaEntry();
            entry.path = imagePath;
            entry.type = 1;
            // The entry goes straight to the front of the gallery's list, before addMedia reports
            // back.
            galleryManager.getMediaEntries().add(0, entry);

            galleryManager.addMedia(info, mediaInfo -> {
                // The callback can arrive after the user has left, so navigation is skipped when
                // the activity is finishing or destroyed.
                if (!isFinishing() && !isDestroyed()) {
                    Logger.d(TAG, mediaInfo.path + " saved!");
                    AppSettings
                            .getInstance()
                            .setAppCollageNumber(AppSettings.getInstance().getAppCollageNumber() + 1);

                    EditActivity.start(this, mediaInfo, 0);
                    // Set before finish so that onDestroy reports "confirm" instead of "cancel".
                    confirmed = true;
                    finish();
                }
            });
        });

        // Only the adapter's data changes here; the rebind from notifyDataSetChanged re-selects
        // the same position in the new list, which sends that template and the new ratio to the
        // collage view through the listener.
        mRatioChangeLayout.setOnClickListener(v -> {
            ratioSwitched = true;
            if (ratioType == CollageConstant.RatioType.oneToOne) {
                ratioType = CollageConstant.RatioType.threeToFour;
                mRatioChangeView.setImageResource(R.drawable.collage_ratio_3_4);
            } else {
                ratioType = CollageConstant.RatioType.oneToOne;
                mRatioChangeView.setImageResource(R.drawable.collage_ratio_1_1);
            }

            currentTemplates = templatesByRatio != null ? templatesByRatio.get(ratioType) : null;
            adapter.setData(currentTemplates, ratioType);
            adapter.notifyDataSetChanged();
        });

        setInitialTemplate();
    }

    /**
     * Leaves mediaPaths null when the "media_info" array is missing or empty.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String[] medias = intent.getStringArrayExtra("media_info");
            if (medias != null && medias.length > 0) {
                mediaPaths = medias;
            }
        }
    }

    /**
     * Uses the first template of the current list; if there is no template or no media, the
     * collage view is hidden and the confirm listener is removed, so export cannot run on an empty
     * view.
     */
    private void setInitialTemplate() {
        CollageTemplate initialTemplate = currentTemplates != null && currentTemplates.size() > 0 ? currentTemplates.get(0) : null;
        //初始化拼版
        if (mediaPaths != null && mediaPaths.length > 0 && initialTemplate != null) {
            mCollageView.setTemplate(initialTemplate, mediaPaths, ratioType);
        } else {
            mCollageView.setVisibility(View.GONE);
            mOkImageView.setOnClickListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            IllustratorLifecycle.onActivityResumed(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // JSONObject.put can throw, and the catch makes sure super.onDestroy still runs.
        try {
            // Leave event; the action, template position and ratio fields are added to the view's
            // JSON object, or to a new one when the view supplies none.
            JSONObject leaveEvent = mCollageView.getTrackEventJson();
            if (leaveEvent == null) {
                leaveEvent = new JSONObject();
            }

            leaveEvent.put("action", confirmed ? "confirm" : "cancel");
            // The logged position is 1-based, so the default selection 0 is logged as 1.
            leaveEvent.put("template_position", adapter.getSelectedPosition() + 1);
            leaveEvent.put("switch_ratio", ratioSwitched ? "true" : "false");
            // Any ratio other than oneToOne is reported as "3:4".
            leaveEvent.put("aspect_ratio", ratioType == CollageConstant.RatioType.oneToOne ? "1:1" : "3:4");

            EventLogger.logEventWithParams("album_collage_leave", leaveEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}

/*
 * Prepares camera filter files in the background. For each scene with an asset zip, a pool task
 * unpacks the zip into a local directory and renders icons, unless the scene is already recorded
 * as done. It then registers every unpacked filter folder in CameraFileUtils.filterEffectMap. The
 * done set is loaded from AppSettings when the service is built, and it is updated and saved only
 * through the Handler. onHandleIntent returns once the tasks are submitted, so the map fills in
 * later.
 */
package com.ss.android.eyeu.common;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.camera.Scene;
import com.ss.android.eyeu.camera.effect.FilterParam;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.main.AppSettings;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilterIntentService extends IntentService {
    private static final String TAG = FilterIntentService.class.getSimpleName();
    /**
     * Eight scenes are processed, and onHandleIntent turns each name back into its Scene value.
     */
    private static final String[] SCENE_NAMES = new String[] {Scene.MAN.name(), Scene.SCENERY.name(), Scene.INDOOR.name(), Scene.FOOD.name(), Scene.ARCHITECTURE.name(), Scene.TREE.name(), Scene.FLOWER.name(), Scene.NIGHT_SCAPE.name()};
    /**
     * It is created with no Looper argument, so posted work runs on the thread that constructs the
     * service.
     */
    private Handler handler = new Handler();
    private AppSettings config = AppSettings.getInstance();
    /**
     * Holds the names of scenes whose zip has already been unpacked and iconed; it is seeded from
     * settings so that a scene finished in an earlier run is not unpacked again.
     */
    private HashSet readyScenes;

    public FilterIntentService() {
        super("FilterIntentService");
        this.readyScenes = new HashSet(this.config.getHasUnzipGenerateIconScenes());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            long startTime = System.currentTimeMillis();
            // Tasks run in parallel and are not awaited, so the timing logged at the end covers
            // only submitting them.
            ExecutorService executorService = Executors.newCachedThreadPool();
            for(final String sceneName : SCENE_NAMES) {
                final Scene scene = Scene.valueOf(sceneName);
                final String zipName = scene.getAssetZipName();
                if(zipName != null) {
                    final String dirPath = CameraFileUtils.getZipUnpackDir("filter", zipName);
                    if(dirPath != null) {
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Unpack the scene's filter zip and build its icons only once
                                    if(!FilterIntentService.this.readyScenes.contains(sceneName)) {
                                        // The directory is emptied first so that files from an
                                        // earlier unpack do not mix with the new ones.
                                        CameraFileUtils.clearDirectory(new File(dirPath));
                                        CameraFileUtils.unzip(FilterIntentService.this.getApplicationContext().getAssets().open("filter" + File.separator + zipName), dirPath);
                                        final int drawableRes;
                                        // A drawable id of 0 means the scene has none, so the NONE
                                        // scene's drawable is used for its icons.
                                        if(scene.getDrawableRes() == 0) {
                                            drawableRes = Scene.NONE.getDrawableRes();
                                        } else {
                                            drawableRes = scene.getDrawableRes();
                                        }

                                        CameraFileUtils.generateFilterIcons(FilterIntentService.this.getApplicationContext(), drawableRes, dirPath, sceneName + ".png");
                                        // The scene is marked ready only after its icons are
                                        // built, so an exception before this point leaves it to be
                                        // unpacked again on the next intent; the whole set is
                                        // written back to settings each time.
                                        FilterIntentService.this.handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                FilterIntentService.this.readyScenes.add(sceneName);
                                                FilterIntentService.this.config.setHasUnzipGenerateIconScenes(FilterIntentService.this.readyScenes);
                                            }
                                        });
                                    }

                                    for(File file : new File(dirPath).listFiles()) {
                                        String curFileName = file.getName();
                                        if(!curFileName.equals("__MACOSX")) {
                                            String fileFolderPath = CameraFileUtils.getZipUnpackDir("filter", zipName) + File.separator + curFileName;
                                            String iconPath = "file://" + fileFolderPath + File.separator + sceneName + ".png";
                                            FilterParam filterParam = new FilterParam(curFileName, iconPath, fileFolderPath);
                                            CameraFileUtils.filterEffectMap.put(curFileName, filterParam);
                                        }
                                    }

                                    Logger.d(FilterIntentService.TAG, "filter files success generated: " + scene);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        });
                    }
                }
            }

            Logger.d(TAG, "time consume --> " + (System.currentTimeMillis() - startTime));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}

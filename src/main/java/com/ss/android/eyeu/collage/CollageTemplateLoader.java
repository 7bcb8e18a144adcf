/*
 * A process-wide singleton that reads collage template lists from JSON files in the app assets.
 * loadAllTemplates calls loadTemplates for each RatioType with the same media count. loadTemplates
 * asks CollageTemplateSource for the asset path and parses that file with Gson into a list of
 * CollageTemplate. Errors there are printed and give null for that ratio, so the map has a key for
 * every ratio, and its value may be null.
 */
package com.ss.android.eyeu.collage;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.media.CollageTemplateSource;
import com.ss.android.eyeu.model.CollageTemplate;

import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CollageTemplateLoader {
    private final static String TAG = CollageTemplateLoader.class.getSimpleName();

    private volatile static CollageTemplateLoader instance;
    private Context context;

    private CollageTemplateLoader(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public static CollageTemplateLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (CollageTemplateLoader.class) {
                if (instance == null) {
                    synchronized (CollageTemplateLoader.class) {
                        instance = new CollageTemplateLoader(context);
                    }
                }
            }
        }
        return instance;
    }

    public Map<CollageConstant.RatioType, List<CollageTemplate>> loadAllTemplates(int num) {
        Map<CollageConstant.RatioType, List<CollageTemplate>> templates = new HashMap<>();
        for (CollageConstant.RatioType ratio : CollageConstant.RatioType.values()) {
            templates.put(ratio, loadTemplates(ratio, num));
        }
        return templates;
    }


    /**
     * Returns null when CollageTemplateSource gives an empty path or when parsing throws.
     */
    public List<CollageTemplate> loadTemplates(CollageConstant.RatioType ratioType, int num) {
        List<CollageTemplate> templates = null;

        try {
            if (templates == null || templates.isEmpty()) {
                String path = CollageTemplateSource.getPath(ratioType, num);

                if (!TextUtils.isEmpty(path)) {
                    templates = parseTemplates(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return templates;
    }

    /**
     * An empty path throws IllegalArgumentException; errors from opening the asset propagate to
     * the caller.
     */
    public List<CollageTemplate> parseTemplates(String inputPath) throws IOException, IOError, JSONException {

        if (TextUtils.isEmpty(inputPath)) {
            Logger.e(TAG, "input path Illegal");
            throw new IllegalArgumentException("input path Illegal");
        }

        Gson gson = new Gson();
        InputStream is = null;

        if (context != null) {
            is = context.getAssets().open(inputPath);
        }

        // The asset text is read through CameraFileUtils and handed to Gson as one string.
        String json = CameraFileUtils.readGb2312Text(is);
        // An anonymous TypeToken subclass keeps the element type of the generic List, which
        // erasure would otherwise lose, so Gson builds CollageTemplate objects.
        return gson.fromJson(json, new TypeToken<List<CollageTemplate>>() {
        }.getType());
    }
}

/*
 * Builds MediaInfo records for local photos and videos, and hashes the photo and video directory
 * paths. createMediaInfo reads from a clone of its input and writes all results to that clone. For
 * a type 1 photo it decodes a downsampled bitmap, turns it upright by its EXIF rotation and copies
 * its pixels into a byte array. It runs face detection on those bytes and, only when no face is
 * found, scene classification. It then sets mediaSource from the file-name prefix. readImageSize
 * and readVideoMetadata write the displayed dimensions onto a caller's MediaInfo, swapping width
 * and height for quarter-turn rotations.
 */
package com.ss.android.eyeu.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.BitmapUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.cv.cvlibrary.SceneClassfication;
import com.ss.android.eyeu.camera.CameraRenderer;
import com.ss.android.eyeu.camera.Scene;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.upload.util.BitmapFileUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.facealign.FaceSDK;

public class MediaUtils {

    private static final String TAG = MediaUtils.class.getSimpleName();

    public static String getPhotoDirHash() {
        // Lowercasing first gives paths that differ only in letter case the same hash. The result
        // is the decimal text of String.hashCode, which can be negative.
        return String.valueOf(CameraFileUtils.getPhotoDir().getAbsolutePath().toLowerCase().hashCode());
    }

    public static String getVideoDirHash() {
        return String.valueOf(CameraFileUtils.getVideoDir().getAbsolutePath().toLowerCase().hashCode());
    }

    /**
     * Returns null when the source path is empty; otherwise works on a clone, so the passed-in
     * MediaInfo is never modified. Only a type 1 that decodes gets face and scene analysis, but
     * every result gets a mediaSource.
     */
    public static MediaInfo createMediaInfo(Context context, MediaInfo mediaInfo) {
        String path = mediaInfo.path;
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        MediaInfo result = mediaInfo.clone();
        // Decodes with bounds of 720 by 720 to keep the pixel buffer and the native detectors'
        // input small. A photo that cannot be decoded gets no analysis.
        Bitmap bitmap = result.type == 1 ? BitmapUtils.decodeBitmap(path, 720, 720) : null;
        if (bitmap != null) {
            long start = System.currentTimeMillis();
            int rotation = BitmapFileUtil.readExifRotation(path);
            Matrix m = new Matrix();
            m.postRotate(rotation);
            // Redraws the bitmap through the rotation matrix so the detectors see it upright. A 90
            // or 270 rotation swaps the sides, so 720x540 becomes 540x720; that is why width and
            // height are read only after this step.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            float age[] = new float[1];
            float score[] = new float[1];
            int gender[] = new int[1];
            int expression[] = new int[1];
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // Sized at four bytes per pixel, the same channel count passed to the classifier
            // below. For example, 540x720 gives 1,555,200 bytes.
            ByteBuffer buf = ByteBuffer.allocate(height*width*4);
            buf.position(0);
            bitmap.copyPixelsToBuffer(buf);
            // The backing array holds the copied pixels and is a plain Java array, so it stays
            // usable after the bitmap is recycled.
            byte data[] = buf.array();
            // The one-element arrays are out-parameters that the native detector fills when it
            // returns true.
            boolean isPerson = FaceSDK.getInstance().detectFace(data, width, height, age, score, gender, expression);
            if (isPerson) {
                result.age = (int)age[0];
                result.beautiful = (int)score[0];
                // A gender value of 0 maps to female and any other value to male; the scene on the
                // next line follows the same split.
                result.gender = gender[0] == 0 ? "female" : "male";
                result.expression = expression[0];
                result.isPerson = true;
                result.scene = gender[0] == 0 ? Scene.WOMAN.toString() : Scene.MAN.toString();
            } else {
                SceneClassfication classfication = SceneClassfication.instance();
                // The flags array has one slot per entry of SCENE_LABELS; slot i set to 1 marks
                // label i as present. This call passes height before width, in the reverse order
                // of detectFace.
                int flags[] = new int[CameraRenderer.SCENE_LABELS.length];
                classfication.nativeSceneClassfication(data, height, width, 4/*channel*/, flags);

                Set<String> scenes = new HashSet<>();
                for (int i = 0; i < flags.length; i++) {
                    if (flags[i] == 1) {
                        scenes.add(CameraRenderer.SCENE_LABELS[i]);
                    }
                }
                // The first label matched in this chain wins. For example, an image flagged with
                // both "flower" and "indoor" gets FLOWER.
                if (scenes.contains("food")) {
                    result.scene = Scene.FOOD.toString();
                } else if (scenes.contains("flower")) {
                    result.scene = Scene.FLOWER.toString();
                } else if (scenes.contains("tree")) {
                    result.scene = Scene.TREE.toString();
                } else if (scenes.contains("indoor")) {
                    result.scene = Scene.INDOOR.toString();
                } else if (scenes.contains("nightscape")) {
                    result.scene = Scene.NIGHT_SCAPE.toString();
                } else if (scenes.contains("building")) {
                    result.scene = Scene.ARCHITECTURE.toString();
                } else {
                    // The landscape labels count only when no label above matched. If nothing
                    // matches, scene keeps whatever value the clone carried.
                    if (scenes.contains("hill") || scenes.contains("sky") || scenes.contains("lake") || scenes.contains("sunset")) {
                        result.scene = Scene.SCENERY.toString();
                    }
                }
            }
            bitmap.recycle();
            Logger.d(TAG, "updateImageMediaInfo info --> " + result.toAppLogParams());
            Logger.d(TAG, "updateImageMediaInfo time consume: " + (System.currentTimeMillis() - start));
        }

        File file = new File(path);
        final String fileName = file.getName();
        // The longer prefixes must be tested before "eyeu_" because they also start with it.
        // Otherwise a collage file would get 2 instead of 3.
        if (fileName.startsWith("eyeu_collage_")) {
            result.mediaSource = 3;
        } else if (fileName.startsWith("eyeu_multi_")) {
            result.mediaSource = 4;
        } else if (fileName.startsWith("eyeu_")) {
            result.mediaSource = 2;
        } else {
            result.mediaSource = 1;
        }

        return result;
    }

    /**
     * Decodes bounds only, so no pixel memory is allocated. A 90 or 270 EXIF rotation swaps the
     * sides, so a 4000x3000 file rotated 90 is stored as width 3000 and height 4000. An empty path
     * or a missing file leaves info unchanged.
     */
    public static void readImageSize(Context context, MediaInfo info, String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                int rotate = BitmapFileUtil.readExifRotation(path);

                if (rotate % 180 != 0) {
                    info.width = options.outHeight;
                    info.height = options.outWidth;
                } else {
                    info.width = options.outWidth;
                    info.height = options.outHeight;
                }
            }
        }
    }

    public static void readVideoMetadata(MediaInfo info, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getAbsolutePath());
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Released right after extraction because all the needed values are already held as
        // strings.
        try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); } // declared since API 29

        if (!TextUtils.isEmpty(width)) {
            // Any rotation other than null, "0" or "180" stores the reported width as height and
            // records the rotation. For example, 1920x1080 with rotation 90 becomes width 1080,
            // height 1920, rotation 90. For 0 or 180, info.rotation is left as it was.
            if (rotation == null || rotation.equals("0") || rotation.equals("180")) {
                info.width = Integer.valueOf(width);
            } else {
                info.rotation = Integer.valueOf(rotation);
                info.height = Integer.valueOf(width);
            }
        }

        if (!TextUtils.isEmpty(height)) {
            if (rotation == null || rotation.equals("0") || rotation.equals("180")) {
                info.height = Integer.valueOf(height);
            } else {
                info.rotation = Integer.valueOf(rotation);
                info.width = Integer.valueOf(height);
            }
        }

        // METADATA_KEY_DURATION is reported in milliseconds.
        info.videoDuration = Integer.valueOf(duration);
    }
}

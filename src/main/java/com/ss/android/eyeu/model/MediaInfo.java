/*
 * Holds the capture and editing details of one photo or video as public fields, which other code
 * fills in and reads directly. toAppLogParams turns a chosen subset of these fields into the JSON
 * parameters of an app log event. clone makes an independent copy, field by field. The class is
 * Serializable, so an instance can be written through Java serialization. Any field added later
 * must also be added to clone, and to toAppLogParams if it should be logged.
 */
package com.ss.android.eyeu.model;

import com.ss.android.eyeu.common.CommonConstants;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 记录相册图片信息
 */
public class MediaInfo implements Serializable{

    /**
     * 媒体类型
     * */
    public int type;

    /**
     * 来源信息
     */
    public int mediaSource;

    /**
     * 图片路径
     * */
    public String path;

    /**
     * 原图路径
     * */
    public String originalPath;

    /**
     * 贴纸名称
     */
    public String stickerName;

    /**
     * 贴纸挂载点
     */
    public int stickerPos;

    /**
     * 贴纸分类
     */
    public String stickerTag;

    /**
     * 滤镜名称
     */
    public String filterName;

    /**
     * 滤镜位置
     */
    public int filterPos;

    /**
     * 磨皮滤镜强度
     */
    public int beautySmoothLevel;

    /**
     * 美白滤镜强度
     */
    public int beautyWhitenLevel;

    /**
     * 瘦脸滤镜强度
     */
    public int faceLevel;

    /**
     * 大眼滤镜强度
     */
    public int eyeLevel;

    /**
     * 开眼角滤镜强度
     */
    public int eyeCornerLevel;

    /**
     * 窄鼻滤镜强度
     */
    public int noseNarrowLevel;

    /**
     * 长鼻滤镜强度
     */
    public int noseLongLevel;

    /**
     * 宽
     */
    public int width;

    /**
     * 高
     */
    public int height;

    /**
     * 视频时长
     */
    public long videoDuration;

    /**
     * 视频帧率
     * （fps）
     */
    public int videoFps;

    /**
     * 旋转方向
     */
    public int rotation;

    /**
     * 预览窗大小
     */
    public int previewModeSize;

    /**
     * 摄像头方向
     */
    public String cameraDirection;

    /**
     * 拍摄方向
     */

    public String orientation;

    /**
     * 场景
     */
    public String scene;

    /**
     * 比例
     */
    public String aspectRatio;

    /**
     * 是否是人像
     */
    public boolean isPerson;

    /**
     * 性别（仅isPerson为true时上报）
     */
    public String gender;

    /**
     * 年龄
     */
    public int age;

    /**
     * 颜值
     */
    public int beautiful;

    /**
     * 表情
     */
    public int expression;

    /**
     * 人脸数量
     */
    public int faceCount;

    /**
     * Whether the media carries a watermark; clone copies it, but it is not written to the app log
     * parameters.
     */
    public boolean hasWaterMark;

    /**
     * Builds the log parameters from the current field values; path, originalPath, videoFps,
     * rotation, previewModeSize and hasWaterMark are never included. The catch below is empty, so
     * if put throws, the returned object keeps only the keys set before the failure.
     */
    public JSONObject toAppLogParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Type and source are sent as names looked up in CommonConstants, not as their raw int
            // codes.
            jsonObject.put("media_type", CommonConstants.getMediaTypeName(type));
            jsonObject.put("file_source", CommonConstants.getSourceTypeName(mediaSource));
            // With org.json, putting a null value removes the key, so a null stickerName,
            // stickerTag, filterName, orientation, cameraDirection, scene or aspectRatio leaves
            // that key out entirely.
            jsonObject.put("sticker_name", stickerName);
            jsonObject.put("sticker_position", stickerPos);
            jsonObject.put("sticker_tag", stickerTag);
            jsonObject.put("filter_name", filterName);
            jsonObject.put("filter_position", filterPos);
            jsonObject.put("beauty_smooth_level", beautySmoothLevel);
            // Key names do not always mirror field names: the whitening level goes out as the tone
            // level, and scene goes out as scenes.
            jsonObject.put("beauty_tone_level", beautyWhitenLevel);
            jsonObject.put("beauty_eye_big_level", eyeLevel);
            jsonObject.put("beauty_face_slim_level", faceLevel);
            jsonObject.put("beauty_eye_corner_level", eyeCornerLevel);
            jsonObject.put("beauty_nose_narrow_level", noseNarrowLevel);
            jsonObject.put("beauty_nose_long_level", noseLongLevel);
            jsonObject.put("orientation", orientation);
            jsonObject.put("camera_direction", cameraDirection);
            jsonObject.put("scenes", scene);
            jsonObject.put("aspect_ratio", aspectRatio);
            // Width and height are joined into one string: 1080 and 1920 give "1080x1920", and
            // unset sizes give "0x0".
            jsonObject.put("size", "" + width + "x" + height);
            jsonObject.put("video_duration", videoDuration);
            // is_person is sent as the string "true" or "false", not as a JSON boolean.
            jsonObject.put("is_person", String.valueOf(isPerson));
            // Face attributes are added only for a person; otherwise gender, age, beautiful,
            // expression and face_count are absent rather than zero.
            if (isPerson) {
                jsonObject.put("gender", gender);
                jsonObject.put("age", age);
                jsonObject.put("beautiful", beautiful);
                jsonObject.put("expression", expression);
                jsonObject.put("face_count", faceCount);
            }
        } catch (Exception e){}

        return jsonObject;
    }

    /**
     * Overrides Object.clone without calling super.clone, so the class need not implement
     * Cloneable and no CloneNotSupportedException can arise. The return type is narrowed to
     * MediaInfo, so callers need no cast.
     */
    @Override
    public MediaInfo clone() {
        // The copy is shallow, but every reference field is an immutable String, so the copy and
        // the original share no mutable state.
        MediaInfo clonePara = new MediaInfo();
        clonePara.type = type;
        clonePara.mediaSource = mediaSource;
        clonePara.path = path;
        clonePara.originalPath = originalPath;
        clonePara.stickerName = stickerName;
        clonePara.stickerPos = stickerPos;
        clonePara.stickerTag = stickerTag;

        clonePara.filterName = filterName;
        clonePara.filterPos = filterPos;
        clonePara.beautySmoothLevel = beautySmoothLevel;
        clonePara.beautyWhitenLevel = beautyWhitenLevel;
        clonePara.faceLevel = faceLevel;
        clonePara.eyeLevel = eyeLevel;
        clonePara.eyeCornerLevel = eyeCornerLevel;
        clonePara.noseNarrowLevel = noseNarrowLevel;
        clonePara.noseLongLevel = noseLongLevel;

        clonePara.width = width;
        clonePara.height = height;
        clonePara.videoDuration = videoDuration;
        clonePara.videoFps = videoFps;
        clonePara.rotation = rotation;
        clonePara.previewModeSize = previewModeSize;
        clonePara.cameraDirection = cameraDirection;
        clonePara.orientation = orientation;
        clonePara.scene = scene;
        clonePara.aspectRatio = aspectRatio;
        clonePara.isPerson = isPerson;
        clonePara.gender = gender;
        clonePara.age = age;
        clonePara.beautiful = beautiful;
        clonePara.expression = expression;
        clonePara.faceCount = faceCount;

        clonePara.hasWaterMark = hasWaterMark;
        return clonePara;
    }

}

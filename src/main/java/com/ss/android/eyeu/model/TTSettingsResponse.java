/*
 * Nested plain holders for app settings. app leads to eyeu_app_setting, which groups three test
 * sections, and each section holds int flags read directly by callers.
 */
package com.ss.android.eyeu.model;

/**
 * 应用的一些setting参数
 */
public class TTSettingsResponse {
    public AppSettings app;

    public static class AppSettings {
        public EyeuAppSettings eyeu_app_setting;
    }

    public static class EyeuAppSettings {
        public FaceDetectTest face_detect_test;
        public StickerTest sticker_test;
        public UiTest ui_test;
    }

    public static class FaceDetectTest {
        public int is_lab_face_detect;
    }

    public static class StickerTest{
        public int static_sticker;
    }

    public static class UiTest {
        public int fragment;

        public int change_sticker_pos;
    }
}

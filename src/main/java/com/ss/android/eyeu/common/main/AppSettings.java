/*
 * Holds the app's persisted settings and counters in two private SharedPreferences files and
 * starts background fetches of cloud file lists. init builds the single instance from the
 * application context and getInstance returns it. Most getters and setters read or write one key
 * in the "app_setting" file, while sticker statuses go to "app_user_history". Activity resumes and
 * fetchEmojiAndMusicConfig work out a country code and request sticker, emoji or music lists. Each
 * non-empty response is saved through a DAO and sets the next allowed fetch time, which gates
 * later requests. Art filters are loaded on an IO thread and kept in memory.
 */
package com.ss.android.eyeu.common.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.SharedPrefsEditorCompat;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.Response;
import com.ss.android.eyeu.analytics.ExtendedEventLogger;
import com.ss.android.eyeu.api.ApiFactory;
import com.ss.android.eyeu.api.ArtFilterApi;
import com.ss.android.eyeu.api.EyeuApi;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.common.database.DatabaseManager;
import com.ss.android.eyeu.common.database.table.CloudFileDao;
import com.ss.android.eyeu.common.database.table.EmojiCloudFileDao;
import com.ss.android.eyeu.common.database.table.MusicCloudFileDao;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilterStyle;
import com.ss.android.eyeu.image.ImageLoader;
import com.ss.android.eyeu.location.LocationHelper;
import com.ss.android.eyeu.model.GetFileResponse;
import com.ss.android.eyeu.model.ResponseData;
import com.ss.android.eyeu.rx.LoggingSubscriber;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import rx.Observable;

public class AppSettings {
  private static final String TAG = AppSettings.class.getSimpleName();

  /**
   * Set only by init; getInstance returns null until init has run, so init must come before any
   * other use of this class.
   */
  private static AppSettings instance;

  /**
   * Always the application context, so the singleton never holds on to an activity.
   */
  private Context appContext;

  /**
   * Both preference files are opened lazily by their getters, so these fields stay null until
   * first use; read them through getAppPrefs and getUserHistoryPrefs.
   */
  private SharedPreferences appSettingPrefs;
  private SharedPreferences userHistoryPrefs;
  /**
   * Filled by loadArtFilters on a background thread and null until the first successful response,
   * so check hasArtFilters before reading.
   */
  private List<ArtFilter> artFilters;

  /**
   * In-memory first-call flags. The first sticker check and the first emoji/music check run
   * whatever the stored delay time is, and onFirstLaunch runs once per instance; the flags reset
   * with each new process.
   */
  private boolean firstCheckPending = true;
  private boolean firstResumePending = true;
  private boolean firstEmojiMusicCheckPending = true;
  /**
   * The single listener told after a fetched sticker list is saved.
   */
  private StickerUpdateListener stickerListener;

  private AppSettings(Context context) {
    appContext = context.getApplicationContext();
  }

  public static void init(Context context) {
    instance = new AppSettings(context.getApplicationContext());
  }

  public static AppSettings getInstance() {
    return instance;
  }

  public SharedPreferences getAppPrefs() {
    if (appSettingPrefs == null) {
      appSettingPrefs = appContext.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }
    return appSettingPrefs;
  }

  public SharedPreferences getUserHistoryPrefs() {
    if (userHistoryPrefs == null) {
      userHistoryPrefs = appContext.getSharedPreferences("app_user_history", Context.MODE_PRIVATE);
    }
    return userHistoryPrefs;
  }

  public long getAccountUserId() {
    return getAppPrefs().getLong("account_user_id", 0l);
  }

  /**
   * Stores an absolute wall-clock time in milliseconds, not a duration. fetchFileList writes now
   * plus the server delay, and the fetch checks compare the current time against it.
   */
  public void setApiFileListDelayTime(long time) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putLong("api_file_list_delay_time", time);
    SharedPrefsEditorCompat.apply(editor);
  }

  public long getApiFileListDelayTime() {
    // Defaults to 0, so before any response is stored the next fetch is always due.
    return getAppPrefs().getLong("api_file_list_delay_time", 0l);
  }

  public void setLocaleUpdateTime(long time) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putLong("update_user_locale_internal_time", time);
    SharedPrefsEditorCompat.apply(editor);
  }

  public long getLocaleUpdateTime() {
    return getAppPrefs().getLong("update_user_locale_internal_time", 0l);
  }

  public boolean isDebugApiTest() {
    return getAppPrefs().getBoolean("debug_api_test", false);
  }

  public void setDebugApiTest(boolean debugApiTest) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putBoolean("debug_api_test", debugApiTest);
    SharedPrefsEditorCompat.apply(editor);
  }

  /**
   * Defaults to 1 when no version has been stored.
   */
  public int getBuiltinEffectVersion() {
    return getAppPrefs().getInt("builtin_effect_version", 1);
  }

  public void setBuiltinEffectVersion(int version) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putInt("builtin_effect_version", version).apply();
    SharedPrefsEditorCompat.apply(editor);
  }

  public void setAccountCountry(String accountCountry) {
    // Null is ignored and leaves the stored value in place. Codes are lowercased with Locale.US so
    // that a locale such as Turkish cannot change letters like "I".
    if (accountCountry != null) {
      SharedPreferences.Editor editor = getAppPrefs().edit();
      editor.putString("account_user_country", accountCountry.toLowerCase(Locale.US));
      SharedPrefsEditorCompat.apply(editor);
    }
  }

  public String getAccountCountry() {
    return getAppPrefs().getString("account_user_country", null);
  }

  public void setCameraPreviewSize(int size) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putInt("camera_preview_size", size);
    SharedPrefsEditorCompat.apply(editor);
  }

  public int getCameraPreviewSize() {
    return getAppPrefs().getInt("camera_preview_size", 0);
  }

  public void setCameraFlashEnabled(boolean enabled) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putBoolean("camera_flash_enable", enabled);
    SharedPrefsEditorCompat.apply(editor);
  }

  public boolean isCameraFlashEnabled() {
    return getAppPrefs().getBoolean("camera_flash_enable", false);
  }

  /**
   * Alias of setCameraFlashEnabled; both write the same key.
   */
  public void setFlashOn(boolean on) {
    setCameraFlashEnabled(on);
  }

  public boolean isFlashOn() {
    return isCameraFlashEnabled();
  }

  public void setAppUsedNum(int appUseNum) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putInt("app_used_num", appUseNum);
    SharedPrefsEditorCompat.apply(editor);
  }

  public int getAppUsedNum() {
    return getAppPrefs().getInt("app_used_num", 0);
  }

  public void setHasScoredApp(boolean hasScored) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putBoolean("has_scored_our_app", hasScored);
    SharedPrefsEditorCompat.apply(editor);
  }

  public boolean hasScoredApp() {
    return getAppPrefs().getBoolean("has_scored_our_app", false);
  }

  public void setLastPopScoreWindowTime(long windowTimeStamp) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putLong("last_pop_score_window_time", windowTimeStamp);
    SharedPrefsEditorCompat.apply(editor);
  }

  public long getLastPopScoreWindowTime() {
    // -1 means no window has been shown yet, which makes the elapsed-time test in
    // shouldShowScoreWindow pass.
    return getAppPrefs().getLong("last_pop_score_window_time", -1);
  }

  public void setPopScoreWindowNum(int num) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putInt("pop_score_window_num", num);
    SharedPrefsEditorCompat.apply(editor);
  }

  public int getPopScoreWindowNum() {
    return getAppPrefs().getInt("pop_score_window_num", 0);
  }

  public void setFirstLaunchTime(long firstLaunchTime) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putLong("first_lauch_time", firstLaunchTime);
    SharedPrefsEditorCompat.apply(editor);
  }

  public long getFirstLaunchTime() {
    // -1 means the first launch time has not been recorded.
    return getAppPrefs().getLong("first_lauch_time", -1);
  }

  public void setCurrentLaunchTime(long currentLaunchTime) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putLong("current_launch_time", currentLaunchTime);
    SharedPrefsEditorCompat.apply(editor);
  }

  public long getCurrentLaunchTime() {
    return getAppPrefs().getLong("current_launch_time", -1);
  }

  public void setUserLikeFilterName(String filterName) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putString("user_like_filter_name", filterName);
    SharedPrefsEditorCompat.apply(editor);
  }

  public String getUserLikeFilterName() {
    // Empty string when no filter has been picked.
    return getAppPrefs().getString("user_like_filter_name", "");
  }

  public void setUserLikeFilterStrength(float filterStrength) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putFloat("user_like_filter_strength_value", filterStrength);
    SharedPrefsEditorCompat.apply(editor);
  }

  public float getUserLikeFilterStrength() {
    // Defaults: filter strength, smoothing, whitening, eye and face reshape start at 0.5, while
    // the canthus and nose values start at 0.
    return getAppPrefs().getFloat("user_like_filter_strength_value", 0.5f);
  }

  public void setBeautySmoothValue(float smoothness) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putFloat("user_like_beauty_smooth_value", smoothness);
    SharedPrefsEditorCompat.apply(editor);
  }

  public float getBeautySmoothValue() {
    return getAppPrefs().getFloat("user_like_beauty_smooth_value", 0.5f);
  }

  public void setBeautyWhitenValue(float whiteness) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    // The key must stay exactly as written, since values saved earlier are found only under this
    // string.
    editor.putFloat("user_like_beauty__whiten_value", whiteness);
    SharedPrefsEditorCompat.apply(editor);
  }

  public float getBeautyWhitenValue() {
    return getAppPrefs().getFloat("user_like_beauty__whiten_value", 0.5f);
  }

  public void setReshapeEyeValue(float eye) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putFloat("user_like_reshape_eye_value", eye);
    SharedPrefsEditorCompat.apply(editor);
  }

  public float getReshapeEyeValue() {
    return getAppPrefs().getFloat("user_like_reshape_eye_value", 0.5f);
  }

  public void setReshapeFaceValue(float face) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putFloat("user_like_reshape_face_value", face);
    SharedPrefsEditorCompat.apply(editor);
  }

  public float getReshapeFaceValue() {
    return getAppPrefs().getFloat("user_like_reshape_face_value", 0.5f);
  }

  public void setReshapeCanthusValue(float value) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putFloat("user_like_reshape_canthus_value", value);
    SharedPrefsEditorCompat.apply(editor);
  }

  public float getReshapeCanthusValue() {
    return getAppPrefs().getFloat("user_like_reshape_canthus_value", 0f);
  }

  public void setReshapeNoseHeightValue(float value) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putFloat("user_like_reshape_noseh_value", value);
    SharedPrefsEditorCompat.apply(editor);
  }

  public float getReshapeNoseHeightValue() {
    return getAppPrefs().getFloat("user_like_reshape_noseh_value", 0f);
  }

  public void setReshapeNoseWidthValue(float value) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putFloat("user_like_reshape_nosew_value", value);
    SharedPrefsEditorCompat.apply(editor);
  }

  public float getReshapeNoseWidthValue() {
    return getAppPrefs().getFloat("user_like_reshape_nosew_value", 0f);
  }

  public void setUserGender(int gender) {
    SharedPreferences.Editor editor = getAppPrefs().edit();
    editor.putInt("user_last_gender", gender);
    SharedPrefsEditorCompat.apply(editor);
  }

  public int getUserGender() {
    return getAppPrefs().getInt("user_last_gender", 0);
  }

  /**
   * Alias of setUserGender; writes the same key.
   */
  public void setLastPersonType(int gender) {
    setUserGender(gender);
  }

  /**
   * Runs on every activity resume. The sticker list is requested on the first resume, and after
   * that whenever the current time has reached the stored next-fetch time. Example: a response
   * with delay_time 3600 received at time T skips requests until T + 3,600,000 ms.
   */
  public void onActivityResumed(Activity activity) {
    if (firstCheckPending || (System.currentTimeMillis() - getApiFileListDelayTime() >= 0l)) {
      // fetch on the first check, otherwise only once the delay time has passed
      firstCheckPending = false;
      fetchStickerConfig();
    }
    // onFirstLaunch runs after the first fetch has been started, and only once per instance.
    if (firstResumePending) {
      onFirstLaunch();
      firstResumePending = false;
    }
  }

  public void onActivityPaused(Activity activity) {
  }

  public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    return false;
  }

  private void onFirstLaunch() {
  }

  /**
   * Works out the country, stores it as the account country and requests the sticker list.
   */
  private void fetchStickerConfig() {
    String countryCode = getCountryCode(appContext);
    // Once this is stored, getCountryCode returns it directly and skips the MIUI, location and
    // telephony lookups.
    setAccountCountry(countryCode);
    Logger.d(TAG, "country code: " + countryCode);
    String debugTest = isDebugApiTest() ? "1" : "0";
    Logger.d(TAG, "debug mode: " + isDebugApiTest());
    // In debug mode the request goes out with an empty region and debug flag "1", but the country
    // stored above is left unchanged.
    if (isDebugApiTest()) {
      countryCode = "";
    }
    // The event records the region actually sent, so in debug mode it is the blanked value.
    ExtendedEventLogger.logEventWithStringParam("update_cloud_file", "region", countryCode);

    // sticker
    fetchFileList(countryCode, "fx_sticker", debugTest);
  }

  /**
   * Uses the same gate as the sticker fetch, with its own first-call flag. The next-fetch time is
   * shared, so a fresh sticker response also delays this request.
   */
  public void fetchEmojiAndMusicConfig() {
    if (firstEmojiMusicCheckPending
        || (System.currentTimeMillis() - getApiFileListDelayTime()) >= 0l) {
      firstEmojiMusicCheckPending = false;
      String countryCode = getCountryCode(appContext);
      setAccountCountry(countryCode);
      Logger.d(TAG, "country code: " + countryCode);
      String debugTest = isDebugApiTest() ? "1" : "0";
      Logger.d(TAG, "debug mode: " + isDebugApiTest());
      if (isDebugApiTest()) {
        countryCode = "";
      }
      // Emoji and music are separate requests, and each successful response rewrites the shared
      // next-fetch time.
      fetchFileList(countryCode, "emoji", debugTest);
      fetchFileList(countryCode, "music", debugTest);
    }
  }

  //artfilter
  public void loadArtFilters() {
    // Skipped when filters are already in memory; an empty list counts as not loaded and triggers
    // a new request.
    if (artFilters == null || artFilters.isEmpty()) {
      final ArtFilterApi artFilterApi = ApiFactory.artFilterApi();
      // subscribeOn runs the callable on an IO thread, so the blocking execute and the icon
      // downloads stay off the caller's thread. The Boolean result goes only to LoggingSubscriber.
      Observable.fromCallable(new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
          //  network request
          Response<ArtFilterStyle> serverResponse = artFilterApi.getArtFilterTypes().execute();
          if (serverResponse.isSuccessful()) {
            // The field is set before the icons download, so hasArtFilters can report true while
            // downloads are still running.
            artFilters = serverResponse.body().style_list;
            for (ArtFilter filter : artFilters) {
              ArtFilter.mapUrl(filter);
              // pre-download icon
              if (filter.url instanceof String) {
                try {
                  ImageLoader.with(AppSettings.this.appContext).asFile()
                      .load(filter.url).submit().get();
                } catch (Throwable ex) {
                  // Errors are caught per filter, so one failed icon neither stops the rest nor
                  // fails the load.
                  Logger.e(TAG, Log.getStackTraceString(ex));
                  //prevent crash
                }
              }
            }
            return true;
          }
          // A non-successful HTTP response leaves artFilters as it was, so a later call requests
          // again.
          return false;
        }
      }).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new LoggingSubscriber());
    }
  }

  public boolean hasArtFilters() {
    return artFilters != null && !artFilters.isEmpty();
  }

  public List<ArtFilter> getArtFilters() {
    return artFilters;
  }

  /**
   * Requests one file-list type asynchronously and handles the result in the callback. With a null
   * API nothing is sent.
   */
  private void fetchFileList(String country, final String type, String debugMode) {
    EyeuApi api = ApiFactory.eyeuApi();
    if (api == null) {
      return;
    }
    api.getFileList(country, type, debugMode)
        .enqueue(new Callback<ResponseData<GetFileResponse>>() {
          @Override
          public void onResponse(Call<ResponseData<GetFileResponse>> call, Response<ResponseData<GetFileResponse>> response) {
            if (response != null && response.body() != null) {
              GetFileResponse data = response.body().data;
              // A missing or empty file list changes nothing: no save and no new next-fetch time,
              // so the old gate stays in force.
              if (data != null && data.files != null && !data.files.isEmpty()) {
                // delay_time is in seconds; for example 600 sets the next allowed fetch to now +
                // 600,000 ms.
                setApiFileListDelayTime(System.currentTimeMillis() + data.delay_time * 1000l);
                // The type string selects the DAO that stores the files. Only stickers notify the
                // listener, and only after the save call.
                if ("fx_sticker".equals(type)) {
                  // update sticker list
                  CloudFileDao dao =
                      DatabaseManager.getInstance().getDao(CloudFileDao.class);
                  if (dao != null) {
                    dao.save(data.files);
                  }
                  if (stickerListener != null) {
                    stickerListener.onUpdateCloudFileEvent();
                  }
                } else if ("music".equals(type)) {
                  MusicCloudFileDao dao =
                      DatabaseManager.getInstance().getDao(MusicCloudFileDao.class);
                  if (dao != null) {
                    dao.save(data.files);
                  }
                } else if ("emoji".equals(type)) {
                  EmojiCloudFileDao dao =
                      DatabaseManager.getInstance().getDao(EmojiCloudFileDao.class);
                  if (dao != null) {
                    dao.save(data.files);
                  }
                }
              }
            }
          }

          @Override
          public void onFailure(Call<ResponseData<GetFileResponse>> call, Throwable t) {
            // A failure only prints the stack trace and leaves the next-fetch time alone, so the
            // next check can retry.
            t.printStackTrace();
          }
        });
  }

  public void setStickerListener(StickerUpdateListener listener) {
    stickerListener = listener;
  }

  public void clearStickerListener(StickerUpdateListener listener) {
    stickerListener = null;
  }

  /**
   * Looks the country up in this order: stored account country, MIUI region property, last known
   * address, SIM country, network country (non-CDMA only), then the default locale. Address and
   * telephony results count only when two characters long and are lowercased.
   */
  public String getCountryCode(Context context) {
    String countryCode = getAccountCountry();
    if (TextUtils.isEmpty(countryCode)) {
      //for Mi devices
      countryCode = readMiuiRegion();
      if (TextUtils.isEmpty(countryCode)) {
        Address address = LocationHelper.getInstance(context).getAddress();
        if (address != null) {
          countryCode = address.getCountryCode();
          // The address code must be exactly two characters matching the letter pattern; otherwise
          // the lookup moves on to telephony.
          if (countryCode != null
              && countryCode.length() == 2
              && Pattern.compile("[a-z|A-Z]*").matcher(countryCode).matches()) {
            return countryCode.toLowerCase(Locale.US);
          }
        }
        try {
          TelephonyManager telManager =
              (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
          countryCode = telManager.getSimCountryIso();
          if (countryCode != null && countryCode.length() == 2) {
            return countryCode.toLowerCase(Locale.US);
          } else if (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            countryCode = telManager.getNetworkCountryIso();
            if (countryCode != null && countryCode.length() == 2) {
              return countryCode.toLowerCase(Locale.US);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // fall back to the default locale
        countryCode = Locale.getDefault().getCountry().toLowerCase(Locale.US);
      }
    }
    // Returns the stored value or the MIUI region when either is non-empty, otherwise the locale
    // fallback.
    return countryCode;
  }

  public boolean isLocaleUpdateDue() {
    // 15 days: 15 * 24 * 3,600,000 = 1,296,000,000 ms, which still fits in an int. With no stored
    // time the default is 0, so this is due.
    return System.currentTimeMillis() - getLocaleUpdateTime() > 15 * 24 * 3600_000;
  }

  public boolean shouldShowScoreWindow() {
    // True only after more than 2 uses, when the app is not yet scored, the window has popped
    // fewer than 2 times, and over 86,400,000 ms (one day) has passed since the last pop. Example:
    // 3 uses, one pop two days ago, not scored, gives true.
    return getAppUsedNum() > 2 && !hasScoredApp()
        && getPopScoreWindowNum() < 2
        && System.currentTimeMillis() - getLastPopScoreWindowTime() > 24 * 3600_000;
  }

  /**
   * MIUI
   *
   * @return country code or null
   */
  private String readMiuiRegion() {
    // Runs getprop through the shell, filtered by grep, and reads only the first matching line. A
    // line like "[ro.miui.region]: [IN]" yields "in". No output returns null, and a line without
    // brackets throws in substring, which the catch turns into null.
    try {
      final String[] region = {
          "/system/bin/sh",
          "-c",
          "getprop | grep ro.miui.region"
      };
      Process process = Runtime.getRuntime().exec(region);
      BufferedReader bufferedReader =
          new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = bufferedReader.readLine();
      bufferedReader.close();
      process.destroy();
      if (line != null) {
        line = line.substring(line.lastIndexOf("[") + 1, line.lastIndexOf("]"));
        return line.toLowerCase(Locale.US);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public void incrementPhotoTakenCount() {
    // A missing key counts as 0, so the first call stores 1 and a stored 4 becomes 5.
    getAppPrefs().edit().putInt("photo_taken_count", getPhotoTakenCount() + 1).apply();
  }

  public int getPhotoTakenCount() {
    return getAppPrefs().getInt("photo_taken_count", 0);
  }

  public void incrementVideoTakenCount() {
    getAppPrefs().edit().putInt("video_taken_count", getVideoTakenCount() + 1).apply();
  }

  public int getVideoTakenCount() {
    return getAppPrefs().getInt("video_taken_count", 0);
  }

  public Set<String> getScannedSceneSet() {
    // The returned set comes straight from SharedPreferences and must not be changed in place;
    // copy it first, as mergeNewScenes does.
    return getAppPrefs().getStringSet("scanned_scene_set", new HashSet<String>());
  }

  public void setScannedSceneSet(Set<String> scenes) {
    getAppPrefs().edit().putStringSet("scanned_scene_set", scenes).apply();
  }

  public Set<String> getNewAddedSceneSet() {
    return getAppPrefs().getStringSet("new_added_scene_set", new HashSet<String>());
  }

  public void setNewAddedSceneSet(Set<String> scenes) {
    getAppPrefs().edit().putStringSet("new_added_scene_set", scenes).apply();
  }

  /**
   * Moves pending scenes into the scanned set, then clears the pending set; does nothing when none
   * are pending. Example: scanned {a} and new {b, a} leave scanned {a, b} and new empty.
   */
  public void mergeNewScenes() {
    Set<String> newScans = getNewAddedSceneSet();
    if (newScans.size() > 0) {
      // Copying avoids changing the set instance returned by getStringSet, which Android forbids.
      Set<String> old = new HashSet<String>(getScannedSceneSet());
      old.addAll(newScans);
      setScannedSceneSet(old);
      setNewAddedSceneSet(new HashSet<String>());
    }
  }

  public void setHasCompleteSceneScan(boolean hasScanned) {
    getAppPrefs().edit().putBoolean("has_complete_scene_scan", hasScanned).apply();
  }

  public void setHasUnzipGenerateIconScenes(Set scenes) {
    getAppPrefs().edit().putStringSet("has_unzip_generate_icon_scenes", scenes).apply();
  }

  public Set getHasUnzipGenerateIconScenes() {
    return getAppPrefs().getStringSet("has_unzip_generate_icon_scenes", new HashSet());
  }

  public void setHasClickedMask(boolean hasClicked) {
    getAppPrefs().edit().putBoolean("has_clicked_mask", hasClicked).apply();
  }

  public boolean hasClickedMask() {
    return getAppPrefs().getBoolean("has_clicked_mask", false);
  }

  public void setHasShowMaskPanel(boolean hasShown) {
    getAppPrefs().edit().putBoolean("has_show_mask_panel", hasShown).apply();
  }

  public void setHasClickedBeauty(boolean hasClicked) {
    getAppPrefs().edit().putBoolean("has_clicked_beauty", hasClicked).apply();
  }

  public boolean hasClickedBeauty() {
    return getAppPrefs().getBoolean("has_clicked_beauty", false);
  }

  public boolean getHasShowMaskPanel() {
    return getAppPrefs().getBoolean("has_show_mask_panel", false);
  }

  /**
   * True when the 15-day locale interval has passed or the mask panel has been shown.
   */
  public boolean isLocaleUpdateDueOrShown() {
    return isLocaleUpdateDue() || getHasShowMaskPanel();
  }

  public boolean hasUsedRearCamera() {
    return getAppPrefs().getBoolean("has_used_rear_camera", false);
  }

  public void setHasUsedRearCamera(boolean hasUsed) {
    getAppPrefs().edit().putBoolean("has_used_rear_camera", hasUsed).apply();
  }

  public void setStickerStatus(Sticker sticker) {
    // Status is kept in the user-history file under the sticker's name, so stickers that share a
    // name share one status.
    getUserHistoryPrefs().edit().putInt(sticker.name, sticker.getStatus()).apply();
  }

  public int getStickerStatus(Sticker sticker) {
    // A sticker with no stored status reads as NOT_DOWNLOADED.
    return getUserHistoryPrefs().getInt(sticker.name, Sticker.NOT_DOWNLOADED);
  }

  public void setSenseTimeActionCode(String code) {
    getAppPrefs().edit().putString("sense_time_action_code", code).apply();
  }

  public String getSenseTimeActionCode() {
    return getAppPrefs().getString("sense_time_action_code", "");
  }

  public int getUnreadMediaNumber() {
    return getAppPrefs().getInt("unread_media_number", 0);
  }

  public void setUnreadMediaNumber(int number) {
    getAppPrefs().edit().putInt("unread_media_number", number).apply();
  }

  public int getGalleryVideoNumber() {
    return getAppPrefs().getInt("gallery_video_number", 0);
  }

  public void setGalleryVideoNumber(int number) {
    getAppPrefs().edit().putInt("gallery_video_number", number).apply();
  }

  public int getGalleryPhotoNumber() {
    return getAppPrefs().getInt("gallery_photo_number", 0);
  }

  public void setGalleryPhotoNumber(int number) {
    getAppPrefs().edit().putInt("gallery_photo_number", number).apply();
  }

  public int getGalleryGifNumber() {
    return getAppPrefs().getInt("gallery_gif_number", 0);
  }

  public void setGalleryGifNumber(int number) {
    getAppPrefs().edit().putInt("gallery_gif_number", number).apply();
  }

  public int getAppCollageNumber() {
    return getAppPrefs().getInt("app_collage_number", 0);
  }

  public void setAppCollageNumber(int number) {
    getAppPrefs().edit().putInt("app_collage_number", number).apply();
  }

  public long getUserDataUploadTime() {
    // -1 means no upload time has been recorded.
    return getAppPrefs().getLong("user_data_upload_time", -1);
  }

  public void setUserDataUploadTime(long time) {
    getAppPrefs().edit().putLong("user_data_upload_time", time).apply();
  }

  public int getFaceDetectPolicy() {
    // -1 when no policy has been stored.
    return getAppPrefs().getInt("face_detect_policy", -1);
  }

  public void setFaceDetectPolicy(int policy) {
    getAppPrefs().edit().putInt("face_detect_policy", policy).apply();
  }

  public boolean isAbtestFaceDetectManually() {
    return getAppPrefs().getBoolean("abtest_face_detect_manually", false);
  }

  public void setAbtestFaceDetectManually(boolean manually) {
    getAppPrefs().edit().putBoolean("abtest_face_detect_manually", manually).apply();
  }

  public boolean isFrontCameraPhotoSizeUploaded() {
    return getAppPrefs().getBoolean("front_camera_photo_size_uploaded", false);
  }

  /**
   * One-way flags: the mark methods only set true, and this class has no method that clears them.
   */
  public void markFrontCameraPhotoSizeUploaded() {
    getAppPrefs().edit().putBoolean("front_camera_photo_size_uploaded", true).apply();
  }

  public boolean isFrontCameraVideoSizeUploaded() {
    return getAppPrefs().getBoolean("front_camera_video_size_uploaded", false);
  }

  public void markFrontCameraVideoSizeUploaded() {
    getAppPrefs().edit().putBoolean("front_camera_video_size_uploaded", true).apply();
  }

  public boolean isBackCameraPhotoSizeUploaded() {
    return getAppPrefs().getBoolean("back_camera_photo_size_uploaded", false);
  }

  public void markBackCameraPhotoSizeUploaded() {
    getAppPrefs().edit().putBoolean("back_camera_photo_size_uploaded", true).apply();
  }

  public boolean isBackCameraVideoSizeUploaded() {
    return getAppPrefs().getBoolean("back_camera_video_size_uploaded", false);
  }

  public void markBackCameraVideoSizeUploaded() {
    getAppPrefs().edit().putBoolean("back_camera_video_size_uploaded", true).apply();
  }

  public void markReshapeAssetsCopied() {
    getAppPrefs().edit().putBoolean("assets_reshape_copy_done", true).apply();
  }

  public boolean isReshapeAssetsCopied() {
    return getAppPrefs().getBoolean("assets_reshape_copy_done", false);
  }
}

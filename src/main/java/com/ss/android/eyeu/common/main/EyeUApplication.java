/*
 * Sets up the app process at launch: in the main process it reads version and channel data, then
 * configures event logging, crash reporting, networking, locale, the database and the UI
 * libraries, and finally starts a background task for slower module and asset setup. The network
 * callbacks send per-request timing and error details to monitoring. A config listener fetches
 * remote settings again and rebuilds the monitor header whenever the device or install id changes.
 * A one-permit semaphore is taken in onCreate and released by the background task, so waitForInit
 * blocks callers until that task ends.
 */
package com.ss.android.eyeu.common.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.article.common.monitor.AppVersionProvider;
import com.bytedance.article.common.monitor.MonitorHeader;
import com.bytedance.article.common.monitor.MonitorUtils;
import com.bytedance.article.common.network.DefaultNetworkClient;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.ManifestMetaData;
import com.bytedance.common.utility.NamedThread;
import com.bytedance.common.utility.NetworkClientHolder;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.ServiceLocator;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.Response;
import com.bytedance.ttnet.HostDelegate;
import com.bytedance.ttnet.TTNetInit;
import com.bytedance.ttnet.config.AppConfig;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.bytedance.ttnet.http.RequestContext;
import com.facebook.FacebookSdk;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.ss.android.NetworkEventService;
import com.ss.android.common.AppContext;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.common.util.MultiProcessSharedProvider;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.crash.log.CrashReporter;
import com.ss.android.eyeu.EyeUModule;
import com.ss.android.eyeu.api.ApiFactory;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.image.ImageLoader;
import com.ss.android.eyeu.location.LocationHelper;
import com.ss.android.eyeu.model.ResponseData;
import com.ss.android.eyeu.model.TTSettingsResponse;
import com.ss.android.eyeu.analytics.EventLogger;
import com.ss.android.eyeu.utils.MemoryUtils;
import com.ss.android.eyeu.media.ProcessUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below hold defaults that loadVersionInfo overwrites in the main process; other processes
 * keep these initial values, so versionName stays null there.
 */
public class EyeUApplication extends MultiDexApplication implements AppContext {

    protected String appName = "eyeu";
    protected String versionName;
    protected String feedbackAppKey = "eyeu_android";
    protected int aid = 1138;
    protected String channel = "local";
    /**
     * Null until loadVersionInfo runs; then it is the channel, or the channel plus "_" and a tag
     * read from the APK by readChannelFromApk.
     */
    protected String tweakedChannel = null;
    /**
     * -1 means not yet read; loadVersionInfo replaces these values, falling back to PackageInfo
     * where the manifest meta-data is missing.
     */
    protected int versionCode = -1;
    protected int updateVersionCode = -1;
    protected int manifestVersionCode = -1;
    protected String manifestVersionName = "";
    /**
     * Static, so it is shared by every instance; loadVersionInfo turns a null value into an empty
     * string.
     */
    protected static String deviceId;

    /**
     * One permit, held from onCreate until LazyInitTask finishes; waitForInit uses it as a gate.
     */
    protected Semaphore lazyInitLock = new Semaphore(1);

    /**
     * Set in onCreate right after super.onCreate, so getInstance returns null before that point.
     */
    private static EyeUApplication instance;

    /**
     * Each flag makes its cold start event fire at most once per process, even when the measured
     * delay is out of range.
     */
    private boolean coldStartFrameReported;
    private boolean coldStartUiReported;
    private boolean labFlag;

    /**
     * Registered with AppLog in every process; only onConfigUpdate does work, the other two
     * callbacks just log.
     */
    private AppLog.ConfigUpdateListenerEnhanced configListener =
            new AppLog.ConfigUpdateListenerEnhanced() {

        // These start empty, so the first update that reports a non-empty device or install id
        // triggers a settings fetch.
        private String lastDeviceId = "";
        private String lastInstallId = "";
        @Override
        public void handleConfigUpdate(JSONObject json) {
            Logger.d("EyeUApplication", "handleConfigUpdate");
        }

        @Override
        public void onConfigUpdate() {
            Logger.e("EyeUApplication", "onConfigUpdate did=" + AppLog.getServerDeviceId() + ", iid="
                    + AppLog.getInstallId());
            // A change in either id is enough: the device id stays the same, the install id
            // changes, and both are stored again, settings are fetched again and the monitor
            // header is rebuilt.
            if (!lastDeviceId.equals(AppLog.getServerDeviceId())
                    || !lastInstallId.equals(AppLog.getInstallId())) {
                lastDeviceId = AppLog.getServerDeviceId();
                lastInstallId = AppLog.getInstallId();
                initTtSettings();
                initHeaderInfo();
            }
        }

        @Override
        public void onRemoteConfigUpdate(boolean serverChanged) {
            Logger.d("EyeUApplication", "onRemoteConfigUpdate");
        }
    };

    /**
     * TTNet calls these after each request. They add exception details, the remote IP, retry
     * indexes and timing to a JSON object and pass it to MonitorUtils; any exception is swallowed
     * so that monitoring never breaks the request path.
     */
    private NetworkParams.ApiMonitorListener<HttpRequestInfo> apiMonitorListener
            = new NetworkParams.ApiMonitorListener<HttpRequestInfo>() {

        @Override
        public void monitorApiError(long startTime, long sendStart, String url,
                      String logType, HttpRequestInfo timing,
                      Throwable throwable) {
            Logger.i("EyeUApplication", "monitorApiError");
            try {
                String[] remoteIp = new String[1];
                // NetUtil maps the throwable to a status code and may write the remote IP into
                // remoteIp[0].
                int status = NetUtil.checkHttpRequestException(throwable, remoteIp);
                JSONObject jsonObject = new JSONObject();
                if (throwable != null) {
                    if (!StringUtils.isEmpty(throwable.getClass().getName())) {
                        jsonObject.put("ex_name",
                                throwable.getClass().getName());
                        // The stack trace is added only when the status is 1 and the
                        // "ex_message_open" service switch is on; otherwise only the exception
                        // class name is reported.
                        if (status == 1 && MonitorUtils.isServiceAllowed("ex_message_open")) {
                            // Open log when request encounter exception
                            String es = null;
                            StringWriter sw = null;
                            PrintWriter pw = null;
                            try {
                                sw = new StringWriter();
                                pw = new PrintWriter(sw);
                                throwable.printStackTrace(pw);
                                // After the main trace, it prints the cause and that cause's own
                                // cause as separate traces, at most two levels deep.
                                Throwable cause = throwable.getCause();
                                if (cause != null) {
                                    cause.printStackTrace(pw);
                                    cause = cause.getCause();
                                    if (cause != null) {
                                        cause.printStackTrace(pw);
                                    }
                                }
                                es = sw.toString();
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            } finally {
                                // Closing the PrintWriter in finally also closes the StringWriter
                                // under it; the text was already read into es inside the try.
                                if (pw != null) {
                                    pw.close();
                                }
                            }
                            if (!StringUtils.isEmpty(es)) {
                                jsonObject.put("ex_message", es);
                            }
                        }
                    }
                }
                // Falls back to the IP recorded in the timing data when NetUtil did not supply
                // one.
                if (StringUtils.isEmpty(remoteIp[0]) && timing != null) {
                    remoteIp[0] = timing.remoteIp;
                    if (timing.context != null) {
                        RequestContext requestContext = (RequestContext) timing.context;
                        // index and httpIndex are written only when positive, so a missing key
                        // means zero.
                        if (requestContext.index > 0) {
                            jsonObject.put("index", requestContext.index);
                        }
                        if (requestContext.httpIndex > 0) {
                            jsonObject.put("httpIndex", requestContext.httpIndex);
                        }
                    }
                }
                putRequestTiming(timing, jsonObject);
                int netType = NetworkUtils.getNetworkType(getContext()).getValue();
                // Any status outside 200..399 marks the URL as failed in AppConfig: for example
                // 404 or 1 does, 302 does not.
                if (status >= 400 || status < 200) {
                    if (Logger.isDebug()) {
                        Logger.d("AppConfig",
                                "status = " + status + " tr = " + throwable.getMessage());
                    }
                    AppConfig.getInstance(EyeUApplication.getInstance()).onRequestFailed(url);
                }
                // Download requests report each event only when its service switch is on; other
                // requests always send both the error report and the all-requests report.
                if (timing != null && timing.download) {
                    if (MonitorUtils.isServiceAllowed("downloadFileError")) {
                        MonitorUtils.monitorApiError(startTime, sendStart, url, remoteIp[0],
                                logType, status, netType,
                                jsonObject);
                    }
                    if (MonitorUtils.isServiceAllowed("downloadFileSuccess")) {
                        MonitorUtils.monitorApiAll(startTime, sendStart, url, remoteIp[0],
                                logType, status, netType,
                                jsonObject);
                    }
                } else {
                    MonitorUtils.monitorApiError(startTime, sendStart, url, remoteIp[0],
                            logType, status, netType,
                            jsonObject);
                    MonitorUtils.monitorApiAll(startTime, sendStart, url,
                            remoteIp[0], logType, status, netType,
                            jsonObject);
                }
            } catch (Throwable e1) {
                // ignore...
            }
        }

        @Override
        public void monitorApiOk(long startTime, long sendStart, String url,
                      String logType, HttpRequestInfo timing) {
            Logger.i("EyeUApplication", "monitorApiOk");
            try {
                String[] remoteIp = new String[1];
                // Success is always reported as status 200, whatever the server actually returned.
                int status = 200;
                JSONObject jsonObject = new JSONObject();
                // A URL that carries the config retry marker is flagged so that retried config
                // requests can be told apart in monitoring.
                if (url.contains("&config_retry=b")) {
                    jsonObject.put("log_config_retry", 1);
                }
                // Nothing fills remoteIp before this check, so on success the IP comes only from
                // the timing data.
                if (StringUtils.isEmpty(remoteIp[0]) && timing != null) {
                    remoteIp[0] = timing.remoteIp;
                    if (timing.context != null) {
                        RequestContext requestContext = (RequestContext) timing.context;
                        if (requestContext.index > 0) {
                            jsonObject.put("index", requestContext.index);
                        }
                        if (requestContext.httpIndex > 0) {
                            jsonObject.put("httpIndex", requestContext.httpIndex);
                        }
                    }
                }
                putRequestTiming(timing, jsonObject);
                int netType = NetworkUtils.getNetworkType(getContext()).getValue();
                if (timing != null && timing.download) {
                    if (MonitorUtils.isServiceAllowed("downloadFileSuccess")) {
                        MonitorUtils.monitorApiAll(startTime, sendStart,
                                url, remoteIp[0], logType, status, netType, jsonObject);
                    }
                } else {
                    MonitorUtils.monitorApiAll(startTime, sendStart,
                            url, remoteIp[0], logType, status, netType, jsonObject);
                }
            } catch (Throwable e1) {
                // ignore this exception
            }
        }
    };

    /**
     * onApiError and onApiOk do nothing; request results reach monitoring only through
     * apiMonitorListener.
     */
    private NetworkParams.ApiCallbacks<HttpRequestInfo> apiCallbacks
            = new NetworkParams.ApiCallbacks<HttpRequestInfo>() {

        @Override
        public void onApiError(String s, Throwable e, long l,
                      HttpRequestInfo timing) {
        }

        @Override
        public void onApiOk(String s, long l, HttpRequestInfo timing) {
        }

        @Override
        public String addCommonParams(String url, boolean isSsl) {
            String result = AppLog.addCommonParams(url, isSsl);
            // "&app=1" is appended to whatever AppLog returns: "u?a=1" becomes "u?a=1&app=1".
            result = result + "&app=1";
            Logger.d("EyeUApplication", "addCommonParams " + result);
            return result;
        }

        @Override
        public void putCommonParams(Map<String, String> commonParams, boolean param) {
            NetUtil.putCommonParams(commonParams, param);
        }

        @Override
        public void onTryInit() {
            Logger.d("EyeUApplication", "onTryInit");
            // Lets TTNet block until AppLog has finished device registration before it sends
            // requests.
            AppLog.tryWaitDeviceInit();
        }
    };

    /**
     * Runs on the thread pool, started by onCreate after it takes lazyInitLock.
     */
    private class LazyInitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            long t1 = System.currentTimeMillis();
            EyeUModule.init(getContext());
            CameraFileUtils.initAssets(getApplicationContext());
            // The permit is released only after both setup steps finish, so waitForInit returns
            // only once module setup and asset setup are done.
            lazyInitLock.release();
            Logger.d("EyeUApplication", "LazyInitTask time consume --> "
                        + (System.currentTimeMillis() - t1));
            return null;
        }
    }

    /**
     * Gives TTNet this application's context, the event service, location, multi-process storage,
     * monitoring and fixed host settings.
     */
    class TtNetHostDelegate implements HostDelegate {
        @Override
        public Context getContext() {
            return EyeUApplication.this;
        }
        @Override
        public boolean b() {
            return false;
        }
        @Override
        public void onNetworkEvent(Context context, String label, String time) {
            // Label events are dropped when the context is null; the JSON variant below passes the
            // context on without that check.
            if (context != null) {
                NetworkEventService inst = ServiceLocator.getService(NetworkEventService.class);
                // ServiceLocator may return null when no NetworkEventService is registered; the
                // event is then dropped.
                if (inst != null) {
                    inst.onEvent(context, label, time);
                }
            }
        }
        @Override
        public void onNetworkEvent(Context context, JSONObject json) {
            NetworkEventService inst = ServiceLocator.getService(NetworkEventService.class);
            if (inst != null) {
                inst.onEvent(context, json);
            }
        }
        @Override
        public Address getLocationAddress(Context context) {
            return LocationHelper.getInstance(context).getAddress();
        }
        @Override
        public String executeGet(int workType, String urlStr) throws Exception {
            // workType is ignored; -1 is always passed.
            return NetworkUtils.executeGet(-1, urlStr);
        }
        @Override
        public int checkHttpRequestException(Throwable e, String[] remoteIp) {
            return NetUtil.checkHttpRequestException(e, remoteIp);
        }
        @Override
        public void sendMonitorLog(String monitorType, JSONObject json) {
            MonitorUtils.monitorLog(monitorType, json);
        }
        @Override
        public int getProviderInt(Context context, String name, int defaultValue) {
            // Reads go through the multi-process provider, so every process of the app sees the
            // same values.
            return MultiProcessSharedProvider
                    .getMultiprocessShared(context)
                    .getInt(name, defaultValue);
        }
        @Override
        public String getProviderString(Context context, String name, String defaultStr) {
            return MultiProcessSharedProvider
                    .getMultiprocessShared(context)
                    .getString(name, defaultStr);
        }
        @Override
        public void saveMapToProvider(Context context, Map<String, ?> map) {
            try {
                MultiProcessSharedProvider.Editor editor =
                        MultiProcessSharedProvider.edit(context);
                if (map != null) {
                    for (Map.Entry<String, ?> entry : map.entrySet()) {
                        Object o = entry.getValue();
                        // Only Integer, Long, Float, Boolean and String values are written; other
                        // types, such as Double, are skipped without notice.
                        if (o instanceof Integer) {
                            editor.putInt(entry.getKey(), (int) o);
                        } else if (o instanceof Long) {
                            editor.putLong(entry.getKey(), (long) o);
                        } else if (o instanceof Float) {
                            editor.putFloat(entry.getKey(), (float) o);
                        } else if (o instanceof Boolean) {
                            editor.putBoolean(entry.getKey(), (boolean) o);
                        } else if (o instanceof String) {
                            editor.putString(entry.getKey(), (String) o);
                        }
                    }
                    // A single commit after the loop; a null map commits nothing, and any
                    // exception is swallowed.
                    editor.commit();
                }
            } catch (Throwable e) {
                //Ignore this exception
            }
        }
        @Override
        public String[] getDnsHosts() {
            // Fixed list of three DNS hosts, returned in this order.
            return new String[] { "dns1.service.example", "dns2.service.example", "dns3.service.example" };
        }

        @Override
        public String getHostSuffix() {
            return ".apphost.example";
        }
        @Override
        public String e() {
            return "ib";
        }
    }

    public static EyeUApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {

        long t = SystemClock.elapsedRealtime();
        super.onCreate();
        // Set before any init call so that code reached from here can use getInstance.
        instance = this;
        // Log level and the config listener are set up in every process; everything else runs only
        // in the main process.
        initLogLevel();
        registerConfigListener();

        if (ToolUtils.isMainProcess(this)) {
            initDatabase();
            // AppSettings must be ready before initAppLog and initAppLocale, because both read
            // from it.
            AppSettings.init(this);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            Log.e("EyeUApplication", "onCreate memory=" + am.getMemoryClass() + ", large memory=" + am.getLargeMemoryClass());
            // Must run before initAppLog, because it sets tweakedChannel, which AppLog and the log
            // line below use.
            loadVersionInfo();
            // The network client is installed before AppLog and TTNet start sending requests.
            NetworkClientHolder.setClient(new DefaultNetworkClient());
            Log.d("EyeUApplication", "applog channel=" + tweakedChannel + ", mDeviceId=" + deviceId);
            initAppLog();
            initNpth();
            initTtNet();
            initAppLocale();
            // The Graph API host is a placeholder: the app reaches no outside host at start.
            FacebookSdk.setFacebookDomain("facebook.example");
            FacebookSdk.sdkInitialize(this);
            initEyeUModule();
            initCrashReport();

            CameraFileUtils.initCacheDir(getApplicationContext());

            // The permit is taken before the task starts, so a waitForInit call made any time
            // after this blocks until the task releases it.
            try {
                lazyInitLock.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs on the parallel pool so that the task is not queued behind other serial
            // AsyncTasks.
            new LazyInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Logger.d("EyeUApplication", "onCreate cost " + (SystemClock.elapsedRealtime() - t));
        }
    }

    /**
     * Need call this method when using lazy init dependent resource.
     */
    public void waitForInit() {
        // Acquire blocks until LazyInitTask releases the permit, and the immediate release lets
        // the next waiter through. Outside the main process the permit is never taken, so this
        // returns at once. On interruption it returns without waiting.
        try {
            lazyInitLock.acquire();
            lazyInitLock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initDatabase() {
        FlowManager.init(this);
    }

    private void initCrashReport() {
        // Registers crash reporting with the application context, using the app id string and a
        // false flag given here.
        CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private void initTtSettings() {
        // Runs asynchronously from onConfigUpdate whenever the device or install id changes.
        ApiFactory.ttSettingsApi().getSettings().enqueue(new Callback<ResponseData<TTSettingsResponse>>(){

            @Override
            public void onResponse(Call<ResponseData<TTSettingsResponse>> call, Response<ResponseData<TTSettingsResponse>> response) {
                try {
                    // A null anywhere in this chain throws, and the catch below just prints it,
                    // leaving the policy unchanged.
                    TTSettingsResponse.FaceDetectTest face_detect_test = response.body().data.app.eyeu_app_setting.face_detect_test;
                    Logger.i("EyeUApplication","isLabFaceDetect = " + (face_detect_test != null ? face_detect_test.is_lab_face_detect : ""));
                    // The server value is applied only when the face-detect A/B test has not been
                    // set by hand.
                    if (face_detect_test != null && !AppSettings.getInstance().isAbtestFaceDetectManually()) {
                        AppSettings.getInstance().setFaceDetectPolicy(face_detect_test.is_lab_face_detect);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseData<TTSettingsResponse>> call, Throwable throwable) {
                // On failure it only logs, and the current face-detect policy stays in place.
                Logger.e("EyeUApplication","ttSettingsInit onFailure " + throwable);
            }
        });
    }

    private void registerConfigListener() {
        AppLog.setConfigUpdateListener(configListener);
    }

    private void initHeaderInfo() {
        JSONObject headerInfo = new JSONObject();
        // The provider reads the fields on each call, so it reports whatever loadVersionInfo last
        // stored.
        MonitorHeader.setVersionProvider(new AppVersionProvider() {
            @Override
            public String getVersionName() {
                return versionName;
            }

            @Override
            public int getVersionCode() {
                return versionCode;
            }

            @Override
            public int getUpdateVersionCode() {
                return updateVersionCode;
            }

            @Override
            public int getManifestVersionCode() {
                return manifestVersionCode;
            }
        });
        MonitorHeader.setAid(aid);
        MonitorHeader.setChannel(tweakedChannel);
        MonitorHeader.fillHeader(headerInfo, this);
        // device_id is added only when AppLog already has a non-empty server id.
        if (!StringUtils.isEmpty(AppLog.getServerDeviceId())) {
            try {
                headerInfo.put("device_id", AppLog.getServerDeviceId());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (headerInfo != null && headerInfo.length() > 0) {
            Logger.i("headerInfo", headerInfo.toString());
        }
        // The lambda builds a new map on each call, so later calls pick up the device id once it
        // becomes available.
        com.bytedance.framwork.core.monitor.MonitorFacade.init(this, headerInfo, () -> {
            Map<String, String> headerMaps = new HashMap<>();
            headerMaps.put("aid", String.valueOf(aid));
            headerMaps.put("device_id", AppLog.getServerDeviceId());
            return headerMaps;
        });
    }

    private void initEyeUModule() {
        EyeUModule.init(this);
    }

    private void initAppLocale() {
        // Language comes from the device's default locale; the region comes from AppSettings.
        AppLog.setAppLanguage(Locale.getDefault().getLanguage());
        AppLog.setAppRegion(AppSettings.getInstance().getCountryCode(getContext()));
    }

    private void initAppLog() {
        AppLog.setAppContext(this);
        AppLog.setChannel(tweakedChannel);
        AppLog.setAppId(aid);
        AppLog.setLogEncryptConfig(new AppLog.ILogEncryptConfig() {
            @Override
            public boolean getEncryptSwitch() {
                return false;
            }

            @Override
            public boolean getEventV3Switch() {
                return true;
            }

            @Override
            public boolean getRecoverySwitch() {
                return true;
            }
        });
        try {
            Bundle customHeader = new Bundle();
            // Policy 0 maps to "sense_time_detect", 1 to "ai_lab_detect", and any other value to
            // "default".
            customHeader.putString("face_detect_policy" ,
                                   (AppSettings.getInstance().getFaceDetectPolicy() == 0 ?
                                           "sense_time_detect" :
                                           (AppSettings.getInstance().getFaceDetectPolicy() == 1 ?
                                                   "ai_lab_detect" : "default")));
            AppLog.setCustomerHeader(customHeader);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called last, after channel, app id, encryption config and custom header are all set.
        AppLog.init(getContext());

    }

    private void initNpth() {
        // Crash reporter setup runs on its own named thread, so onCreate does not wait for it.
        new NamedThread("npthInit") {
            @Override
            public void run() {

                CrashReporter.getInstance(EyeUApplication.this).init(new CrashReporter.HeaderProvider() {

                    @Override
                    public Map<String, Object> getHeader() {
                        // The common network params are built fresh on each call, and a copy of
                        // that map is returned.
                        HashMap header = new HashMap();
                        NetworkParams.putCommonParams(header, true);
                        return new HashMap(header);
                    }

                }, true, true, true);
            }
        }.start();

    }

    private void loadVersionInfo() {
        // pi stays null if the package lookup fails; every fallback below checks for that.
        PackageInfo pi = null;
        try {
            PackageManager pm = getPackageManager();
            String pkgName = getPackageName();
            pi = pm.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // versionName falls back from SS_VERSION_NAME meta-data to PackageInfo.versionName,
            // and then to "-1".
            versionName = ManifestMetaData.getString(getApplicationContext(), "SS_VERSION_NAME");
        } catch (Exception e1) {
        }

        // Get version name from manifest when version name is null.
        if (TextUtils.isEmpty(versionName)) {
            if (pi != null) {
                versionName = pi.versionName;
            }
        }

        try {
            versionCode = ManifestMetaData.getInt(getApplicationContext(), "SS_VERSION_CODE");
        } catch (Exception e) {
        }

        // If the meta-data read fails or yields 0, versionCode is still -1 or 0, so
        // PackageInfo.versionCode is used, or 1 when pi is null.
        if (versionCode == -1 || versionCode == 0) {
            if (pi != null) {
                versionCode = pi.versionCode;
            } else {
                versionCode = 1;
            }
        }

        try {
            // If this read fails, updateVersionCode keeps -1; there is no fallback.
            updateVersionCode = ManifestMetaData.getInt(getApplicationContext(), "UPDATE_VERSION_CODE");
        } catch (Exception e) {
        }

        if (pi != null) {
            // The manifest fields always come from PackageInfo and never from meta-data.
            manifestVersionCode = pi.versionCode;
            manifestVersionName = pi.versionName;
        }

        // deviceId is static and is only filled in here when it is null, so getAppDeviceId() never
        // returns null after this point.
        if (deviceId == null) {
            deviceId = "";
        }

        if (versionName == null) {
            versionName = "-1";
        }
        // The raw channel is set first; readChannelFromApk may then add a suffix to it.
        tweakedChannel = channel;
        readChannelFromApk();
    }

    private void initTtNet() {
        // The host delegate must be set before TTNet.init, which may query it right away.
        TTNetInit.setHostDelegate(new TtNetHostDelegate());
        TTNetInit.init(this,
                apiCallbacks,
                apiMonitorListener,
                null, false);
    }

    /**
     * 打点
     *
     * @param timing
     * @param jsonObject
     */
    private static void putRequestTiming(HttpRequestInfo timing, JSONObject jsonObject) {
        // A null timing or null JSON object writes nothing. On a JSONException, the keys written
        // before the failing put stay in the object.
        if (timing != null && jsonObject != null) {
            try {
                jsonObject.put("requestStart", timing.requestStart);
                jsonObject.put("responseBack", timing.responseBack);
                jsonObject.put("completeReadResponse", timing.completeReadResponse);
                jsonObject.put("requestEnd", timing.requestEnd);
                jsonObject.put("recycleCount", timing.recycleCount);
                jsonObject.put("timing_dns", timing.dnsTime);
                jsonObject.put("timing_connect", timing.connectTime);
                jsonObject.put("timing_ssl", timing.sslTime);
                jsonObject.put("timing_send", timing.sendTime);
                jsonObject.put("timing_waiting", timing.waitingTime);
                jsonObject.put("timing_receive", timing.receiveTime);
                jsonObject.put("timing_total", timing.totalTime);
                jsonObject.put("timing_isSocketReused", timing.socketReused);
                jsonObject.put("timing_totalSendBytes", timing.sentBytes);
                jsonObject.put("timing_totalReceivedBytes", timing.receivedBytes);
                jsonObject.put("timing_remoteIP", timing.remoteIp);
                // A missing trace is written as an empty string, so the key is always present.
                if (timing.trace != null) {
                    jsonObject.put("trace_cache", timing.trace);
                } else {
                    jsonObject.put("trace_cache", "");
                }
                jsonObject.put("download", timing.download);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the main process logs memory state and passes the trim level on to the image cache.
        if (ProcessUtils.isMainProcess(this)) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            Logger.i("EyeUApplication", "onTrimMemory " + MemoryUtils.describeTrimLevel(level));
            Logger.i("EyeUApplication", "onTrimMemory " + MemoryUtils.describeMemoryInfo(mi));
            try {
                // Failures in the image loader are logged, not rethrown, so trimming never crashes
                // the app.
                ImageLoader.getInstance(this).onTrimMemory(level);
            } catch (Throwable t) {
                Logger.e("EyeUApplication", t.toString());
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getStringAppName() {
        return appName;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getVersion() {
        return versionName;
    }

    @Override
    public String getFeedbackAppKey() {
        return feedbackAppKey;
    }

    @Override
    public String getChannel() {
        // Returns the raw channel; getTweakedChannel returns the value that may carry an APK tag.
        return channel;
    }

    @Override
    public String getTweakedChannel() {
        return tweakedChannel;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getAppDeviceId() {
        // Empty rather than null once loadVersionInfo has run in the main process.
        return deviceId;
    }

    @Override
    public int getUpdateVersionCode() {
        return updateVersionCode;
    }

    @Override
    public int getManifestVersionCode() {
        return manifestVersionCode;
    }

    @Override
    public String getManifestVersion() {
        return manifestVersionName;
    }

    @Override
    public int getAid() {
        return aid;
    }

    @Override
    public String getAbClient() {
        // A/B values are fixed: an empty client, flag 0, and null version, group and feature.
        return "";
    }

    @Override
    public long getAbFlag() {
        return 0;
    }

    @Override
    public String getAbVersion() {
        return null;
    }

    @Override
    public String getAbGroup() {
        return null;
    }

    @Override
    public String getAbFeature() {
        return null;
    }

    private void initLogLevel() {
        // isDebug starts as true, so the debug.flag file check cannot change the result, and the
        // verbose level is always set.
        boolean isDebug = true;
        try {
            String packageName = getPackageName();
            // The flag file is looked for in the app's cache directory on external storage.
            String cachePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + packageName + "/cache/";
            String flagPath = cachePath + "debug.flag";
            File path = new File(flagPath);
            isDebug |= path.exists();
        } catch (Exception e){

        }
        if(isDebug) {
            Logger.setLogLevel(Log.VERBOSE);
        }
    }


    /**
     * Used by loadVersionInfo to add a channel tag taken from an APK entry name.
     */
    private void readChannelFromApk() {
        String ret = null;

        // Runs only when the channel is exactly "2345"; otherwise tweakedChannel stays equal to
        // channel.
        if("2345".equals(channel)){
            ZipFile zipfile = null;
            try {
                String apkpath = getApplicationInfo().sourceDir;
                zipfile = new ZipFile(apkpath);
                String entryName;
                for (Enumeration<?> entries = zipfile.entries(); entries.hasMoreElements();) {
                    ZipEntry entry = (ZipEntry)entries.nextElement();
                    // Entry names are passed through ToolUtils before matching; only names that
                    // start with "META-INF/channel_" are used.
                    entryName = ToolUtils.handleZipEntryGetNameLeak(entry.getName());
                    if(!entryName.startsWith("META-INF/channel_")){
                        continue;
                    }else{
                        // "META-INF/channel_t_abc" splits into "META-INF/channel", "t", "abc", so
                        // ret is "abc". With a limit of 4, "META-INF/channel_t_ab_c" gives "ab".
                        String arr[] = entryName.split("_",4);
                        //format META-INF/channel_{tag}_{channel value}
                        if(arr != null && arr.length>= 3 ){
                            ret = arr[2];
                        }
                        // Only the first matching entry is used, even if it has too few parts to
                        // supply a value.
                        break;
                    }
                }
            } catch (Exception e) {
            } finally {
                if (null != zipfile) {
                    try {
                        zipfile.close();
                    } catch (Exception e) {
                    }
                }
            }

            // The tag must be 1 to 49 characters long and contain only ASCII letters, digits or
            // '-'. "abc" passes, giving "2345_abc"; "v1.0" fails on the '.', and the channel is
            // left unchanged.
            if(ret != null && ret.length()>0  && ret.length() < 50){
                final int loop = ret.length();
                int i = 0;
                char c = 0;
                boolean isValid = true;
                while(i < loop){
                    c = ret.charAt(i);
                    if(!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-')){
                        isValid = false;
                        break;
                    }
                    i++;
                }

                if(isValid){
                    tweakedChannel = channel + "_" + ret;
                }
            }
        }
    }

    public void reportColdStartFrame() {
        if (!coldStartFrameReported) {
            // The delay is counted from the moment the application object was constructed; only
            // values from 1 to 19999 ms are logged, for example 1500.
            long delay = SystemClock.elapsedRealtime() - startTime;
            if (delay > 0 && delay < 20000){
                EventLogger.logEventWithIntParam("cold_start_frame_ready", "duration", (int)delay);
            }
            coldStartFrameReported = true;
        }
    }

    /**
     * Set by the field initializer when the object is built, which happens before onCreate runs.
     */
    private long startTime = SystemClock.elapsedRealtime();

    public void reportColdStartUi() {
        if (!coldStartUiReported) {
            long delay = SystemClock.elapsedRealtime() - startTime;
            if (delay > 0 && delay < 20000){
                EventLogger.logEventWithIntParam("cold_start_ui_ready", "duration", (int)delay);
            }
            coldStartUiReported = true;
        }
    }

    /**
     * Held in memory only; it starts as false each time the process starts.
     */
    public boolean getLabFlag() {
        return labFlag;
    }

    public void setLabFlag(boolean labFlag) {
        this.labFlag = labFlag;
    }

    /**
     * Held in memory only, like labFlag; nothing else in this class reads it.
     */
    private boolean downloadFlag;

    public void setDownloadFlag(boolean flag) {
        this.downloadFlag = flag;
    }

    public boolean getDownloadFlag() {
        return downloadFlag;
    }
}

/*
 * Central monitoring hub that collects network-call logs, memory, CPU, storage and traffic data
 * and passes them to a MonitorReporter for upload. init creates one instance under a class lock.
 * The constructor registers callbacks, builds the reporter and the settings handlers, applies any
 * settings cached in SharedPreferences, starts a background fetch of fresh settings, and registers
 * a connectivity receiver. Settings land in volatile fields through applySettings, and the
 * reporter reads them back through the callback getters. onTimer drives server-busy recovery,
 * metric sampling, tick listeners, a one-time storage report and periodic settings refresh, while
 * sendLog posts batches and applies back-off when the server reports overload.
 */
package com.bytedance.framwork.core.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.article.common.monitor.caton.CatonMonitor;
import com.bytedance.article.common.monitor.debug.DebugSettingsHandler;
import com.bytedance.article.common.monitor.file.FileSettingsHandler;
import com.bytedance.frameworks.baselib.network.NetworkCheckRegistry;
import com.bytedance.frameworks.core.monitor.ApiResponse;
import com.bytedance.frameworks.core.monitor.ConfigCenter;
import com.bytedance.frameworks.core.monitor.MonitorReporter;
import com.bytedance.frameworks.core.monitor.ReportConfigRegistry;
import com.bytedance.frameworks.core.thread.MonitorTask;
import com.bytedance.frameworks.core.thread.ThreadManager;
import com.bytedance.framwork.core.trace.TraceLogSetup;
import com.bytedance.framwork.core.trace.TraceLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the config, report-config and reporter callback interfaces, so those components call
 * back into this single instance for settings, upload URLs, common params and the timer tick.
 */
public class MonitorManager implements ConfigCenter.ConfigListener, ReportConfigRegistry.ReportConfigListener,
        MonitorReporter.ReporterCallback
{
    /**
     * Assigned only inside init's synchronized block, after the argument checks pass.
     */
    private static volatile MonitorManager instance;
    private static volatile boolean initialized;
    /**
     * Becomes true once settings are known: when a cached config string exists, when a fetch
     * succeeds, or when every settings host fails. getInstance hides the instance until then.
     */
    private static volatile boolean configLoaded;
    private Context appContext;
    private JSONObject commonParams;
    /**
     * Static, and overwritten by "log_send_switch" on each applySettings call. Only the value 1
     * lets memory and CPU metrics be sent.
     */
    private static volatile int logSendSwitch = 1;
    /**
     * Static so the background fetch task and buildRequestUrl can read it. It is replaced by the
     * constructor, which init runs at most once.
     */
    private static ParamsProvider paramsProvider;
    /**
     * Tried in list order by the fetch task. The first host whose answer yields a usable config
     * ends the loop.
     */
    private static List<String> settingUrls = new ArrayList<String>(
            Arrays.asList(new String[] { "http://monitor-api.example/monitor/appmonitor/v2/settings",
                    "http://monitor-settings.example/monitor/appmonitor/v2/settings" }));

    /**
     * Supplies extra query parameters that buildRequestUrl appends to every settings and upload
     * URL. Entries with null values are skipped.
     */
    public static interface ParamsProvider
    {
        Map<String, String> getExtraParams();
    }

    /**
     * Receives onTick from onTimer after memory and CPU sampling and before the storage report and
     * the settings refresh.
     */
    public static interface MonitorTickListener
    {
        void onTick();
    }

    /**
     * Step order matters: the reporter and both settings handlers exist before loadLocalConfig, so
     * applySettings can call reporter.onConfigUpdated on the cached config. The receiver is
     * registered last, on the application context.
     */
    private MonitorManager(Context context, JSONObject commonParams, ParamsProvider paramsProvider)
    {
        initialized = true;
        this.appContext = context.getApplicationContext();
        this.commonParams = commonParams;
        MonitorManager.paramsProvider = paramsProvider;
        ConfigCenter.registerListener(this);
        ReportConfigRegistry.registerListener(this);
        registerNetworkCheck();
        this.reporter = new MonitorReporter(context.getApplicationContext(), this);
        this.debugSettingsHandler = new DebugSettingsHandler(context);
        this.fileSettingsHandler = new FileSettingsHandler(context);
        loadLocalConfig();
        registerConnectivityReceiver(appContext);
    }

    /**
     * A plain list that is not synchronized. Both the add path and the iteration in onTimer
     * swallow every Throwable, so a clash between the two only cuts short that round of ticks.
     */
    private static volatile List<MonitorTickListener> tickListeners = new ArrayList<MonitorManager.MonitorTickListener>();

    public static void addTickListener(MonitorTickListener tick)
    {
        try
        {
            // Duplicates are detected with equals, so the same listener object is never added
            // twice.
            if (tick != null && !tickListeners.contains(tick))
                tickListeners.add(tick);
        }
        catch (Throwable e)
        {

        }
    }

    /**
     * Returns null until configLoaded is true, even when the instance has already been built, so
     * callers must check for null.
     */
    public static MonitorManager getInstance()
    {
        if (configLoaded)
            return instance;
        return null;
    }

    /**
     * Double-checked creation: arguments are validated only while no instance exists. After
     * creation, later calls ignore their arguments, return true, fire onConfigReady again if
     * settings are loaded, and try to start the caton monitor again.
     */
    public static boolean init(Context context, JSONObject commonParams, ParamsProvider paramsProvider)
    {
        if (instance == null)
        {
            synchronized (MonitorManager.class)
            {
                if (instance == null)
                {
                    // Returning from inside the lock leaves instance null, so a later call with
                    // valid arguments can still create it.
                    if (context == null || commonParams == null || commonParams.length() <= 0
                            || paramsProvider == null)
                        return false;
                    instance = new MonitorManager(context, commonParams, paramsProvider);
                }
            }
        }
        // configLoaded can already be true here when the constructor found cached settings.
        // Otherwise onConfigReady fires later from the fetch task.
        if (configLoaded)
            MonitorInitializer.getInstance().onConfigReady();
        instance.startCatonMonitor();
        return true;
    }

    /**
     * Set from "file_upload_url" on each applySettings call, and null when that key is absent.
     */
    private volatile String fileUploadUrl;

    /**
     * Restores the last saved settings and refresh time, optionally sets up trace logging, then
     * asks for a network refresh. With no cache, initTraceModuleSwitch keeps its field default of
     * 0, so trace setup is skipped.
     */
    private void loadLocalConfig()
    {
        SharedPreferences sp = appContext.getSharedPreferences("monitor_config", Context.MODE_PRIVATE);
        String config = sp.getString("monitor_net_config", null);
        configRefreshTime = sp.getLong("monitor_configure_refresh_time", 0l);
        if (config != null && !TextUtils.isEmpty(config))
        {
            try
            {
                // The flag is set before parsing, so a cached string that fails to parse still
                // counts as loaded and the parse error is only logged.
                configLoaded = true;
                applySettings(new JSONObject(config));
            }
            catch (Exception e)
            {
                Log.e("monitor_config", "配置信息读取失败");
            }
        }
        if (initTraceModuleSwitch == 1)
        {
            // A limit of 10 or less, including the default 0, uses the plain init. For example, a
            // configured value of 50 is passed on as the per-file limit.
            if (everyFileLimitedSizeDefault <= 10)
                TraceLogSetup.init(appContext);
            else
                TraceLogSetup.initWithFileLimit(appContext, everyFileLimitedSizeDefault);
            TraceLogSetup.getInstance().setCommonParams(commonParams);
            startTraceModule();
        }
        fetchSettings(false);
    }

    /**
     * Refreshes settings at most once per fetchSettingInterval seconds. The interval is first
     * clamped to at least 600 and written back to the field. With no cached refresh time (0), the
     * first call always fetches.
     */
    private void fetchSettings(final boolean justSaveWhenSuccess)
    {
        if (fetchSettingInterval < 600)
            fetchSettingInterval = 600;
        // With the default 1200 s interval, a gap of 1000 s skips the fetch and a gap of 1201 s
        // runs it. Integer division drops partial seconds.
        if ((System.currentTimeMillis() - configRefreshTime) / 1000 > fetchSettingInterval)
        {
            synchronized (MonitorManager.class)
            {
                // The timestamp moves forward before the network check and the request. A tick
                // that arrives during a fetch therefore does not start another one, and an offline
                // or failed attempt waits a full interval before retrying.
                configRefreshTime = System.currentTimeMillis();
            }
            if (MonitorNetUtil.isNetworkAvailable(appContext))
            {
                try
                {
                    // The request runs on the ThreadManager pool. A failure to submit the task is
                    // swallowed.
                    ThreadManager.getInstance().execute(new MonitorTask()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                if (paramsProvider == null)
                                    return;
                                // try each settings host until one answers
                                for (String url : settingUrls)
                                {
                                    // buildRequestUrl always leaves at least sdk_version in the
                                    // query, so appending with "&" yields a well-formed query
                                    // string.
                                    String spliceUrl = buildRequestUrl(url) + "&encrypt=close";
                                    try
                                    {
                                        // Uses the current encryptSwitch, which is true by default
                                        // until settings turn it off.
                                        byte[] result = MonitorNetUtil.doGet(spliceUrl, null, encryptSwitch);
                                        // saveConfig throws when the body lacks a usable "data"
                                        // object. That lands in the catch below, and the next host
                                        // is tried.
                                        saveConfig(new JSONObject(new String(result)));
                                        return;
                                    }
                                    catch (Throwable e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                // no host gave a config: the handler below starts the monitor without one
                                throw new IllegalStateException("no settings host answered");
                            }
                            catch (Throwable e)
                            {
                                // The configLoaded guard means onConfigReady fires only once
                                // across this path, saveConfig and the cached-config path in
                                // loadLocalConfig.
                                if (!configLoaded)
                                {
                                    configLoaded = true;
                                    MonitorInitializer.getInstance().onConfigReady();
                                }
                                e.printStackTrace();
                            }
                        }
                    });
                }
                catch (Throwable e)
                {
                }
            }
        }
    }

    /**
     * Applies the response's "data" object, then persists it with the current time as the refresh
     * timestamp. A null or empty response returns without throwing, which the fetch loop counts as
     * success.
     */
    private void saveConfig(JSONObject config)
    {
        if (config != null && config.length() > 0)
        {
            try
            {
                // getJSONObject throws JSONException when "data" is missing or not an object. The
                // catch below turns that into IllegalStateException.
                applySettings(config.getJSONObject("data"));
                SharedPreferences sp = appContext.getSharedPreferences("monitor_config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("monitor_configure_refresh_time", System.currentTimeMillis());
                // Only the inner data object is stored, which is the shape loadLocalConfig passes
                // straight to applySettings.
                editor.putString("monitor_net_config", config.getJSONObject("data").toString());
                editor.apply();
                if (!configLoaded)
                {
                    configLoaded = true;
                    MonitorInitializer.getInstance().onConfigReady();
                }
            }
            catch (Throwable e)
            {
                // an answer without a usable config counts as that host's failure
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Substrings of URIs. A URI containing any entry is excluded from both api_error and api_all
     * reports.
     */
    private volatile List<String> apiBlackList;

    /**
     * Substrings of URIs. A matching URI has its api_all log sent even when enableNetStats is 0.
     */
    private volatile List<String> apiAllowList;

    /**
     * Report URLs from settings. Each entry must contain a '.' after its first character.
     */
    private volatile List<String> reportHostNew;

    /**
     * Hosts compared whole and case-insensitively. Calls to these hosts are left out of api
     * reports.
     */
    private volatile List<String> imageAllowList;

    /**
     * When 1, api_all logs that are not sent are written to the trace logger instead.
     */
    private volatile int storeTraceLog;

    /**
     * In seconds. A value of 0 or less stops onTimer from refreshing settings.
     */
    private volatile long fetchSettingInterval;

    private volatile int pollingInterval;

    private volatile int onceMaxCount;

    private volatile int maxRetryCount;

    private volatile int reportFailBaseTime;

    private volatile int disableReportError;

    private volatile int commonMonitorSwitch = 1;

    private volatile int debugRealSwitch;

    /**
     * In seconds. collectMemStats runs only after strictly more than this many whole seconds have
     * passed.
     */
    private volatile long memMonitorInterval;

    /**
     * Length in seconds of a CPU report window.
     */
    private volatile long cpuMonitorInterval = 300l;

    /**
     * Minimum number of seconds between two CPU samples.
     */
    private volatile long cpuSampleInterval = 60l;

    /**
     * In seconds, converted to milliseconds by its getter.
     */
    private volatile long moreChannelStopInterval;

    private volatile boolean logRemoveSwitch;

    private volatile JSONObject allowLogType;

    private volatile JSONObject allowMetricType;

    private volatile JSONObject allowServiceName;

    private volatile int initTraceModuleSwitch;

    /**
     * Epoch milliseconds of the last settings refresh or attempt. Cached across launches in
     * "monitor_configure_refresh_time".
     */
    private volatile long configRefreshTime = 0l;

    private volatile int enableNetStats;

    private volatile boolean uploadDebugSwitch;

    private volatile boolean uploadFileSwitch;

    private volatile boolean collectTrafficSwitch = true;

    private volatile long everyFileLimitedSizeDefault = 0l;

    private volatile int uploadTraceLogSwitchDefault = 0;

    private volatile long lastMemCheckTime;

    private volatile long lastCpuCheckTime;

    /**
     * Epoch milliseconds of the last 503 or 509 response.
     */
    private volatile long lastServerBusyTime = 0L;

    /**
     * Milliseconds that uploads stay paused after a busy response. onTimer compares it with
     * lastServerBusyTime.
     */
    private volatile long serverBusyBackoff = 0L;

    /**
     * Consecutive busy responses. Reset to 0 by any successful send.
     */
    private volatile int serverBusyCount = 0;

    private volatile boolean encryptSwitch = true;

    private volatile long imageSampleInterval = 0;

    private volatile boolean serverBusy;

    /**
     * Once set, storage usage is never reported again by this instance.
     */
    private volatile boolean storageReported;

    private volatile DebugSettingsHandler debugSettingsHandler;

    private volatile FileSettingsHandler fileSettingsHandler;

    private MonitorReporter reporter;

    /**
     * Synchronized so the constructor's cached load and the fetch thread cannot interleave. Each
     * list is built into a fresh ArrayList and assigned whole, so readers see either the old list
     * or the new one. A scalar whose key is missing reverts to its default rather than keeping its
     * old value; for example, a config without "polling_interval" sets it back to 120.
     */
    synchronized void applySettings(JSONObject config)
    {
        if (config != null && config.length() > 0)
        {
            List<String> temp = new ArrayList<String>();
            // If getString throws partway through, the entries gathered so far are kept, because
            // the assignment happens after the catch.
            try
            {
                JSONArray apiList = config.optJSONArray("api_black_list");
                if (apiList != null && apiList.length() > 0)
                {
                    int count = apiList.length();

                    for (int i = 0; i < count; i++)
                    {
                        String api = apiList.getString(i);
                        if (!TextUtils.isEmpty(api))
                            temp.add(api);
                    }
                }
            }
            catch (Exception e)
            {

            }
            // An empty result is stored as null, so the matching checks treat it as "no list".
            if (!temp.isEmpty())
                apiBlackList = temp;
            else
                apiBlackList = null;

            temp = new ArrayList<String>();
            try
            {
                JSONArray apiList = config.optJSONArray("api_allow_list");
                if (apiList != null && apiList.length() > 0)
                {
                    int count = apiList.length();

                    for (int i = 0; i < count; i++)
                    {
                        String api = apiList.getString(i);
                        if (!TextUtils.isEmpty(api))
                            temp.add(api);
                    }
                }
            }
            catch (Exception e)
            {

            }
            if (!temp.isEmpty())
                apiAllowList = temp;
            else
                apiAllowList = null;

            temp = new ArrayList<String>();
            try
            {
                JSONArray apiList = config.optJSONArray("image_allow_list");
                if (apiList != null && apiList.length() > 0)
                {
                    int count = apiList.length();

                    for (int i = 0; i < count; i++)
                    {
                        String api = apiList.getString(i);
                        if (!TextUtils.isEmpty(api))
                            temp.add(api);
                    }
                }
            }
            catch (Exception e)
            {

            }
            if (!temp.isEmpty())
                imageAllowList = temp;
            else
                imageAllowList = null;

            temp = new ArrayList<String>();
            try
            {
                JSONArray hostNewList = config.optJSONArray("report_host_new");
                if (hostNewList != null && hostNewList.length() > 0)
                {
                    int count = hostNewList.length();
                    String hostNew;
                    for (int i = 0; i < count; i++)
                    {
                        hostNew = hostNewList.getString(i);
                        // The dot must sit after index 0: "a.b/collect" is kept, while ".b" and
                        // "localhost" are dropped.
                        if (!TextUtils.isEmpty(hostNew) && hostNew.indexOf('.') > 0)
                        {
                            temp.add(hostNew);
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }

            if (!temp.isEmpty())
            {
                reportHostNew = temp;
            }
            else
            {
                reportHostNew = null;
            }

            // A value of 0 or less here disables timer-driven refresh. A positive value below 600
            // is raised to 600 on the next fetchSettings call.
            fetchSettingInterval = config.optLong("fetch_setting_interval", 1200);

            pollingInterval = config.optInt("polling_interval", 120);

            onceMaxCount = config.optInt("once_max_count", 100);

            maxRetryCount = config.optInt("max_retry_count", 4);

            reportFailBaseTime = config.optInt("report_fail_base_time", 15);

            disableReportError = config.optInt("disable_report_error", 0);

            enableNetStats = config.optInt("enable_net_stats", 0);

            commonMonitorSwitch = config.optInt("common_monitor_switch", 1);

            debugRealSwitch = config.optInt("debug_real_switch", 1);

            memMonitorInterval = config.optLong("mem_monitor_interval", 30);

            cpuMonitorInterval = config.optLong("cpu_monitor_interval", 300);

            cpuSampleInterval = config.optLong("cpu_sample_interval", 60);

            logSendSwitch = config.optInt("log_send_switch", 1);

            moreChannelStopInterval = config.optLong("more_channel_stop_interval", 1800);

            logRemoveSwitch = config.optBoolean("log_remvove_switch", false);

            collectTrafficSwitch = config.optBoolean("android_collect_traffic_switch", true);

            allowLogType = config.optJSONObject("allow_log_type");

            allowMetricType = config.optJSONObject("allow_metric_type");

            allowServiceName = config.optJSONObject("allow_service_name");

            initTraceModuleSwitch = config.optInt("is_init_trace_module_switch", 1);

            everyFileLimitedSizeDefault = config.optLong("every_file_limited_size", 0);

            uploadTraceLogSwitchDefault = config.optInt("upload_trace_log_switch", 0);

            storeTraceLog = config.optInt("store_trace_log", 1);

            encryptSwitch = config.optBoolean("monitor_encrypt_switch", true);

            imageSampleInterval = config.optLong("image_sample_interval", 120);

            uploadDebugSwitch = config.optBoolean("upload_debug_switch", true);

            uploadFileSwitch = config.optBoolean("upload_file_switch", true);

            fileUploadUrl = config.optString("file_upload_url", null);

            // Lets the reporter re-read the getters. During the constructor's cached load the
            // reporter already exists, so this call happens there too.
            if (reporter != null)
                reporter.onConfigUpdated();

            // Runs on every applied config, so trace upload starts whenever
            // "upload_trace_log_switch" is 1.
            startTraceModule();
        }
        else
        {
            // An empty or null config clears only these three lists. The image list and all scalar
            // settings keep their values.
            apiBlackList = null;
            apiAllowList = null;
            reportHostNew = null;
        }
    }

    /**
     * allowLogType is null until settings are applied, so the monitor starts only once a config
     * lists "caton_monitor". init calls this on every invocation, and any Throwable is swallowed.
     */
    void startCatonMonitor()
    {
        try
        {
            if (isLogTypeAllowed("caton_monitor") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                CatonMonitor.getInstance().start();
            }
        }
        catch (Throwable e)
        {
        }
    }

    MonitorReporter getReporter()
    {
        return reporter;
    }

    private boolean isInAllowList(String uri)
    {
        if (TextUtils.isEmpty(uri) || apiAllowList == null || apiAllowList.isEmpty())
            return false;
        for (String hostName : apiAllowList)
        {
            if (uri.contains(hostName))
                return true;
        }
        return false;
    }

    private boolean isInBlackList(String uri)
    {
        if (uri == null || apiBlackList == null || apiBlackList.size() == 0)
            return false;

        for (String hostName : apiBlackList)
        {
            if (uri.contains(hostName))
                return true;
        }
        return false;
    }

    /**
     * Passes when the key is present with any value, including 0, false or JSON null, because opt
     * returns a non-null object for each of them.
     */
    public boolean isLogTypeAllowed(String logType)
    {
        return allowLogType != null && !TextUtils.isEmpty(logType) && allowLogType.opt(logType) != null;
    }

    boolean isMetricTypeAllowed(String metricType)
    {
        return allowMetricType != null && !TextUtils.isEmpty(metricType) && allowMetricType.opt(metricType) != null;
    }

    boolean isServiceAllowed(String areaName)
    {
        return allowServiceName != null && !TextUtils.isEmpty(areaName) && allowServiceName.opt(areaName) != null;
    }

    boolean isLogSendEnabled()
    {
        return logSendSwitch == 1;
    }

    public int getNetworkType()
    {
        return MonitorNetUtil.getNetworkType(appContext.getApplicationContext()).getValue();
    }

    /**
     * Runs once per instance and only when "storageUsed" is an allowed metric type. The flag is
     * set before sizing, so even when both sizes are 0 or less the report is not attempted again.
     * Only positive sizes are sent.
     */
    void reportStorageUsage()
    {
        if (storageReported || reporter == null)
            return;
        if (!isMetricTypeAllowed("storageUsed"))
            return;
        storageReported = true;
        float dataStorage = SystemStatsUtil.getDataStorageSize(appContext);
        float cacheStorage = SystemStatsUtil.getCacheStorageSize(appContext);
        if (dataStorage > 0)
            reporter.reportMetric("storageUsed", "data", dataStorage);
        if (cacheStorage > 0)
            reporter.reportMetric("storageUsed", "cache", cacheStorage);
    }

    /**
     * Clears the busy state once the back-off has elapsed: a busy response at time t with a 300000
     * ms back-off re-enables uploads on the first tick after t + 5 min. Before any busy response,
     * both values are 0, so each tick re-enables uploads. CPU sampling can block this thread for
     * 360 ms.
     */
    @Override
    public void onTimer()
    {
        if (System.currentTimeMillis() - lastServerBusyTime > serverBusyBackoff)
        {
            serverBusy = false;
            if (reporter != null)
                reporter.setUploadEnabled(true);
        }
        collectMemStats();
        collectCpuStats();
        try
        {
            // A listener that throws ends the loop, so listeners after it miss that tick.
            for (MonitorTickListener l : tickListeners)
            {
                l.onTick();
            }
        }
        catch (Throwable e)
        {
        }
        reportStorageUsage();
        // fetchSettings itself clamps a positive interval to 600, so only a config value of 0 or
        // less stops refreshing here.
        if (fetchSettingInterval > 0)
            fetchSettings(false);
    }

    @Override
    public int getPollingInterval()
    {
        // Values of 0 or less from settings fall back to 120.
        if (pollingInterval <= 0)
            return 120;
        return pollingInterval;
    }

    @Override
    public int getOnceMaxCount()
    {
        // Values of 0 or less fall back to 100.
        if (onceMaxCount <= 0)
            return 100;
        return onceMaxCount;
    }

    @Override
    public List<String> getReportUrls()
    {
        // Used whenever settings gave no entry that passed the dot check.
        if (reportHostNew == null || reportHostNew.isEmpty())
            return Arrays.asList(new String[] { "http://monitor-api.example/monitor/collect/",
                    "http://monitor-api2.example/monitor/collect/", "http://monitor-api3.example/monitor/collect/",
                    "http://monitor-api4.example/monitor/collect/" });
        return reportHostNew;
    }

    @Override
    public JSONObject getCommonParams()
    {
        return commonParams;
    }

    @Override
    public int getMaxRetryCount()
    {
        // Values of 0 or less fall back to 4.
        if (maxRetryCount <= 0)
            return 4;
        return maxRetryCount;
    }

    @Override
    public int getReportFailBaseTime()
    {
        // Values of 0 or less fall back to 15.
        if (reportFailBaseTime <= 0)
            return 15;
        return reportFailBaseTime;
    }

    @Override
    public long getMoreChannelStopInterval()
    {
        // Converts seconds to milliseconds. 0 maps to 1800 s, which is 1,800,000 ms, while a
        // negative value stays negative.
        return moreChannelStopInterval == 0 ? 1800 * 1000 : moreChannelStopInterval * 1000;
    }

    @Override
    public boolean isLogRemoveEnabled()
    {
        // Returns true while the server is busy, and otherwise the configured log removal switch.
        return serverBusy ? serverBusy : logRemoveSwitch;
    }

    /**
     * Adds query params to the URL and compresses only when maxCompressMetricType is 1. statusCode
     * is set to 200 before the body is parsed. A body that is not JSON throws into the catch,
     * where the status becomes -1. Errors in applyConfigs are only printed and do not change the
     * result.
     */
    @Override
    public ApiResponse sendLog(long type, String requestUrl, byte[] data, int maxCompressMetricType,
            String mixedLogMetricType)
    {
        byte[] response;
        ApiResponse r = new ApiResponse();
        try
        {
            requestUrl = buildRequestUrl(requestUrl);
            if (maxCompressMetricType == 1)
            {
                response = MonitorNetUtil.doPost(type, requestUrl, data, MonitorNetUtil.CompressType.GZIP,
                        mixedLogMetricType, encryptSwitch);
            }
            else
            {
                response = MonitorNetUtil.doPost(type, requestUrl, data, MonitorNetUtil.CompressType.NONE,
                        mixedLogMetricType, encryptSwitch);
            }
            // Any successful POST resets the back-off ladder, so the next busy response starts
            // again at the first step.
            serverBusyCount = 0;
            serverBusyBackoff = 0;
            r.statusCode = 200;
            JSONObject o = new JSONObject(new String(response));
            try
            {
                applyConfigs(o);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
            r.body = o;
            return r;
        }
        catch (Throwable t)
        {
            if (t instanceof HttpResponseException)
            {
                HttpResponseException ex = (HttpResponseException) t;
                r.statusCode = ex.getStatusCode();
            }
            else
            {
                // Any failure other than an HTTP status, including an unparseable body, is
                // reported as -1.
                r.statusCode = -1;
            }
            // server overloaded: pause uploads with a growing back-off (5, 15, then 30 minutes)
            if (r.statusCode == 503 || r.statusCode == 509)
            {
                Log.e("monitor_response_code", "response code " + r.statusCode);
                // Uploads stay disabled until onTimer sees the back-off elapse. The ladder climbs
                // with serverBusyCount: 0 gives 300000 ms, 1 gives 900000 ms, and 2 or more gives
                // 1800000 ms.
                serverBusy = true;
                lastServerBusyTime = System.currentTimeMillis();
                if (reporter != null)
                    reporter.setUploadEnabled(false);
                if (serverBusyCount == 0)
                    serverBusyBackoff = 300 * 1000;
                else if (serverBusyCount == 1)
                    serverBusyBackoff = 900 * 1000;
                else
                    serverBusyBackoff = 1800 * 1000;
                serverBusyCount++;
                // Debug settings in later responses are ignored until a later applySettings sets
                // "upload_debug_switch" again.
                uploadDebugSwitch = false;
            }
            return r;
        }
    }

    /**
     * Reads the "configs" object of an upload response. Debug and file settings reach their
     * handlers only when non-empty and allowed by their upload switch.
     */
    private void applyConfigs(JSONObject body)
    {
        if (body != null && body.length() > 0)
        {
            JSONObject data = body.optJSONObject("configs");
            if (data != null && data.length() > 0)
            {
                JSONObject debugSettings = data.optJSONObject("debug_settings");
                if (debugSettings != null && debugSettings.length() > 0 && uploadDebugSwitch)
                    debugSettingsHandler.handleSettings(debugSettings);
                JSONObject fileSettings = data.optJSONObject("file_settings");
                if (fileSettings != null && fileSettings.length() > 0 && uploadFileSwitch)
                    fileSettingsHandler.handleSettings(fileSettings);
            }
        }
    }

    /**
     * Sent straight to the reporter whatever the network state. Dropped for empty URIs, when
     * "disable_report_error" is 1, for blacklisted URIs and for image-allowlisted hosts.
     */
    void reportApiError(long duration, long timestamp, String uri, String ip, String sid, int status,
            JSONObject extra)
    {
        if (uri == null || uri.length() == 0 || disableReportError == 1 || isInBlackList(uri) || isImageHostAllowed(uri))
            return;
        JSONObject temp = buildLogJson("api_error", duration, timestamp, uri, ip, sid, status);
        // extra keys overwrite the built ones.
        mergeJson(temp, extra);
        if (temp != null && temp.length() > 0 && reporter != null)
        {
            reporter.reportLog("api_error", temp.toString());
        }
    }

    /**
     * Sent only while the network is available. Allowlisted URIs, or any nonzero enableNetStats,
     * go to the reporter, and other URIs go to the trace log when storeTraceLog is 1.
     */
    void reportApiAll(long duration, long timestamp, String uri, String ip, String sid, int status, JSONObject extra)
    {
        if (isInBlackList(uri) || isImageHostAllowed(uri))
            return;
        if (MonitorNetUtil.isNetworkAvailable(appContext))
        {
            JSONObject temp = buildLogJson("api_all", duration, timestamp, uri, ip, sid, status);
            mergeJson(temp, extra);
            if (isInAllowList(uri) || enableNetStats != 0)
            {
                if (temp != null && reporter != null)
                    reporter.reportLog("api_all", temp.toString());
            }
            else
            {
                if (storeTraceLog == 1)
                {
                    TraceLogger.log("api_all", temp);
                }
            }
        }
    }

    /**
     * Shallow copy: each top-level key of src replaces the same key in dest. For example, an extra
     * "status" replaces the built status.
     */
    private void mergeJson(JSONObject jsonObjectDest, JSONObject jsonObjectSrc)
    {
        if (jsonObjectDest == null || jsonObjectSrc == null || jsonObjectSrc.length() <= 0)
            return;
        try
        {
            Iterator<String> itJson = jsonObjectSrc.keys();
            while (itJson.hasNext())
            {
                String key = itJson.next();
                jsonObjectDest.put(key, jsonObjectSrc.get(key));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty log type or when building throws. timestamp is included only when
     * positive.
     */
    private JSONObject buildLogJson(String logType, long duration, long timestamp, String uri, String ip,
            String sid, int status)
    {
        if (TextUtils.isEmpty(logType))
            return null;
        JSONObject temp = null;
        try
        {
            JSONObject json = new JSONObject();
            json.put("log_type", logType);
            json.put("duration", duration);
            if (!TextUtils.isEmpty(uri))
                json.put("uri", Uri.parse(uri));
            if (timestamp > 0)
                json.put("timestamp", timestamp);
            json.put("status", status);
            if (!TextUtils.isEmpty(ip))
                json.put("ip", ip);
            if (!TextUtils.isEmpty(sid))
            {
                json.put("trace_code", sid);
            }
            else
            {
                // trace_code is always present and is empty when no sid is given.
                json.put("trace_code", "");
            }
            json.put("network_type", MonitorNetUtil.getNetworkType(appContext.getApplicationContext()).getValue());
            temp = json;
        }
        catch (Exception e)
        {
        }
        return temp;
    }

    /**
     * The first eligible tick fires because lastMemCheckTime starts at 0. With the 30 s interval,
     * a gap of 31000 ms reports, while 30999 ms does not, because 30999/1000 is 30. The rate
     * metric divides used/1024 by the max value from SystemStatsUtil. The check time advances even
     * when no reporter exists.
     */
    private void collectMemStats()
    {
        if (!isMetricTypeAllowed("mem_monitor"))
            return;
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastMemCheckTime) / 1000 > memMonitorInterval)
        {

            if (reporter != null)
            {
                long dalvikMemUsed = SystemStatsUtil.getDalvikMemUsed(android.os.Process.myPid(), appContext);
                long dalvikMemInfo = SystemStatsUtil.getMaxMemory(appContext);
                if (dalvikMemUsed > 0 && isLogSendEnabled())
                {
                    if (!SystemStatsUtil.isAppForeground(appContext, appContext.getPackageName()))
                        reporter.reportMetric("mem_monitor", "dalvik_mem_used_background",
                                dalvikMemUsed / 1024);
                    else
                        reporter.reportMetric("mem_monitor", "dalvik_mem_used_foreground",
                                dalvikMemUsed / 1024);
                }

                if (dalvikMemUsed > 0 && dalvikMemInfo > 0 && isLogSendEnabled())
                {
                    if (!SystemStatsUtil.isAppForeground(appContext, appContext.getPackageName()))
                        reporter.reportMetric("mem_monitor", "dalvikmem_background_used_rate",
                                (float) (1.0 * dalvikMemUsed / 1024 / dalvikMemInfo));
                    else
                        reporter.reportMetric("mem_monitor", "dalvikmem_foreground_used_rate",
                                (float) (1.0 * dalvikMemUsed / 1024 / dalvikMemInfo));
                }
            }
            lastMemCheckTime = currentTime;
        }
    }

    /**
     * Running aggregate for one CPU report window. The constructor counts the sample it is built
     * from.
     */
    static class CpuSample
    {
        long startTime;

        double maxRate;

        double minRate;

        long sampleCount;

        double totalRate;

        public CpuSample(long startTime, double maxRate, double minRate, double totalRate)
        {
            this.startTime = startTime;
            this.maxRate = maxRate;
            this.minRate = minRate;
            this.sampleCount = 1;
            this.totalRate = totalRate;
        }
    }

    private CpuSample cpuSample;

    // Measures this process's share of CPU time over a short window; avg and max are reported
    // once per cpuMonitorInterval.
    private void collectCpuStats()
    {
        if (!isMetricTypeAllowed("cpu_monitor"))
            return;

        long currentTime = System.currentTimeMillis();
        // Uses >=, unlike the memory check, so a gap of exactly cpuSampleInterval seconds samples.
        if ((currentTime - lastCpuCheckTime) / 1000 >= cpuSampleInterval)
        {
            lastCpuCheckTime = currentTime;
            long totalCpuTime1 = SystemStatsUtil.getTotalCpuTime();
            long pidCpuTime1 = SystemStatsUtil.getProcessCpuTime(android.os.Process.myPid());
            try
            {
                // Blocks the calling thread for 360 ms so the two counter readings span a
                // measurable window.
                Thread.sleep(360);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            long totalCpuTime2 = SystemStatsUtil.getTotalCpuTime();
            long pidCpuTime2 = SystemStatsUtil.getProcessCpuTime(android.os.Process.myPid());
            // Process time delta over total time delta. For example, 18 of 120 gives 0.15.
            double cpuRate = 1.0 * (pidCpuTime2 - pidCpuTime1) / (totalCpuTime2 - totalCpuTime1);

            // The first sample opens a window without checking its age, so a report needs at least
            // two samples.
            if (cpuSample == null)
            {
                cpuSample = new CpuSample(currentTime, cpuRate, cpuRate, cpuRate);
            }
            else
            {
                cpuSample.sampleCount++;
                cpuSample.totalRate += cpuRate;
                if (cpuSample.minRate > cpuRate)
                    cpuSample.minRate = cpuRate;
                if (cpuSample.maxRate < cpuRate)
                    cpuSample.maxRate = cpuRate;
                // A window closes on the first sample taken more than cpuMonitorInterval seconds
                // after it opened, and that sample is included. Resetting to null makes the next
                // sample open a new window.
                if ((currentTime - cpuSample.startTime) / 1000 > cpuMonitorInterval)
                {
                    if (reporter != null)
                    {
                        if (isLogSendEnabled())
                        {
                            reporter.reportMetric("cpu_monitor", "cpu_rate_avg",
                                    (float) (cpuSample.totalRate / cpuSample.sampleCount));
                            reporter.reportMetric("cpu_monitor", "cpu_rate_max",
                                    (float) cpuSample.maxRate);
                        }
                    }
                    cpuSample = null;
                }
            }
        }
    }

    /**
     * Traffic total at the last network-type change, used as the baseline for the next delta.
     */
    private long lastTotalTraffic;

    /**
     * Current network type name. Empty until the first connectivity broadcast.
     */
    private String netType;

    private long wifiTraffic;

    private long mobileTraffic;

    // Splits traffic into wifi and mobile buckets each time the connection type changes.
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter also admits "is_background" and "is_foreground", but only connectivity
            // changes are acted on.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                if (!collectTrafficSwitch)
                    return;
                String type = MonitorNetUtil.getNetworkTypeName(context);
                if (TextUtils.isEmpty(type))
                    return;
                // The first broadcast only seeds the baseline and zeroes both buckets.
                if (TextUtils.isEmpty(netType))
                {
                    netType = type;
                    mobileTraffic = 0;
                    wifiTraffic = 0;
                    lastTotalTraffic = SystemStatsUtil.getTotalTraffic(context);
                    saveTrafficStats(context, netType, mobileTraffic, wifiTraffic, lastTotalTraffic, 1);
                }
                else
                {
                    // On a type change, the traffic since the baseline goes to the previous type:
                    // "WIFI" to wifi, any other name to mobile. For example, a wifi baseline of
                    // 1000 and a switch at total 1500 adds 500 to wifiTraffic and sets the
                    // baseline to 1500. Repeat broadcasts of the same type are ignored.
                    if (!type.equals(netType))
                    {
                        if (netType.equals("WIFI"))
                            wifiTraffic += SystemStatsUtil.getTotalTraffic(context) - lastTotalTraffic;
                        else
                            mobileTraffic += SystemStatsUtil.getTotalTraffic(context) - lastTotalTraffic;
                        netType = type;
                        lastTotalTraffic = SystemStatsUtil.getTotalTraffic(context);
                        saveTrafficStats(context, netType, mobileTraffic, wifiTraffic, lastTotalTraffic, 1);
                    }
                }
            }
        }
    };

    private void registerConnectivityReceiver(Context context)
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("is_background");
        intentFilter.addAction("is_foreground");
        context.registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Persists the traffic snapshot with the current time. An empty netType leaves the stored type
     * unchanged, and switchType is saved as "traffic_upload_switch".
     */
    private void saveTrafficStats(Context context, String netType, long mobileTraffic, long wifiTraffic,
            long lastTotalTraffic, int switchType)
    {
        if (context == null)
            return;
        try
        {
            SharedPreferences sp = context.getSharedPreferences("traffic_monitor_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (!TextUtils.isEmpty(netType))
                editor.putString("net_type", netType);
            editor.putLong("mobile_traffic", mobileTraffic);
            editor.putLong("wifi_traffic", wifiTraffic);
            editor.putLong("last_total_traffic", lastTotalTraffic);
            editor.putLong("collect_traffic_time", System.currentTimeMillis());
            editor.putInt("traffic_upload_switch", switchType);
            editor.apply();
        }
        catch (Throwable e)
        {
        }

    }

    // Appends sdk_version and the provider's extra params to the query string.
    public String buildRequestUrl(String url)
    {
        String apUrl = url;
        // A digits-only string, or a missing provider, is returned unchanged.
        if (TextUtils.isDigitsOnly(apUrl) || paramsProvider == null)
            return apUrl;
        if (apUrl.indexOf("?") < 0)
            apUrl += "?";
        String main_params = "";
        if (apUrl.endsWith("?"))
            main_params = main_params + urlEncode("sdk_version", "UTF-8") + "="
                    + urlEncode(String.valueOf(400), "UTF-8");
        else
            main_params = main_params + "&" + urlEncode("sdk_version", "UTF-8") + "="
                    + urlEncode(String.valueOf(400), "UTF-8");
        Map<String, String> params = paramsProvider.getExtraParams();
        if (params != null && params.size() > 0)
        {
            for (Map.Entry<String, String> param : params.entrySet())
            {
                if (params.get(param.getKey()) != null)
                {
                    // Once sdk_version has been added, the combined text never ends with "?", so
                    // every extra param is joined with "&".
                    if ((apUrl + main_params).endsWith("?"))
                        main_params = main_params + urlEncode(param.getKey().toString(), "UTF-8") + "="
                                + urlEncode(params.get(param.getKey()).toString(), "UTF-8");
                    else
                        main_params = main_params + "&" + urlEncode(param.getKey().toString(), "UTF-8") + "="
                                + urlEncode(params.get(param.getKey()).toString(), "UTF-8");
                }
            }
        }
        apUrl += main_params;
        return apUrl;
    }

    /**
     * A null charset means UTF-8. An unsupported charset surfaces as IllegalArgumentException.
     */
    private static String urlEncode(String url, String urlEnc)
    {
        try
        {
            if (urlEnc == null)
            {
                urlEnc = "UTF-8";
            }
            return URLEncoder.encode(url, urlEnc);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    private void registerNetworkCheck()
    {
        // Installs a process-wide checker that answers through MonitorNetUtil.
        NetworkCheckRegistry.setNetworkChecker(new NetworkCheckRegistry.NetworkChecker()
        {
            @Override
            public boolean isNetworkAvailable(Context context)
            {
                return MonitorNetUtil.isNetworkAvailable(context);
            }
        });
    }

    private void startTraceModule()
    {
        // Starts trace upload only when "upload_trace_log_switch" is 1, which is never before
        // settings are applied.
        if (uploadTraceLogSwitchDefault == 1)
            TraceLogger.startUpload();
    }

    /**
     * Whole-host, case-insensitive match: "IMG.h.x" matches an entry "img.h.x", but "a.img.h.x"
     * does not. A URI without a host throws inside the try and yields false.
     */
    public boolean isImageHostAllowed(String uri)
    {
        if (imageAllowList == null || imageAllowList.size() == 0 || TextUtils.isEmpty(uri))
            return false;

        try
        {
            String imageHost = Uri.parse(uri).getHost();

            for (String hostName : imageAllowList)
            {
                if (imageHost.equalsIgnoreCase(hostName))
                    return true;
            }
        }
        catch (Throwable e)
        {
        }
        return false;
    }

    /**
     * Returns a new object holding every top-level key. Nested values are shared with
     * commonParams, not copied. Returns null when commonParams is null or copying throws.
     */
    public JSONObject copyCommonParams()
    {
        try
        {
            if (commonParams == null)
                return null;
            Set<String> firstLevelKeys = new HashSet<String>();
            Iterator<String> itJson = commonParams.keys();
            while (itJson.hasNext())
            {
                String key = itJson.next();
                firstLevelKeys.add(key);
            }
            String[] keyArrays = firstLevelKeys.toArray(new String[firstLevelKeys.size()]);
            return new JSONObject(commonParams, keyArrays);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public String getFileUploadUrl()
    {
        return fileUploadUrl;
    }
}

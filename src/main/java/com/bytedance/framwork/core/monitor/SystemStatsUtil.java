package com.bytedance.framwork.core.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Debug;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

/** Storage, memory, CPU time and traffic figures, from Android's own APIs and /proc. */
public class SystemStatsUtil
{
    // size of the app's data directory, in MB
    public static float getDataStorageSize(Context context)
    {
        // The parent of the files dir is the app's data directory. Dividing by 1048576 (1024 x
        // 1024) turns 5242880 bytes into 5.0 MB.
        return dirSize(context.getFilesDir().getParentFile()) / 1048576f;
    }

    // size of the app's cache directories, in MB
    public static float getCacheStorageSize(Context context)
    {
        // The external cache dir is null when no external storage is available, and then counts as
        // 0.
        return (dirSize(context.getCacheDir()) + dirSize(context.getExternalCacheDir())) / 1048576f;
    }

    private static long dirSize(File file)
    {
        if (file == null)
            return 0;
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or an unreadable directory; then the entry's own
        // length counts.
        if (children == null)
            return file.length();
        long size = 0;
        for (File child : children)
            size += dirSize(child);
        return size;
    }

    // Dalvik heap in use by the process, in bytes
    public static long getDalvikMemUsed(int pid, Context context)
    {
        if (pid == Process.myPid())
        {
            Runtime runtime = Runtime.getRuntime();
            // For its own process the figure comes from the Java runtime, in bytes.
            return runtime.totalMemory() - runtime.freeMemory();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] info = am.getProcessMemoryInfo(new int[] { pid });
        // For other processes dalvikPrivateDirty is in KB, so it is multiplied by 1024 to match
        // the own-process figure.
        return info == null || info.length == 0 ? 0 : info[0].dalvikPrivateDirty * 1024L;
    }

    // the heap limit of the process, in KB
    public static long getMaxMemory(Context context)
    {
        // For example, a 268435456-byte limit gives 262144.
        return Runtime.getRuntime().maxMemory() / 1024;
    }

    public static boolean isAppForeground(Context context, String packageName)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo process : processes)
        {
            // Only the process whose name equals the package is checked. The app's other processes
            // are ignored.
            if (packageName.equals(process.processName))
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return false;
    }

    // all CPUs' time since boot, in jiffies (first line of /proc/stat)
    public static long getTotalCpuTime()
    {
        String[] fields = readFields("/proc/stat");
        long total = 0;
        // These are fields 1 to 7 after the "cpu" label: user, nice, system, idle, iowait, irq and
        // softirq. Later columns are not added.
        for (int i = 1; fields != null && i < fields.length && i <= 7; i++)
            total += Long.parseLong(fields[i]);
        return total;
    }

    // user + system time of the process, in jiffies (/proc/<pid>/stat)
    public static long getProcessCpuTime(int pid)
    {
        String[] fields = readFields("/proc/" + (pid == Process.myPid() ? "self" : String.valueOf(pid)) + "/stat");
        if (fields == null || fields.length < 15)
            return 0;
        // After the "- -" prefix in readFields, the index is the field number minus one: utime is
        // index 13 and stime index 14.
        return Long.parseLong(fields[13]) + Long.parseLong(fields[14]);
    }

    private static String[] readFields(String path)
    {
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try
            {
                String line = reader.readLine();
                // the process name in /proc/<pid>/stat may hold spaces: split after its closing ')'
                int nameEnd = line.lastIndexOf(')');
                // /proc/stat has no ')', so its line is left unchanged.
                if (nameEnd > 0)
                    line = "- -" + line.substring(nameEnd + 1);
                return line.trim().split("\\s+");
            }
            finally
            {
                reader.close();
            }
        }
        catch (Exception e)
        {
            // A missing or empty file (readLine returns null) gives null. A non-numeric field
            // still throws in the callers.
            return null;
        }
    }

    // bytes received and sent by the app
    public static long getTotalTraffic(Context context)
    {
        int uid = context.getApplicationInfo().uid;
        // TrafficStats returns -1 when unsupported, so each figure is clamped to 0 before adding.
        return Math.max(0, TrafficStats.getUidRxBytes(uid)) + Math.max(0, TrafficStats.getUidTxBytes(uid));
    }
}

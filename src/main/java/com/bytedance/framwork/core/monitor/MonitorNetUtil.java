/*
 * Both requests go through open, which passes the URL through RetrofitUtils.mapUrl and sets the
 * timeouts, and then through readResponse, which checks the status, reads the whole body into
 * memory and disconnects. doPost writes a JSON body with a fixed length, gzipped when asked.
 * Connectivity comes from NetworkUtils, except the type name, which is read from
 * ConnectivityManager.
 */
package com.bytedance.framwork.core.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * The monitor's HTTP and connectivity helpers. Placeholder hosts go where the network stack's
 * host setting points them. Bodies go plain: this build has no encryption for them, so the
 * encrypt flag is accepted and not applied.
 */
public class MonitorNetUtil
{
    /**
     * GZIP makes doPost compress the body and add a Content-Encoding header; NONE sends the bytes
     * as given.
     */
    public enum CompressType
    {
        GZIP, NONE
    }

    public static boolean isNetworkAvailable(Context context)
    {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static NetworkUtils.NetworkType getNetworkType(Context context)
    {
        return NetworkUtils.getNetworkType(context);
    }

    // "WIFI", "MOBILE", ... or null when not connected
    public static String getNetworkTypeName(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and having no active network both end in null.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected also gives null.
        return info == null || !info.isConnected() ? null : info.getTypeName().toUpperCase();
    }

    public static byte[] doGet(String url, Map<String, String> headers, boolean encrypt) throws Throwable
    {
        HttpURLConnection con = open(url);
        // A null map sends no extra headers.
        if (headers != null)
            for (Map.Entry<String, String> header : headers.entrySet())
                con.setRequestProperty(header.getKey(), header.getValue());
        return readResponse(con);
    }

    public static byte[] doPost(long type, String url, byte[] data, CompressType compressType,
            String mixedLogMetricType, boolean encrypt) throws Throwable
    {
        HttpURLConnection con = open(url);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (compressType == CompressType.GZIP)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(data);
            gzip.close();
            // From here data holds the compressed bytes, so the length set below is the size
            // actually sent.
            data = bytes.toByteArray();
            con.setRequestProperty("Content-Encoding", "gzip");
        }
        // The declared length must match the bytes written; for example, 10,000 bytes that gzip to
        // 2,000 declare 2,000.
        con.setFixedLengthStreamingMode(data.length);
        OutputStream out = con.getOutputStream();
        out.write(data);
        out.close();
        return readResponse(con);
    }

    private static HttpURLConnection open(String url) throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) new URL(RetrofitUtils.mapUrl(url)).openConnection();
        // Allows 15 seconds to connect and 15 seconds for each read.
        con.setConnectTimeout(15000);
        con.setReadTimeout(15000);
        return con;
    }

    private static byte[] readResponse(HttpURLConnection con) throws Exception
    {
        try
        {
            int status = con.getResponseCode();
            // Only 200 to 299 pass. A 204 returns an empty array, while a 304 or a 500 throws with
            // the code and the URL.
            if (status < 200 || status >= 300)
                throw new HttpResponseException(status, "HTTP " + status + " " + con.getURL());
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until the end of the stream, 8 KB at a time.
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        }
        finally
        {
            // Runs on every path, including the status error and any read failure.
            con.disconnect();
        }
    }
}

// Stand-in for the maker's request timing record (com.bytedance.ttnet.http.HttpRequestInfo).
package com.bytedance.ttnet.http;

public class HttpRequestInfo {
    public String remoteIp;
    public Object context;        // a RequestContext
    public long requestStart, responseBack, completeReadResponse, requestEnd;
    public int recycleCount;
    public long dnsTime, connectTime, sslTime, sendTime, waitingTime, receiveTime, totalTime;
    public boolean socketReused;
    public long sentBytes, receivedBytes;
    public String trace;
    public boolean download;
}

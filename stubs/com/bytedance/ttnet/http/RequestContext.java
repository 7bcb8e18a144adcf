// Stand-in for the maker's request context (com.bytedance.ttnet.http.RequestContext).
package com.bytedance.ttnet.http;

public class RequestContext {
    public int httpIndex;
    public int index;
}

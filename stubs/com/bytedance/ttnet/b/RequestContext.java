// Stand-in for the maker's request context (com.bytedance.ttnet.b.RequestContext).
package com.bytedance.ttnet.b;

public class RequestContext {
    public int httpIndex;
    public int index;
}

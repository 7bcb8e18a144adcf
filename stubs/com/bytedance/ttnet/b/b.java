// Stand-in for the maker's request timing record (com.bytedance.ttnet.b.b).
package com.bytedance.ttnet.b;

public class b {
    public String a;              // remote IP
    public Object b;              // request context, an e
    public long c, d, e, f;       // request start, response back, response read, request end
    public int g;                 // recycle count
    public long h, i, j, k, o, m, p;  // dns, connect, ssl, send, waiting, receive, total
    public boolean n;             // socket reused
    public long q, r;             // bytes sent, received
    public String t;              // trace
    public boolean u;             // download
}

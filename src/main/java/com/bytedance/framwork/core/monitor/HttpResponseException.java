/*
 * Carries the HTTP status with the message, so a caller can tell, for example, a 404 from a 500.
 */
package com.bytedance.framwork.core.monitor;

/** An HTTP answer outside 2xx. */
public class HttpResponseException extends Exception
{
    private final int statusCode;

    public HttpResponseException(int statusCode, String message)
    {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode()
    {
        return statusCode;
    }
}

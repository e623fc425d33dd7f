package com.zalmevik.hitv.http;

import com.zalmevik.hitv.logging.HiLog;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.client.HttpRequestRetryHandler;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * When the pooled HTTP client tries a request again: at most RETRYTIMES times, after a dropped
 * connection or an unanswered request, never after a timeout, an unknown host or a TLS failure,
 * and never for a request with a body that was already sent.
 */
public class HttpRequestRetryHandlerImpl implements HttpRequestRetryHandler {

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        if (executionCount > HttpClientPool.RETRYTIMES) {
            return false;
        }
        if (exception instanceof InterruptedIOException || exception instanceof UnknownHostException
                || exception instanceof SSLException) {
            return false;
        }
        if (exception instanceof NoHttpResponseException
                && !(context.getAttribute(ExecutionContext.HTTP_REQUEST) instanceof HttpEntityEnclosingRequest)) {
            HiLog.v("retry " + executionCount + " after no response");
            return true;
        }
        Object request = context.getAttribute(ExecutionContext.HTTP_REQUEST);
        Boolean sent = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
        boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
        boolean retry = idempotent || sent == null || !sent;
        HiLog.v("retry " + executionCount + " after " + exception + ": " + retry);
        return retry;
    }
}

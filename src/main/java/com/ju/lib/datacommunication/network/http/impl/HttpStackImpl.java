/*
 * Sends HiRequests over an OkHttp client built from an HttpStackConfig. The constructor layers
 * timeouts, an optional backoff-retry interceptor, optional BASIC logging, an optional disk cache
 * and an optional DNS onto a builder. That builder either starts fresh or derives from another
 * stack's client through newBuilder, which shares that client's connection pool and dispatcher.
 * execute() maps the request into OkHttp types, runs it synchronously and reads the whole body. It
 * turns a bad URL or any I/O failure into HttpException.
 */
package com.ju.lib.datacommunication.network.http.impl;

import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.BufferedSink;

/**
 * HttpStack over OkHttp. A stack made beside another one (the DNS stack) shares its connections.
 */
public class HttpStackImpl extends HttpStack {
    private static final String TAG = "HTTP3.STACK";

    private final OkHttpClient mClient;

    public HttpStackImpl(HttpStackConfig config, HttpStackImpl base) {
        // Deriving from base reuses its connections and threads, while this stack keeps its own
        // timeouts and interceptors.
        OkHttpClient.Builder builder = base != null ? base.mClient.newBuilder() : new OkHttpClient.Builder();
        builder.connectTimeout(config.connectTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeOut, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(config.enableRetry);
        // newBuilder copies the base client's interceptors; clearing them means only the ones
        // configured below run on this client.
        builder.interceptors().clear();
        // Backoff retries need both flags. enableRetry alone only turns on OkHttp's own
        // retryOnConnectionFailure.
        if (config.enableRetry && config.backoffRetry != null) {
            final BackoffRetry retry = config.backoffRetry;
            builder.addInterceptor(chain -> {
                IOException last = null;
                // Tries run from 0 to maxRetries, so maxRetries 3 allows up to 4 tries. With
                // firstDelayMillis 500, the waits before tries 2, 3 and 4 are 500, 1000 and 2000
                // ms, because delayBefore shifts left by retry-1.
                for (int attempt = 0; attempt <= retry.maxRetries; attempt++) {
                    if (attempt > 0) {
                        try {
                            Thread.sleep(retry.delayBefore(attempt));
                        } catch (InterruptedException e) {
                            // This restores the interrupt flag and stops retrying. Any sleep
                            // follows a failed try, so last is already set and is thrown below.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    try {
                        // Only an IOException leads to another try. Any HTTP status, including
                        // 5xx, returns at once as a normal response.
                        return chain.proceed(chain.request());
                    } catch (IOException e) {
                        last = e;
                        HttpLog.d(TAG, "try " + (attempt + 1) + " failed: " + e);
                    }
                }
                // last is null only when maxRetries is negative and the loop never runs.
                throw last != null ? last : new IOException("interrupted");
            });
        }
        if (config.enableLog) {
            // This is added after the retry interceptor, so it runs inside each try's proceed()
            // and each retry is logged separately.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> HttpLog.d(TAG, message));
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            builder.addInterceptor(logging);
        }
        // A cache is made only when a folder is given and the size is positive.
        if (config.cacheDirectory != null && config.cacheSize > 0) {
            builder.cache(new Cache(config.cacheDirectory, config.cacheSize));
        }
        if (config.dns != null) {
            final Dns dns = config.dns;
            // Adapts the stack's Dns to OkHttp's Dns; an UnknownHostException passes straight
            // through to OkHttp.
            builder.dns(dns::lookup);
        }
        mClient = builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    @Override
    public HiResponse execute(HiRequest request) {
        Request.Builder builder = new Request.Builder();
        try {
            // OkHttp throws IllegalArgumentException for a malformed URL. It is wrapped so callers
            // deal with HttpException only.
            builder.url(request.getUrl());
        } catch (IllegalArgumentException e) {
            throw new HttpException("bad url: " + request.getUrl(), e);
        }
        for (String[] header : request.getHeaders()) {
            // addHeader keeps repeated names in the order HiRequest holds them.
            builder.addHeader(header[0], header[1]);
        }
        // OkHttp's method() throws IllegalArgumentException when POST or PUT has a null body, or
        // GET has a body. A PutBuilder therefore needs body(...) before execute().
        builder.method(request.getMethod(), toOkBody(request.getBody()));
        // The response is closed when the block ends, which frees the connection; the body is read
        // in full before that.
        try (Response response = mClient.newCall(builder.build()).execute()) {
            ResponseBody body = response.body();
            // A missing body is treated as zero bytes.
            byte[] bytes = body != null ? body.bytes() : new byte[0];
            MediaType type = body != null ? body.contentType() : null;
            // A null charset makes HiResponse fall back to UTF-8.
            Charset charset = type != null ? type.charset() : null;
            return new HiResponse(response.code(), bytes, charset);
        } catch (IOException e) {
            // This covers connect and read timeouts, network errors and the last failure the retry
            // interceptor rethrows.
            throw new HttpException(request.getMethod() + " " + request.getUrl() + " failed", e);
        }
    }

    private static RequestBody toOkBody(final HiRequest.Body body) {
        if (body == null) {
            return null;
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                // A null or unparsable content type gives no media type, so the body adds no
                // Content-Type of its own.
                return body.contentType() != null ? MediaType.parse(body.contentType()) : null;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // writeTo can run once per try, so a Body must be able to write its bytes again.
                body.writeTo(sink.outputStream());
            }
        };
    }
}

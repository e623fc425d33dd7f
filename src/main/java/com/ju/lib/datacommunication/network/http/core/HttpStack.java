package com.ju.lib.datacommunication.network.http.core;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * The transport under HiHttpClient, with its settings.
 */
public abstract class HttpStack {

    /**
     * Carries out the request; failures to reach the server throw HttpException.
     */
    public abstract HiResponse execute(HiRequest request);

    /**
     * Resolves host names for the stack.
     */
    public interface Dns {
        List<InetAddress> lookup(String hostname) throws UnknownHostException;
    }

    /**
     * How often a failed request is tried again, and how long to wait before each new try:
     * the first delay, doubled for every further try.
     */
    public static class BackoffRetry {
        public final int maxRetries;
        public final long firstDelayMillis;

        public BackoffRetry(int maxRetries, long firstDelayMillis) {
            this.maxRetries = maxRetries;
            this.firstDelayMillis = firstDelayMillis;
        }

        public long delayBefore(int retry) {
            return firstDelayMillis << Math.min(retry - 1, 20);
        }
    }

    public static class HttpStackConfig {
        public long connectTimeOut;
        public long readTimeOut;
        public boolean enableLog;
        public boolean enableRetry;
        public BackoffRetry backoffRetry;
        public File cacheDirectory;
        public long cacheSize;
        public Dns dns;

        public void setConnectTimeOut(long millis) {
            connectTimeOut = millis;
        }

        public void setReadTimeOut(long millis) {
            readTimeOut = millis;
        }

        public void setEnableLog(boolean enable) {
            enableLog = enable;
        }

        public void setEnableRetry(boolean enable) {
            enableRetry = enable;
        }

        public void setBackoffRetry(BackoffRetry retry) {
            backoffRetry = retry;
        }

        public void setCache(File directory, long size) {
            cacheDirectory = directory;
            cacheSize = size;
        }

        public void setDns(Dns dns) {
            this.dns = dns;
        }
    }
}

package com.ju.lib.datacommunication.network.http.dns;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HttpStack;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host name resolution for the HTTP stack: the system resolver, each answer kept for a minute.
 * The client, cache folder and device id are those of the DNS service it was set up with.
 */
public class HttpDns implements HttpStack.Dns {
    private static final long TTL_MILLIS = 60 * 1000;

    private final HiHttpClient mClient;
    private final File mCacheDirectory;
    private final String mDeviceId;
    private final Map<String, Object[]> mCache = new ConcurrentHashMap<>();

    public HttpDns(HiHttpClient client, File cacheDirectory, String deviceId) {
        mClient = client;
        mCacheDirectory = cacheDirectory;
        mDeviceId = deviceId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Object[] entry = mCache.get(hostname);
        long now = System.currentTimeMillis();
        if (entry != null && now - (Long) entry[0] < TTL_MILLIS) {
            return (List<InetAddress>) entry[1];
        }
        List<InetAddress> addresses = Arrays.asList(InetAddress.getAllByName(hostname));
        mCache.put(hostname, new Object[]{now, addresses});
        return addresses;
    }
}

/*
 * Builds and holds the process-wide IHttpApi from an HttpConfig. getHttpApi creates one from
 * default settings on first use. obtainHttpConfig hands out a copy of the last stored config for
 * editing, and setupHttpApi stores a copy of the edited config and rebuilds the API. When HTTP DNS
 * is on, setup builds a separate stack for DNS lookups, whose resolver getDns exposes.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.dns.HttpDns;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;

/**
 * {@link HttpManager#getHttpApi()}获取{@link IHttpApi}对象
 * {@link HttpManager#obtainHttpConfig()}获取{@link HttpConfig}然后重新配置。
 * {@link HttpManager#setupHttpApi(HttpConfig)}重新配置网络库。<br>
 * <p>
 * Main Class to setup Http,{@link HttpManager#getHttpApi()} ge initial http api. If you want to change HiHttp's
 * configuration, call {@link HttpManager#obtainHttpConfig()} first,and reset configuration ,call
 * {@link HttpManager#setupHttpApi(HttpConfig)}.<br>
 * <p>
 */
public class HttpManager {
    private final static String TAG = "HTTP3." + HttpManager.class.getSimpleName();

    /**
     * volatile so the unsynchronized first check in getHttpApi sees a fully built instance.
     */
    private static volatile IHttpApi HTTP_API;

    private static HttpConfig HTTP_CONFIG;

    private static HttpStack.Dns DNS;

    public final static IHttpApi getHttpApi() {
        if (HTTP_API == null) {
            synchronized (HttpManager.class) {
                if (HTTP_API == null) {
                    // The default config used here is not saved to HTTP_CONFIG, so
                    // obtainHttpConfig still returns fresh defaults afterwards.
                    setup(new HttpConfig());
                    return HTTP_API;
                }
            }
        }

        return HTTP_API;
    }

    public final static HttpConfig obtainHttpConfig() {
        synchronized (HttpManager.class) {
            return HTTP_CONFIG != null ? new HttpConfig(HTTP_CONFIG) : new HttpConfig();
        }
    }

    public final static IHttpApi setupHttpApi(HttpConfig config) {
        if (config != null) {
            synchronized (HttpManager.class) {
                HTTP_CONFIG = new HttpConfig(config);
                setup(HTTP_CONFIG);
                return HTTP_API;
            }
        }

        throw new NullPointerException("HttpConfig is null! ");
    }

    private static void setup(HttpConfig config) {
        HttpStack.HttpStackConfig stackConfig = new HttpStack.HttpStackConfig();
        stackConfig.setConnectTimeOut(config.getConnectTimeOut());
        stackConfig.setReadTimeOut(config.getReadTimeOut());
        stackConfig.setEnableLog(config.isEnableLog());
        // Retries are always enabled on the main stack, whatever the config says.
        stackConfig.setEnableRetry(true);
        stackConfig.setBackoffRetry(config.getBackoffRetry());
        if (config.getCacheSize() > 0) {
            stackConfig.setCache(config.getCacheDirectory(), config.getCacheSize());
        }

        HttpStackImpl dnsHttpStack = null;
        DNS = null;
        if (config.isHttpDnsFlag()) {
            // On first setup the DNS stack is built without an inner stack; later it receives the
            // current main stack as its second HttpStackImpl argument.
            if (HTTP_API == null) {
                dnsHttpStack = createDnsStack(config, null);
            } else {
                dnsHttpStack = createDnsStack(config, (HttpStackImpl) HTTP_API.getHttpClient().getStack());
            }
            DNS = new HttpDns(new HiHttpClient(dnsHttpStack), config.getGslbCacheDirectory(), config.getDeviceId());
            stackConfig.setDns(DNS);
        }

        // The main stack receives the DNS stack, which is null when HTTP DNS is off.
        HttpStackImpl httpStack = new HttpStackImpl(stackConfig, dnsHttpStack);
        HiHttpClient httpClient = new HiHttpClient(httpStack);
        HTTP_API = new HttpApiImpl(httpClient);
    }

    private static HttpStackImpl createDnsStack(HttpConfig config, HttpStackImpl dnsHttpStack) {
        HttpStack.HttpStackConfig stackConfig = new HttpStack.HttpStackConfig();
        // The DNS stack uses fixed timeouts of 500 with retries off, independent of the config's
        // timeouts.
        stackConfig.setConnectTimeOut(500);
        stackConfig.setReadTimeOut(500);
        stackConfig.setEnableLog(true);
        stackConfig.setEnableRetry(false);
        return new HttpStackImpl(stackConfig, dnsHttpStack);
    }

    public static HttpStack.Dns getDns() {
        synchronized (HttpManager.class) {
            return DNS;
        }
    }
}

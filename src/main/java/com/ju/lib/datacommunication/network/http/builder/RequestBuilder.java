/*
 * Base of the fluent request builders. It collects a URL and an ordered header list, and execute()
 * packs the method, URL, headers and the subclass's body() into a HiRequest and sends it
 * synchronously through the client. The self-typed T lets chained setters return the concrete
 * builder.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds one request and sends it with execute().
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>> {
    private final HiHttpClient mClient;
    private final String mMethod;
    private final List<String[]> mHeaders = new ArrayList<>();
    private String mUrl;

    RequestBuilder(HiHttpClient client, String method) {
        mClient = client;
        mMethod = method;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        mUrl = url;
        return self();
    }

    /** Adds a header; a header of the same name already there stays. */
    public T addHeader(String name, String value) {
        mHeaders.add(new String[]{name, value});
        return self();
    }

    /** Sets a header, replacing those of the same name. */
    public T header(String name, String value) {
        // Names are matched case-insensitively, so header("content-type", v) also removes an
        // earlier Content-Type. The iterator's remove avoids a ConcurrentModificationException.
        for (Iterator<String[]> it = mHeaders.iterator(); it.hasNext(); ) {
            if (it.next()[0].equalsIgnoreCase(name)) {
                it.remove();
            }
        }
        return addHeader(name, value);
    }

    /**
     * By default there is no body; builders that send one override this.
     */
    HiRequest.Body body() {
        return null;
    }

    public HiResponse execute() {
        // body() is called here, so a subclass builds its body at send time. The URL is passed as
        // set, and it is null if url() was never called.
        return mClient.execute(new HiRequest(mMethod, mUrl, mHeaders, body()));
    }
}

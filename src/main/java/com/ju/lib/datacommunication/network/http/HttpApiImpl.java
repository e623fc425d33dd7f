/*
 * Implements IHttpApi by handing one shared HiHttpClient to a new builder on each call, so every
 * request started here goes through the same client and stack. Builders are never reused between
 * requests.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostFormBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostStringBuilder;
import com.ju.lib.datacommunication.network.http.builder.PutBuilder;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;

import okhttp3.OkHttpClient;

/**
 * IHttpApi over one HiHttpClient.
 */
public class HttpApiImpl implements IHttpApi {
    private final HiHttpClient mClient;

    public HttpApiImpl(HiHttpClient client) {
        mClient = client;
    }

    @Override
    public GetBuilder get() {
        return new GetBuilder(mClient);
    }

    @Override
    public PostStringBuilder postString() {
        return new PostStringBuilder(mClient);
    }

    @Override
    public PostFormBuilder postForm() {
        return new PostFormBuilder(mClient);
    }

    @Override
    public PutBuilder put() {
        return new PutBuilder(mClient);
    }

    @Override
    public HiHttpClient getHttpClient() {
        return mClient;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        // The cast needs the client's stack to be an HttpStackImpl; any other HttpStack makes this
        // throw ClassCastException.
        return ((HttpStackImpl) mClient.getStack()).getOkHttpClient();
    }
}

/*
 * Builds a PUT that sends whatever HiRequest.Body the caller set. If body(...) was never called,
 * the body stays null.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

/**
 * A PUT request with the body given.
 */
public class PutBuilder extends RequestBuilder<PutBuilder> {
    private HiRequest.Body mBody;

    public PutBuilder(HiHttpClient client) {
        super(client, "PUT");
    }

    /**
     * This is an overload of the package-private body() accessor that takes a parameter; only the
     * accessor is read at execute().
     */
    public PutBuilder body(HiRequest.Body body) {
        mBody = body;
        return this;
    }

    @Override
    HiRequest.Body body() {
        return mBody;
    }
}

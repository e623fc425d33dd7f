/*
 * Forwards each HiRequest to the single HttpStack given at construction and exposes that stack, so
 * the transport depends only on which stack is passed in.
 */
package com.ju.lib.datacommunication.network.http.core;

/**
 * Sends HiRequests through an HttpStack.
 */
public class HiHttpClient {
    private final HttpStack mStack;

    public HiHttpClient(HttpStack stack) {
        mStack = stack;
    }

    public HttpStack getStack() {
        return mStack;
    }

    public HiResponse execute(HiRequest request) {
        return mStack.execute(request);
    }
}

/*
 * Sends GET with no body, because it keeps the base class's null body().
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;

/**
 * A GET request.
 */
public class GetBuilder extends RequestBuilder<GetBuilder> {
    public GetBuilder(HiHttpClient client) {
        super(client, "GET");
    }
}

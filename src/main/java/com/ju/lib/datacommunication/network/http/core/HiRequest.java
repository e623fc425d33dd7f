package com.ju.lib.datacommunication.network.http.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request: method, url, headers (in order, names may repeat) and an optional body.
 */
public class HiRequest {
    final String method;
    final String url;
    final List<String[]> headers;
    final Body body;

    public HiRequest(String method, String url, List<String[]> headers, Body body) {
        this.method = method;
        this.url = url;
        this.headers = new ArrayList<>(headers);
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    public Body getBody() {
        return body;
    }

    /**
     * A request body: its content type and the bytes it writes.
     */
    public static abstract class Body {
        public abstract String contentType();

        public abstract void writeTo(OutputStream output) throws IOException;
    }
}

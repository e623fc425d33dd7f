/*
 * Builds a POST whose body is one string written as UTF-8 under a caller-chosen content type. If
 * the caller sets neither, the body is empty with text/plain; charset=utf-8.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A POST of a text body (UTF-8) with its content type.
 */
public class PostStringBuilder extends RequestBuilder<PostStringBuilder> {
    private String mContent = "";
    private String mContentType = "text/plain; charset=utf-8";

    public PostStringBuilder(HiHttpClient client) {
        super(client, "POST");
    }

    public PostStringBuilder content(String content) {
        mContent = content;
        return this;
    }

    public PostStringBuilder contentType(String contentType) {
        mContentType = contentType;
        return this;
    }

    @Override
    HiRequest.Body body() {
        // These copies fix the content and content type when body() runs at execute(), so later
        // setter calls don't change a request that was already sent.
        final String content = mContent;
        final String contentType = mContentType;
        return new HiRequest.Body() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public void writeTo(OutputStream output) throws IOException {
                // The string is encoded at write time, once per try. A content set to null makes
                // this throw NullPointerException.
                output.write(content.getBytes(StandardCharsets.UTF_8));
            }
        };
    }
}

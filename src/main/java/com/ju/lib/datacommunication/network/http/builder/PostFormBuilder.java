/*
 * Builds a POST whose body is form fields encoded as key=value pairs joined with '&'. The fields
 * are gathered through params() and encoded only when execute() calls body().
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A POST of url-encoded form fields.
 */
public class PostFormBuilder extends RequestBuilder<PostFormBuilder> {
    /**
     * Insertion order is kept, so fields are encoded in the order they were first added. Calling
     * params() again with an existing key replaces that key's value in place.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public PostFormBuilder(HiHttpClient client) {
        super(client, "POST");
    }

    public PostFormBuilder params(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    @Override
    HiRequest.Body body() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded as UTF-8, and String.valueOf turns a null value
                // into the text "null". For example, {a: "x y", b: "&"} gives a=x+y&b=%26.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            // Only the UTF-8 encoding lookup can throw here, and Java always supports UTF-8.
            throw new IllegalStateException(e);
        }
        // The text is encoded once per body() call, so writeTo sends the same bytes on every try.
        final byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
        return new HiRequest.Body() {
            @Override
            public String contentType() {
                return "application/x-www-form-urlencoded";
            }

            @Override
            public void writeTo(OutputStream output) throws IOException {
                output.write(bytes);
            }
        };
    }
}

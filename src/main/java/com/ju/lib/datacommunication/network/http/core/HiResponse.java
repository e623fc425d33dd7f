/*
 * Holds the status code and the fully read body bytes. Text is decoded with the response's
 * charset, or with UTF-8 when none is given.
 */
package com.ju.lib.datacommunication.network.http.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A received HTTP response with its whole body read.
 */
public class HiResponse {
    private final int code;
    private final Body body;

    public HiResponse(int code, byte[] bytes, Charset charset) {
        this.code = code;
        this.body = new Body(bytes, charset != null ? charset : StandardCharsets.UTF_8);
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccessful() {
        // Only 2xx counts as success: 204 passes, while 304 and 404 do not.
        return code >= 200 && code < 300;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private final byte[] bytes;
        private final Charset charset;

        Body(byte[] bytes, Charset charset) {
            this.bytes = bytes;
            this.charset = charset;
        }

        public byte[] bytes() {
            return bytes;
        }

        public String string() {
            // Decodes a new String on each call. bytes() returns the stored array itself.
            return new String(bytes, charset);
        }
    }
}

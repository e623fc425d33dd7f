package com.ju.lib.datareport;

import java.io.Closeable;
import java.io.IOException;

class Util {
    /** Closes quietly; null is allowed. */
    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}

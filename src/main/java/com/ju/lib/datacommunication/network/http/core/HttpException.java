package com.ju.lib.datacommunication.network.http.core;

/**
 * A request that could not be carried out (no connection, timeout, bad url).
 */
public class HttpException extends RuntimeException {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.ju.lib.utils.base;

/**
 * A failure of the ju platform utilities, with an error code.
 */
public class JuPlatException extends RuntimeException {
	public final int code;

	public JuPlatException(int code, String message) {
		super(message);
		this.code = code;
	}
}

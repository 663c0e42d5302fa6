package com.zenvelio.sdk.util;

/**
 * An ad's data is missing the part that was asked for.
 */
public class AdException extends RuntimeException {

	public AdException(String message) {
		super(message);
	}
}

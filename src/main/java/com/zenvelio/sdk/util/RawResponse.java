package com.zenvelio.sdk.util;

/**
 * An ad server answer in two JSON parts: its header and its body.
 */
public class RawResponse {

	private final String header;
	private final String body;

	public RawResponse(String header, String body) {
		this.header = header;
		this.body = body;
	}

	public String getHeader() {
		return header;
	}

	public String getBody() {
		return body;
	}
}

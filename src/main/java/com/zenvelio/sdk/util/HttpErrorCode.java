/*
 * Names the kinds of failure an HTTP request can end in.
 */
package com.zenvelio.sdk.util;

public enum HttpErrorCode {
	CONNECTION_FAILURE, URI_SYNTAX_ERROR, NO_HTTP_RESPONSE, HTTP_PROTOCOL_ERROR, TRANSPORT_ERROR
}

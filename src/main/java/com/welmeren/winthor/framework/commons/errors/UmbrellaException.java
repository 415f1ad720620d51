/*
 * Unchecked exception carrying a message and its underlying cause, so callers need not declare it.
 */
package com.welmeren.winthor.framework.commons.errors;

public class UmbrellaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UmbrellaException(String message, Throwable cause) {
		super(message, cause);
	}
}

// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader), written from the app's callers: why a load failed.
package com.nostra13.universalimageloader.core.assist;

/**
 * No FailType, unlike the library's FailReason.
 */
public class FailReason {

	private final Throwable cause;

	public FailReason(Throwable cause) {
		this.cause = cause;
	}

	public Throwable getCause() {
		return cause;
	}

	@Override
	public String toString() {
		return "FailReason: " + cause;
	}
}

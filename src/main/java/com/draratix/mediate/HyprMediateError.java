package com.draratix.mediate;

/**
 * An error an adapter reports to the mediation layer: its type, a title and a message.
 */
public class HyprMediateError {

	public enum ErrorType {
		AD_ERROR,
		REWARD_ERROR
	}

	private final ErrorType errorType;
	private final String title;
	private final String message;

	public HyprMediateError(ErrorType errorType, String title, String message) {
		this.errorType = errorType;
		this.title = title;
		this.message = message;
	}

	/**
	 * Gives "AD_ERROR title: message". Tests match this by prefix, e.g. "AD_ERROR Test Mode".
	 */
	@Override
	public String toString() {
		return errorType + " " + title + ": " + message;
	}
}

package com.github.lantetra.localify;

/**
 * Callback used for asycn invocations of file loading API
 */
public interface LocalifyCallback<T> {
	/**
	 * Fires when file loading succedes
	 *
	 * @param result string retrieved from dile
	 */
	void onSuccess(T result);

	/**
	 * Fires when file loading fails
	 *
	 * @param throwable exception thrown when tried to obtain resource
	 */
	void onError(final Throwable throwable);
}

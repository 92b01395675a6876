/*
 * Callback-style file loading: each method takes a resource id or asset name plus a
 * LocalifyCallback typed to the result, and returns nothing.
 */
package com.github.lantetra.localify.api;

import com.github.lantetra.localify.LocalifyCallback;

public interface LocalifyAsync<T> {
	void loadRawFile(int resourceId, LocalifyCallback<T> callback);

	void loadAssetsFile(String assetName, LocalifyCallback<T> callback);
}

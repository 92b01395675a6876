/*
 * Synchronous loading of file contents as a String, by integer resource id or by asset name.
 */
package com.github.lantetra.localify.api;

public interface Localify {
	String loadRawFile(int resourceId);

	String loadAssetsFile(String assetName);
}

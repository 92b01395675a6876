/*
 * RxJava form of the loaders: each returns an Observable of String for a resource id or asset
 * name.
 */
package com.github.lantetra.localify.api;

import rx.Observable;

public interface LocalifyRx {
	Observable<String> loadRawFile(int resourceId);

	Observable<String> loadAssetsFile(String assetName);
}

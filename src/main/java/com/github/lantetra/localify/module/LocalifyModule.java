/*
 * Loads text from an Android raw resource or asset in three ways. The synchronous methods open the
 * stream and hand it to readText. The async extension runs those same methods on the executor. The
 * Rx extension wraps them in Observables. Every path ends in the same read-and-decode step, so an
 * I/O failure surfaces as a RuntimeException in all three.
 */
package com.github.lantetra.localify.module;

import android.content.Context;
import android.os.AsyncTask;

import com.github.lantetra.localify.LocalifyCallback;
import com.github.lantetra.localify.api.Localify;
import com.github.lantetra.localify.api.LocalifyAsync;
import com.github.lantetra.localify.api.LocalifyRx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import rx.Observable;

/**
 * Loads a raw resource or an asset file as UTF-8 text. The synchronous calls are on the module
 * itself, async() runs the load and the callback on the executor, and rx() returns Observables.
 */
public class LocalifyModule extends AbsModule<LocalifyModule.AsyncExtension, LocalifyModule.RxExtension> implements Localify {
	private final Context context;

	public LocalifyModule(Context context) {
		// Without an executor argument, work goes to AsyncTask's shared thread pool.
		this(context, AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public LocalifyModule(Context context, Executor executor) {
		super(executor);
		// Only the application context is kept, so the module does not hold on to a shorter-lived
		// context such as an activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public AsyncExtension async() {
		return extAsync;
	}

	@Override
	public RxExtension rx() {
		return extRxJava;
	}

	@Override
	AsyncExtension createAsyncExtension() {
		return new AsyncExtension();
	}

	@Override
	RxExtension createRxJavaExtension() {
		return new RxExtension();
	}

	@Override
	public String loadRawFile(int resourceId) {
		try {
			// An unknown id makes openRawResource throw Resources.NotFoundException, which is
			// unchecked and is not caught here.
			return readText(context.getResources().openRawResource(resourceId));
		} catch (IOException e) {
			// The overriding method cannot declare the checked IOException, so it is wrapped; the
			// async path passes it to onError and fromCallable emits it as an error.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String loadAssetsFile(String assetName) {
		try {
			return readText(context.getAssets().open(assetName));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the whole stream and closes it.
	 */
	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// read returns -1 only at end of stream; a 10000-byte file could take chunks of 4096,
			// 4096 and 1808 bytes.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoding once after all bytes are collected keeps a multi-byte UTF-8 character from
			// being split at a buffer edge; an empty stream gives "".
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}

	public class AsyncExtension extends Async implements LocalifyAsync<String> {
		@Override
		public void loadRawFile(final int resourceId, LocalifyCallback<String> callback) {
			run(() -> LocalifyModule.this.loadRawFile(resourceId), callback);
		}

		@Override
		public void loadAssetsFile(final String assetName, LocalifyCallback<String> callback) {
			run(() -> LocalifyModule.this.loadAssetsFile(assetName), callback);
		}

		private void run(final Callable<String> load, final LocalifyCallback<String> callback) {
			// Both the load and the callback run on the executor thread, not the main thread.
			executor.execute(() -> {
				String result;
				try {
					result = load.call();
				} catch (Throwable t) {
					// Any Throwable from the load ends here. An exception thrown by onSuccess is
					// outside the try and is not reported to onError.
					callback.onError(t);
					return;
				}
				callback.onSuccess(result);
			});
		}
	}

	public class RxExtension extends Rx implements LocalifyRx {
		@Override
		public Observable<String> loadRawFile(final int resourceId) {
			// Nothing is read until subscription, and each subscription reads the resource again
			// on the subscribing thread unless a scheduler is applied.
			return Observable.fromCallable(() -> LocalifyModule.this.loadRawFile(resourceId));
		}

		@Override
		public Observable<String> loadAssetsFile(final String assetName) {
			return Observable.fromCallable(() -> LocalifyModule.this.loadAssetsFile(assetName));
		}
	}
}

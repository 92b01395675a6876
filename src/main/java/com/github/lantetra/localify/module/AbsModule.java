/*
 * Generic base holding an Executor and one async and one RxJava extension object, built once by
 * subclass factory methods during construction and exposed through async() and rx().
 */
package com.github.lantetra.localify.module;

import java.util.concurrent.Executor;

abstract class AbsModule<A extends AbsModule.Async, R extends AbsModule.Rx> {
	final A extAsync;
	final R extRxJava;
	final Executor executor;

	/**
	 * The executor is set before the factories are called so their overrides can read it; those
	 * overrides run before any subclass constructor body, so subclass fields are still unset
	 * there.
	 */
	AbsModule(Executor executor) {
		this.executor = executor;
		extAsync = createAsyncExtension();
		extRxJava = createRxJavaExtension();
	}

	public abstract A async();

	public abstract R rx();

	abstract A createAsyncExtension();

	abstract R createRxJavaExtension();

	class Async {
	}

	class Rx {
	}
}

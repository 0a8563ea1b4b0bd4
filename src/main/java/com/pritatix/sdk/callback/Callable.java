/*
 * A one-method callback that delivers an asynchronous result of type T.
 */
package com.pritatix.sdk.callback;

public interface Callable<T> {
	void call(T result);
}

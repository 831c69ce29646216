/*
 * Runnable constructed with a LoadTask argument, which it does not store.
 */
package com.valbelor.sandbox;

final class LoadCompleteCallback implements Runnable {
	LoadCompleteCallback(LoadTask task) {
	}

	@Override
	public final void run() {
	}

}

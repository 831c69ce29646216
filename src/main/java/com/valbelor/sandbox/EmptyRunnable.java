/*
 * A Runnable that ignores its WorldLoadTask argument and does nothing.
 */
package com.valbelor.sandbox;

final class EmptyRunnable implements Runnable {
	EmptyRunnable(final WorldLoadTask loadTask) {
	}

	@Override
	public final void run() {
	}
}

/*
 * Receives a finished load task and, when run, performs no work.
 */
package com.valbelor.sandbox;

final class CompletionTask implements Runnable {
	CompletionTask(LoadTask task) {
		
	}
	@Override
	public final void run() {
		
	}
}

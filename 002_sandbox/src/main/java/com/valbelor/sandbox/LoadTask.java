package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;

import java.io.IOException;

/**
 * Loads run off the render thread. Even after an IOException, loading is cleared and completion is
 * posted.
 */
final class LoadTask implements Runnable {
	private LoadingIndicator indicator;
	
	LoadTask(LoadingIndicator indicator) {
		this.indicator = indicator;
	}
	@Override
	public final void run() {
		indicator.loading = true;
		try {			
			DataLoader.process();
			Game2.worldState.process();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		indicator.loading = false;
		indicator.loading = false;
		Gdx.app.postRunnable(new CompletionTask(this));
	}
}

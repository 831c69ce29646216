package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;

import java.io.IOException;

/**
 * Loads run off the render thread. Even after an IOException, loading is cleared and completion is
 * posted.
 */
final class LoadTask implements Runnable {
	private LoadingIndicator indicator;
	/** The older spinner, when it started the task; its done flag plays the part of loading. */
	private LoadingAnimation animation;
	
	LoadTask(LoadingIndicator indicator) {
		this.indicator = indicator;
	}

	LoadTask(LoadingAnimation animation) {
		this.animation = animation;
	}
	@Override
	public final void run() {
		setLoading(true);
		try {			
			DataLoader.process();
			Game2.worldState.process();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		setLoading(false);
		Gdx.app.postRunnable(new CompletionTask(this));
	}

	private void setLoading(boolean loading) {
		if (animation != null) {
			animation.done = loading;
		} else {
			indicator.loading = loading;
		}
	}
}

package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;

import java.io.IOException;

final class LoadTask implements Runnable {
	private LoadingAnimation owner;

	LoadTask(LoadingAnimation parent) {
		owner = parent;
	}

	@Override
	public final void run() {
		// done stays raised for the whole run and is cleared even after an IOException.
		this.owner.done = true;
		try {
			DataLoader.process();
			Game2.current.process();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.owner.done = false;

		this.owner.done = false;
		Gdx.app.postRunnable(new LoadCompleteCallback(this));
	}
}

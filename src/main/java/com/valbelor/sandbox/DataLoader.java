package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;

/**
 * Keeps the settings in settings.json in local storage. The constructor writes the current
 * settings there when the file is missing, so start-up can always read it.
 */
public final class DataLoader {
	public static DataLoader instance;
	public static FileHandle settingsFile;
	public static Json json;

	public DataLoader() {
		instance = this;
		json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		json.setIgnoreUnknownFields(true);
		// Every field is written; a prototype would be a new Settings, which takes over Settings.instance.
		json.setUsePrototypes(false);
		settingsFile = Gdx.files.local("settings.json");
		if (!settingsFile.exists()) {
			save();
		}
	}

	/** Writes the settings. Runs on exit. */
	public static void save() {
		settingsFile.writeString(json.prettyPrint(Settings.instance), false);
	}

	/** Reads the settings back into the current settings object. */
	public static void load() {
		if (settingsFile.exists()) {
			json.readFields(Settings.instance, new com.badlogic.gdx.utils.JsonReader().parse(settingsFile));
		}
	}

	/** The autosave of the settings, run every 120 s with the world's. */
	public static void process() throws IOException {
		save();
	}
}

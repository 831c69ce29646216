package com.valbelor.sandbox;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Random;

/**
 * Plain-Java Gdx.files (internal files from assets/, local files in a fresh temporary folder),
 * Gdx.graphics and Gdx.app, and the tables the world is built from, so a world can be made without
 * a display.
 */
final class FakeWorldFiles {
    static File install() throws Exception {
        File local = java.nio.file.Files.createTempDirectory("sandbox-local").toFile();
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
                (p, m, a) -> new FileHandle(new File(m.getName().equals("local") ? local : new File("assets"), (String) a[0])));
        Gdx.graphics = (Graphics) fake(Graphics.class);
        Gdx.app = (Application) fake(Application.class);
        Settings.instance = new Settings();
        new TileSet();
        TileAutotiler.instance = new TileAutotiler();
        SandboxGame.random = new Random();
        return local;
    }

    private static Object fake(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            return null;
        });
    }
}

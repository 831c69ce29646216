package com.valbelor.sandbox;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Plain-Java Gdx.audio and Gdx.files, so Sounds loads without a sound device. */
final class FakeAudio {
    /** Every sound and music loaded, in order, with what was done to it. */
    static final List<FakeAudio> loaded = new ArrayList<>();

    final String name;
    int plays;
    boolean playing;
    Music.OnCompletionListener listener;
    Object proxy;

    private FakeAudio(String name) {
        this.name = name;
    }

    static void install() {
        loaded.clear();
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
                (p, m, a) -> new FileHandle(new File("assets", (String) a[0])));
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] {Audio.class},
                (p, m, a) -> create(((FileHandle) a[0]).name(), m.getName().equals("newMusic") ? Music.class : Sound.class));
    }

    private static Object create(String name, Class<?> type) {
        FakeAudio audio = new FakeAudio(name);
        loaded.add(audio);
        audio.proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            switch (m.getName()) {
                case "play": audio.plays++; audio.playing = true; return type == Sound.class ? 1L : null;
                case "stop": audio.playing = false; return null;
                case "isPlaying": return audio.playing;
                case "setOnCompletionListener": audio.listener = (Music.OnCompletionListener) a[0]; return null;
                default: return m.getReturnType() == boolean.class ? false : m.getReturnType() == long.class ? 0L : null;
            }
        });
        return audio.proxy;
    }

    static FakeAudio of(Object soundOrMusic) {
        for (FakeAudio audio : loaded) if (audio.proxy == soundOrMusic) return audio;
        return null;
    }

    /** The track reaches its end. */
    void finish() {
        playing = false;
        listener.onCompletion((Music) proxy);
    }
}

package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Samsung's handset sound API, which no registry serves.
 * Holds only what HFighter calls: a clip is read from the named resource
 * (IOException where it is absent, as on the handset); nothing is played aloud.
 */
public class AudioClip {

    public AudioClip(int type, String file) throws IOException {
        InputStream in = AudioClip.class.getResourceAsStream(file);
        if (in == null) {
            throw new IOException("no such clip: " + file);
        }
        in.close();
    }

    /**
     * Plays nothing, unlike Samsung's class, which sounds the clip.
     */
    public void play(int loop, int volume) {
    }

    public void stop() {
    }
}

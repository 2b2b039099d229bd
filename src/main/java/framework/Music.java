/*
 * Plays music.wav from the assets as one endlessly looping SoundPool stream. loadSounds must run
 * before play can start anything. streamId 0 marks that nothing plays, and play and stop both
 * check it, so repeated calls do nothing.
 */
package framework;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.IOException;

/** The app's background music: one looping sound from the assets. */
public class Music {
    private final AssetManager assets;
    private final SoundPool pool = new SoundPool.Builder().setAudioAttributes(new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME).build()).build();
    /**
     * Stays -1 until loadSounds stores the pool's id, and play does nothing while it is -1.
     */
    private int soundId = -1;
    private int streamId;

    public Music(AssetManager assets) {
        this.assets = assets;
    }

    public void loadSounds() throws IOException {
        try (AssetFileDescriptor music = assets.openFd("music.wav")) {
            soundId = pool.load(music, 1);
        }
    }

    public boolean isPlaying() {
        return streamId != 0;
    }

    public void play() {
        if (soundId != -1 && streamId == 0) {
            // A loop count of -1 repeats forever. SoundPool returns 0 when it cannot play, which
            // leaves isPlaying false.
            streamId = pool.play(soundId, 1, 1, 1, -1, 1);
        }
    }

    public void stop() {
        if (streamId != 0) {
            pool.stop(streamId);
            streamId = 0;
        }
    }

    /** Plays again what a screen stopped when it was hidden. */
    public void restore(boolean stopped) {
        if (stopped) {
            play();
        }
    }
}

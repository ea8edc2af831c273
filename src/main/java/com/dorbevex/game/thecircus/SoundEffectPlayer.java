/*
 * Loads nine short clips into a SoundPool at construction, keyed 0 to 8, and plays one by index at
 * the current music-stream volume. The keys map to the sound ids that SoundPool.load returns, and
 * release frees the pool.
 */
package com.dorbevex.game.thecircus;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public final class SoundEffectPlayer {

    private Context context;
    private SoundPool soundPool;
    private HashMap sounds;

    public SoundEffectPlayer(final Context context) {
        this.context = context;
        // At most 10 streams play at once on the music stream; the last argument is the
        // sample-rate conversion quality.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        sounds = new HashMap();
        // load works in the background, so a play right after construction may be silent until
        // loading ends.
        sounds.put(0, soundPool.load(this.context, R.raw.welcome, 1));
        sounds.put(1, soundPool.load(this.context, R.raw.die, 1));
        sounds.put(2, soundPool.load(this.context, R.raw.pause, 1));
        sounds.put(3, soundPool.load(this.context, R.raw.score, 1));
        sounds.put(4, soundPool.load(this.context, R.raw.win, 1));
        sounds.put(5, soundPool.load(this.context, R.raw.jump2, 1));
        sounds.put(6, soundPool.load(this.context, R.raw.jump4, 1));
        sounds.put(7, soundPool.load(this.context, R.raw.jump4b, 1));
        
        sounds.put(8, soundPool.load(this.context, R.raw.background1, 1));
    }

    public final void release() {
        if(soundPool != null)
            soundPool.release();
    }

    public final void playSound(final int index) {

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The volume is read on each call, so media volume changes apply to the next effect; 10 of
        // 15 gives about 0.67.
        final float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // index must be 0 to 8, because any other value gives null and unboxing throws
        // NullPointerException. Priority 1 and loop 0 play the clip once at normal rate.
        soundPool.play((Integer)sounds.get(index), volume, volume, 1, 0, 1.0f);
    }
}

/*
 * Plays music through one MediaPlayer at a time, mapping small integer track ids to raw resources.
 * playSounds2 starts the requested track, stopSounds2 only halts playback and leaves the player
 * for later reuse or release, and release frees the current player. The volume is read from the
 * music stream once, when the object is built, and applied to every track.
 */
package com.dorbevex.game.thecircus;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;

public final class MusicPlayer {

    //Track IDs
    public static int TRACK_BACKGROUND1 = 0;
    public static int TRACK_BACKGROUND2 = 1;
    /**
     * This id is private, yet it is still in the map, so outside callers can reach it only by
     * passing 2 directly.
     */
    private static int TRACK_BACKGROUND2_FAST = 2;
    public static int TRACK_BACKGROUND5 = 3;
    public static int TRACK_WELCOME = 4;

    /**
     * The raw map holds autoboxed Integer track ids mapped to resource ids, and reads cast the
     * values back.
     */
    private HashMap tracks;
    private MediaPlayer player;
    private Context context;
    private float volume; 

    public MusicPlayer(final Context context) {
        this.context = context;
        tracks = new HashMap();
        tracks.put(TRACK_BACKGROUND1, R.raw.background1);
        tracks.put(TRACK_BACKGROUND2, R.raw.background2);
        tracks.put(TRACK_BACKGROUND2_FAST, R.raw.background2fast);
        tracks.put(TRACK_BACKGROUND5, R.raw.background5);
        tracks.put(TRACK_WELCOME, R.raw.welcome);

        final AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // The float cast on the numerator gives a fractional ratio: current 6 of max 15 yields
        // 0.4. It is never read again, so later volume changes do not reach the music.
        volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public final void stopSounds2() {
        if(player != null)
            try {
                // stop is called only while playing, and an IllegalStateException from the player
                // is logged and swallowed.
                if(player.isPlaying())
                    player.stop();
            } catch (final IllegalStateException e) {
                Log.v(getClass().getName(), "stopSounds() exception");
                e.printStackTrace();
            }
    }

    public final void playSounds2(final int sound, final boolean loop) {

    	// An id with no entry gives null, and unboxing it throws NullPointerException before the
    	// old player is touched.
    	final int track = (Integer) tracks.get(sound);
        // Each call replaces player and releases the one it replaces, so only the latest is kept.
        if(player != null)
            player.release();
        player = MediaPlayer.create(context, track);
        try {
            // An IllegalStateException from these calls is logged, and the track then does not
            // play.
            player.setLooping(loop);
            player.setVolume(volume, volume);
            player.start();
        } catch (final IllegalStateException e) {
            Log.v(getClass().getName(), "playSounds() exception");
            e.printStackTrace();
        }
    }

    public final void release() {
        // Frees the current player if one was ever created.
        if(player != null)
            player.release();
    }
}

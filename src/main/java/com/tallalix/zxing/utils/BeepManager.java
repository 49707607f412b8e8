/*
 * Beeps and vibrates once per decoded code, building the media player lazily and throwing it away
 * after a playback error. updatePrefs reads the ringer mode and builds a player only when beeping
 * is allowed and none exists yet. playBeepSoundAndVibrate runs updatePrefs again whenever the
 * player is null, so a failed build or a closed player is retried on the next call. playBeep is
 * re-read only while no player exists. The methods that touch mediaPlayer and playBeep are
 * synchronized on the manager.
 */
package com.tallalix.zxing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.tallalix.zxing.R;

import java.io.IOException;

/**
 * Plays the beep (raw/beep) and vibrates briefly when a code is read. The beep is left out while
 * the phone is silent or on vibrate.
 */
public final class BeepManager implements MediaPlayer.OnErrorListener {
    private static final String TAG = BeepManager.class.getSimpleName();
    /**
     * setVolume takes a 0..1 scale, so both channels play at a tenth of the stream's level.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    private synchronized void updatePrefs() {
        playBeep = shouldBeep(activity);
        if (playBeep && mediaPlayer == null) {
            // While this activity is in front, the hardware volume keys adjust the music stream.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = buildMediaPlayer(activity);
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (mediaPlayer == null) {
            updatePrefs();
        }
        // The player is still null here when its build failed; then the call only vibrates.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // Vibration happens whatever the ringer mode or beep state.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private static boolean shouldBeep(Context context) {
        AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing audio service counts as the normal mode, so the beep stays on.
        return audioService == null || audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    private MediaPlayer buildMediaPlayer(Context context) {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
            try {
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                // The descriptor is closed right after setDataSource, whether or not that call
                // threw.
                file.close();
            }
            player.setOnErrorListener(this);
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            player.setLooping(false);
            player.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            // prepare is synchronous, so start can be called at once on a later scan.
            player.prepare();
            return player;
        } catch (IOException | Resources.NotFoundException e) {
            Log.w(TAG, e);
            // The half-built player is released, and null leaves mediaPlayer empty so the next
            // play tries again.
            player.release();
            return null;
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        // The player cannot be used any more: no beep from now on.
        close();
        // Returning true marks the error handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    /**
     * After close, the next playBeepSoundAndVibrate builds a fresh player if the ringer mode
     * allows it.
     */
    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

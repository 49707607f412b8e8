/*
 * Plays looping voice prompts for liveness actions through one shared MediaPlayer. getInstance
 * returns a single instance created through a holder class. playNotice maps an action type to a
 * raw sound, and startPlayback replaces any current player after taking audio focus. Prompts loop
 * until release stops the player and gives the focus back, so release must follow the last prompt.
 */
package com.netease.epay.sdk.face.support;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.netease.epay.sdk.face.R;

public final class NoticePlayer {

    /**
     * The holder class is initialized only on the first getInstance, and class initialization runs
     * once, so exactly one instance exists.
     */
    static class InstanceHolder {
        private static final NoticePlayer instance = new NoticePlayer();
    }

    private NoticePlayer() {

    }

    public static NoticePlayer getInstance() {
        return InstanceHolder.instance;
    }

    private MediaPlayer player = null;

    private AudioManager audioManager = null;

    private final AudioManager.OnAudioFocusChangeListener focusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };

    /**
     * A second call does nothing once both fields are null. An IllegalStateException from the
     * player is logged, so the field is still cleared and focus is still abandoned.
     */
    public void release() {
        if (player != null) {
            player.setOnPreparedListener(null);
            try {
                player.stop();
                player.reset();
                player.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            player = null;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
            audioManager = null;
        }
    }

    public void playNotice(Context context, int actionType) {
        // Types 0 to 3 map to the blink, mouth, yaw and nod prompts. Any other value plays nothing
        // and leaves the current prompt running.
        switch (actionType) {
            case 0: // eye
                startPlayback(context, R.raw.epaysdk_notice_blink);
                break;
            case 1: // mouth
                startPlayback(context, R.raw.epaysdk_notice_mouth);
                break;
            case 2: // yaw
                startPlayback(context, R.raw.epaysdk_notice_yaw);
                break;
            case 3: // nod
                startPlayback(context, R.raw.epaysdk_notice_nod);
                break;
            default:
                break;
        }
    }

    private void startPlayback(Context context, int fileId) {
        if (player != null) {
            try {
                player.stop();

                player.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            player = null;
        }

        // Focus is requested through the application context's audio service for the music stream
        // with full gain. The manager is kept so release can abandon that focus.
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        audioManager = am;

        // MediaPlayer.create returns null when the resource cannot be prepared; then no sound
        // plays, but focus stays held until release.
        player = MediaPlayer.create(context, fileId);
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

}

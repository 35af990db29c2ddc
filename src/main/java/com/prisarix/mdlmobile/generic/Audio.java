package com.prisarix.mdlmobile.generic;

import android.media.MediaPlayer;

import com.prisarix.mdlmobile.application.MdlMobile;

/**
 * Plays the app's short raw sounds, one player per sound, released when it ends.
 */
public class Audio {

    public static void play(int rawRes) {
        // create returns null when the sound can't be prepared; the beep is then skipped.
        MediaPlayer player = MediaPlayer.create(MdlMobile.getContext(), rawRes);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}

/*
 * A single player whose state is mediaPlayer, currentPath and paused, describing the one voice
 * message being played. start either resumes the same path when it is paused, or stops the current
 * player and prepares a new one asynchronously. stop releases the player and notifies only the
 * listeners registered for the stopped path.
 */
package com.instabug.library.internal.media;

import android.media.MediaPlayer;

import androidx.annotation.Nullable;

import com.instabug.library.util.InstabugSDKLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one voice message at a time; starting another, or reaching the end, stops the one before
 * and tells the listeners of its path.
 */
public class AudioPlayer {

    public abstract static class OnStopListener {
        final String path;

        public OnStopListener(String path) {
            this.path = path;
        }

        public abstract void onStop();
    }

    private final List<OnStopListener> stopListeners = new ArrayList<>();
    @Nullable
    private MediaPlayer mediaPlayer;
    @Nullable
    private String currentPath;
    private boolean paused;

    public void addOnStopListener(OnStopListener listener) {
        stopListeners.add(listener);
    }

    public void start(String path) {
        // Resuming needs the same path, a prior pause and a live player; otherwise playback
        // restarts from the beginning.
        if (path.equals(currentPath) && paused && mediaPlayer != null) {
            paused = false;
            mediaPlayer.start();
            return;
        }
        // Stopping first notifies the previous path's listeners, before the new path is set.
        stop();
        currentPath = path;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setDataSource(path);
            // Playback begins only when the asynchronous preparation completes.
            player.setOnPreparedListener(MediaPlayer::start);
            // On completion, stop releases the player and notifies that path's listeners, just as
            // switching to another path does.
            player.setOnCompletionListener(mp -> stop());
            player.prepareAsync();
        } catch (Exception e) {
            InstabugSDKLogger.e("IBG-Core", "Couldn't play " + path + ": " + e.getMessage());
            // A failed setup is cleaned up in the same way, so the path's listeners are told it
            // stopped.
            stop();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        String stopped = currentPath;
        currentPath = null;
        paused = false;
        // Nothing was playing, so no listener is told.
        if (stopped == null) return;
        // Iterates over a copy, so a listener may add listeners during onStop.
        for (OnStopListener listener : new ArrayList<>(stopListeners)) {
            if (stopped.equals(listener.path)) listener.onStop();
        }
    }
}

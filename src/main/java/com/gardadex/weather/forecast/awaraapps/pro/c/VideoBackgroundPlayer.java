/*
 * Plays a looping background video from a raw resource in a VideoView. setupListeners must run
 * first, because its prepared listener captures the MediaPlayer, turns on looping and starts
 * playback only when playWhenReady was set. switchVideo and reload set that flag and load an
 * android.resource URI built from the package name and resource id. pause acts on the player
 * captured at preparation.
 */
package com.gardadex.weather.forecast.awaraapps.pro.c;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

public class VideoBackgroundPlayer {

    private VideoView videoView;
    private MediaPlayer mediaPlayer;
    private int rawResId = 0;
    private String packageName;
    private boolean playWhenReady = false;

    public VideoBackgroundPlayer(VideoView videoView, String packageName) {
        this.packageName = packageName;
        this.videoView = videoView;
    }

    public void setRawResId(int rawResId) {
        this.rawResId = rawResId;
    }

    public void setupListeners() {
        if (videoView == null) {
            return;
        }
        videoView.setOnErrorListener((mp, what, extra) -> false);
        videoView.setOnPreparedListener(mp -> {
            if (mp != null) {
                mediaPlayer = mp;
                mediaPlayer.setLooping(true);
                // The flag is cleared after starting, so a later prepare without a new request
                // does not auto-start.
                if (rawResId != 0 && playWhenReady) { // Check for playWhenReady
                    videoView.start();
                    playWhenReady = false;
                }
            }
        });
    }

    private void loadVideo() {
        Uri videoUri = Uri.parse("android.resource://" + packageName + "/" + rawResId);
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();
    }

    public void switchVideo(int newResId) {
        // Asking for the video already set does nothing, so the current one keeps playing without
        // a reload.
        if (videoView == null || this.rawResId == newResId) {
            return;
        }
        playWhenReady = true;
        this.rawResId = newResId;
        loadVideo();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void reload() {
        if (videoView == null || rawResId == 0) {
            return;
        }
        playWhenReady = true;
        loadVideo();
    }
}

package com.xys.libzxing.zxing.utils;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the spoken prompts: an audio URL from the text2audio service, or a bundled clip. Called on
 * the UI thread, so the player prepares asynchronously and starts when ready. A new sound stops
 * and releases the one before; a finished or failed one is released.
 */
public class SoundManage {
    private static final String TAG = "SoundManage";
    private MediaPlayer player;

    public void playUrl(String url) throws IOException {
        MediaPlayer mp = newPlayer();
        mp.setDataSource(url);
        mp.prepareAsync();
    }

    /** Plays the clip and closes the descriptor; a clip that cannot be opened is skipped. */
    public void playLocalUrl(AssetFileDescriptor afd) {
        MediaPlayer mp = newPlayer();
        try {
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mp.prepareAsync();
        } catch (IOException e) {
            Log.w(TAG, "clip not played", e);
            stop();
        } finally {
            try {
                afd.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private MediaPlayer newPlayer() {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                p.start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                release(p);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                release(p);
                return true;
            }
        });
        player = mp;
        return mp;
    }

    private void stop() {
        if (player != null) {
            release(player);
        }
    }

    private void release(MediaPlayer p) {
        p.release();
        if (player == p) {
            player = null;
        }
    }
}

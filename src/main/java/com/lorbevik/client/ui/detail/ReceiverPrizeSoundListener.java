/*
 * Starts the suono_premio player StampReceiver creates when a broadcast fills the card exactly,
 * and schedules ReceiverPrizeVolumeRestorer to restore the saved music volume.
 */
package com.lorbevik.client.ui.detail;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

class ReceiverPrizeSoundListener implements MediaPlayer.OnPreparedListener {

    final MediaPlayer mediaPlayer;
    final AudioManager audioManager;
    final int originalVolume;

    ReceiverPrizeSoundListener(DetailActivity.StampReceiver stampReceiver, MediaPlayer mediaPlayer, AudioManager audioManager, int originalVolume) {
        this.mediaPlayer = mediaPlayer;
        this.audioManager = audioManager;
        this.originalVolume = originalVolume;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        // The handler uses the calling thread's looper; the restore runs 6000 ms after playback
        // starts.
        final Handler handler = new Handler();
        handler.postDelayed(new ReceiverPrizeVolumeRestorer(this), 6000);
    }
}

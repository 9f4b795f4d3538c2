/*
 * Starts the suono_timbro player ReceiverDialogClickListener creates for several leftover points.
 * It keeps the click listener because ReceiverDialogStampVolumeRestorer reads the saved volume
 * from there.
 */
package com.lorbevik.client.ui.detail;

import android.media.MediaPlayer;
import android.os.Handler;

class ReceiverDialogStampSoundListener implements MediaPlayer.OnPreparedListener {

    final ReceiverDialogClickListener dialogListener;
    final MediaPlayer mediaPlayer;

    ReceiverDialogStampSoundListener(ReceiverDialogClickListener dialogListener, MediaPlayer mediaPlayer) {
        this.dialogListener = dialogListener;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        final Handler handler = new Handler();
        // The handler uses the calling thread's looper; the restore runs 6000 ms after playback
        // starts.
        handler.postDelayed(new ReceiverDialogStampVolumeRestorer(this), 6000);
    }
}

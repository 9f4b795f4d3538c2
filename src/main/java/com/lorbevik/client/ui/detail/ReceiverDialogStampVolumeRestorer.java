/*
 * Restores the music volume that StampReceiver saved before its prize sound, reached through the
 * dialog's click listener, because the dialog's stamp path never sets a volume of its own.
 */
package com.lorbevik.client.ui.detail;

import android.media.AudioManager;

class ReceiverDialogStampVolumeRestorer implements Runnable {

    final ReceiverDialogStampSoundListener soundListener;

    ReceiverDialogStampVolumeRestorer(ReceiverDialogStampSoundListener soundListener) {
        this.soundListener = soundListener;
    }

    @Override
    public void run() {
        if(soundListener.dialogListener.audioManager != null) {
            // Flags 0 change the volume without showing any volume UI.
            soundListener.dialogListener.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, soundListener.dialogListener.originalVolume, 0);
        }
    }

}

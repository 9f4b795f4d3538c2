/*
 * Puts the music stream back to the volume ReceiverStampSoundListener saved, unless that listener
 * holds no AudioManager.
 */
package com.lorbevik.client.ui.detail;

import android.media.AudioManager;

class ReceiverStampVolumeRestorer implements Runnable {

    final ReceiverStampSoundListener soundListener;

    ReceiverStampVolumeRestorer(ReceiverStampSoundListener soundListener) {
        this.soundListener = soundListener;
    }

    @Override
    public void run() {
        if(soundListener.audioManager != null) {
            // Flags 0 change the volume without showing any volume UI.
            soundListener.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, soundListener.originalVolume, 0);
        }
    }

}

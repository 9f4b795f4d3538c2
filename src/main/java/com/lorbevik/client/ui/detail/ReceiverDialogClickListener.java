/*
 * Handles OK on the dialog StampReceiver opens when a broadcast overshoots the card. It works out
 * the points the full card could not take and records each through the activity's onResult. It
 * then plays a sound and reopens the detail with pointsValue set for the new card. It keeps the
 * receiver for its activity, and keeps the volume the receiver saved so that
 * ReceiverDialogStampVolumeRestorer can put it back.
 */
package com.lorbevik.client.ui.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.loyalty.model.ResponseStatus;

import com.lorbevik.client.R;
import com.lorbevik.client.navigation.ActivityNavigator;

class ReceiverDialogClickListener implements DialogInterface.OnClickListener {

    final DetailActivity.StampReceiver receiver;
    final int multiplier;
    final AudioManager audioManager;
    final int originalVolume;

    ReceiverDialogClickListener(DetailActivity.StampReceiver stampReceiver, int multiplier, AudioManager audioManager, int originalVolume) {
        this.receiver = stampReceiver;
        this.multiplier = multiplier;
        this.audioManager = audioManager;
        this.originalVolume = originalVolume;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The leftover is the multiplier minus the points StampReceiver already applied. For
        // example, multiplier 5 with 2 applied leaves 3: i 0 resets the stamp card, and i 1 and i
        // 2 each add one.
        int pointsToAdd = multiplier - receiver.activity.pointsToAdd;
        // Each leftover point is recorded locally through onResult before the detail is reopened:
        // the first empties the full card, the others count on the new one.
        for (int i = 0; i < pointsToAdd; i++) {
            receiver.activity.card.pointsValue = i;
            ResponseStatus responseStatus = new ResponseStatus();
            responseStatus.setResponseCode(200L);
            receiver.activity.onResult(responseStatus);
        }
        // Each player is released once its sound has played.
        MediaPlayer.OnCompletionListener release = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        };
        // A single leftover point only empties the card: the suono_svuota sound plays at volume 60
        // and the detail reopens with 0 points. Otherwise suono_timbro plays without a volume
        // change, and the detail reopens with one point fewer than the leftover, 2 in the example
        // above.
        if(pointsToAdd == 1) {
            AudioManager audio = (AudioManager) receiver.activity.getSystemService(Context.AUDIO_SERVICE);
            int originalVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 60, 0);
            final MediaPlayer mp = MediaPlayer.create(receiver.activity,R.raw.suono_svuota);
            mp.setOnCompletionListener(release);
            mp.setOnPreparedListener(new ReceiverDialogPrizeSoundListener(this, mp, audio, originalVolume));
            receiver.activity.card.pointsValue = 0;
            ActivityNavigator.openDetail(receiver.activity, receiver.activity.card, true, false);
        } else {
            final MediaPlayer mp = MediaPlayer.create(receiver.activity,R.raw.suono_timbro);
            mp.setOnCompletionListener(release);
            mp.setOnPreparedListener(new ReceiverDialogStampSoundListener(this, mp));
            // The first leftover point empties the full card, the others go onto the new one.
            receiver.activity.card.pointsValue = pointsToAdd - 1;
            ActivityNavigator.openDetail(receiver.activity, receiver.activity.card, true, true);
        }
    }

}

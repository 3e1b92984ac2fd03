/*
 * Turns system broadcasts into playback commands. An unplugged headset ("audio becoming noisy")
 * pauses playback, and media-button key-downs pause, resume, skip forward or skip back through the
 * shared PlaybackController. After each pause or resume it posts a local "no.rensavo.HEADSET"
 * broadcast so the player screens can show the new state.
 */
package no.rensavo.lib.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.events.HeadsetEvent;
import no.rensavo.lib.utils.Logger;

/**
 * Receiver for media buttons and headset unplugging that drives the PlaybackController and tells
 * the player screens the new play/pause state ("no.rensavo.HEADSET").
 */
public class BeatRemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // get() builds the controller on its first call, so this works even before any screen has
        // used it.
        PlaybackController playbackController = PlaybackController.get();

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            // Unplugging the headset only pauses; it never starts playback.
            if (playbackController.isPlaying()) {
                Logger.i(".playback      ", "BeatRemoteControlReceiver - headset unplugged");
                playbackController.pause();
                sendHeadsetEvent(2);
            }
            return;
        }

        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key-down is handled, so each press acts once.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        Logger.i(".playback      ", "BeatRemoteControlReceiver - key " + event.getKeyCode());
        // Key codes not listed are ignored; next and previous send no headset event.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The toggle reads the current state, so one button both pauses and resumes.
                if (playbackController.isPlaying()) {
                    playbackController.pause();
                    sendHeadsetEvent(2);
                } else {
                    playbackController.resume();
                    sendHeadsetEvent(1);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                playbackController.resume();
                sendHeadsetEvent(1);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                playbackController.pause();
                sendHeadsetEvent(2);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                playbackController.next();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                playbackController.prev();
                break;
        }
    }

    /**
     * type 1: playing, 2: paused.
     */
    private void sendHeadsetEvent(int type) {
        Intent intent = new Intent("no.rensavo.HEADSET");
        intent.putExtra("HeadsetEvent", new HeadsetEvent(type));
        // LocalBroadcastManager delivers only inside this app's process.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }
}

/*
 * Declares the playback calls a player screen makes: play, pause, seek, position, buffering and
 * skipping between tracks.
 */
package no.rensavo.lib.interfaces;

/**
 * Transport controls a player UI offers.
 */
public interface IMediaPlayerControl {
    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    void seekTo(int pos);

    boolean isPlaying();

    int getBufferPercentage();

    void next();

    void prev();
}

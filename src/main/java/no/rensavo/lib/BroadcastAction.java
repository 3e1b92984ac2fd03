package no.rensavo.lib;

/**
 * Actions that travel with a request to put an album or a playlist into the play queue.
 */
public class BroadcastAction {

    public enum CustomAction {
        PLAY_NOW, PLAY_NEXT, PLAY_LATER, SHUFFLE_PLAY
    }
}

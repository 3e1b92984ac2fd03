package no.rensavo.lib.utils;

/**
 * Analytics events of the player and the settings screen. Google Analytics has no service this
 * build reaches, so tracking stays off and the events are only logged when it is switched on.
 */
public class GAHelper {

    public static boolean ENABLED = false;

    private static final String TAG = ".analytics     ";

    public static void sendPlayer(String action, String trackId) {
        send("Player", action, trackId);
    }

    public static void sendSettings(String action, Object value) {
        send("Settings", action, value == null ? null : String.valueOf(value));
    }

    private static void send(String category, String action, String label) {
        if (!ENABLED) {
            return;
        }
        Logger.d(TAG, category + ": " + action + (label != null ? " (" + label + ")" : ""));
    }
}

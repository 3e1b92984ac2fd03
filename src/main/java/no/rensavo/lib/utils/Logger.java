/*
 * Static logging facade. Every call writes to logcat when ENABLED is set. Verbose, info and error
 * calls also post the message to XLog on the main thread when the app's file log is enabled, while
 * debug calls go only to logcat. Tagged variants use TAG_APP plus the given tag as the logcat tag,
 * but only the given tag in the file log. A null text is logged as an empty string, and vToken
 * shortens tokens before the file-log write.
 */
package no.rensavo.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.elvishew.xlog.XLog;

import no.rensavo.lib.BeatApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper of standard Android logger that also forwards messages to the file log when it is enabled.
 */
public class Logger {

    private Logger() {
    }

    /**
     * Gates only the logcat writes; whether the file log is written is decided separately in
     * runOnUi.
     */
    private static boolean ENABLED;

    /**
     * Tags are padded with spaces to a common width, which keeps the columns lined up in the file
     * log.
     */
    public static final String TAG_LOGIN_MANAGER = ".login_manager ";
    public static final String TAG_API_V2 = ".v2api         ";
    public static final String TAG_OFFLINE_SYNC = ".offline_sync  ";
    public static final String TAG_PLAYBACK = ".playback      ";
    public static final String TAG_CLOUD = ".cloud         ";
    public static final String TAG_DB = ".db            ";
    public static final String TAG_UI_ACTION = ".ui_action     ";

    public static final String TAG_APP = ".beat          ";
    public static final String TAG_TRACK_QUEUE = ".track_queue   ";
    public static final String TAG_NETWORK = ".network       ";
    public static final String TAG_PURCHASED = ".purchased     ";
    public static final String TAG_UNEXPECTED_STATE = ".unexpected    ";
    public static final String TAG_DEPRECATED = ".deprecated    ";
    public static final String TAG_PROGRESS_MANAGER = ".beat.ProgMan  ";
    public static final String TAG_CHANGES_MANAGER = ".changes       ";
    public static final String TAG_TEST = ".test          ";

        /**
         * The file-log setting is checked at call time, and a rejected runnable is simply dropped.
         * Posting to the main looper makes all XLog writes run on one thread in posting order.
         */
        private static void runOnUi(Runnable r) {
            if (BeatApp.solver().fileLogEnabled()) {
                new Handler(Looper.getMainLooper()).post(r);
            }
    }

    // wrappers

    public static void v(@NonNull final String text) {
        if (ENABLED) {
            Log.v(TAG_APP, (text == null) ? "" : text);
        }

        // The null check stays because @NonNull is not enforced at runtime.
        runOnUi(() -> XLog.v(TAG_APP + " " + ((text == null) ? "" : text)));
    }
    public static void v(@NonNull final String tag, @NonNull final String text) {
        if (ENABLED) {
            Log.v(TAG_APP + tag, (text == null) ? "" : text);
        }

        runOnUi(() -> {
            XLog.v(tag + " " + ((text == null) ? "" : text));
        });
    }

    /**
     * text must not be null, because replace is called on it directly. The logcat line gets the
     * text with only the prefix removed; only the file-log copy goes through protectToken.
     */
    public static void vToken(String tag, String text) {
        text = text.replace("RequestToken.response=", "");

        if (ENABLED) {
            Log.v(TAG_APP + tag, text);
        }

        final String finalText = text;
        runOnUi(() -> {
            XLog.v(tag + " " + protectToken(finalText));
        });
    }

    /**
     * Parses the text as JSON and, when both tokens are present, keeps the first seven characters
     * of each and returns the re-serialized object. Text that is not JSON, or that lacks either
     * token, yields "", so the file log gets just the tag. A token shorter than seven characters
     * makes substring throw.
     */
    private static String protectToken(String text) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(text);
            String access_token = jsonObject.optString("access_token");
            String refresh_token = jsonObject.optString("refresh_token");

            // optString returns "" for a missing key, so this single check also covers absent
            // tokens.
            if (!"".equalsIgnoreCase(access_token) && !"".equalsIgnoreCase(refresh_token)) {
                access_token = access_token.substring(0, 7);
                refresh_token = refresh_token.substring(0, 7);

                jsonObject.put("access_token", access_token);
                jsonObject.put("refresh_token", refresh_token);

                return jsonObject.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static void i(@NonNull final String text) {
        if (ENABLED) {
            Log.i(TAG_APP, (text == null) ? "" : text);
        }

        runOnUi(() -> {
            XLog.i(TAG_APP + " " + ((text == null) ? "" : text));
        });
    }
    public static void i(@NonNull final String tag, @NonNull final String text) {
        if (ENABLED) {
            Log.i(TAG_APP + tag, (text == null) ? "" : text);
        }

        runOnUi(() -> {
            XLog.i(tag + " " + ((text == null) ? "" : text));
        });
    }

    /**
     * Debug messages never reach the file log.
     */
    public static void d(@NonNull final String text) {
        if (ENABLED) {
            Log.d(TAG_APP, (text == null) ? "" : text);
        }
    }
    public static void d(@NonNull final String tag, @NonNull final String text) {
        if (ENABLED) {
            Log.d(TAG_APP + tag, (text == null) ? "" : text);
        }
    }

    public static void e(@NonNull final String text) {
        if (ENABLED) {
            Log.e(TAG_APP, (text == null) ? "" : text);
        }

        runOnUi(() -> {
            XLog.e(TAG_APP + " " + ((text == null) ? "" : text));
        });
    }
    public static void e(@NonNull final String tag, @NonNull final String text) {
        if (ENABLED) {
            Log.e(TAG_APP + tag, (text == null) ? "" : text);
        }

        runOnUi(() -> {
            XLog.e(tag + " " + ((text == null) ? "" : text));
        });
    }

    /**
     * The message falls back to "empty error" for a null exception or a null or empty message.
     * Logcat also receives the stack trace, while XLog gets only the message text.
     */
    public static void e(Throwable exception) {
        if (ENABLED) {
            Log.e(TAG_APP,
                    ((exception != null) && (exception.getMessage() != null) && (exception.getMessage().length() > 0)) ? exception.getMessage() : "empty error",
                    exception);
        }

        runOnUi(() -> {
            XLog.e(TAG_APP + " "
                    + (((exception != null) && (exception.getMessage() != null) && (exception.getMessage().length() > 0)) ? exception.getMessage() : "empty error")
            );
        });
    }
    public static void e(String tag, Exception exception) {
        if (ENABLED) {
            Log.e(TAG_APP + tag,
                    ((exception != null) && (exception.getMessage() != null) && (exception.getMessage().length() > 0)) ? exception.getMessage() : "empty error",
                    exception);
        }

        runOnUi(() -> {
            XLog.e(tag + " "
                    + (((exception != null) && (exception.getMessage() != null) && (exception.getMessage().length() > 0)) ? exception.getMessage() : "empty error")
            );
        });
    }
    /**
     * The two parts are joined with " - ". For example, message "Save failed" and an exception
     * message "timeout" give "Save failed - timeout".
     */
    public static void e(String tag, String message, Exception exception) {
        if (ENABLED) {
            Log.e(TAG_APP + tag,
                    message + " - " + (((exception != null) && (exception.getMessage() != null) && (exception.getMessage().length() > 0)) ? exception.getMessage() : "empty error"),
                    exception);
        }

        runOnUi(() -> {
            XLog.e(tag + " " + message + " - "
                    + (((exception != null) && (exception.getMessage() != null) && (exception.getMessage().length() > 0)) ? exception.getMessage() : "empty error")
            );
        });
    }

}

package no.rensavo.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line of the runtime log: its text, whether it reports a failure, and when it was added.
 */
public class RuntimeLogMessage {

    public final String message;
    public final boolean isError;
    private final Date time;

    /**
     * RuntimeLogger passes true for failures, so the flag is kept as isError.
     */
    public RuntimeLogMessage(String message, boolean isError) {
        this.message = message;
        this.isError = isError;
        this.time = new Date();
    }

    /**
     * The message prefixed with its time of day, e.g. "14:03:27 Request (v2): homeScreen - OK".
     */
    public String messageWithTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(time) + " " + message;
    }
}

/*
 * Keeps an in-memory list of recent messages, but only when the app config reports a test version.
 * Each add sends a local broadcast so listeners can re-read through getLastMessages or
 * getAllMessages. List access is synchronized on the class, and the getters return copies.
 */
package no.rensavo.lib.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;

public class RuntimeLogger {

    private static final int MAX_SIZE = 1000;
    private static final int MESSAGES_TO_SHOW = 8;

    private static List<RuntimeLogMessage> listMessages = new ArrayList<>();
    /**
     * Read once, when the class is initialized.
     */
    private static boolean isTest = BeatApp.solver().config().isTestVersion();

    public static synchronized void add(String message, boolean isMandatory) {
        if (!isTest) return;

        // At 1000 entries, only the newest 500 (indices 500 to 999) are kept, so the list holds
        // 501 after this add.
        if (listMessages.size() >= MAX_SIZE) {
            listMessages = new ArrayList<>(listMessages.subList( (MAX_SIZE / 2), listMessages.size()));
        }

        RuntimeLogMessage runTimeMessage = new RuntimeLogMessage(message, isMandatory);
        listMessages.add(runTimeMessage);
        broadcast();
    }

    public static synchronized List<RuntimeLogMessage> getLastMessages() {
        // Returns the last eight messages, or all of them when there are fewer.
        return (listMessages.size() - MESSAGES_TO_SHOW >= 0)
                ? new ArrayList<>(listMessages.subList(listMessages.size() - MESSAGES_TO_SHOW, listMessages.size()))
                : new ArrayList<>(listMessages);
    }

    public static synchronized List<RuntimeLogMessage> getAllMessages() {
        return new ArrayList<>(listMessages);
    }

    public static synchronized void clear() {
        listMessages = new ArrayList<>();
    }

    /**
     * The intent carries no data. It is sent from add while the class lock is still held.
     */
    private static void broadcast() {
        Intent messageIntent = new Intent("no.rensavo.RUNTIME_LOG_UPDATE");
        LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(BeatApp.getAppContext());
        broadcast.sendBroadcast(messageIntent);
    }

}

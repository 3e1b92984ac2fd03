package no.rensavo.lib.utils;

import android.content.Intent;

import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.rensavo.lib.BeatApp;

/**
 * Asks the activity in front to show a toast. Safe to call from any thread: BaseActivity receives
 * the local broadcast on the main thread.
 */
public class ToastHelper {

    public static final String SHOW_TOAST = "ToastHelper.SHOW_TOAST";
    public static final String MESSAGE_ID = "ToastHelper.MESSAGE_ID";
    public static final String MESSAGE = "ToastHelper.MESSAGE";

    public static void showToast(@StringRes int messageId) {
        Intent intent = new Intent(SHOW_TOAST);
        intent.putExtra(MESSAGE_ID, messageId);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }
}

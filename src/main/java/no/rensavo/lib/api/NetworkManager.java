package no.rensavo.lib.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.splashmusic.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.utils.ToastHelper;

/**
 * Answers whether the network may be used: connectivity, offline mode and the Wi-Fi-only
 * settings for sync and streaming.
 */
public class NetworkManager {

    private static NetworkManager instance;

    public static synchronized NetworkManager get() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) BeatApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean connected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    private boolean onWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /** The user switched the app to offline mode. */
    public boolean inOfflineMode() {
        return UserPrefs.getBoolean("prefKeyOfflineMode", false);
    }

    /** Connected, not in offline mode, and on Wi-Fi when sync is limited to Wi-Fi. */
    public boolean canSync() {
        if (!connected() || inOfflineMode()) {
            return false;
        }
        return !UserPrefs.getPrefCanDownloadOnlyWIfi() || onWifi();
    }

    /**
     * Connected, not in offline mode, and on Wi-Fi when streaming is limited to Wi-Fi. With
     * notify, a refusal is told to the user by a toast.
     */
    public boolean canStreamOverMobile(boolean notify) {
        if (!connected()) {
            if (notify) {
                ToastHelper.showToast(R.string.dialog_stream_not_available);
            }
            return false;
        }
        if (inOfflineMode() || (UserPrefs.getPrefCanStreamOnlyWifi() && !onWifi())) {
            if (notify) {
                ToastHelper.showToast(R.string.dialog_stream_not_allowed);
            }
            return false;
        }
        return true;
    }
}

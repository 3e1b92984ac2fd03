package no.rensavo.lib.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import no.rensavo.lib.BeatApp;

/**
 * The user's settings and small app state, kept in the app's default SharedPreferences.
 */
public class UserPrefs {

    private static final String KEY_CHANGES_BASE_ID = "prefKeyChangesBaseId";
    private static final String KEY_ON_SD_CARD = "prefKeyOnSDCard";
    private static final String KEY_COINS = "prefKeyCoins";
    private static final String KEY_LAUNCH_SCREEN = "prefKeyLaunchScreen";
    private static final String KEY_STREAM_ONLY_WIFI = "prefKeyStreamOnlyWifi";
    private static final String KEY_SYNC_ONLY_WIFI = "prefKeySyncOnlyWifi";
    private static final String KEY_AUDIO_FORMAT = "prefKeyAudioFormat";

    private UserPrefs() {
    }

    private static SharedPreferences prefs() {
        Context context = BeatApp.getAppContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * The id of the last change applied from the server's change feed.
     */
    public static int getChangesBaseId(int defValue) {
        return prefs().getInt(KEY_CHANGES_BASE_ID, defValue);
    }

    public static void setChangesBaseId(int id) {
        prefs().edit().putInt(KEY_CHANGES_BASE_ID, id).apply();
    }

    /**
     * Whether the offline files are kept on the SD card rather than in internal storage.
     */
    public static boolean getOnSDCard() {
        return prefs().getBoolean(KEY_ON_SD_CARD, false);
    }

    public static void setOnSDCard(boolean onSDCard) {
        prefs().edit().putBoolean(KEY_ON_SD_CARD, onSDCard).apply();
    }

    /**
     * Index in R.array.storages: 0 internal storage, 1 SD card.
     */
    public static int getStorageIndex() {
        return getOnSDCard() ? 1 : 0;
    }

    public static int getCoins() {
        return prefs().getInt(KEY_COINS, 0);
    }

    public static void setCoins(int coins) {
        prefs().edit().putInt(KEY_COINS, coins).apply();
    }

    /**
     * The home pager page shown at launch.
     */
    public static int getLaunchScreenIndex() {
        return prefs().getInt(KEY_LAUNCH_SCREEN, 0);
    }

    /**
     * The name of the app's current language, in that language, e.g. "Norsk bokmål".
     */
    public static String getLanguageName(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String name = locale.getDisplayLanguage(locale);
        if (name.isEmpty()) {
            return name;
        }
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    public static boolean getPrefCanStreamOnlyWifi() {
        return prefs().getBoolean(KEY_STREAM_ONLY_WIFI, false);
    }

    public static void switchStreamWiFi(boolean onlyWifi) {
        prefs().edit().putBoolean(KEY_STREAM_ONLY_WIFI, onlyWifi).apply();
    }

    public static boolean getPrefCanDownloadOnlyWIfi() {
        return prefs().getBoolean(KEY_SYNC_ONLY_WIFI, false);
    }

    public static void switchSyncWifi(boolean onlyWifi) {
        prefs().edit().putBoolean(KEY_SYNC_ONLY_WIFI, onlyWifi).apply();
    }

    /**
     * The audio format of the chosen streaming quality (see StreamingQualityManager).
     */
    public static String getAudioFormat(String defValue) {
        return prefs().getString(KEY_AUDIO_FORMAT, defValue);
    }

    public static void setAudioFormat(String audioFormat) {
        prefs().edit().putString(KEY_AUDIO_FORMAT, audioFormat).apply();
    }
}

package no.rensavo.lib;

import co.splashmusic.R;

/**
 * Feature switches of the app's flavour (this build: "splash"). One instance lives in BeatApp and
 * is handed to the managers that ask for it.
 */
public class Solver {

    private final BeatConfig config;

    public Solver(BeatConfig config) {
        this.config = config;
    }

    public BeatConfig config() {
        return config;
    }

    /** Path below the external storage root where offline files live, e.g. "/Android/data/co.splashmusic/files/". */
    public String appExternalStorageDir() {
        return "/Android/data/" + BeatApp.getAppContext().getPackageName() + "/files/";
    }

    public boolean socialEnabled() {
        return true;
    }

    public boolean showMiniPlayer() {
        return true;
    }

    public boolean canSwitchLanguage() {
        return false;
    }

    public boolean autoLoginEnabled() {
        return true;
    }

    public boolean visitorModeEnabled() {
        return true;
    }

    public boolean rewardEnabled() {
        return true;
    }

    public boolean fileLogEnabled() {
        return true;
    }

    public boolean allowSimplifiedLogin() {
        return false;
    }

    public boolean advancedPasswordRecover() {
        return true;
    }

    public boolean isProgressManagerActive() {
        return false;
    }

    public boolean finishedBookEnabled() {
        return false;
    }

    public String getLoginPhonePrefix() {
        return BeatApp.getAppContext().getString(R.string.login_phone_prefix);
    }
}

package no.rensavo.lib.activities;

import androidx.fragment.app.Fragment;

import co.splashmusic.R;

import no.rensavo.lib.fragments.SettingsFragment;

/**
 * Settings screen (SettingsFragment). It is a HomeActivity because SettingsFragment asks its host,
 * as a HomeActivity, for SD card access (setUpdateListener, triggerStorageAccessFramework), whose
 * result HomeActivity handles.
 */
public class SettingsActivity extends HomeActivity {

    @Override
    int getLayout() {
        return R.layout.activity_base;
    }

    /**
     * HomeActivity.onCreate puts its home pager here; this screen shows the settings instead.
     */
    @Override
    public void replaceFragment(Fragment f) {
        super.replaceFragment(new SettingsFragment());
    }

    @Override
    public boolean mustShowCompactPlayer() {
        return false;
    }

    /**
     * Back closes the screen at once (HomeActivity asks for a second press).
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}

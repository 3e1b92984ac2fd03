/*
 * Shows a FullscreenPlayerFragment as its only content and never shows the compact player over it.
 */
package no.rensavo.lib.activities;

import android.os.Bundle;

import no.rensavo.lib.fragments.FullscreenPlayerFragment;

public class PlayerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addContentFragment(new FullscreenPlayerFragment());
    }

    @Override
    public boolean mustShowCompactPlayer() {
        return false;
    }

}

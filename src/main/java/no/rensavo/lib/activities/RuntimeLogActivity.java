package no.rensavo.lib.activities;

import android.os.Bundle;

import no.rensavo.lib.fragments.RuntimeLogFragmentFullscreen;

/**
 * The whole runtime log (RuntimeLogFragmentFullscreen), opened from the runtime log strip of test
 * builds.
 */
public class RuntimeLogActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentFragment(new RuntimeLogFragmentFullscreen());
    }

    /**
     * The strip would cover the full log it opens.
     */
    @Override
    boolean mustShowRuntimeLog() {
        return false;
    }

    @Override
    public boolean mustShowCompactPlayer() {
        return false;
    }
}

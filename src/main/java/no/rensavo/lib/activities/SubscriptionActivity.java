/*
 * Shows SubscriptionFragment inside the base layout and passes it a mode string. The mode comes
 * from the "SubscriptionActivity.EXTRA_MODE" extra of the launch intent, or falls back to the SMS
 * default.
 */
package no.rensavo.lib.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import co.splashmusic.R;

import no.rensavo.lib.fragments.SubscriptionFragment;

public class SubscriptionActivity extends BaseActivity {

    private String currentMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.main_background ));
        }
        // The default holds unless the launch intent carries the extra, in which case the extra's
        // value replaces it.
        currentMode = "SubscriptionActivity.PARAM_SUBSCRIBE_SMS";
        if (getIntent().hasExtra("SubscriptionActivity.EXTRA_MODE"))
            currentMode = getIntent().getStringExtra("SubscriptionActivity.EXTRA_MODE");

        SubscriptionFragment subscriptionFragment = new SubscriptionFragment();

        Bundle bundle = new Bundle();
        // The fragment gets the mode under the same key the intent used.
        bundle.putString("SubscriptionActivity.EXTRA_MODE", currentMode);
        subscriptionFragment.setArguments(bundle);

        addContentFragment(subscriptionFragment);
    }

    @Override
    int getLayout() {
        return R.layout.activity_base;
    }

    @Override
    public boolean mustShowCompactPlayer() {
        return false;
    }
}

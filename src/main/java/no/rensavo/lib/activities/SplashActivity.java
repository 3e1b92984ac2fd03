/*
 * Plays an animated splash screen and then sends the user on to the next screen. The GifView sets
 * the timing: its listener slides the two side logos in, and its end callback calls goon(). goon()
 * opens SyncActivity when the user is already authenticated. When auto-login is on, it asks for a
 * signed MSISDN and exchanges it for a token. Otherwise it takes the login path. Token results
 * come back as "no.rensavo.LOGIN" local broadcasts, which appTokenReceiver handles only between
 * onResume and onPause, because that is when it is registered.
 */
package no.rensavo.lib.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.retrofit.AuthManager;
import no.rensavo.lib.api.v2.RequestV2MsisdnForCookie;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ShowDialogAlertReceiver;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.GifView;

public class SplashActivity extends AppCompatActivity implements UpdateListener {
    /**
     * Set from the "logout" extra each time goon() runs; when true, toLoginActivity always opens
     * LoginActivity instead of calling loginApp().
     */
    boolean fromLogout=false ;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero for both animation resources turns off the transition animation for this screen.
        overridePendingTransition(0, 0);

        setContentView(R.layout.activity_splash);

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
            window.setStatusBarColor(0xfff2eded);
        }

        gifView= (GifView)findViewById(R.id.logo);

        // Converts dp to pixels so the slide scales with screen density, e.g. at density 3.0,
        // 150dp is 450px and 30dp is 90px.
        final float logoOffsetPx= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
        final float logoDistancePx= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

        final ImageView leftLogo= (ImageView)findViewById(R.id.leftLogo);
        final ImageView rightLogo= (ImageView)findViewById(R.id.rightLogo);

        // Each logo starts 150dp outside its layout position, the left one pushed left and the
        // right one pushed right.
        leftLogo.setTranslationX(-logoOffsetPx);
        rightLogo.setTranslationX(logoOffsetPx);

        DisplayMetrics displayMetrics= new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The left logo ends 30dp right of its layout position and the right one 30dp left of it,
        // so the pair ends 60dp closer together than the layout places them.
        final ObjectAnimator animXLeft = ObjectAnimator.ofFloat(leftLogo, View.TRANSLATION_X, -logoOffsetPx, logoDistancePx);
        final ObjectAnimator animXRight = ObjectAnimator.ofFloat(rightLogo, View.TRANSLATION_X, logoOffsetPx, -logoDistancePx);

        // A single set plays both animators together, so they share one duration.
        final AnimatorSet set= new AnimatorSet();
        gifView.setListener(new GifView.IStartTopAnimListener() {
            @Override
            public void startTopAnim(int delay) {
                // The value GifView passes in is used as the slide duration.
                set.setDuration(delay);
                set.playTogether(animXLeft, animXRight);
                set.start();
            }
            @Override
            public void onEnd() {
                goon();
            }
        });

    }

    /**
     * Picks the next screen and can run more than once, from the GIF's end and from onUpdate with
     * type 0.
     */
    private void goon() {
        Intent intent= getIntent();
        if (intent!=null) {
            try {
                fromLogout= intent.getBooleanExtra("logout", false);
            } catch (Exception e) {}
        }
        if (LoginManager.get().isAuthenticated()) {
            toSyncActivity();
        }
        else if (BeatApp.solver().autoLoginEnabled()) {
            // On success nothing navigates here. Whether the screen moves on then depends on a
            // later "no.rensavo.LOGIN" broadcast reaching appTokenReceiver.
            new RequestV2MsisdnForCookie(false).exec((result, extra) -> {
                // Both the MSISDN and its signature must be present; if either is missing, or data
                // is null, it falls back to login with visitor mode allowed.
                if (result.data != null && ValidationUtils.present(result.data.msisdn) && ValidationUtils.present(result.data.msisdn_signature)) {
                    AuthManager.requestTokenV2FromSignedMsisdn(
                            result.data.msisdn,
                            result.data.msisdn_signature,
                            null);
                } else {
                    toLoginActivity(true);
                }
            });
        }
        else {
            toLoginActivity(true);
        }
    }

    private GifView gifView;

    @Override
    protected void onResume() {
        super.onResume();
        // These registrations are undone in onPause, so LOGIN broadcasts that arrive while the
        // screen is paused are not handled here.
        ShowDialogAlertReceiver.register(this);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(appTokenReceiver , new IntentFilter("no.rensavo.LOGIN"));
        gifView.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(appTokenReceiver);
        overridePendingTransition(0, 0);
        ShowDialogAlertReceiver.unregister(this);
    }

    /**
     * Types 6 and 5 are handled the same way: an extra of 0 opens SyncActivity, any other value
     * logs the failure and goes to login. Other event types are ignored.
     */
    public BroadcastReceiver appTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginEvent event = intent.getParcelableExtra("LoginEvent");
            if (event.getType() == 6) {
                if (event.getExtra() == 0) {
                    Intent i = new Intent(SplashActivity.this, SyncActivity.class);
                    SplashActivity.this.startActivity(i);

                } else {
                    // signed MSISDN was not accepted
                    Logger.e(".v2api         ", "Fail retrieving auth token basing on MSISDN info");
                    // Passing false skips visitor login after a rejected token exchange, so
                    // LoginActivity opens.
                    toLoginActivity(false);
                }
            }
            else if (event.getType() == 5) {
                if (event.getExtra() == 0) {
                    Intent i = new Intent(SplashActivity.this, SyncActivity.class);
                    SplashActivity.this.startActivity(i);

                } else {
                    // signed MSISDN was not accepted
                    Logger.e(".v2api         ", "Fail retrieving auth token basing on MSISDN info");
                    toLoginActivity(false);
                }
            }
        }
    };

    private void toSyncActivity() {
        Intent intent= new Intent(this, SyncActivity.class);
        startActivity(intent);
    }

    /**
     * Calls loginApp() only when all three hold: the solver enables visitor mode, the caller
     * allows it and the screen was not opened from logout. For example, goon() passes true with
     * fromLogout false and visitor mode on, which gives loginApp(); if any of the three fails,
     * LoginActivity opens.
     */
    private void toLoginActivity(boolean allowVisitor) {
        if (BeatApp.solver().visitorModeEnabled() && allowVisitor && !fromLogout) {
            LoginManager.get().loginApp();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }



    /**
     * Only update type 0 re-runs the routing in goon(); every other type is ignored.
     */
    @Override
    public void onUpdate(int type, String params) {
        if (type== 0) {
            goon();
        }
    }
}

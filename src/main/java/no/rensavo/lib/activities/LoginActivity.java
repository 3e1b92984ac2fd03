/*
 * Runs a login screen with two modes, sign-in by phone and password and sign-up by phone alone,
 * plus a password recovery flow. The Enter key and button handlers call startSignIn or
 * startSignUp, which pass the work to LoginManager. Results come back through onLoginEvent, which
 * is registered only between onResume and onPause. Sign-up first asks for an app token, and only
 * when the AppToken event arrives does it check the phone and create the account. Recovery runs in
 * two dialogs that share the recovery username and a dialog timestamp through default shared
 * preferences. A local broadcast receiver reports the outcome of the security code and
 * new-password requests.
 */
package no.rensavo.lib.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Date;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.interfaces.LoginListener;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.LoginManagerDialogHelper;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * Implements LoginListener so that LoginManager can push LoginEvents into onLoginEvent while this
 * screen is registered.
 */
public class LoginActivity extends BaseActivity implements LoginListener {
    /**
     * currentMode always holds one of these two values, and both setCurrentMode and the sign-in
     * button switch on it.
     */
    private final static int MODE_SIGN_IN = 0;
    private final static int MODE_SIGN_UP = 1;
    /**
     * Preference key for the time, in milliseconds, when the step 2 recovery dialog was last
     * opened; a stored 0 means no recovery is pending.
     */
    private final static String PREF_RESTORE_PASSWORD = "restorePasswordDialogShown";
    /**
     * Preference key for the full recovery username (phone prefix plus typed text), which step 2
     * and the AppToken branch read back after the step 1 dialog is gone.
     */
    private final static String PREF_RECOVERY_PHONE = "recoveryPhone";
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.llTitle)
    LinearLayout llTitle;

    @BindView(R.id.etLogin)
    AppCompatEditText etLogin;
    @BindView(R.id.tilPhone)
    TextInputLayout tilPhone;
    @BindView(R.id.llPhoneSignIn)
    LinearLayout llPhoneSignIn;

    @BindView(R.id.etPassword)
    AppCompatEditText etPassword;
    @BindView(R.id.tilPassword)
    TextInputLayout tilPassword;
    @BindView(R.id.llPasswordSignIn)
    LinearLayout llPasswordSignIn;

    @BindView(R.id.etLoginSignUp)
    AppCompatEditText etLoginSignUp;
    @BindView(R.id.tilPhoneSignUp)
    TextInputLayout tilPhoneSignUp;
    @BindView(R.id.llPhoneSignUp)
    LinearLayout llPhoneSignUp;

    @BindView(R.id.btnSighIn)
    Button btnSighIn;
    @BindView(R.id.btnGetPassword)
    TextView btnGetPassword;
    @BindView(R.id.tvSwitch)
    TextView tvSwitch;

    /**
     * Starts as sign-in, and setCurrentMode(MODE_SIGN_IN) does nothing until the mode has changed,
     * so the first visibility of the views comes from the layout.
     */
    private int currentMode = MODE_SIGN_IN;
    /**
     * Kept so onResume can skip reopening step 2 while it is already showing, and so the receiver
     * can close it after a failed code request.
     */
    private Dialog newPasswordDialog;
    /**
     * Set while an app token is requested for password recovery, so the AppToken event continues
     * recovery instead of sign-up.
     */
    private boolean recoveryTokenPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fields must be bound before bindViews touches them, or every view access below would
        // fail.
        ButterKnife.bind(this);
        bindViews();

        // On Lollipop and later the content is drawn under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void bindViews() {

        // Both phone fields start with the prefix and the cursor placed after it, so typing adds
        // digits behind it.
        etLogin.setText(getResources().getString(R.string.login_phone_prefix));
        etLoginSignUp.setText(getResources().getString(R.string.login_phone_prefix));
        Selection.setSelection(etLogin.getText(), etLogin.getText().length());
        Selection.setSelection(etLoginSignUp.getText(), etLoginSignUp.getText().length());
        etLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any edit that removes or changes the prefix resets the field to the bare prefix;
                // for example, deleting its last character leaves text that no longer starts with
                // it, so the whole field is replaced. The setText calls this watcher again, but
                // the new text passes the check, so the loop stops there.
                if (!s.toString().startsWith(getResources().getString(R.string.login_phone_prefix))) {
                    etLogin.setText(getResources().getString(R.string.login_phone_prefix));
                    Selection.setSelection(etLogin.getText(), etLogin.getText().length());
                }
            }
        });
        etLoginSignUp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same prefix guard as the sign-in field, for the sign-up phone field.
                if (!s.toString().startsWith(getResources().getString(R.string.login_phone_prefix))) {
                    etLoginSignUp.setText(getResources().getString(R.string.login_phone_prefix));
                    Selection.setSelection(etLoginSignUp.getText(), etLoginSignUp.getText().length());
                }
            }
        });
        etPassword.setOnKeyListener((v, keyCode, event) -> {

            // Only ACTION_DOWN counts, so the matching ACTION_UP does not submit a second time;
            // returning true consumes the key so no newline is inserted.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                startSignIn();
                return true;
            }
            return false;
        });

        etLoginSignUp.setOnKeyListener((v, keyCode, event) -> {

            // Enter on the sign-up phone field starts sign-up, using the same down-only check.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                startSignUp();
                return true;
            }
            return false;
        });
        btnGetPassword.setOnClickListener(v -> {

            // solver() picks the recovery route: the two in-app dialogs, or the SMS route.
            if (BeatApp.solver().advancedPasswordRecover()) {
                showStep1RecoverDialog();
            }
            else {
                simplePasswordRecover();
            }
        });
        btnSighIn.setOnClickListener(v -> {

            // One button serves both modes, and the current mode picks the action; an unknown
            // value does nothing.
            switch (currentMode) {
                case MODE_SIGN_IN:
                    startSignIn();
                    break;
                case MODE_SIGN_UP:
                    startSignUp();
                    break;
                default:
                    break;
            }
        });
        tvSwitch.setOnClickListener(v -> {

            setCurrentMode(currentMode == MODE_SIGN_IN ? MODE_SIGN_UP : MODE_SIGN_IN);
        });
    }

    /**
     * Swaps the visible input groups, title and switch text. INVISIBLE, unlike GONE, keeps the
     * hidden groups' layout space, so the screen does not reflow between modes.
     */
    private void setCurrentMode(int mode) {

        // Returns early on an unchanged mode, so the views are not rewritten.
        if (mode == currentMode) return;
        currentMode = mode;
        switch (currentMode) {
            case MODE_SIGN_UP:
                llPasswordSignIn.setVisibility(View.INVISIBLE);
                llPhoneSignIn.setVisibility(View.INVISIBLE);
                llPhoneSignUp.setVisibility(View.VISIBLE);
                btnGetPassword.setVisibility(View.GONE);
                tvTitle.setText(getResources().getString(R.string.sign_up));
                // The already_have text is parsed as HTML, while new_user is set as plain text.
                tvSwitch.setText(Html.fromHtml(getResources().getString(R.string.already_have)));
                break;
            case MODE_SIGN_IN:
                llPasswordSignIn.setVisibility(View.VISIBLE);
                llPhoneSignIn.setVisibility(View.VISIBLE);
                llPhoneSignUp.setVisibility(View.INVISIBLE);
                btnGetPassword.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.sign_in));
                tvSwitch.setText(getResources().getString(R.string.new_user));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The listener and receiver are added here and removed in onPause, so events reach this
        // screen only while it is in the foreground.
        LoginManager.get().registerLoginListener(this);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));

        // If step 2 is already on screen, no second copy is opened.
        if (newPasswordDialog != null && newPasswordDialog.isShowing()){ return;}
        long dialogTimeStamp = PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).
                getLong(PREF_RESTORE_PASSWORD, 0);
        // Step 2 reopens when it was stamped less than an hour ago and not cleared. For example, a
        // stamp from 40 minutes ago gives 40 minutes, which is under the hour, so it shows. A
        // stored 0 makes the difference the whole current epoch time, so it never shows.
        boolean show = new Date().getTime() - dialogTimeStamp < DateUtils.HOUR_IN_MILLIS;
        if (show) {
            showStep2RecoverDialog();
        }
    }

    @Override
    protected void onPause() {

        // The listener and receiver are removed before super.onPause. The progress dialog is then
        // dismissed so it does not outlive the visible screen.
        LoginManager.get().unregisterLoginListener(this);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        super.onPause();
        dismissProgressDialog();
    }

    /**
     * Sign-up only requests an app token here. The phone is read and checked later, when the
     * AppToken event reaches onLoginEvent.
     */
    private void startSignUp() {

        // Cleared so the coming AppToken event is handled as sign-up and not as recovery.
        recoveryTokenPending = false;
        showProgressDialog("");
        LoginManager.get().loginApp();
    }

    private void startSignIn() {

        // Both inputs are trimmed, so text made only of spaces counts as missing.
        String username = etLogin.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (!ValidationUtils.present(username)) {
            etLogin.setError(getString(R.string.messageUsernameMissing));
            return;
        }
        // A blank password stops sign-in only when solver() disallows simplified login; otherwise
        // an empty password is passed on to loginV2Pass.
        if (!(BeatApp.solver().allowSimplifiedLogin() || ValidationUtils.present(password))) {
            etPassword.setError(getString(R.string.messagePasswordMissing));
            return;
        }
        LoginManager.get().loginV2Pass(username, password);
    }

    @Override
    public void onLoginEvent(LoginEvent loginEvent) {

        Logger.d("LoginEvent, type: " + loginEvent.getType() + " , extra: " + loginEvent.getExtra());
        // Type 1 shows the progress dialog. Type 2 closes it and then acts on the extra; any other
        // type is only logged.
        switch (loginEvent.getType()) {
            case 1:
                showProgressDialog(getString(R.string.messageLoginProgress));
                break;
            case 2:
                // Guarded because a type 2 event can arrive when no progress dialog was ever
                // shown.
                try {
                    dismissProgressDialog();
                } catch (Exception e) {
                    Logger.e("LoginActivity tried to dismiss progress dialog before showDialog was called");
                    Logger.e(e);
                }
                // Extra 0 continues according to the token kind. 1, 2 and 3 each show a fixed
                // alert text, 11 shows the event's own details, and any other extra shows nothing.
                switch (loginEvent.getExtra()) {
                    case 0:
                        // An AppToken continues a pending recovery, or else lets the sign-up
                        // request proceed. A UserToken means signed in, so it goes straight to sync.
                        if (loginEvent instanceof LoginEvent.AppToken && recoveryTokenPending) {
                            // Reset first, so that a later AppToken goes to sign-up again.
                            recoveryTokenPending = false;
                            String username = PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext())
                                    .getString(PREF_RECOVERY_PHONE, "");
                            // Uses the username saved by step 1, because the dialog that held it
                            // has already closed.
                            DataProvider.get().requestSecurityCode(username);
                            showStep2RecoverDialog();
                        } else if (loginEvent instanceof LoginEvent.AppToken) {//we got our app token here, try to register
                            String phone = etLoginSignUp.getText().toString().trim();
                            // The length includes the prefix, and 8 to 16 characters inclusive
                            // pass; for example, a 7-character entry is rejected. The progress
                            // dialog was already dismissed above, so returning here leaves nothing
                            // spinning.
                            if (phone.length() > 16 || phone.length() < 8) {
                                etLoginSignUp.setError(getResources().getString(R.string.invalid_number));
                                return;
                            }
                            // In the callback, -409 offers to switch to sign-in, and 0 records a
                            // registration through FBEventManager and opens sync. Any other code
                            // shows a warning only when NetworkManager reports it cannot sync. The
                            // progress dialog is dismissed after every outcome.
                            LoginManagerDialogHelper.get().createAccout(this, phone, (resultCode, error) -> {
                                if (resultCode == -409) {
                                    LoginManagerDialogHelper.get().createAlreadyRegisteredDialog(this, false, (choice, message) -> {
                                        switch (choice) {
                                            // Choice 0 switches the screen to sign-in mode; every
                                            // other choice leaves the mode as it is.
                                            case 0://if user want to sign in
                                                setCurrentMode(MODE_SIGN_IN);
                                                break;
                                            default:
                                                break;
                                        }
                                    });
                                } else if(resultCode ==0){
                                    FBEventManager.get().completeRegistrationDaily();
                                    toSyncActivity(false);
                                }else if(!NetworkManager.get().canSync()) {
                                    Toast.makeText(this, R.string.warning_no_sync_available, Toast.LENGTH_LONG).show();
                                }
                                dismissProgressDialog();
                            });
                        } else if (loginEvent instanceof LoginEvent.UserToken) {
                            toSyncActivity(false);
                        }
                        break;
                    case 1:
                        showSimpleAlertDialog(getString(R.string.messageUnknownError));
                        break;
                    case 2:
                        showSimpleAlertDialog(getString(R.string.messageUserOrPasswordWrong));
                        break;
                    case 3:
                        showSimpleAlertDialog(getString(R.string.messageNetworkError));
                        break;
                    case 11:
                        showSimpleAlertDialog(loginEvent.getDetails());
                        break;
                }
                break;
        }
    }

    /**
     * When BeatApp.canSms() is false, no SMS is attempted and an explanatory alert is shown
     * instead.
     */
    private void simplePasswordRecover() {

        if (BeatApp.canSms()) {
            sendPasswordSms();
        } else {
            showSmsWarning();
        }
    }

    /**
     * Step 1 asks for the username. On OK, the solver's phone prefix is put in front of the
     * trimmed input and the result is stored before the code is requested.
     */
    private void showStep1RecoverDialog() {

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_text_with_prefix, null);
        EditText phoneEdiText = dialogView.findViewById(R.id.etPhone);
        EditText.class.cast(phoneEdiText).setHint(R.string.hint_username);
        phoneEdiText.requestFocus();
        AlertDialogContextMenu.updateColors(
                new AlertDialog.Builder(this, BeatApp.config().getDialogThemeId())
                        .setTitle(R.string.restore_password_step_1)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // Empty input only shows a toast, and the dialog closes without sending
                        // any request.
                        if (phoneEdiText.getText().length() > 0) {
                            String username = BeatApp.solver().getLoginPhonePrefix() + phoneEdiText.getText().toString().trim();
                            // commit() writes synchronously, so the username is already stored
                            // when the AppToken branch reads it.
                            PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext())
                                    .edit().putString(PREF_RECOVERY_PHONE, username).commit();
                            // With no app token, one is requested first. The code is requested
                            // and step 2 opened when the token arrives.
                            if (LoginManager.get().getAppToken() != null) { // TODO Add a check whether we are allready in process?
                                DataProvider.get().requestSecurityCode(username);
                                showStep2RecoverDialog();
                            } else {
                                // The flag is set before loginApp, so the resulting AppToken event
                                // takes the recovery branch in onLoginEvent.
                                recoveryTokenPending = true;
                                LoginManager.get().loginApp();
                            }
                        } else {
                            Toast.makeText(this, R.string.messageUsernameMissing, Toast.LENGTH_LONG).show();
                        }
                    }).setNegativeButton(R.string.cancel, null)
                        .setView(dialogView)
                        .show()
        );
    }

    /**
     * Each opening stamps the current time, which lets onResume reopen the dialog within the hour;
     * OK and Cancel both stamp 0 to end that.
     */
    private void showStep2RecoverDialog() {

        savePasswordDialogShownTime(new Date().getTime());
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_new_password, null);
        EditText codeEdiText = dialogView.findViewById(R.id.etCode);
        EditText.class.cast(codeEdiText).setHint(R.string.hint_code);
        codeEdiText.requestFocus();
        EditText passwordEdiText = dialogView.findViewById(R.id.etPassword);
        EditText.class.cast(passwordEdiText).setHint(R.string.hint_new_password);

        // The dialog is not cancelable, so Back or a tap outside cannot close it without going
        // through a button that clears the stamp.
        newPasswordDialog = new AlertDialog.Builder(this, BeatApp.config().getDialogThemeId())
                        .setTitle(R.string.restore_password_step_2)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {

                            String code = codeEdiText.getText().toString().trim();
                            String newPassword = passwordEdiText.getText().toString().trim();
                            String username = PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext())
                                    .getString(PREF_RECOVERY_PHONE, "");
                            savePasswordDialogShownTime(0);
                            // Both fields must be non-empty. Otherwise a toast is shown and a
                            // fresh step 2 dialog opens, which stamps the time again.
                            if (code.length() > 0 && newPassword.length() > 0) {
                                // The result comes back to dataReceiver as a SetNewPassword
                                // broadcast.
                                DataProvider.get().setNewPassword(code, newPassword, username);
                            } else {
                                Toast.makeText(this, R.string.fill_code_and_password, Toast.LENGTH_LONG).show();
                                showStep2RecoverDialog();
                            }
                        }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                            savePasswordDialogShownTime(0);
                        })
                        .setView(dialogView)
                        .setCancelable(false)
                        .show();
        AlertDialogContextMenu.updateColors(newPasswordDialog);

    }

    private void savePasswordDialogShownTime(long milliseconds) {

        // commit() stores the value synchronously, so onResume and the receiver see it at once.
        PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext())
                .edit().putLong(PREF_RESTORE_PASSWORD, milliseconds).commit();
    }

    private void sendPasswordSms() {

        try {
            // Opens an SMS app addressed to the configured number with a prefilled body; if no app
            // handles smsto:, the SMS alert is shown instead.
            Uri uri = Uri.parse("smsto:" + getResources().getString(R.string.password_sms_number));
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra("sms_body", getResources().getString(R.string.password_sms_body));
            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            showSmsWarning();
        }
    }

    private void showSmsWarning() {

        showSimpleAlertDialog(getString(R.string.password_sms_description));
    }

    private void showSmsWarningUnsubscribe() {

        // The unsubscribe text is formatted with the SMS number as its only argument.
        String message = String.format(
                getResources().getString(R.string.unsubscribe_sms_description),
                getResources().getString(R.string.password_sms_number));
        showSimpleAlertDialog(getString(R.string.subscription_dialog_title), message);
    }

    private void toSyncActivity(boolean fromCoup) {

        // Starts SyncActivity without finishing this screen; the fromCoup extra is added only when
        // the flag is true.
        Intent intent = new Intent(LoginActivity.this, SyncActivity.class);
        if (fromCoup) {
            intent.putExtra("fromCoup", true);
        }
        startActivity(intent);
    }

    @Override
    public boolean mustShowCompactPlayer() {
        // The compact player is never shown over the login screen.
        return false;
    }

    @Override
    int getLayout() {
        return R.layout.activity_login;
    }

    /**
     * Listens for the local DATA_ARRIVED action and switches on the DataType extra; a non-null
     * errorRetrofit in the V2ApiResult marks a failure.
     */
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String dataType = intent.getStringExtra("DataType");
            if (dataType.equals("SecurityCode")) { // TODO Move the constants away
                // A successful code request shows nothing, and the step 2 dialog stays open for
                // the code.
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                 if (result.errorRetrofit != null) {
                     Toast.makeText(LoginActivity.this, R.string.wrong_phone_number, Toast.LENGTH_LONG).show();
                     // A failed code request clears the stamp and closes step 2, so it will not
                     // reopen on the next resume.
                     savePasswordDialogShownTime(0);
                     if(newPasswordDialog!=null && newPasswordDialog.isShowing()) newPasswordDialog.dismiss();
                 }
            } else if (dataType.equals("SetNewPassword")) {
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                // The new-password outcome only shows a toast either way; the stamp was already
                // cleared when OK was pressed.
                if (result.errorRetrofit != null) {
                    Toast.makeText(LoginActivity.this, R.string.cant_change_password, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.password_changed, Toast.LENGTH_LONG).show();
                }
            }
        }
    };
}

package no.rensavo.lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.LoginActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * Sign-up and sign-in dialogs. Account results reach the listener on the main thread with 0 on
 * success, -409 when the number is already registered, any other value on failure or cancel.
 */
public class LoginManagerDialogHelper {

    /** Result given when the user closes a dialog without going on. */
    private static final int RESULT_CANCELLED = -2;

    private static LoginManagerDialogHelper instance;

    public static synchronized LoginManagerDialogHelper get() {
        if (instance == null) {
            instance = new LoginManagerDialogHelper();
        }
        return instance;
    }

    /**
     * Creates an account for the phone number and signs it in.
     */
    public void createAccout(Activity activity, String phone, UpdateListener listener) {
        LoginManager.get().createAccount(phone, null, onMainThread(activity, listener));
    }

    /**
     * Creates an account for a number whose signature came from the mobile network (auto-login),
     * and signs it in.
     */
    public void createAccoutMsisdnSignature(Activity activity, String msisdn, String msisdnSignature, UpdateListener listener) {
        LoginManager.get().createAccount(msisdn, msisdnSignature, onMainThread(activity, listener));
    }

    /**
     * The number is already registered: choice 0 is "sign in", 1 is "cancel".
     */
    public void createAlreadyRegisteredDialog(Activity activity, boolean cancelable, UpdateListener listener) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity, BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(R.string.dialog_number_already_registered)
                .setPositiveButton(R.string.sign_in, (d, which) -> listener.onUpdate(0, null))
                .setNegativeButton(R.string.cancel, (d, which) -> listener.onUpdate(1, null))
                .setCancelable(cancelable)
                .show();
        AlertDialogContextMenu.updateColors(dialog);
    }

    /**
     * Offers the product (name and price) to a user without an account, asks for the phone
     * number and creates the account for it.
     */
    public void createNewAccoutDialog(Activity activity, String price, String name, UpdateListener listener) {
        if (activity.isFinishing()) {
            listener.onUpdate(RESULT_CANCELLED, null);
            return;
        }
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_text_and_edit_text, null);
        TextView textView = dialogView.findViewById(R.id.tvText);
        textView.setVisibility(View.VISIBLE);
        textView.setText(String.format(activity.getString(R.string.dialogtext_subs_splash), name, price, name));
        dialogView.findViewById(R.id.llPhone).setVisibility(View.VISIBLE);
        EditText phoneText = dialogView.findViewById(R.id.etPhone);

        AlertDialog dialog = new AlertDialog.Builder(activity, BeatApp.config().getDialogThemeId())
                .setTitle(R.string.sign_up)
                .setView(dialogView)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, (d, which) -> listener.onUpdate(RESULT_CANCELLED, null))
                .setCancelable(false)
                .create();
        // The positive button is bound on show, so a wrong number keeps the dialog open.
        dialog.setOnShowListener(d -> {
            Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            confirm.setOnClickListener(v -> {
                // The country prefix is shown beside the field and prepended here.
                String phone = BeatApp.solver().getLoginPhonePrefix() + phoneText.getText().toString().trim();
                // Same bounds as the sign-up form of LoginActivity, prefix included.
                if (phone.length() > 16 || phone.length() < 8) {
                    phoneText.setError(activity.getString(R.string.invalid_number));
                    return;
                }
                dialog.dismiss();
                createAccout(activity, phone, listener);
            });
        });
        dialog.show();
        AlertDialogContextMenu.updateColors(dialog);
    }

    /**
     * The number already has an account: offers to open the login screen.
     */
    public void createToLoginDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity, BeatApp.config().getDialogThemeId())
                .setTitle(R.string.sign_in)
                .setMessage(R.string.dialog_number_already_registered)
                .setPositiveButton(R.string.sign_in, (d, which) -> activity.startActivity(new Intent(activity, LoginActivity.class)))
                .setNegativeButton(R.string.cancel, null)
                .show();
        AlertDialogContextMenu.updateColors(dialog);
    }

    /**
     * Tells a visitor that the action needs an account and offers the login screen.
     */
    public void createSignInDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity, BeatApp.config().getDialogThemeId())
                .setTitle(R.string.sign_in)
                .setMessage(R.string.dialog_sign_in_required)
                .setPositiveButton(R.string.sign_in, (d, which) -> activity.startActivity(new Intent(activity, LoginActivity.class)))
                .setNegativeButton(R.string.cancel, null)
                .show();
        AlertDialogContextMenu.updateColors(dialog);
    }

    private static UpdateListener onMainThread(Activity activity, UpdateListener listener) {
        return (result, data) -> activity.runOnUiThread(() -> listener.onUpdate(result, data));
    }
}

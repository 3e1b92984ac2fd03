package no.rensavo.lib.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.LoginActivity;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.fragments.SubscriptionFragment;

/**
 * The app's styled dialogs: a list context menu (as a DialogFragment), button and title
 * recolouring, and the dialog that asks a visitor to sign in or a user to subscribe.
 */
public class AlertDialogContextMenu extends DialogFragment {

    /** Blur radius, in pixels, behind the subscribe dialog (Android 12 and newer). */
    private static final int BLUR_RADIUS = 40;

    private ArrayAdapter adapter;
    private DialogInterface.OnClickListener onClickListener;

    /**
     * A menu of the adapter's rows; a tap closes the menu and reports the row index to the
     * listener.
     */
    public static AlertDialogContextMenu newInstance(ArrayAdapter adapter, DialogInterface.OnClickListener onClickListener) {
        AlertDialogContextMenu menu = new AlertDialogContextMenu();
        menu.adapter = adapter;
        menu.onClickListener = onClickListener;
        return menu;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), BeatApp.config().getDialogThemeId())
                .setAdapter(adapter, (dialog, which) -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(dialog, which);
                    }
                })
                .create();
    }

    /**
     * Colours the buttons of an AlertDialog with the app colour and the title with the primary
     * font colour. Call it after show(), when the buttons exist. Returns the same dialog.
     */
    public static <D extends Dialog> D updateColors(D dialog) {
        if (dialog instanceof AlertDialog) {
            int accent = ContextCompat.getColor(dialog.getContext(), R.color.main_color);
            int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
            for (int which : buttons) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null) {
                    button.setTextColor(accent);
                }
            }
        }
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        if (title != null) {
            title.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.primary_font));
        }
        return dialog;
    }

    /**
     * Tells a visitor to sign in, or a signed-in user without a subscription to subscribe, and
     * opens the login or subscription screen on OK. The screen behind is blurred where the
     * platform supports it.
     */
    public static void createBlurDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final boolean visitor = LoginManager.get().isVisitor();
        int message = visitor ? R.string.dialog_sign_in_required : R.string.dialog_subscription_required;
        AlertDialog dialog = new AlertDialog.Builder(activity, BeatApp.config().getDialogThemeId())
                .setTitle(R.string.subscription_dialog_title)
                .setMessage(message)
                .setPositiveButton(visitor ? R.string.sign_in : R.string.subscription, (d, which) -> {
                    if (visitor) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    } else {
                        Intent intent = new Intent(activity, SubscriptionActivity.class);
                        intent.putExtra(SubscriptionFragment.EXTRA_MODE, SubscriptionFragment.PARAM_SUBSCRIBE_API_CALL);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        Window window = dialog.getWindow();
        if (window != null && Build.VERSION.SDK_INT >= 31) {
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            window.getAttributes().setBlurBehindRadius(BLUR_RADIUS);
        }
        dialog.show();
        updateColors(dialog);
    }
}

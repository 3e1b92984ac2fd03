/*
 * Connects LoginActivity's view fields to their views by id, and clears them again. The
 * one-argument constructor searches the activity's decor view, while the two-argument one looks up
 * each id in the given source view. Each lookup requires the view to exist with the stated type.
 * unbind can run once: it drops the target reference and nulls every field, and a second call
 * throws IllegalStateException.
 */
package no.rensavo.lib.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.splashmusic.R;

import com.google.android.material.textfield.TextInputLayout;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null marks the bindings as already released.
     */
    private LoginActivity target;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // Searches the whole window's decor view, so the content view must already be set when
        // this runs.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        // Each lookup passes a field description, which appears in the error raised when the id is
        // missing or has the wrong type.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", LinearLayout.class);
        target.etLogin = Utils.findRequiredViewAsType(source, R.id.etLogin, "field 'etLogin'", AppCompatEditText.class);
        target.tilPhone = Utils.findRequiredViewAsType(source, R.id.tilPhone, "field 'tilPhone'", TextInputLayout.class);
        target.llPhoneSignIn = Utils.findRequiredViewAsType(source, R.id.llPhoneSignIn, "field 'llPhoneSignIn'", LinearLayout.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", AppCompatEditText.class);
        target.tilPassword = Utils.findRequiredViewAsType(source, R.id.tilPassword, "field 'tilPassword'", TextInputLayout.class);
        target.llPasswordSignIn = Utils.findRequiredViewAsType(source, R.id.llPasswordSignIn, "field 'llPasswordSignIn'", LinearLayout.class);
        target.etLoginSignUp = Utils.findRequiredViewAsType(source, R.id.etLoginSignUp, "field 'etLoginSignUp'", AppCompatEditText.class);
        target.tilPhoneSignUp = Utils.findRequiredViewAsType(source, R.id.tilPhoneSignUp, "field 'tilPhoneSignUp'", TextInputLayout.class);
        target.llPhoneSignUp = Utils.findRequiredViewAsType(source, R.id.llPhoneSignUp, "field 'llPhoneSignUp'", LinearLayout.class);
        target.btnSighIn = Utils.findRequiredViewAsType(source, R.id.btnSighIn, "field 'btnSighIn'", Button.class);
        target.btnGetPassword = Utils.findRequiredViewAsType(source, R.id.btnGetPassword, "field 'btnGetPassword'", TextView.class);
        target.tvSwitch = Utils.findRequiredViewAsType(source, R.id.tvSwitch, "field 'tvSwitch'", TextView.class);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // Guards against a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so any later unbind call hits the guard.
        this.target = null;

        // Nulling the fields releases the views, so the activity no longer holds them after
        // unbind.
        target.tvTitle = null;
        target.llTitle = null;
        target.etLogin = null;
        target.tilPhone = null;
        target.llPhoneSignIn = null;
        target.etPassword = null;
        target.tilPassword = null;
        target.llPasswordSignIn = null;
        target.etLoginSignUp = null;
        target.tilPhoneSignUp = null;
        target.llPhoneSignUp = null;
        target.btnSighIn = null;
        target.btnGetPassword = null;
        target.tvSwitch = null;
    }
}

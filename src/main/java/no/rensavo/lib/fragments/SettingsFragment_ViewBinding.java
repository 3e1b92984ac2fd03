/*
 * Wires a settings screen's views into the fields of a SettingsFragment and later releases them,
 * following ButterKnife's Unbinder contract. The constructor looks up each view by resource id in
 * the given root view, stores it in a matching field on the fragment, and attaches click handlers
 * for the report and terms buttons that call back into the fragment. It keeps the fragment and
 * both clickable views so that unbind can null every field and detach both listeners. Bind once
 * through the constructor and call unbind at most once after that, while the views are torn down.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.splashmusic.R;

public class SettingsFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind sets it to null, which is how a second
     * unbind call is detected and rejected.
     */
    private SettingsFragment target;

    /**
     * Kept only so unbind can clear this view's click listener after the fragment's own field has
     * been nulled.
     */
    private View viewBtnReport;

    private View viewBtnTerms;

    /**
     * Every lookup is required: if the layout under source lacks an id, or the view there has
     * another type, the library throws an IllegalStateException whose message quotes the field
     * description, so the layout and these ids must change together.
     */
    public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
        this.target = target;

        // Reused for the two buttons, which need the raw View both to cast into a field and to
        // attach a listener.
        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
        target.ivOffline = Utils.findRequiredViewAsType(source, R.id.ivOffline, "field 'ivOffline'", ImageView.class);
        target.scOffline = Utils.findRequiredViewAsType(source, R.id.scOffline, "field 'scOffline'", SwitchCompat.class);
        target.prefOfflineMode = Utils.findRequiredViewAsType(source, R.id.prefOfflineMode, "field 'prefOfflineMode'", LinearLayout.class);
        // The resource id and the field name differ here (ivOfflineStreamOnlyWiFi in the layout,
        // ivOfflineStreamWiFi on the fragment), so renaming either side means updating this line
        // and its twin in unbind.
        target.ivOfflineStreamWiFi = Utils.findRequiredViewAsType(source, R.id.ivOfflineStreamOnlyWiFi, "field 'ivOfflineStreamWiFi'", ImageView.class);
        target.scStreamOnlyWiFi = Utils.findRequiredViewAsType(source, R.id.scStreamOnlyWiFi, "field 'scStreamOnlyWiFi'", SwitchCompat.class);
        target.prefStreamOnlyWifi = Utils.findRequiredViewAsType(source, R.id.prefStreamOnlyWifi, "field 'prefStreamOnlyWifi'", LinearLayout.class);
        // Same id-versus-field mismatch as above: the layout id is ivSyncOnlyWiFi and the fragment
        // field is ivSyncWiFi.
        target.ivSyncWiFi = Utils.findRequiredViewAsType(source, R.id.ivSyncOnlyWiFi, "field 'ivSyncWiFi'", ImageView.class);
        target.scSyncOnlyWiFi = Utils.findRequiredViewAsType(source, R.id.scSyncOnlyWiFi, "field 'scSyncOnlyWiFi'", SwitchCompat.class);
        target.prefSyncOnlyWiFi = Utils.findRequiredViewAsType(source, R.id.prefSyncOnlyWiFi, "field 'prefSyncOnlyWiFi'", LinearLayout.class);
        target.txtPrefStorageUsed = Utils.findRequiredViewAsType(source, R.id.txtPrefStorageUsed, "field 'txtPrefStorageUsed'", TextView.class);
        target.prefStorageUsed = Utils.findRequiredViewAsType(source, R.id.prefStorageUsed, "field 'prefStorageUsed'", LinearLayout.class);
        target.txtPrefSDCardUsed = Utils.findRequiredViewAsType(source, R.id.txtPrefSDCardUsed, "field 'txtPrefSDCardUsed'", TextView.class);
        target.prefSDUsed = Utils.findRequiredViewAsType(source, R.id.prefSDUsed, "field 'prefSDUsed'", LinearLayout.class);
        target.txtPrefStorage = Utils.findRequiredViewAsType(source, R.id.txtPrefStorage, "field 'txtPrefStorage'", TextView.class);
        target.txtCurrentStorage = Utils.findRequiredViewAsType(source, R.id.txtCurrentStorage, "field 'txtCurrentStorage'", TextView.class);
        target.prefStorage = Utils.findRequiredViewAsType(source, R.id.prefStorage, "field 'prefStorage'", LinearLayout.class);
        target.ivDeleteOffline = Utils.findRequiredViewAsType(source, R.id.ivDeleteOffline, "field 'ivDeleteOffline'", ImageView.class);
        target.tvDeleteOffline = Utils.findRequiredViewAsType(source, R.id.tvDeleteOffline, "field 'tvDeleteOffline'", TextView.class);
        target.prefDeleteOffline = Utils.findRequiredViewAsType(source, R.id.prefDeleteOffline, "field 'prefDeleteOffline'", LinearLayout.class);
        target.ivBeatId = Utils.findRequiredViewAsType(source, R.id.ivBeatId, "field 'ivBeatId'", ImageView.class);
        target.tvBeatId = Utils.findRequiredViewAsType(source, R.id.tvBeatId, "field 'tvBeatId'", TextView.class);
        target.tvBeatIdCode = Utils.findRequiredViewAsType(source, R.id.tvBeatIdCode, "field 'tvBeatIdCode'", TextView.class);
        target.ivBeatIdArrow = Utils.findRequiredViewAsType(source, R.id.ivBeatIdArrow, "field 'ivBeatIdArrow'", ImageView.class);
        target.prefBeatId = Utils.findRequiredViewAsType(source, R.id.prefBeatId, "field 'prefBeatId'", LinearLayout.class);
        target.ivLanguage = Utils.findRequiredViewAsType(source, R.id.ivLanguage, "field 'ivLanguage'", ImageView.class);
        target.tvLanguage = Utils.findRequiredViewAsType(source, R.id.tvLanguage, "field 'tvLanguage'", TextView.class);
        target.tvCurrentLanguage = Utils.findRequiredViewAsType(source, R.id.tvCurrentLanguage, "field 'tvCurrentLanguage'", TextView.class);
        target.ivLanguageArrow = Utils.findRequiredViewAsType(source, R.id.ivLanguageArrow, "field 'ivLanguageArrow'", ImageView.class);
        target.prefLanguage = Utils.findRequiredViewAsType(source, R.id.prefLanguage, "field 'prefLanguage'", LinearLayout.class);
        target.ivPrivateProfile = Utils.findRequiredViewAsType(source, R.id.ivPrivateProfile, "field 'ivPrivateProfile'", ImageView.class);
        target.scPrivateProfile = Utils.findRequiredViewAsType(source, R.id.scPrivateProfile, "field 'scPrivateProfile'", SwitchCompat.class);
        target.prefPrivateProfile = Utils.findRequiredViewAsType(source, R.id.prefPrivateProfile, "field 'prefPrivateProfile'", LinearLayout.class);
        target.ivRuntimeLogging = Utils.findRequiredViewAsType(source, R.id.ivRuntimeLogging, "field 'ivRuntimeLogging'", ImageView.class);
        target.scRuntimeLogging = Utils.findRequiredViewAsType(source, R.id.scRuntimeLogging, "field 'scRuntimeLogging'", SwitchCompat.class);
        target.prefRuntimeLogging = Utils.findRequiredViewAsType(source, R.id.prefRuntimeLogging, "field 'prefRuntimeLogging'", LinearLayout.class);
        // Only bound as a field here; no click handler is attached, so any sign-out action must be
        // wired by the fragment itself.
        target.btnSighOut = Utils.findRequiredViewAsType(source, R.id.btnSighOut, "field 'btnSighOut'", Button.class);
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
        target.llLogo = Utils.findRequiredViewAsType(source, R.id.llLogo, "field 'llLogo'", LinearLayout.class);
        target.ivSubscription = Utils.findRequiredViewAsType(source, R.id.ivSubscription, "field 'ivSubscription'", ImageView.class);
        target.tvSubscription = Utils.findRequiredViewAsType(source, R.id.tvSubscription, "field 'tvSubscription'", TextView.class);
        target.tvSubscriptionCode = Utils.findRequiredViewAsType(source, R.id.tvSubscriptionCode, "field 'tvSubscriptionCode'", TextView.class);
        target.ivSubscriptionArrow = Utils.findRequiredViewAsType(source, R.id.ivSubscriptionArrow, "field 'ivSubscriptionArrow'", ImageView.class);
        target.prefSubscription = Utils.findRequiredViewAsType(source, R.id.prefSubscription, "field 'prefSubscription'", LinearLayout.class);
        // Found as a plain View first and cast separately, so the same reference can serve as the
        // field value and as the listener host; the description names the handler method too, for
        // clearer error messages.
        view = Utils.findRequiredView(source, R.id.btnReport, "field 'btnReport' and method 'onReport'");
        target.btnReport = Utils.castView(view, R.id.btnReport, "field 'btnReport'", Button.class);
        viewBtnReport = view;
        // The debouncing listener drops rapid repeat taps, so a quick double tap triggers onReport
        // only once rather than opening the report flow twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Calls the constructor's target parameter, not the field, so clearing this.target
                // in unbind does not stop it; detaching the listener in unbind is what prevents
                // calls into a released fragment.
                target.onReport();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnTerms, "field 'btnTerms' and method 'onTerms'");
        target.btnTerms = Utils.castView(view, R.id.btnTerms, "field 'btnTerms'", Button.class);
        viewBtnTerms = view;
        // Same pattern as the report button, with its own debouncing listener so taps on one
        // button do not affect the other.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onTerms();
            }
        });
        // Bound after the buttons, but order among these lookups does not matter, since each one
        // depends only on source.
        target.tvRewardsCount = Utils.findRequiredViewAsType(source, R.id.tvRewardsCount, "field 'tvRewardsCount'", TextView.class);
    }

    /**
     * Must run after the constructor and only once; it severs both directions of reference, with
     * fragment fields pointing to views and views' listeners pointing to the fragment.
     */
    @Override
    public void unbind() {
        // Copied to a local first so the field can be cleared before the fragment's fields are
        // nulled, while the local still reaches them.
        SettingsFragment target = this.target;
        // A second unbind finds the field already null and throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each view field lets the old view hierarchy be collected while the fragment
        // object itself lives on, and any later use of these fields fails fast with a
        // NullPointerException.
        target.tvTitle = null;
        target.ivBack = null;
        target.ivOffline = null;
        target.scOffline = null;
        target.prefOfflineMode = null;
        target.ivOfflineStreamWiFi = null;
        target.scStreamOnlyWiFi = null;
        target.prefStreamOnlyWifi = null;
        target.ivSyncWiFi = null;
        target.scSyncOnlyWiFi = null;
        target.prefSyncOnlyWiFi = null;
        target.txtPrefStorageUsed = null;
        target.prefStorageUsed = null;
        target.txtPrefSDCardUsed = null;
        target.prefSDUsed = null;
        target.txtPrefStorage = null;
        target.txtCurrentStorage = null;
        target.prefStorage = null;
        target.ivDeleteOffline = null;
        target.tvDeleteOffline = null;
        target.prefDeleteOffline = null;
        target.ivBeatId = null;
        target.tvBeatId = null;
        target.tvBeatIdCode = null;
        target.ivBeatIdArrow = null;
        target.prefBeatId = null;
        target.ivLanguage = null;
        target.tvLanguage = null;
        target.tvCurrentLanguage = null;
        target.ivLanguageArrow = null;
        target.prefLanguage = null;
        target.ivPrivateProfile = null;
        target.scPrivateProfile = null;
        target.prefPrivateProfile = null;
        target.ivRuntimeLogging = null;
        target.scRuntimeLogging = null;
        target.prefRuntimeLogging = null;
        target.btnSighOut = null;
        target.ivLogo = null;
        target.tvVersion = null;
        target.llLogo = null;
        target.ivSubscription = null;
        target.tvSubscription = null;
        target.tvSubscriptionCode = null;
        target.ivSubscriptionArrow = null;
        target.prefSubscription = null;
        target.btnReport = null;
        target.btnTerms = null;
        target.tvRewardsCount = null;

        // Detaching the listeners removes the anonymous handlers that capture the fragment, so a
        // retained view cannot keep the fragment alive or call onReport or onTerms after unbind.
        viewBtnReport.setOnClickListener(null);
        viewBtnReport = null;
        viewBtnTerms.setOnClickListener(null);
        viewBtnTerms = null;
    }
}

/*
 * Runs the app's settings screen: it shows stored preferences as switches and rows, and turns taps
 * into preference writes and calls on manager singletons. onCreateView binds the views and
 * attaches the listeners. Each onResume registers four local broadcast receivers and refreshes the
 * displayed info, and onPause unregisters them. The receivers update storage figures, the coin
 * count, the state of a storage move, and user or product data. The storage figures are kept in
 * fields that moveSD later compares before it moves offline files. The screen can also build a
 * report email with a copied log file attached, after a read-storage permission check.
 */
package no.rensavo.lib.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.splashmusic.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.activities.TermsActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.api.SyncManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.exceptions.StorageNotAvailableException;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.model.Product;
import no.rensavo.lib.model.Subscription;
import no.rensavo.lib.model.User;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.RewardsManager;
import no.rensavo.lib.utils.FormatHelper;
import no.rensavo.lib.utils.GAHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * Implements UpdateListener so that HomeActivity can hand back a chosen storage index through
 * onUpdate once its storage access flow finishes.
 */
public class SettingsFragment extends Fragment implements UpdateListener, PagerListener {
    /**
     * Cleared on the first onResume, so the subscription, user and product requests there run once
     * per fragment instance and not on every resume.
     */
    private boolean isFirstLaunch = true;
    /**
     * Rows that share prefsRowsClickListener. Each id needs a matching case in that listener, or
     * tapping the row does nothing. Each id must also exist in fragment_settings, because
     * initRowListeners calls setOnClickListener on the findViewById result without a null check.
     */
    int[] arrPreferenceIds = {R.id.prefOfflineMode, R.id.prefStreamOnlyWifi, R.id.prefSyncOnlyWiFi, R.id.prefStorage, R.id.prefDeleteOffline, R.id.prefLanguage
            , R.id.prefPrivateProfile, R.id.prefSubscription, R.id.prefRuntimeLogging, R.id.btnSighOut};
    /**
     * onRequestPermissionsResult runs sendReport again only for this request code.
     */
    public static final int REQUEST_CODE_STORAGE_ACCESS = 1;

    /**
     * ButterKnife fills these fields in onCreateView and unbind releases them in onDestroyView, so
     * they can be used only while the fragment's view exists.
     */
    @BindView(R.id.ivPrivateProfile) ImageView ivPrivateProfile;
    @BindView(R.id.ivRuntimeLogging) ImageView ivRuntimeLogging;
    @BindView(R.id.ivOffline) ImageView ivOffline;
    @BindView(R.id.ivDeleteOffline) ImageView ivDeleteOffline;
    @BindView(R.id.ivOfflineStreamOnlyWiFi) ImageView ivOfflineStreamWiFi;
    @BindView(R.id.ivSyncOnlyWiFi) ImageView ivSyncWiFi;
    @BindView(R.id.ivBeatIdArrow) ImageView ivBeatIdArrow;
    @BindView(R.id.ivLanguageArrow) ImageView ivLanguageArrow;
    @BindView(R.id.ivSubscriptionArrow) ImageView ivSubscriptionArrow;
    @BindView(R.id.ivSubscription) ImageView ivSubscription;
    @BindView(R.id.tvDeleteOffline) TextView tvDeleteOffline;
    @BindView(R.id.tvVersion) TextView tvVersion;
    @BindView(R.id.tvSubscription) TextView tvSubscription;
    @BindView(R.id.tvLanguage) TextView tvLanguage;
    @BindView(R.id.tvCurrentLanguage) TextView tvCurrentLanguage;
    @BindView(R.id.tvBeatId) TextView tvBeatId;
    @BindView(R.id.tvBeatIdCode) TextView tvBeatIdCode;
    @BindView(R.id.tvSubscriptionCode) TextView tvSubscriptionCode;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.ivBeatId) ImageView ivBeatId;
    @BindView(R.id.prefOfflineMode) LinearLayout prefOfflineMode;
    @BindView(R.id.prefStorage) LinearLayout prefStorage;
    @BindView(R.id.prefStorageUsed) LinearLayout prefStorageUsed;
    @BindView(R.id.prefSDUsed) LinearLayout prefSDUsed;
    @BindView(R.id.prefDeleteOffline) LinearLayout prefDeleteOffline;
    @BindView(R.id.prefStreamOnlyWifi) LinearLayout prefStreamOnlyWifi;
    @BindView(R.id.prefSyncOnlyWiFi) LinearLayout prefSyncOnlyWiFi;
    @BindView(R.id.prefLanguage) LinearLayout prefLanguage;
    @BindView(R.id.prefBeatId) LinearLayout prefBeatId;
    @BindView(R.id.ivLanguage) ImageView ivLanguage;
    @BindView(R.id.prefPrivateProfile) LinearLayout prefPrivateProfile;
    @BindView(R.id.prefRuntimeLogging) LinearLayout prefRuntimeLogging;
    @BindView(R.id.prefSubscription) LinearLayout prefSubscription;
    @BindView(R.id.txtCurrentStorage) TextView txtCurrentStorage;
    @BindView(R.id.txtPrefStorage) TextView txtPrefStorage;
    @BindView(R.id.txtPrefStorageUsed) TextView txtPrefStorageUsed;
    @BindView(R.id.txtPrefSDCardUsed) TextView txtPrefSDCardUsed;
    @BindView(R.id.tvRewardsCount) TextView tvRewardsCount;
    @BindView(R.id.ivBack) ImageView ivBack;
    @BindView(R.id.scOffline) SwitchCompat scOffline;
    @BindView(R.id.btnReport) Button btnReport;
    @BindView(R.id.btnTerms) Button btnTerms;
    @BindView(R.id.scStreamOnlyWiFi) SwitchCompat scStreamOnlyWiFi;
    @BindView(R.id.scSyncOnlyWiFi) SwitchCompat scSyncOnlyWiFi;
    @BindView(R.id.scPrivateProfile) SwitchCompat scPrivateProfile;
    @BindView(R.id.scRuntimeLogging) SwitchCompat scRuntimeLogging;
    @BindView(R.id.btnSighOut) Button btnSighOut;
    @BindView(R.id.llLogo) LinearLayout llLogo;
    @BindView(R.id.ivLogo) ImageView ivLogo;

    /**
     * Byte counts from the most recent sizeCalcReceiver broadcasts, kept as floats for the
     * free-space checks in moveSD. Fields without an initializer also start at zero in Java, so
     * all four are zero until a broadcast for each storage arrives.
     */
    float freeSDSpace, freeIntSpace, usedSDSpace = 0, usedIntSpace;
    /**
     * Holds the binding returned by ButterKnife.bind so onDestroyView can release it.
     */
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, v);
        initCheckboxes();
        initRowListeners(v, arrPreferenceIds);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filterUsedStorageCalculated = new IntentFilter("no.rensavo.USED_STORAGE_CALCULATED");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(sizeCalcReceiver, filterUsedStorageCalculated);

        IntentFilter filterCoins = new IntentFilter("no.rensavo.UPDATE_COINS");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(updateCoins, filterCoins);


        IntentFilter filterMove = new IntentFilter("no.rensavo.MOVE_STORAGE");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(movingReceiver, filterMove);

        IntentFilter filterData = new IntentFilter("no.rensavo.DATA_ARRIVED");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, filterData);

        // dataReceiver handles the DATA_ARRIVED broadcasts tagged RequestV2User and
        // RequestV2Products, which fill in the id code and the subscription name on this screen.
        if (isFirstLaunch) {
            isFirstLaunch = false;
            LoginManager.get().requestForListOfSubscriptions(null);
            DataProvider.get().requestUser(LoginManager.get().getLoggedUserId());
            DataProvider.get().requestProducts("network");
        }

        fillInfo();

        // Shows the cached coin count at once. For authenticated users loadRewardBalance is also
        // called, and updateCoins rewrites the text whenever an UPDATE_COINS broadcast arrives.
        tvRewardsCount.setText(RewardsManager.get().getCoins(LoginManager.get().isVisitor()));
        if(LoginManager.get().isAuthenticated()) {
            RewardsManager.get().loadRewardBalance(LoginManager.get().isVisitor());
        }
    }


    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(sizeCalcReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(movingReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(updateCoins);
        super.onPause();
    }

    /**
     * Checked states are set before the listeners are attached, so restoring the stored values
     * does not fire checkboxListener. Otherwise restoring would save, sync or restart the app.
     */
    private void initCheckboxes() {
        boolean isOffline = UserPrefs.getBoolean("prefKeyOfflineMode", false);
        scOffline.setChecked(isOffline);
        // In offline mode the two Wi-Fi-only rows are hidden, the same visibility that
        // switchOfflineMode sets when the user toggles the mode.
        if (isOffline) {
            prefSyncOnlyWiFi.setVisibility(View.GONE);
            prefStreamOnlyWifi.findViewById(R.id.prefStreamOnlyWifi).setVisibility(View.GONE);
        } else {
            prefSyncOnlyWiFi.setVisibility(View.VISIBLE);
            prefStreamOnlyWifi.setVisibility(View.VISIBLE);
        }
        scStreamOnlyWiFi.setChecked(UserPrefs.getPrefCanStreamOnlyWifi());
        scSyncOnlyWiFi.setChecked(UserPrefs.getPrefCanDownloadOnlyWIfi());
        scPrivateProfile.setChecked(UserPrefs.getBoolean("prefKeyPrivateProfile", false));
        scRuntimeLogging.setChecked(UserPrefs.getBoolean("prefKeyRuntimeLogging", false));

        scStreamOnlyWiFi.setOnCheckedChangeListener(checkboxListener);
        scSyncOnlyWiFi.setOnCheckedChangeListener(checkboxListener);
        scOffline.setOnCheckedChangeListener(checkboxListener);
        scPrivateProfile.setOnCheckedChangeListener(checkboxListener);
        scRuntimeLogging.setOnCheckedChangeListener(checkboxListener);

        // The back arrow finishes the whole host activity instead of just removing this fragment.
        ivBack.setOnClickListener(view -> getActivity().finish());
    }

    /**
     * Uses the view passed in rather than getView(), because this runs inside onCreateView, before
     * the fragment's view has been set.
     */
    private void initRowListeners(View v, int[] arrPreferenceIds) {
        for (int id : arrPreferenceIds) {
            v.findViewById(id).setOnClickListener(prefsRowsClickListener);
        }
    }

    /**
     * Called on every resume. The used-size text first shows a calculating placeholder, and
     * StorageManager is asked to compute the sizes. If storage is unavailable, the placeholder is
     * replaced by a not-available message. The real numbers arrive later through sizeCalcReceiver.
     */
    private void fillInfo() {
        tvBeatIdCode.setText(LoginManager.get().getLoggedUserId());
        tvVersion.setText(String.format(getResources().getString(R.string.version), BeatApp.getVersionName()));
        txtPrefStorageUsed.setText(R.string.pref_calculating_storage_size);
        try {
            StorageManager.get().calculateOfflineFilesSize();
        } catch (StorageNotAvailableException e) {
            txtPrefStorageUsed.setText(R.string.pref_storage_not_available);
        }

        fillLanguageInfo();
        fillCurrentStorages();
        // The private profile, language and runtime logging rows appear only when the solver's
        // social, language-switch and test-version flags allow them.
        prefPrivateProfile.setVisibility(BeatApp.solver().socialEnabled() ? View.VISIBLE : View.GONE);
        prefLanguage.setVisibility(BeatApp.solver().canSwitchLanguage() ? View.VISIBLE : View.GONE);
        prefRuntimeLogging.setVisibility(BeatApp.solver().config().isTestVersion() ? View.VISIBLE : View.GONE);

        // A visitor sees a log-in label in the main color. Other users see a red sign-out label.
        // signOut also skips the confirmation dialog for visitors.
        if(LoginManager.get().isVisitor()) {
            btnSighOut.setTextColor(getResources().getColor(R.color.main_color));
            btnSighOut.setText(getResources().getString(R.string.pref_login_line1));
        } else {
            btnSighOut.setTextColor(getResources().getColor(R.color.red));
            btnSighOut.setText(getResources().getString(R.string.pref_signout_line1));
        }


        // Without an SD card, the storage picker and the SD usage rows are hidden. With one, the
        // picker is locked while a move is running, and movingReceiver unlocks it when the
        // MOVE_STORAGE broadcast arrives.
        if (!StorageManager.isSDcardExists()) {
            prefStorage.setVisibility(View.GONE);
            prefSDUsed.setVisibility(View.GONE);
        } else {
            if(StorageManager.isInMoving()) {
                prefStorage.setEnabled(false);
                prefStorage.setClickable(false);
            }
        }

        // The tree-wide Roboto Medium pass runs first and the per-view Light and Bold fonts
        // afterwards, so those views end up with the later faces.
        TypefaceUtils.overrideTextFonts(getView(), TextView.class, TypefaceUtils.FontType.RobotoMedium);
        TypefaceUtils.overrideTextFonts(getView(), EditText.class, TypefaceUtils.FontType.RobotoMedium);
        TypefaceUtils.overrideTextFonts(getView(), CheckBox.class, TypefaceUtils.FontType.RobotoMedium);

        TypefaceUtils.applyTypeFont(txtCurrentStorage, TypefaceUtils.FontType.RobotoLight);
        TypefaceUtils.applyTypeFont(txtPrefStorageUsed, TypefaceUtils.FontType.RobotoLight);
        TypefaceUtils.applyTypeFont(txtPrefSDCardUsed, TypefaceUtils.FontType.RobotoLight);
        TypefaceUtils.applyTypeFont(tvVersion, TypefaceUtils.FontType.RobotoLight);
        TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.RobotoBold);
    }

    /**
     * Leaves tvCurrentLanguage untouched when language switching is off; the row is hidden in that
     * case anyway.
     */
    private void fillLanguageInfo() {
        if (BeatApp.solver().canSwitchLanguage()) {
            tvCurrentLanguage.setText(UserPrefs.getLanguageName(getContext()));
        }
    }

    /**
     * Shows entry 1 of the storages array when files are on the SD card and entry 0 otherwise. The
     * same indices are the choices in showMovingDialog and the which values moveSD expects.
     */
    private void fillCurrentStorages() {
        txtCurrentStorage.setText(UserPrefs.getOnSDCard() ? BeatApp.getAppContext().getResources().getStringArray(R.array.storages)[1]
                : BeatApp.getAppContext().getResources().getStringArray(R.array.storages)[0]);
    }

    /**
     * Rows that have a switch only flip it, and checkboxListener does the real work. A tap on the
     * row and a tap on the switch itself therefore take the same path. The remaining rows open
     * dialogs or another activity.
     */
    private View.OnClickListener prefsRowsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.prefOfflineMode:
                    scOffline.setChecked(!scOffline.isChecked());
                    break;
                case R.id.prefStreamOnlyWifi:
                    scStreamOnlyWiFi.setChecked(!scStreamOnlyWiFi.isChecked());
                    break;
                case R.id.prefSyncOnlyWiFi:
                    scSyncOnlyWiFi.setChecked(!scSyncOnlyWiFi.isChecked());
                    break;
                case R.id.prefDeleteOffline:
                    deleteOfflineFiles();
                    break;
                case R.id.btnSighOut:
                    signOut();
                    break;
                case R.id.prefSubscription:
                    Intent subscriptionIntent = new Intent(getActivity(), SubscriptionActivity.class);
                    subscriptionIntent.putExtra("SubscriptionActivity.EXTRA_MODE", "SubscriptionActivity.PARAM_SUBSCRIBE_API_CALL");
                    getActivity().startActivity(subscriptionIntent);
                    break;
                case R.id.prefPrivateProfile:
                    scPrivateProfile.setChecked(!scPrivateProfile.isChecked());
                    break;
                case R.id.prefRuntimeLogging:
                    scRuntimeLogging.setChecked(!scRuntimeLogging.isChecked());
                    break;
                case R.id.prefStorage:
                    showMovingDialog();
                    break;
            }
        }
    };

    @OnClick(R.id.btnReport)
    void onReport() {
        sendReport();
    }

    @OnClick(R.id.btnTerms)
    void onTerms() {
        Intent intent = new Intent(getActivity(), TermsActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Needs read access to external storage. If it is denied, a rationale dialog whose OK button
     * requests the permission is shown, or the permission is requested directly, and the method
     * returns. Once the permission is granted, onRequestPermissionsResult calls sendReport again
     * from the start.
     */
    private void sendReport() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId());
                builder.setMessage(R.string.permission_rationale);
                builder.setNegativeButton(getResources().getString(R.string.drawer_close), (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) ->
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE_ACCESS)
                );
                builder.show();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE_ACCESS);
            }
            return;
        }
        // Scans the app's data directory for names containing log. For each match, older log__v
        // copies on external storage are deleted and the match is copied to a fixed file name
        // there. With several matches, each copy replaces the previous one, so the last match in
        // list order is the one attached.
        File dataDir = new File(getActivity().getApplicationInfo().dataDir);
        File logFile = null;
        for (String fileName: dataDir.list()) {
            if(fileName.contains("log")) {
                File extDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                // remove earlier copies of the report log only
                for(String logFileName: extDir.list()) {
                    if(logFileName.startsWith("log__v")) {
                        File logFileToRemove = new File(extDir, logFileName);
                        logFileToRemove.delete();
                    }
                }
                logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "log__v4.0.2_30.txt");
                File file = new File(dataDir, fileName);
                try {
                    copy(file, logFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy clears logFile so that no attachment is added, although a
                    // later match in the loop can still set it again.
                    logFile = null;
                }
            }
        }

        // Builds an email send intent with a fixed recipient and subject. The log goes in as a
        // FileProvider content Uri, and getUriForFile throws if the authority or the file's
        // location is not configured for that provider.
        Intent reportIntent = new Intent(Intent.ACTION_SEND);
        reportIntent.setType("vnd.android.cursor.dir/email");

        String to[] = {"support@reports.example"};
        reportIntent.putExtra(Intent.EXTRA_EMAIL, to);
        reportIntent.putExtra(Intent.EXTRA_SUBJECT, "Splash Android-app v4.0.2");
        if(logFile!=null) {
            Uri uri = FileProvider.getUriForFile(getActivity(), "no.rensavo.apps.android.provider", logFile);
            reportIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // When no installed app can handle the intent, resolveActivity returns null and nothing is
        // shown to the user.
        if (reportIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser(reportIntent, getString(R.string.chooser_title_send_mail)));
        }
    }

    /**
     * Streams src into dst in 1024-byte chunks, overwriting dst. For example, a 2500-byte file
     * takes reads of 1024, 1024 and 452 bytes, then read returns -1 and the loop ends. The nested
     * finally blocks close the output and then the input even when a read or write throws.
     */
    public static void copy(File src, File dst) throws IOException {
        FileInputStream inFile = new FileInputStream(src);
        try {
            FileOutputStream outFile = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inFile.read(buffer)) > 0) {
                    outFile.write(buffer, 0, length);
                }
            } finally {
                outFile.close();
            }
        } finally {
            inFile.close();
        }
    }

    /**
     * Fires for user taps and also for any setChecked call that changes the state, including the
     * row toggles in prefsRowsClickListener.
     */
    private CompoundButton.OnCheckedChangeListener checkboxListener = (compoundButton, isChecked) -> {
        switch (compoundButton.getId()) {
            case R.id.scOffline:
                switchOfflineMode(isChecked);
                break;
            case R.id.scSyncOnlyWiFi:
                switchSyncWifi(isChecked);
                break;
            case R.id.scStreamOnlyWiFi:
                switchStreamWiFi(isChecked);
                break;
            case R.id.scPrivateProfile:
                switchPrivateProfile(isChecked);
                break;
            case R.id.scRuntimeLogging:
                switchRuntimeLogging(isChecked);
                break;
        }
    };

    /**
     * Saves the flag and reports it to analytics in both directions. Turning offline mode on calls
     * PlaybackController.setActive with false and hides the Wi-Fi rows. Turning it off runs doSync
     * and shows the rows again.
     */
    private void switchOfflineMode(boolean isCheck) {
        if (isCheck) {
            UserPrefs.putBoolean("prefKeyOfflineMode", isCheck);
            GAHelper.sendSettings("Offline mode change", isCheck);
            PlaybackController.get().setActive(false, 0, false);
            prefSyncOnlyWiFi.setVisibility(View.GONE);
            prefStreamOnlyWifi.setVisibility(View.GONE);
        } else {
            UserPrefs.putBoolean("prefKeyOfflineMode", isCheck);
            GAHelper.sendSettings("Offline mode change", isCheck);
            doSync();
            prefSyncOnlyWiFi.setVisibility(View.VISIBLE);
            prefStreamOnlyWifi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * UserPrefs.switchStreamWiFi stores the value that initCheckboxes later reads back through
     * getPrefCanStreamOnlyWifi.
     */
    private void switchStreamWiFi(boolean isCheck) {
        GAHelper.sendSettings("Stream on wi-fi only change", isCheck);
        UserPrefs.switchStreamWiFi(isCheck);
    }

    private void switchSyncWifi(boolean isCheck) {
        GAHelper.sendSettings("Sync on wi-fi only change", isCheck);
        UserPrefs.switchSyncWifi(isCheck);
    }

    /**
     * After saving the flag and firing a config change, starts the app's own launch intent with
     * FLAG_ACTIVITY_CLEAR_TOP. If the launch activity is already in the task, the activities above
     * it are closed.
     */
    private void switchRuntimeLogging(boolean isCheck) {
        UserPrefs.putBoolean("prefKeyRuntimeLogging", isCheck);
        LoginManager.get().fireConfigChange();
        Context context = BeatApp.getAppContext();
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void switchPrivateProfile(boolean isCheck) {
        if(!NetworkManager.get().canSync()) {
            scPrivateProfile.setChecked(!scPrivateProfile.isChecked());
            Toast.makeText(BeatApp.getAppContext(), R.string.warning_no_sync_available, Toast.LENGTH_LONG).show();
            return;
        }
        // With sync available, the new private-profile value is sent through
        // ChangesManager.patchUser, and the switch keeps its new state.
        ChangesManager.get().patchUser(isCheck);
    }

    /**
     * The toast only reports connectivity at this moment. SyncManager.doSync and fetchUpdates are
     * called whether the device is connected or not.
     */
    private void doSync() {
        if (NetworkManager.get().connected()) {
            Toast toast = Toast.makeText(BeatApp.getAppContext(), BeatApp.getAppContext().getString(R.string.pref_sync_toast), Toast.LENGTH_LONG);
            toast.show();
        } else {
            Toast.makeText(BeatApp.getAppContext(), BeatApp.getAppContext().getString(R.string.messageNetworkError), Toast.LENGTH_LONG).show();
        }
        GAHelper.sendSettings("Synchronize clicked", null);
        SyncManager.get().doSync();
        ChangesManager.get().fetchUpdates();
    }

    /**
     * Nothing is deleted until the user confirms with OK. Then offline tracks and episodes are
     * removed and an OfflineSyncEvent is fired through OfflineManager. Cancel has a null listener,
     * so it only closes the dialog.
     */
    private void deleteOfflineFiles() {
        AlertDialog myDialog = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning).setMessage(R.string.pref_delete_offline_confirm)
                .setPositiveButton(R.string.ok, (dialog1, which) -> {
                    GAHelper.sendSettings("Delete Offline Tracks clicked", null);
                    DataProvider.get().deleteOfflineTracks();
                    DataProvider.get().deleteOfflineEpisodes();

                    OfflineSyncEvent eventSync = new OfflineSyncEvent();
                    eventSync.type = 4;
                    OfflineManager.get().fireSyncEvent(eventSync);
                }).setNegativeButton(R.string.cancel, null).show();
        AlertDialogContextMenu.updateColors(myDialog);
    }

    /**
     * Visitors are logged out without confirmation. Other users must confirm in a dialog first,
     * and both paths end in the same logout call.
     */
    private void signOut() {
        if(LoginManager.get().isVisitor()) {
            LoginManager.get().logout(0);
            return;
        }
        AlertDialog myDialog = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning).setMessage(R.string.pref_signout_confirm)
                .setPositiveButton(R.string.ok, (dialog1, which) -> {
                    LoginManager.get().logout(0);
                }).setNegativeButton(R.string.cancel, null).show();
        AlertDialogContextMenu.updateColors(myDialog);
    }

    /**
     * Clears saved search suggestions for the authority and mode taken from the solver's config,
     * then confirms with a toast.
     */
    private void clearSearchHistory() {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(),
                BeatApp.solver().config().getAuthority(), BeatApp.solver().config().getModeSearch());
        suggestions.clearHistory();
        Toast toast = Toast.makeText(BeatApp.getAppContext(), BeatApp.getAppContext().getString(R.string.pref_clear_history_toast), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Shows a single-choice list of storages with the stored index preselected. Choosing the
     * current index only closes the list. Index 0 goes straight to moveSD. Any higher index moves
     * at once if SD write permission is present, and otherwise starts a permission flow or shows a
     * warning, depending on the Android version.
     */
    private void showMovingDialog() {
        // Guards against a detached fragment, since the dialog needs a live activity and
        // resources.
        if (getActivity() != null && isAdded()) {
            int selectedIndex = UserPrefs.getStorageIndex();
            AlertDialog myDialog = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                    .setTitle(R.string.pref_storage_line1).setSingleChoiceItems(R.array.storages, selectedIndex, (dialog, which) -> {
                        if (which == selectedIndex) {
                            dialog.dismiss();
                            return;
                        }
                        if (which > 0) {
                            if(StorageManager.get().checkWritePermissionOnSDCard()) {
                                moveSD(which);
                            } else {
                                // On Lollipop and later, HomeActivity stores this fragment and the
                                // chosen index, then starts the storage access framework, and the
                                // result comes back through onUpdate. The cast requires
                                // HomeActivity as the host; any other activity throws
                                // ClassCastException here.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                                    ((HomeActivity) getActivity()).setUpdateListener(this, which);
                                    ((HomeActivity) getActivity()).triggerStorageAccessFramework();
                                } else {
                                    AlertDialog alert = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId()).setTitle(R.string.warning)
                                            .setMessage(getActivity().getResources().getString(R.string.messageNoPermissionForSDCard))
                                            .setPositiveButton(getActivity().getResources().getString(R.string.ok), null)
                                            .show();

                                    AlertDialogContextMenu.updateColors(alert);
                                }
                            }

                        } else {
                            moveSD(which);
                        }
                        // Closes the list after every choice, including when a move was refused or
                        // a permission flow was started.
                        dialog.dismiss();
                    }).show();

            AlertDialogContextMenu.updateColors(myDialog);
            BeatApp.getAppContext().getDir("folder", Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns early when the choice already matches the current location, meaning 1 with files on
     * the SD card or 0 with files internal. Otherwise it compares the target's free space with the
     * source's used space from the last size broadcasts. For example, moving to internal with 500
     * MB free and 800 MB used on the SD card only shows the storage-full toast. With 900 MB free
     * it starts moveOfflineFiles(false).
     */
    private void moveSD(int which) {
        boolean isSDcardCurrent =  UserPrefs.getOnSDCard();

        if(isSDcardCurrent && which == 1) return;
        if(!isSDcardCurrent && which == 0) return;
        if(which == 0){
            // moving to internal storage: files on the SD card must fit into free internal space
            if(freeIntSpace < usedSDSpace) {
                Toast toast = Toast.makeText(BeatApp.getAppContext(), BeatApp.getAppContext().getString(R.string.dialog_storage_full), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                StorageManager.get().moveOfflineFiles(false);
                // The storage row stays disabled until movingReceiver enables it again, so a
                // second move cannot be started from this screen while one is running.
                txtCurrentStorage.setText(getString(R.string.pref_sd_card_moving));
                prefStorage.setEnabled(false);
                prefStorage.setClickable(false);
                txtPrefStorage.setEnabled(false);
            }
        } else {
            // Every which other than 0 lands here. moveOfflineFiles(true) moves the offline files
            // to the SD card if internal usage fits into the SD card's free space.
            if(freeSDSpace < usedIntSpace) {
                Toast toast = Toast.makeText(BeatApp.getAppContext(), BeatApp.getAppContext().getString(R.string.dialog_storage_full), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                StorageManager.get().moveOfflineFiles(true);
                txtCurrentStorage.setText(getString(R.string.pref_sd_card_moving));
                prefStorage.setEnabled(false);
                prefStorage.setClickable(false);
                txtPrefStorage.setEnabled(false);
            }
        }
    }

    @Override
    public void onUpdate(int which, String filePath){
        moveSD(which);
    }

    @Override
    public void onPageSelected() {

    }

    /**
     * Expects a long array holding used, free and total bytes at indices 0, 1 and 2, plus IsSDCard
     * to say which storage it describes. For example, {300, 700, 1000} for internal storage sets
     * usedIntSpace to 300 and freeIntSpace to 700. The format string receives used, total and
     * free, in that order.
     */
    BroadcastReceiver sizeCalcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long[] data = intent.getLongArrayExtra("UsedStorage");
            // Returns before touching views once the view is gone, which also means the stored
            // sizes are not updated in that case.
            if (getView() == null) return;
            String curUsed = FormatHelper.formatStorageSize(data[0]);
            String max = FormatHelper.formatStorageSize(data[2]);
            String free = FormatHelper.formatStorageSize(data[1]);
            if (!intent.getBooleanExtra("IsSDCard", false)) {//internal storage
                freeIntSpace = Float.valueOf(data[1]);
                usedIntSpace = Float.valueOf(data[0]);
                String str = String.format(getString(R.string.pref_storage_used_line2), curUsed, max, free);
                txtPrefStorageUsed.setText(str);
            } else {
                freeSDSpace = Float.valueOf(data[1]);
                usedSDSpace = Float.valueOf(data[0]);
                String str = String.format(getString(R.string.pref_sd_card_used_line2), curUsed, max, free);
                txtPrefSDCardUsed.setText(str);
            }
        }
    };

    /**
     * Dispatches DATA_ARRIVED broadcasts by their DataType extra. A failed user result is only
     * written to RuntimeLogger. A successful one shows the user's msisdn in the id row and
     * requests the subscription list again with an empty callback.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("DataType").equals("RequestV2User")) {
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                if (result.errorRetrofit != null || result.data == null) {
                    if (result.errorRetrofit != null) {
                        RuntimeLogger.add(result.errorRetrofit, true);
                    }
                    if (result.webRequestNotExecuted) {
                        RuntimeLogger.add("result.webRequestNotExecuted", true);
                    }
                } else {
                    tvBeatIdCode.setText ( ((User)result.data).msisdn );
                    LoginManager.get().requestForListOfSubscriptions((subscriptions, error) -> {

                    } );
                }
            } else if (intent.getStringExtra("DataType").equals("RequestV2Products")) {
                // The products branch works only while the fragment is attached; otherwise it just
                // logs the unexpected state.
                if (getActivity() == null) {
                    RuntimeLogger.add("Unexpected: EditPlaylistFragment.dataReceiver, getActivity()==null", true);
                    Logger.e(".unexpected    ", "EditPlaylistFragment.dataReceiver, getActivity()==null");
                } else {
                    V2Result result = intent.getParcelableExtra("V2ApiResult");
                    if (result.errorRetrofit != null || result.data == null) {

                    } else {
                        // parsing products to set the package name
                        ArrayList<Subscription> subscriptions = LoginManager.getSubs();
                        // Walks the products in order and shows the name of the first product
                        // whose id equals any subscription's productId, then returns. For example,
                        // with products [A, B] and one subscription pointing at B, i=0 finds no
                        // match and i=1 shows B's name. An empty list or no match leaves the text
                        // unchanged.
                        for(int i = 0; i < ((ArrayList<Product>)(result.data)).size(); i++) {
                            for(int j = 0 ; j < subscriptions.size(); j++) {
                                if(((ArrayList<Product>)(result.data)).get(i).id.equals(subscriptions.get(j).productId)) {
                                    tvSubscriptionCode.setText ( ((ArrayList<Product>)(result.data)).get(i).name );
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Recomputes sizes first, even when there is no view, so new figures arrive through
     * sizeCalcReceiver. Then, if the view exists, the storage row is enabled again and the
     * location label is reloaded from UserPrefs.
     */
    BroadcastReceiver movingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                StorageManager.get().calculateOfflineFilesSize();
            } catch (StorageNotAvailableException e) {
                e.printStackTrace();
            }
            if(getView() == null) return;
            prefStorage.setEnabled(true);
            prefStorage.setClickable(true);
            txtPrefStorage.setEnabled(true);
            fillCurrentStorages();
        }
    };

    /**
     * Rewrites the coin text from RewardsManager, skipping the update when the bound view has
     * already been cleared.
     */
    BroadcastReceiver updateCoins = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(tvRewardsCount != null) {
                tvRewardsCount.setText(RewardsManager.get().getCoins(LoginManager.get().isVisitor()));
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_STORAGE_ACCESS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendReport();
                }
                return;
            }
        }
    }
}

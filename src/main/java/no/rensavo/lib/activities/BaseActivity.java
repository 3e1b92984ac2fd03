/*
 * Common base for the app's screens. onCreate styles the status bar, binds the volume keys to the
 * music stream, inflates the layout from getLayout, and registers for login events and a
 * refresh-end broadcast that stay registered until onDestroy. onResume registers receivers for
 * playback errors, arrived share data and toast requests, and onPause removes them, so those
 * reactions happen only while the screen is in front. Subclasses pick the layout through getLayout
 * and fill R.id.content with addContentFragment or replaceFragment; replaceFragment also records
 * the fragment in a static field shared by all instances.
 */
package no.rensavo.lib.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.GoogleAnalytics;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.fragments.RuntimeLogFragment;
import no.rensavo.lib.interfaces.LoginListener;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.BasePlayerService;
import no.rensavo.lib.utils.GAHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ShowDialogAlertReceiver;
import no.rensavo.lib.views.AlertDialogContextMenu;
import no.rensavo.lib.views.SlidingPlayerLayout;

/**
 * Base activity that sets up the action bar, shared broadcast receivers, dialogs and
 * content fragments.
 */
public abstract class BaseActivity extends AppCompatActivity implements LoginListener {
	static {
		// Runs once when the class loads, before any subclass inflates a layout, enabling
		// AppCompat's support for vector drawables from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	public static final String CURRENT_FRAGMENT_TAG = "CurrentFragment";
	/**
	 * Static, so every activity in the process shares it; replaceFragment sets it and
	 * onBackPressed re-reads it by tag.
	 */
	public static Fragment currentFragment = null;
	CharSequence previousSearch;

	CallbackManager callbackManager;
	ShareDialog shareDialog;

	MenuItem searchItem;
	MenuItem refreshItem;

	/**
	 * Reported by isRefreshing and reset to false when the refresh-end broadcast arrives.
	 */
	boolean inRefreshProgress = false;

	/**
	 * True between onResume and the end of onPause.
	 */
	boolean inFront = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// setStatusBarColor needs API 21; on older versions the status bar keeps its default look.
		if (Build.VERSION.SDK_INT >= 21) {
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.main_background));
		}

		// While this activity has focus, the volume keys adjust the music stream even when nothing
		// is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// setContentView triggers onContentChanged below, which sets up the mini player and the
		// runtime log for whichever layout the subclass chose.
		setContentView(getLayout());

		// Paired with unregisterLoginListener in onDestroy; onLoginEvent closes the activity on
		// logout.
		LoginManager.get().registerLoginListener(this);

		// The filter includes "no.rensavo.INIT_SLIDE_MENU", but the receiver acts only on
		// "no.rensavo.REFRESH_END".
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("no.rensavo.REFRESH_END");
		ifilter.addAction("no.rensavo.INIT_SLIDE_MENU");
		// Kept for the whole lifetime, unlike the receivers in onResume, so a refresh that ends
		// while this activity is paused still resets its refresh state.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver,
				ifilter);

		// The callback manager gets activity results through onActivityResult below.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (GAHelper.ENABLED) {
			GoogleAnalytics.getInstance(BeatApp.getAppContext()).reportActivityStart(this);
		}
	}

	BroadcastReceiver infoToPublishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// Data that arrives while the activity is closing is dropped, so no chooser opens from
			// a finishing activity.
			if (isFinishing()) {
				return;
			}
			// Each of the three share types is handled the same way. A Retrofit error shows one
			// toast and an unexecuted request shows another; otherwise res.data is cast to the
			// matching model and sent as a plain-text ACTION_SEND through a chooser. Any other
			// DataType is ignored.
			String dataType = intent.getStringExtra("DataType");
			if (dataType.equals("GetTrackV2Share")) {
				V2Result res = intent.getParcelableExtra("V2ApiResult");
				// The Retrofit error is checked first, so a result with both flags set shows the
				// data-error toast.
				if (res.errorRetrofit != null) {
					Toast.makeText(BeatApp.getAppContext(), R.string.facebook_error_obtaining_data,
							Toast.LENGTH_LONG).show();
				} else if (res.webRequestNotExecuted) {
					Toast.makeText(BeatApp.getAppContext(), R.string.warning_no_sync_available,
							Toast.LENGTH_LONG).show();
				} else {
					// For artistTitle "Artist" and title "Song" the subject becomes "Artist -
					// Song", and the body is the track URL alone.
					Track onlineTrack = (Track) res.data;
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							onlineTrack.artistTitle + " - " + onlineTrack.title);
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, onlineTrack.url);
					startActivity(Intent.createChooser(sharingIntent,
							getResources().getString(R.string.menu_share_track)));
				}
			} else if (dataType.equals("GetPlaylistV2Share")) {
				V2Result res = intent.getParcelableExtra("V2ApiResult");
				if (res.errorRetrofit != null) {
					Toast.makeText(BeatApp.getAppContext(), R.string.facebook_error_obtaining_data,
							Toast.LENGTH_LONG).show();
				} else if (res.webRequestNotExecuted) {
					Toast.makeText(BeatApp.getAppContext(), R.string.warning_no_sync_available,
							Toast.LENGTH_LONG).show();
				} else {
					// Playlists use only their title as the subject, with no artist prefix.
					PlaylistType recommendedPlaylist = (PlaylistType) res.data;
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							recommendedPlaylist.getPlaylistInfo().title);
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							recommendedPlaylist.getPlaylistInfo().url);
					startActivity(Intent.createChooser(sharingIntent,
							getResources().getString(R.string.menu_share_playlist)));
				}
			} else if (dataType.equals("GetAlbumV2Share")) {
				V2Result res = intent.getParcelableExtra("V2ApiResult");
				if (res.errorRetrofit != null) {
					Toast.makeText(BeatApp.getAppContext(), R.string.facebook_error_obtaining_data,
							Toast.LENGTH_LONG).show();
				} else if (res.webRequestNotExecuted) {
					Toast.makeText(BeatApp.getAppContext(), R.string.warning_no_sync_available,
							Toast.LENGTH_LONG).show();
				} else {
					AlbumType albumInfo = (AlbumType) res.data;
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							albumInfo.getAlbumInfo().artist + " - " + albumInfo.getAlbumInfo().title);
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							albumInfo.getAlbumInfo().url);
					startActivity(Intent.createChooser(sharingIntent,
							getResources().getString(R.string.menu_share_album)));
				}
			}
		}
	};

	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears any animation on the refresh item's action view, removes that view and
			// re-enables the item; invalidateOptionsMenu then has the menu rebuilt.
			if (intent.getAction().equals("no.rensavo.REFRESH_END")) {
				inRefreshProgress = false;
				// refreshItem is null until a menu has assigned it, but invalidateOptionsMenu
				// still runs in that case.
				if (refreshItem != null) {
					if (refreshItem.getActionView() != null) {
						refreshItem.getActionView().clearAnimation();
						refreshItem.setActionView(null);
					}
					refreshItem.setEnabled(true);
				}
				invalidateOptionsMenu();
			}
		}
	};

	BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (isFinishing()) {
				return;
			}

			if (intent.getAction().equals("no.rensavo.PLAYBACK")) {
				// A missing extra gives -1, which matches neither case below, so nothing is shown.
				int event = intent.getIntExtra("PlaybackEvent", -1);
				// 7: stream not available
				if (event == BasePlayerService.STATE_ERROR_STREAMING_NOT_AVAILABLE) {
					// The positive button opens the system wireless settings; the negative button
					// only closes the dialog.
					new AlertDialog.Builder(BaseActivity.this)
							.setTitle(R.string.warning)
							.setMessage(R.string.dialog_stream_not_available)
							.setPositiveButton(getString(R.string.dialog_stream_not_available_adjust_settings),
								(dialog, which) -> {
									BaseActivity.this.startActivity(
											new Intent(Settings.ACTION_WIRELESS_SETTINGS));
								})
							.setNegativeButton(getString(R.string.dialog_stream_not_available_continue_offline),
									null).show();
				// 6: streaming not allowed
				} else if (event == BasePlayerService.STATE_ERROR_STREAMING_NOT_ALLOWED) {
					// This dialog appears only when offline mode is on; otherwise the event is
					// ignored. Its positive button opens this app's SettingsActivity.
					if (UserPrefs.getBoolean("prefKeyOfflineMode", false)) {
						new AlertDialog.Builder(BaseActivity.this)
								.setTitle(R.string.warning)
								.setMessage(R.string.dialog_stream_not_allowed)
								.setPositiveButton(getString(R.string.dialog_stream_not_allowed_adjust_settings),
										(dialog, which) -> {
											BaseActivity.this.startActivity(new Intent(BaseActivity.this,
													SettingsActivity.class));
											dialog.dismiss();
										})
								.setNegativeButton(getString(R.string.dialog_stream_not_allowed_continue_offline),
										null).show();
					}
				}
			}
		}
	};

	private BroadcastReceiver showToastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A resource id takes priority over text, and 0 means no id was sent.
			int messageId = intent.getIntExtra("ToastHelper.MESSAGE_ID", 0);
			String message = intent.getStringExtra("ToastHelper.MESSAGE");
			if (messageId != 0) {
				Toast.makeText(BaseActivity.this, messageId, Toast.LENGTH_SHORT).show();
			} else if (!"".equals(message)) {
				Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Default layout. Subclasses override it, and onCreate passes the result to setContentView.
	 */
	int getLayout() {
		return R.layout.activity_base;
	}

	@Override
	protected void onResume() {
		super.onResume();
		inFront = true;
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("no.rensavo.PLAYBACK");
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(playerReceiver,
				ifilter);

		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
				infoToPublishReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));

		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
				showToastReceiver, new IntentFilter("ToastHelper.SHOW_TOAST"));

		CrashManager.register(this, BeatApp.solver().config().getHockeyAppId(), new CrashManagerListener() {
			@Override
			public boolean onCrashesFound() {
				return true;
			}
		});

		// Paired with ShowDialogAlertReceiver.unregister at the end of onPause.
		ShowDialogAlertReceiver.register(this);
	}

	@Override
	protected void onPause() {

		// The receivers registered in onResume are unregistered before super.onPause.
		// refreshReceiver, registered in onCreate, is unregistered in onDestroy.
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(
				playerReceiver);

		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(
				infoToPublishReceiver);

		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
				showToastReceiver);

		// Collapses an expanded search view so it is closed when the user comes back.
		if (searchItem != null) {
			searchItem.collapseActionView();
		}

		super.onPause();

		// inFront is cleared only after super.onPause returns.
		inFront = false;
		ShowDialogAlertReceiver.unregister(this);
	}

	@Override
	protected void onStop() {
		if (GAHelper.ENABLED) {
			GoogleAnalytics.getInstance(BeatApp.getAppContext()).reportActivityStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate. The login listener is dropped as well, so a
		// destroyed activity receives no login events.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
				refreshReceiver);
		LoginManager.get().unregisterLoginListener(this);
		super.onDestroy();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		// Both conditions must hold: the config must ask for the mini player, and the current
		// layout must contain a sliding_player view.
		if (mustShowCompactPlayer() && findViewById(R.id.sliding_player) != null) {
			((SlidingPlayerLayout) findViewById(R.id.sliding_player))
					.initPlayers(getSupportFragmentManager());
		}
		if (mustShowRuntimeLog()) {
			// commitAllowingStateLoss does not throw if the content changes after state was saved,
			// but the transaction may then be lost on restore.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.runtimeLog, new RuntimeLogFragment())
					.commitAllowingStateLoss();
		}
	}

	boolean mustShowRuntimeLog() {
		// All three must hold: the user is signed in, the runtime logging preference is on (it
		// defaults to off), and the config marks this as a test version.
		return LoginManager.get().isAuthenticated()
				&& UserPrefs.getBoolean("prefKeyRuntimeLogging", false)
				&& BeatApp.solver().config().isTestVersion();
	}

	public boolean isRefreshing() {
		return inRefreshProgress;
	}

	/**
	 * Does not touch inRefreshProgress itself; on delivery the broadcast reaches refreshReceiver
	 * in every activity registered for it, which does the reset.
	 */
	public void endRefresh() {
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
				new Intent("no.rensavo.REFRESH_END"));
	}

	/**
	 * Puts the fragment in R.id.content with no tag and leaves currentFragment unchanged, unlike
	 * replaceFragment.
	 */
	public void addContentFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * BeatApp's solver decides this for all activities unless a subclass overrides the method.
	 */
	public boolean mustShowCompactPlayer() {
		return BeatApp.solver().showMiniPlayer();
	}

	@Override
	public void onLoginEvent(LoginEvent event) {
		// 3: logout, 6: unrecoverable authentication error
		if (event.getType() == 3) {
			// Both cases close only this activity; every other open activity registered as a
			// listener finishes itself in the same way.
			Logger.i("BaseActivity.onLoginEvent.TYPE_LOGOUT");
			finish();
		} else if (event.getType() == 6) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the back stack pops, currentFragment is re-read from the fragment now tagged
		// CurrentFragment, and it is null if none has that tag.
		currentFragment = getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT_TAG);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Facebook SDK so that dialogs started from this activity get
		// their callbacks.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void replaceFragment(Fragment f) {
		currentFragment = f;
		// Uses commit rather than commitAllowingStateLoss, so it must be called before state is
		// saved; the replacement is not added to the back stack.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, currentFragment, CURRENT_FRAGMENT_TAG).commit();
	}

	public void showSimpleAlertDialog(String message) {
		// No dialog is shown while the activity is finishing, since its window is about to go
		// away.
		if (!isFinishing()) {
			new AlertDialog.Builder(BaseActivity.this, BeatApp.config().getDialogThemeId())
					.setTitle(getString(R.string.warning)).setMessage(message)
					.setPositiveButton(getString(R.string.ok), null)
					.show();
		}
	}

	public void showSimpleAlertDialog(String title, String message) {
		if (!isFinishing()) {
			new AlertDialog.Builder(BaseActivity.this, BeatApp.config().getDialogThemeId())
					.setTitle(title).setMessage(message)
					.setPositiveButton(getString(R.string.ok), null)
					.show();
		}
	}

	/**
	 * Only the most recently shown progress dialog is kept here, and dismissProgressDialog closes
	 * that one.
	 */
	private Dialog progressDialog;

	public void showProgressDialog(String message) {
		if (!isFinishing()) {
			// The dialog cannot be cancelled, so it closes only through dismissProgressDialog;
			// what updateColors returns for the shown dialog is what gets stored.
			progressDialog = AlertDialogContextMenu.updateColors(
					new AlertDialog.Builder(BaseActivity.this, BeatApp.config().getDialogThemeId())
							.setTitle(message)
							.setView(R.layout.progressdialog)
							.setCancelable(false)
							.show());
		}
	}

	public void dismissProgressDialog() {
		// Once the activity is destroyed its windows are gone with it.
		if (progressDialog != null && !isDestroyed()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Static and works for any view attached to a window, since it takes the input manager from
	 * the view's own context.
	 */
	public static void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Adds a fixed entry so the saved bundle is never empty before the superclass writes its
		// own state.
		savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(savedInstanceState);
	}
}

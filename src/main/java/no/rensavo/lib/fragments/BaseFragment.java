/*
 * Abstract base for the app's fragments, supplying lifecycle hooks and shared helpers. Between
 * onResume and onPause it listens on the local no.rensavo.PLAYBACK broadcast and forwards each
 * event to updateUiOnPlayerEvent, which subclasses override. A Facebook SDK callback manager is
 * created in onCreate and receives every activity result. The publish methods store an id and kind
 * in shared fields and then ask DataProvider for that item under a share-specific data type; reset
 * clears that state.
 */
package no.rensavo.lib.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import com.facebook.CallbackManager;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

public abstract class BaseFragment extends Fragment {

	public static final int DIALOG_FACE = 1;
	public static final int DIALOG_ALL = 2;
	public static final int DIALOG_FAVOR = 3;

	/**
	 * Id and kind (TRACK, PLAYLIST or ALBUM) of the item being published; the publish methods set
	 * both together and reset returns them to null and 0.
	 */
	String idToPublish = null;
	private static final int TRACK = 1;
	private static final int PLAYLIST = 2;
	private static final int ALBUM = 3;
	int publishType;
	CallbackManager callbackManager;
	Dialog progressDialog;

	@Override
	public void onResume() {
		super.onResume();
		// Register playback broadcast receiver

		LocalBroadcastManager.getInstance( BeatApp.getAppContext() ).registerReceiver( playerReceiver, new IntentFilter( "no.rensavo.PLAYBACK" ) );

		TypefaceUtils.overrideTextFonts( getView(), TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular );
		TypefaceUtils.overrideTextFonts( getView(), EditText.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular );
		TypefaceUtils.overrideTextFonts( getView(), TextView.class, TypefaceUtils.FontType.RobotoRegular );
		TypefaceUtils.overrideTextFonts( getView(), EditText.class, TypefaceUtils.FontType.RobotoRegular );
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregister playback broadcast receiver
		LocalBroadcastManager.getInstance( BeatApp.getAppContext() ).unregisterReceiver( playerReceiver );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
		// Relies on onCreate having created callbackManager; results reach it after the fragment's
		// own handling.
		callbackManager.onActivityResult( requestCode, resultCode, data );
	}

	void reset() {
		idToPublish = null;
		publishType = 0;
	}

	public void showProgressDialog(final String title) {
		// Shows nothing when there is no host activity or it is finishing, so callers get no
		// dialog and no error in that case.
		if( getActivity() == null || getActivity().isFinishing() ) return;

		AlertDialog dialog = new AlertDialog.Builder( getActivity(), BeatApp.config().getDialogThemeId() )
				.setTitle( title )
				.setView( R.layout.progressdialog )
				.setCancelable( false )
				.show();
		// The field keeps only the latest dialog, and the user cannot cancel it, so each show
		// needs a matching dismissProgressDialog.
		progressDialog = AlertDialogContextMenu.updateColors( dialog );
	}

	public void dismissProgressDialog() {
		// While the activity is finishing the stored dialog is still dismissed and cleared; once the
		// activity is gone, its windows are gone with it.
		if( getActivity() == null ) return;
		if( progressDialog != null ) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Runs for every playback broadcast while resumed; does nothing unless a subclass overrides
	 * it.
	 */
	protected void updateUiOnPlayerEvent() {
	}

	/* Receives Playback Events */
	BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUiOnPlayerEvent();
		}
	};

	public void addFragment(final int container, final Fragment fragment) {
		// Uses add rather than replace, so calling again for the same container stacks another
		// child fragment on top.
		getChildFragmentManager().beginTransaction().add( container, fragment ).commit();
	}

	void publishTrack ( String trackId ) {
		idToPublish = trackId;
		publishType = TRACK;
		requestDataToPublish();


	}

	void publishAlbum ( String albumId ) {
		idToPublish = albumId;
		publishType = ALBUM;
		requestDataToPublish();
	}

	void publishPlaylist ( String playlistId ) {
		idToPublish = playlistId;
		publishType = PLAYLIST;
		requestDataToPublish();
	}

	/**
	 * The data types here end in Share, distinct from the GetTrackV2 and GetEpisodeV2 types the
	 * player fragments match on; a publishType of 0, as after reset, requests nothing.
	 */
	private void requestDataToPublish(){
		switch( publishType ) {
			case TRACK:
				DataProvider.get().requestTrack( idToPublish, "network", "GetTrackV2Share" );
				break;
			case ALBUM:
				DataProvider.get().requestAlbum( idToPublish, "network", "GetAlbumV2Share" );
				break;
			case PLAYLIST:
				DataProvider.get().requestPlaylist( idToPublish, "network", "GetPlaylistV2Share" );
				break;

		}
	}

	void toggleKeyboard() {
		// Needs an attached fragment, since getActivity is dereferenced without a check.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
		if( imm != null )
			imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, 0 );
	}

	public static void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
		// Uses the given view's window token, so the view must be attached to a window for the
		// keyboard to close.
		imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
	}

}

/*
 * Abstract player UI base that keeps the play/pause button, skip buttons, time labels and progress
 * bar in step with PlaybackController. While resumed it listens for data, playback and headset
 * broadcasts and polls progress once a second through progressUpdater; onPause removes all of
 * these. Playback events call updateInfo, which picks the current radio stream, episode or track
 * and requests its metadata from DataProvider; the matching data broadcast then reaches
 * endUpdateTrackInfo or endUpdateEpisodeInfo. Subclasses must call initPlayerControls with their
 * view before events arrive, since the handlers use the views it looks up.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.events.HeadsetEvent;
import no.rensavo.lib.interfaces.IMediaPlayerControl;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.Radio;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.BasePlayerService;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.FormatHelper;
import no.rensavo.lib.utils.GAHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

public abstract class BasePlayerFragment extends BaseFragment implements IMediaPlayerControl {
	/**
	 * Opaque gray multiplied onto the play/pause drawable to shade it while the controls are
	 * disabled.
	 */
	protected final static int SHADE_COLOR_FILTER = 0xff7b7b7b;
	static final int SHOW_PROGRESS = 2; // Used by progress handler.
	SmoothProgressBar indeterminateProgressBar;
	/**
	 * While true, updateProgress leaves the bar and both time labels unchanged.
	 */
	boolean isDragging;
	/**
	 * Cached duration that getDuration returns whenever the controller reports zero or less; also
	 * shown in the end-time label.
	 */
	int duration;
	TextView txtCurrentTime, txtEndTime;
	ImageView chkPlayPause, btnBw, btnFw;
	ProgressBar progressBar;
	Track lastTrack;
	/**
	 * Set when an error-fetching event arrives and cleared again on each resume.
	 */
	boolean isShowingErrorMessage;
	final Handler progressHandler = new Handler() {
	};

	@Override
	public void onResume() {
		super.onResume();

		/*
		 * Register data received broadcast receiver
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction( "no.rensavo.DATA_ARRIVED" );
		filter.addAction( "no.rensavo.FORCE_UPDATE_PLAYER" );
		filter.addAction( "no.rensavo.SET_PLAYER_UI_ENABLED" );
		filter.addAction( "no.rensavo.HIDE_PLAYER" );

		LocalBroadcastManager.getInstance( BeatApp.getAppContext() ).registerReceiver( dataReceiver, filter );

		/*
		 * Register playback and headset events broadcast receivers
		 */
		LocalBroadcastManager.getInstance( BeatApp.getAppContext() ).registerReceiver( playerReceiver, new IntentFilter( "no.rensavo.PLAYBACK" ) );
		// This playerReceiver hides BaseFragment's field of the same name. Both are registered for
		// no.rensavo.PLAYBACK, so each playback broadcast reaches this one and the inherited one that
		// calls updateUiOnPlayerEvent.
		LocalBroadcastManager.getInstance( BeatApp.getAppContext() ).registerReceiver( headsetReceiver, new IntentFilter( "no.rensavo.HEADSET" ) );

		isShowingErrorMessage = false;
		// Runs one progress update at once and schedules the next; endObserveProgress in onPause
		// stops the chain.
		startObserveProgress();
		// Update Seekbar
		setProgress();
		if( txtCurrentTime != null ) txtCurrentTime.setText( FormatHelper.formatDuration( getCurrentPosition(), PlaybackController.get().getPlaybackSpeed() ) );
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance( BeatApp.getAppContext() ).unregisterReceiver( dataReceiver );
		LocalBroadcastManager.getInstance( BeatApp.getAppContext() ).unregisterReceiver( playerReceiver );
		LocalBroadcastManager.getInstance( BeatApp.getAppContext() ).unregisterReceiver( headsetReceiver );

		// Without removing progressUpdater here it would keep reposting itself every second after
		// the fragment leaves the screen.
		endObserveProgress();
		super.onPause();
	}

	/* Receives all data API events (Track, album,...) */
	BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( final Context context, final Intent intent ) {
			// Control actions are checked first; any other action is treated as a data arrival and
			// dispatched on its DataType extra.
			if( intent.getAction().equals( "no.rensavo.SET_PLAYER_UI_ENABLED" ) ) {
				boolean enabled = intent.getBooleanExtra( "BooleanFlag", true );
				onUiEnabled( enabled );
			} else if( intent.getAction().equals( "no.rensavo.FORCE_UPDATE_PLAYER" ) ) {
				updateInfo( true );
			} else if( intent.getAction().equals( "no.rensavo.HIDE_PLAYER" ) ) {
				int reason = intent.getIntExtra( "HidePlayerReason", -1 );
				hidePlayerEvent( reason );
			} else if( intent.getStringExtra( "DataType" ).equals( "GetTrackV2" ) ) {
				V2Result result = intent.getParcelableExtra( "V2ApiResult" );
				// Failed or empty results are dropped, leaving the current display as it was.
				if( result.errorRetrofit != null || result.data == null ) return;
				Track track = (Track)result.data;
				Logger.e( "basePlayer: ", track.id );
				endUpdateTrackInfo( track );
			} else if( intent.getStringExtra( "DataType" ).equals( "GetEpisodeV2" ) ) {
				V2Result result = intent.getParcelableExtra( "V2ApiResult" );
				if( result.errorRetrofit != null || result.data == null ) return;
				Episode ep = (Episode)result.data;
				Logger.e( "basePlayer: ", ep.id );
				endUpdateEpisodeInfo( ep );
			}
		}
	};
	/* Receives Playback Events */
	BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ) {
			int playbackEvent = intent.getIntExtra( "PlaybackEvent", -1 );
			switch( playbackEvent ) {
				case BasePlayerService.STATE_ERROR_FETCHING:
					isShowingErrorMessage = true;
					updateError();
					break;
				// The polling loop skips updates once isPlaying is false, so progress and both
				// labels are set once here to show the stopped position.
				case BasePlayerService.STATE_STOPPED:
					setProgress();
					if( txtEndTime != null )
						txtEndTime.setText( FormatHelper.formatDuration( duration, PlaybackController.get().getPlaybackSpeed() ) );
					if( txtCurrentTime != null )
						txtCurrentTime.setText( FormatHelper.formatDuration( getCurrentPosition(), PlaybackController.get().getPlaybackSpeed() ) );
					updatePausePlay();
					break;
				// Nothing to show yet, but handlePlaybackEvent below still runs.
				case BasePlayerService.STATE_UNINITIALIZED:
					break;
				default:
					// Playing and fetching-URL events pass true, which makes updateInfo request
					// metadata again even when the id is unchanged.
					updateInfo( playbackEvent == BasePlayerService.STATE_PLAYING || playbackEvent == BasePlayerService.STATE_FETCHING_URL );
					updatePausePlay();
					// Enabling follows the event only for radio streams: playing or paused enables
					// the controls, any other state disables them.
					if( PlaybackController.get().getStream() != null ) {
						if( playbackEvent == BasePlayerService.STATE_PLAYING || playbackEvent == BasePlayerService.STATE_PAUSED ) {
							onUiEnabled( true );
						} else {
							onUiEnabled( false );
						}
					}
					break;
			}
			// Every event, uninitialized included, reaches the subclass hook after the shared
			// handling.
			handlePlaybackEvent( playbackEvent );
		}
	};
	/**
	 * Ids last requested by updateInfo; comparing against them avoids asking for the same item
	 * twice.
	 */
	String currentTrackId = "";
	String currentEpisodeId = "";
	/* Update playback progress */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			// Reposts itself, so one run starts a one-second loop that lasts until the handler's
			// callbacks are removed.
			progressHandler.postDelayed( progressUpdater, 1000 );
		}
	};
	BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			HeadsetEvent headsetEvent = intent.getParcelableExtra( "HeadsetEvent" );
			Logger.d( "HeadsetEvent, type: " + headsetEvent.getType() );
			ImageView  playButton = (ImageView)getView().findViewById( R.id.chkPlayPause );
			// Type 1 shows the pause icon and type 2 the play icon, with small variants for
			// CompactPlayerFragment; other types change nothing.
			switch( headsetEvent.getType() ) {
				case 1:
					playButton.setImageResource( BasePlayerFragment.this instanceof CompactPlayerFragment ? R.drawable.player_pause_small : R.drawable.player_pause );
					break;

				case 2:
					playButton.setImageResource( BasePlayerFragment.this instanceof CompactPlayerFragment ? R.drawable.player_play_small : R.drawable.player_play );
					break;

			}
		}
	};

	public void updateInfo(boolean isPlaying) {
		// Precedence: a radio stream wins, then a present episode id, then the current track id.
		Radio station = (Radio)PlaybackController.get().getStream();
		if( station != null ) {
			updateUI( station );
		} else {
			if( ValidationUtils.present( PlaybackController.get().getEpisodeId() ) ){
				updateUI( null );
				String episodeId = PlaybackController.get().getEpisodeId();
				// Requests only when the episode changed or isPlaying forces it, and never for
				// "-1"; e.g. with "42" already current and isPlaying false, no request is sent.
				if( !episodeId.equals( currentEpisodeId ) || isPlaying ){
					if(  !episodeId.equals( "-1" ) ) {
						currentEpisodeId = episodeId;
						DataProvider.get().requestEpisode( currentEpisodeId, "network", null );
					}
				}
			}else {
				updateUI( null );
				String trackId = PlaybackController.get().getCurrentTrackId();
				// A track id of "-1" is logged and ends the update without any request.
				if( trackId.equals( "-1" ) ) {
					Logger.e( getClass().getSimpleName(), "unexpected situation, TrackID = -1" );
					return;
				}
				if( !trackId.equals( currentTrackId ) || isPlaying ) {
					if( !trackId.equals( "-1" ) ) {
						currentTrackId = trackId;
						// Tracks are loaded from the database and the network, while episodes use
						// the network only.
						DataProvider.get().requestTrack( currentTrackId, "db_and_network", null );
					}
				}
			}
		}
	}

	abstract void handlePlaybackEvent(int playbackEvent);

	abstract void updateUI(Radio station);

	abstract void updateNextTrack(Track track);

	abstract void updatePreviousTrack(Track track);

	/**
	 * Receive the metadata that updateInfo requested, once the matching data broadcast arrives.
	 */
	abstract void endUpdateTrackInfo(Track track);

	abstract void endUpdateEpisodeInfo(Episode episode);

	abstract void updateError();

	abstract void hidePlayerEvent(int reason);

	public void initPlayerControls(View v) {
		// chkPlayPause is optional, but the layout must contain imgForward, imgBackward and
		// progressBar, which are used without null checks.
		chkPlayPause = (ImageView)v.findViewById( R.id.chkPlayPause );
		if( chkPlayPause != null ) {
			chkPlayPause.requestFocus();
			chkPlayPause.setOnClickListener( v1 -> doPauseOrResume() );
		}

		btnFw = (ImageView)v.findViewById( R.id.imgForward );
		btnFw.setOnClickListener( v12 -> next() );

		btnBw = (ImageView)v.findViewById( R.id.imgBackward );
		btnBw.setOnClickListener( v13 -> prev() );

		txtEndTime = (TextView)v.findViewById( R.id.txtDuration );
		txtCurrentTime = (TextView)v.findViewById( R.id.txtPlayTime );
		initProgressBar( v );
	}


	/**
	 * Make UI grayed out (not clickable) depending on Player UI enabled or disabled
	 *
	 * @param enabled - UI enabled or disabled
	 */
	protected void onUiEnabled(boolean enabled) {
		// Expects initPlayerControls to have run, since every control here is used without a null
		// check.
		if( enabled ) {
			chkPlayPause.getDrawable().clearColorFilter();
		}else {
			chkPlayPause.getDrawable().setColorFilter( SHADE_COLOR_FILTER, android.graphics.PorterDuff.Mode.MULTIPLY );
		}
		btnFw.setEnabled( enabled );
		btnBw.setEnabled( enabled );
		chkPlayPause.setEnabled( enabled );

		// For tracks and episodes the determinate and indeterminate bars swap visibility; for a
		// radio stream neither bar is touched.
		if( PlaybackController.get().getStream() == null ) {
			if( enabled ) {
				progressBar.setVisibility( View.VISIBLE );
				indeterminateProgressBar.setVisibility( View.INVISIBLE );
			} else {
				progressBar.setVisibility( View.INVISIBLE );
				indeterminateProgressBar.setVisibility( View.VISIBLE );
			}
		}
	}

	public void initProgressBar(View v) {
		progressBar = (ProgressBar)v.findViewById( R.id.progressBar );
		progressBar.setMax( (int)getDuration() );
		indeterminateProgressBar = (SmoothProgressBar)v.findViewById( R.id.indeterminateProgressBar );
	}

	// PLAY BUTTON OR PAUSE BUTTON

	private void doPauseOrResume() {
		// The analytics label is fullscreen for FullscreenPlayerFragment and mini for any other
		// subclass.
		if( isPlaying() ) {
			pause();
			if( this instanceof FullscreenPlayerFragment )
				FBEventManager.get().pauseAudio( "fullscreen" );
			else
				FBEventManager.get().pauseAudio( "mini" );
		} else {
			start();
			if( this instanceof FullscreenPlayerFragment )
				FBEventManager.get().playAudio( "fullscreen" );
			else
				FBEventManager.get().playAudio( "mini" );
		}
		// Reads isPlaying again after the command, so the icon reflects what the controller
		// reports at that moment.
		updatePausePlay();
	}

	// MEDIA PLAYER BEHAVIOUR AND UPDATING PAUSE/PLAY AND PROGRESS BAR =====================

	public void updatePausePlay() {
		if( isPlaying() ) {
			if( this instanceof CompactPlayerFragment )
				chkPlayPause.setImageResource( R.drawable.player_pause_small );
			else
				chkPlayPause.setImageResource( R.drawable.player_pause );
		} else {
			if( this instanceof CompactPlayerFragment )
				chkPlayPause.setImageResource( R.drawable.player_play_small );
			else
				chkPlayPause.setImageResource( R.drawable.player_play );
		}
		progressHandler.sendEmptyMessage( SHOW_PROGRESS );
	}

	public void updateProgress() {
		if( !isPlaying() ) return; // Nothing to update while not playing
		// Skipping while dragging keeps the timer from overwriting the position the user is moving
		// to.
		if( isDragging ) return;

		setProgress();
		if( txtEndTime != null )
			txtEndTime.setText( FormatHelper.formatDuration( duration, PlaybackController.get().getPlaybackSpeed() ) );
		if( txtCurrentTime != null )
			txtCurrentTime.setText( FormatHelper.formatDuration( getCurrentPosition(), PlaybackController.get().getPlaybackSpeed() ) );
	}

	public void startObserveProgress() {
		// Each call starts its own repeating chain; removeCallbacks in endObserveProgress clears
		// every pending post of progressUpdater at once.
		progressUpdater.run();
	}

	public void endObserveProgress() {
		progressHandler.removeCallbacks( progressUpdater );
	}

	void setProgress() {
		final long position = getCurrentPosition();
		// This local shadows the duration field and already includes getDuration's fallback.
		final long duration = getDuration();
		if( progressBar != null ) {
			// With no known duration the primary progress is left as it was, though the buffer
			// progress below is still set.
			if( duration > 0 )
				progressBar.setProgress( (int) position );

			int percent = getBufferPercentage();
			// Buffer percent scaled to the duration, multiplied before dividing in long
			// arithmetic: 40 percent of 180000 gives 40 * 180000 / 100 = 72000.
			progressBar.setSecondaryProgress( (int)( percent * getDuration() / 100 ) );
		}
	}

	// MEDIA PLAYER CONTROLS =====================

	@Override
	public void next() {
		GAHelper.sendPlayer( "Nex", currentTrackId );
		PlaybackController.get().next();
		FBEventManager.get().switchToNext( "fullscreen" );
	}

	@Override
	public void prev() {
		GAHelper.sendPlayer( "Prev", currentTrackId );
		PlaybackController.get().prev();
	}

	@Override
	public void start() {
		GAHelper.sendPlayer( "Play", currentTrackId );
		PlaybackController.get().resume();
	}

	@Override
	public void pause() {
		GAHelper.sendPlayer( "Pause", currentTrackId );
		PlaybackController.get().pause();
	}

	@Override
	public long getDuration() {
		long dur =  PlaybackController.get().getDuration();
		// A controller value of zero or less falls back to the cached duration field.
		if( dur > 0 ) return dur;
		else return duration;
	}

	@Override
	public long getCurrentPosition() {
		return PlaybackController.get().getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		GAHelper.sendPlayer( "Seek to position", currentTrackId );
		PlaybackController.get().seekTo( pos );
	}

	@Override
	public boolean isPlaying() {
		return PlaybackController.get().isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return PlaybackController.get().getBufferPercentage();
	}

	public static void forceUpdatePlayer() {
		// Handled by the dataReceiver of each resumed player fragment, which calls
		// updateInfo(true).
		LocalBroadcastManager.getInstance( BeatApp.getAppContext() ).sendBroadcast( new Intent( "no.rensavo.FORCE_UPDATE_PLAYER" ) );
	}
}

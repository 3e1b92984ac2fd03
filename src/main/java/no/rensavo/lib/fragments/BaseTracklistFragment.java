/*
 * Base for fragments that show a track list, keeping the tracks in a synchronized list and
 * refreshing two optional adapters. The list view's scroll state is saved with the instance state,
 * read back in onActivityCreated and applied when a subclass calls restoreListState.
 * offlineSyncReceiver maps offline sync event types to refreshes: a single track's change
 * refreshes only when that track is listed, while other types refresh every row.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.adapters.EditableTracksAdapter;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.model.Track;

public class BaseTracklistFragment extends BaseFragment {

	/**
	 * Iteration must hold the list's lock, as updateView does, because the wrapper only
	 * synchronizes single calls.
	 */
	final List<Track> tracks = Collections.synchronizedList( new ArrayList<>() );
	private static final String LIST_STATE = "trackListState";
	Parcelable listState;
	DynamicListView listView;
	ArrayAdapter<Track> adapter;
	EditableTracksAdapter editableTracksAdapter;

	@Override
	public void onResume() {
		super.onResume();
		if( adapter != null )
			adapter.notifyDataSetChanged();
		if( editableTracksAdapter != null )
			editableTracksAdapter.notifyDataSetChanged();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState( outState );
		if( listView != null ) {
			// Also kept in the field, so restoreListState can use it without the fragment being
			// recreated.
			listState = listView.onSaveInstanceState();
			outState.putParcelable( LIST_STATE, listState );
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated( savedInstanceState );
		if( savedInstanceState != null )
			listState = savedInstanceState.getParcelable( LIST_STATE );
	}

	/**
	 * Does nothing until both listView and a saved state exist, so call it once listView is
	 * assigned.
	 */
	void restoreListState() {
		if( listView != null )
			if( listState != null ) {
				listView.onRestoreInstanceState( listState );
			}
	}

	/**
	 * Refreshes the list adapters if the track with the given id is in the list.
	 * If <b>trackId</b> equals "-1", all tracks are refreshed.
	 *
	 * @param trackId id of the changed track
	 */
	private void updateView( String trackId ) {
		if( listView == null || listView.getAdapter() == null ) return;
		if( tracks == null ) return;

		if( trackId == null ) return;

		// "-1" means every track may have changed, so both adapters refresh without searching the
		// list.
		if( trackId.equals( "-1" ) ) {
			if( adapter != null )
				adapter.notifyDataSetChanged();
			if( editableTracksAdapter != null )
				editableTracksAdapter.notifyDataSetChanged();
			return;
		}

		// Else find single track
		synchronized( tracks ) {
			for( Track track : tracks ) {
				// One match is enough, since notifyDataSetChanged redraws the whole list, so the
				// loop stops there.
				if( track.id.equals( trackId ) ) {
					/* Refresh the whole list */
					if( adapter != null )
						adapter.notifyDataSetChanged();
					if( editableTracksAdapter != null )
						editableTracksAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/* Receives Offline Sync Events */
	BroadcastReceiver offlineSyncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			OfflineSyncEvent event = intent.getParcelableExtra( "OfflineSyncEvent" );

			// Types 1 and 4 refresh by track id, 3 refreshes all rows, 5 refreshes only when
			// NetworkManager reports that sync is not possible; any other type is ignored.
			if( event.type == 1 ||
					event.type == 4 ) {
				updateView( event.trackId );
			} else if( event.type == 3 ) {
				if( listView == null || listView.getAdapter() == null ) return;
				if( tracks == null ) return;
				/* Refresh the whole list */

				if( adapter != null )
					adapter.notifyDataSetChanged();
				if( editableTracksAdapter != null )
					editableTracksAdapter.notifyDataSetChanged();

			} else if( event.type == 5 ) {
				// Update UI Button Download State
				if( listView == null || listView.getAdapter() == null ) return;
				if( tracks == null ) return;
				/* Refresh the whole list */

				if( !NetworkManager.get().canSync() ) {
					if( adapter != null )
						adapter.notifyDataSetChanged();

					if( editableTracksAdapter != null )
						editableTracksAdapter.notifyDataSetChanged();
				}
			}
		}
	};

}

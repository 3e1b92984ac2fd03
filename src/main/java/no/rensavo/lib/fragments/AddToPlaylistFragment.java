/*
 * The three ids travel from newInstance through the fragment arguments into fields in
 * onCreateView, where the list adapter is also wired to finishClickOnPlaylist. While the fragment
 * is resumed, two local broadcast receivers are registered. dataReceiver refills the list when a
 * DataProvider result for the request made in renewData arrives. dataModifiedReceiver goes
 * straight to finishClickOnPlaylist when a writable playlist is delivered. Both receivers and the
 * tap path share the playlists list, the adapter, txtMessage and the three id fields.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.recycler.AddToPlaylistAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.utils.RecyclerViewPoolManager;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * Lists the user's own and favourite playlists that the user may change. Tapping one adds the
 * track, album or playlist named in the arguments to it, then closes the host activity.
 */
public class AddToPlaylistFragment extends BaseFragment {

    @BindView(R.id.recycler) RecyclerView recyclerView;
    @BindView(R.id.txtMessage) TextView txtMessage;

    /**
     * Starts empty and is handed to the adapter at creation; dataReceiver later points this field
     * at the list taken from each successful result and passes that list to the adapter.
     */
    private List<PlaylistInfo> playlists = new ArrayList<>();
    private AddToPlaylistAdapter adapter;
    /**
     * The ids default to empty strings rather than null, so the ValidationUtils.present checks and
     * the equals call on fromPlaylistId work on a real string.
     */
    private String trackId = "";
    private String fromAlbumId = "";
    private String fromPlaylistId = "";


    /**
     * Normally only one id is non-empty; if several are, finishClickOnPlaylist acts on the first
     * present in the order track, album, playlist.
     */
    public static AddToPlaylistFragment newInstance(String trackId, String fromAlbumId, String fromPlaylistId) {
        AddToPlaylistFragment playlistDialog = new AddToPlaylistFragment();

        Bundle args = new Bundle();
        args.putString("TrackId", trackId);
        args.putString("FromAlbumId", fromAlbumId);
        args.putString("FromPlaylistId", fromPlaylistId);
        playlistDialog.setArguments(args);

        return playlistDialog;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_add_to_playlist, container, false);
        ButterKnife.bind(this, view);

        // getString with a default returns "" both when the key is absent and when newInstance
        // stored null, so callers may pass null for the ids they do not use; the arguments
        // themselves must be set, as newInstance does, or this line throws.
        trackId = getArguments().getString("TrackId", "");
        fromAlbumId = getArguments().getString("FromAlbumId", "");
        fromPlaylistId = getArguments().getString("FromPlaylistId", "");

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Shares the one recycled-view pool from RecyclerViewPoolManager with other lists that use
        // it, so row views can be reused between them.
        recyclerView.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());
        adapter = new AddToPlaylistAdapter((AppCompatActivity) getActivity(), playlists);
        recyclerView.setAdapter(adapter);
        // A tap on a row hands its PlaylistInfo to finishClickOnPlaylist, which performs the add
        // and closes the activity.
        adapter.setOnItemClickListener(playlistInfo -> finishClickOnPlaylist(playlistInfo));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are registered here and removed in onPause, so results reach the UI only while
        // the fragment is resumed; registering before renewData lets a result broadcast during the
        // request still be received.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataModifiedReceiver, new IntentFilter("no.rensavo.DATA_MODIFIED"));
        renewData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering needs the same objects registered in onResume; both receivers are fields,
        // so each is one instance for the fragment's lifetime.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataModifiedReceiver);
    }

    /**
     * Sends only the first present id to ChangesManager and shows a toast with the target
     * playlist's title; for example trackId "" and fromAlbumId "a1" adds album a1. With no id
     * present nothing is added, yet the activity still finishes.
     */
    private void finishClickOnPlaylist(PlaylistInfo playlistInfo) {
        if (ValidationUtils.present(trackId)) {
            ChangesManager.get().addTrackToPlaylist(playlistInfo.id, trackId); // Add the track to this playlist
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.track_added_to) + " " + playlistInfo.title, Toast.LENGTH_SHORT).show();
        } else if (ValidationUtils.present(fromAlbumId)) {
            ChangesManager.get().addAlbumToPlaylist(playlistInfo.id, fromAlbumId); // Add the album to this playlist
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.track_added_to) + " " + playlistInfo.title, Toast.LENGTH_SHORT).show();
        } else if (ValidationUtils.present(fromPlaylistId)) {
            ChangesManager.get().addPlaylistToPlaylist(playlistInfo.id, fromPlaylistId); // Add the playlist to this playlist
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.track_added_to) + " " + playlistInfo.title, Toast.LENGTH_SHORT).show();
        }
        getActivity().finish();
    }

    /**
     * Handles the own-and-favourite playlists result: on failure it may show the no-sync warning
     * and keeps the current rows, and on success it filters the list and refreshes the adapter.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("DataType");
            if (dataType.equals("GetOwnAndFavouritePlaylists")) {
                // Returns early when the fragment has no activity, before any view is touched.
                if (getActivity() == null) {
                    return;
                }

                V2Result result = intent.getParcelableExtra("V2ApiResult");

                // Any error or missing data leaves the current rows in place; the warning is shown
                // only when NetworkManager reports that syncing is not possible, otherwise the
                // message stays as it was.
                if (result.errorRetrofit != null || result.data == null) {
                    if (!NetworkManager.get().canSync()) {
                        txtMessage.setText(R.string.warning_no_sync_available);
                        txtMessage.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                txtMessage.setVisibility(View.GONE);
                playlists = (List<PlaylistInfo>) result.data; // Replace the data in the class
                // Only playlists the user may change are offered; followed ones refuse additions.
                for (int i = playlists.size() - 1; i >= 0; i--) {
                    // Walking backwards means remove(i) only shifts items already checked, so none
                    // is skipped; for example [P1 writable, P2 not, P3 writable] becomes [P1, P3].
                    if (!playlists.get(i).writePermission)
                        playlists.remove(i);
                }

                // Removes the current playlist from the list of playlists shown
                if (ValidationUtils.present(fromPlaylistId)) {
                    // Only the first playlist whose id matches is removed, and the break ends the
                    // loop right after the removal has shifted later items down.
                    for (int i = 0; i < playlists.size(); i++) {
                        PlaylistInfo playlistInfo = playlists.get(i);
                        if (fromPlaylistId.equals(playlistInfo.id)) {
                            playlists.remove(i);
                            break;
                        }
                    }
                }

                // Saving the layout manager's state before updateAdapter and restoring it
                // afterwards keeps the scroll position when the rows change.
                Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
                adapter.updateAdapter(playlists);
                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }
        }
    };

    /**
     * When a writable playlist is delivered, adds the pending item to it and closes the activity,
     * just as if the user had tapped that playlist.
     */
    BroadcastReceiver dataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("DataType");
            if (dataType.equals("writablePlaylists")) {
                // The PlaylistType is read from the same extra key that dataReceiver uses for its
                // V2Result; when it is missing, the warning follows the same rule as
                // dataReceiver's failure branch.
                PlaylistType playlistType = intent.getParcelableExtra("V2ApiResult");

                if (playlistType == null) {
                    if (!NetworkManager.get().canSync()) {
                        txtMessage.setText(R.string.warning_no_sync_available);
                        txtMessage.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                PlaylistInfo playlistInfo = playlistType.getPlaylistInfo();
                finishClickOnPlaylist(playlistInfo);
            }
        }
    };

    public void renewData() {
        // Requests with the "db_and_network" source; dataReceiver handles the DATA_ARRIVED
        // broadcast whose DataType is GetOwnAndFavouritePlaylists.
        DataProvider.get().requestOwnAndFavouritePlaylists("db_and_network");
    }
}

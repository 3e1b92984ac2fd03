/*
 * Shows one playlist's tracks in a RecyclerView and lets the user reorder them by dragging, or
 * remove them by swiping or through the adapter's delete callback, while edit mode is on. onResume
 * registers local broadcast receivers and asks DataProvider for the playlist, and onPause
 * unregisters them. The data-arrived receiver stores the returned PlaylistType in playListType and
 * hands it to the adapter. Drag, swipe and delete change playListType's track list in place and
 * set isEdited. Turning edit mode off reads isEdited to decide whether to send patchPlaylist.
 * Adapter rows sit two positions after their track indices, because rows 0 and 1 hold no track.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.splashmusic.R;

import java.util.Collections;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.adapters.recycler.PlaylistAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.OnDragDeleteListener;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;

public class PlaylistFragment extends BaseFragment {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txtMessage)
    TextView message;
    @BindView(R.id.tvEdit)
    TextView tvEdit;

    /**
     * Assigned only from a successful GetPlaylistV2 broadcast, so it is still null when the
     * adapter is first built in onCreateView.
     */
    private PlaylistType playListType;
    /**
     * Latest title reported by the adapter's title callback, compared with the stored title when
     * edit mode ends.
     */
    private String currentTitle;
    PlaylistAdapter adapter;

    /**
     * Set by a move or delete and cleared when edit mode ends, so toggling edit mode without
     * changes sends no patch.
     */
    private boolean isEdited = false;

    /**
     * Closes the whole hosting activity instead of popping only this fragment.
     */
    @OnClick(R.id.ivBack)
    public void onBacked() {
        getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        ButterKnife.bind(this, view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh requests the same playlist again, and dataReceiver stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(this::requestData);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));

        // The drag handle starts a drag through mIth, delete goes through onDeleteTrack, and the
        // title lambda keeps the title being edited.
        adapter = new PlaylistAdapter(playListType, (AppCompatActivity) getActivity(), new OnDragDeleteListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                mIth.startDrag(viewHolder);
            }

            @Override
            public void onDelete(RecyclerView.ViewHolder viewHolder) {
                onDeleteTrack(viewHolder);
            }
        }, title -> {
            currentTitle = title;
        });

        recyclerView.setAdapter(adapter);

        // With no offscreen cache, a row that scrolls back in is rebound by the adapter instead of
        // being reattached as it was.
        recyclerView.setItemViewCacheSize(0);

        // Entering edit mode attaches the touch helper so drag and swipe work, and leaving
        // detaches it before sending changes and reloading.
        tvEdit.setOnClickListener(v -> {
            adapter.setEditMode(!adapter.getEditMode());
            if (adapter.getEditMode()) {
                tvEdit.setText(getResources().getString(R.string.done));
                mIth.attachToRecyclerView(recyclerView);
            } else {
                mIth.attachToRecyclerView(null);
                tvEdit.setText(getResources().getString(R.string.edit));
                hideSoftKeyboard(tvEdit);
                // A rename is sent only when a title was reported and it differs, and the local
                // info is updated first so the next toggle compares against it.
                if(currentTitle != null && !playListType.getPlaylistInfo().title.equals(currentTitle)) {
                    playListType.getPlaylistInfo().title = currentTitle;
                    ChangesManager.get().renamePlaylist(getPlaylistId(), currentTitle);
                }
                if (isEdited) {
                    isEdited = false;
                    ChangesManager.get().patchPlaylist(playListType);
                }
                // Reloads after the rename and patch calls, which also restarts the spinner.
                requestData();
            }
        });

        // The starting edit mode comes from the "Edit" argument, default false, and the helper is
        // attached just as the toggle does.
        adapter.setEditMode(getArguments().getBoolean("Edit", false));
        if (adapter.getEditMode()) {
            tvEdit.setText(getResources().getString(R.string.done));
            mIth.attachToRecyclerView(recyclerView);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    /**
     * Redraws every row when a DELETE broadcast carries DataType "DeletePlaylist", compared
     * without regard to case.
     */
    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("DataType");
            if (action.equalsIgnoreCase("DeletePlaylist")) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the spinner before the DataType check, so any data broadcast ends it.
            mSwipeRefreshLayout.setRefreshing(false);

            if (intent.getStringExtra("DataType").equals("GetPlaylistV2")) {
                if (getActivity() == null) {
                    RuntimeLogger.add("Unexpected: PlaylistFragment.dataReceiver, getActivity()==null", true);
                    return;
                }
                // Also ends the host activity's own refresh indicator if it is running.
                if (((BaseActivity) getActivity()).isRefreshing()) {
                    ((BaseActivity) getActivity()).endRefresh();
                }

                V2Result result = intent.getParcelableExtra("V2ApiResult");
                // Success needs both no Retrofit error and non-null data, and the edit button
                // shows only with write permission.
                if (result.errorRetrofit == null && result.data != null) {
                    message.setVisibility(View.GONE);
                    playListType = (PlaylistType) result.data;
                    adapter.notifyData(playListType);
                    if (playListType.getPlaylistInfo().writePermission)
                        tvEdit.setVisibility(View.VISIBLE);
                    else
                        tvEdit.setVisibility(View.GONE);
                } else {
                    if (result.errorRetrofit != null)
                        RuntimeLogger.add(result.errorRetrofit, true);

                    if (result.webRequestNotExecuted)
                        RuntimeLogger.add("result.webRequestNotExecuted", true);

                    // On failure the message is shown only when syncing is impossible, and
                    // otherwise it is left as it was.
                    if (NetworkManager.get().canSync() == false) {
                        message.setText(R.string.warning_no_sync_available);
                        message.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Reloads when a modified track belongs to the loaded playlist, and ignores the broadcast
     * before any playlist has arrived.
     */
    BroadcastReceiver dataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("DataType").equals("track")) {
                String trackId = intent.getStringExtra("TrackId");
                if (playListType == null)
                    return;
                List<Track> tracks = playListType.getTracks();
                if (tracks == null)
                    return;
                for (Track track : tracks) {
                    if (track.getTrackInfo().id.equals(trackId)) {
                        refresh();
                        return;
                    }
                }
            }
        }

        // Unlike requestData, this does not start the spinner.
        private void refresh() {
            DataProvider.get().requestPlaylist(getPlaylistId(), "db_and_network");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Every receiver registered here is paired with an unregister in onPause.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(deleteReceiver, new IntentFilter("no.rensavo.DELETE"));

        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));

        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(dataModifiedReceiver, new IntentFilter("no.rensavo.DATA_MODIFIED"));

        // Offline changes redraw the buttons and rows, as on the album screen; BaseFragment.onPause
        // unregisters playerReceiver with all its filters.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(playerReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));

        // Each resume requests the playlist again from both the database and the network.
        requestData();
    }

    private void requestData() {
        mSwipeRefreshLayout.setRefreshing(true);
        DataProvider.get().requestPlaylist(getPlaylistId(), "db_and_network");
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .unregisterReceiver(deleteReceiver);

        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .unregisterReceiver(dataReceiver);

        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .unregisterReceiver(dataModifiedReceiver);

        super.onPause();
    }

    /**
     * Returns "-1" when the fragment is detached or the activity has no id, and callers pass it on
     * unchanged. The cast requires a PlaylistActivity host.
     */
    String getPlaylistId() {
        if(getActivity()==null)
            return "-1";
        String playlistId = ((PlaylistActivity) getActivity()).getTrackContainerId();
        if (playlistId == null) {
            Logger.e(".unexpected    ", "PlaylistFragment:getPlaylistId() : parent activity playlistId is null");
            return "-1";
        }
        return playlistId;
    }


    @Override
    protected void updateUiOnPlayerEvent() {
        // Player events redraw every row.
        adapter.notifyDataSetChanged();
    }

    /**
     * A vertical drag moves a row and a left swipe deletes one. The helper works only while
     * attached, that is in edit mode.
     */
    ItemTouchHelper mIth = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {


            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // Row 0 is never dragged, and targets before position 2, the first track row, are
            // rejected. Targets past tracks.size() + 1, which is the last track row, are rejected.
            if (fromPosition < 1 || toPosition < 2)
                return false;

            if (toPosition > playListType.getTracks().size() + 1)
                return false;

            // Rows are shifted one swap at a time. Dragging row 3 to row 5 gives i = 1 and 2,
            // which swaps (1,2) then (2,3), so track 1 ends at index 3, which is row 5. From row 1
            // the index is -1, and the guard skips that swap.
            if (fromPosition < toPosition) {
                for (int i = fromPosition - 2; i < toPosition - 2; i++) {
                    if (i >= 0)
                        Collections.swap(playListType.getTracks(), i, i + 1);
                }
            } else {
                // Dragging row 5 to row 2 gives i = 3, 2 and 1, which swaps (3,2), (2,1) and
                // (1,0), so track 3 ends at index 0, which is row 2.
                for (int i = fromPosition - 2; i > toPosition - 2; i--) {
                    if (i >= 0 && i - 1 >= 0)
                        Collections.swap(playListType.getTracks(), i, i - 1);
                }
            }


            // The list is already reordered, so notifyItemMoved only animates the rows without
            // rebinding them.
            adapter.notifyItemMoved(fromPosition, toPosition);

            isEdited = true;
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // The position is read before deleting. Rows 0 and 1 are never removed, so they are
            // redrawn in place after the swipe.
            int position = viewHolder.getAdapterPosition();
            onDeleteTrack(viewHolder);
            if (position >= 0 && position < 2)
                adapter.notifyItemChanged(position);
        }
    });

    /**
     * Turns a row into a track index by subtracting 2 and ignores anything out of range, such as
     * the top rows or a position of -1, which gives -3.
     */
    private void onDeleteTrack(RecyclerView.ViewHolder viewHolder) {
        int viewPosition = viewHolder.getAdapterPosition();
        int trackPosition = viewPosition - 2;
        if (trackPosition < 0 || trackPosition >= playListType.getTracks().size())
            return;

        // Removes the track from the list that the adapter also reads, then reports the removed
        // row position.
        playListType.getTracks().remove(trackPosition);
        adapter.notifyItemRemoved(viewPosition);
        isEdited = true;
    }

}

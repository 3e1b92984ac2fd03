/*
 * Shows the playback queue as a list the user can reorder by dragging up or down and shorten by
 * swiping left, keeping PlaybackController's track-ID list and playing position in step with each
 * change. On resume it registers dataReceiver and calls renewData, which asks DataProvider about
 * the queued IDs; the reply arrives as a local broadcast that fills PlayQueueAdapterModel and
 * toggles the empty view. Drag and delete requests reach mIth and onDeleteTrack either from touch
 * gestures or from the adapter's OnDragDeleteListener, and both edit the model's list and the
 * controller's list at the same index.
 */
package no.rensavo.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.splashmusic.R;

import java.util.Collections;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.recycler.PlayQueueAdapter;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.OnDragDeleteListener;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.recycler.PlayQueueAdapterModel;
import no.rensavo.lib.playback.PlaybackController;

public class QueueActivity extends BaseActivity {

    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvQueue)
    RecyclerView rvQueue;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvEdit)
    TextView tvEdit;
    @BindView(R.id.rlProgress)
    RelativeLayout rlProgress;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;

    /**
     * Holds the rows shown; its track list must stay index-aligned with PlaybackController's
     * track-ID list, because moves and deletes apply one adapter position to both.
     */
    private PlayQueueAdapterModel mPlayQueueAdapterModel;
    private PlayQueueAdapter aPlayQueueAdapter;

    /**
     * Active only while resumed. Any broadcast ends the refresh spinner; a "trackQueue" reply
     * replaces the rows and shows rlEmpty when the model holds none, while a "GetTrackV2" arrival
     * starts a fresh queue request.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefreshLayout.setRefreshing(false);
            if (intent.getStringExtra("DataType").equals("trackQueue")) {
                ListData listData = intent.getParcelableExtra("V2ApiResult");
                mPlayQueueAdapterModel.setBatchData(listData.getFirstList());

                if (mPlayQueueAdapterModel.getCount() == 0) {
                    rlEmpty.setVisibility(View.VISIBLE);
                } else {
                    rlEmpty.setVisibility(View.GONE);
                }

            } else if ("no.rensavo.DATA_ARRIVED".equals(intent.getAction())) {
                if (intent.getStringExtra("DataType").equals("GetTrackV2")) {
                    renewData();
                }
            }
        }
    };

    @OnClick(R.id.ivBack)
    public void onBackPress() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mPlayQueueAdapterModel = new PlayQueueAdapterModel(rvQueue, 0);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        rvQueue.setLayoutManager(mLinearLayoutManager);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pull-to-refresh re-requests the queue exactly as onResume does.
        swipeRefreshLayout.setOnRefreshListener(this::renewData);

        // The adapter's drag handle and delete control feed the same touch helper and delete path
        // that gestures use.
        aPlayQueueAdapter = new PlayQueueAdapter(this, mPlayQueueAdapterModel, true, new OnDragDeleteListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                mIth.startDrag(holder);
            }

            @Override
            public void onDelete(RecyclerView.ViewHolder holder) {
                onDeleteTrack(holder);
            }
        });
        ((DefaultItemAnimator) rvQueue.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations are off before the adapter is set, so notifyItemChanged rebinds a row
        // without a crossfade.
        rvQueue.setAdapter(aPlayQueueAdapter);
        // mIth is a field initializer, so it already exists when attached here.
        mIth.attachToRecyclerView(rvQueue);

        // The button reads "done" and just closes the screen, since moves and deletes change the
        // controller's queue as they happen.
        tvEdit.setText(getResources().getString(R.string.done));
        tvEdit.setOnClickListener(v -> finish());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means replies are handled only while
        // visible; the renewData call right after refetches anything missed meanwhile.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        renewData();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        super.onPause();
        // Sets the animation for the transition away from this screen.
        overridePendingTransition(R.anim.left_out, R.anim.right_in);
    }

    private void renewData() {
        // Sends the controller's current track IDs to DataProvider; the answer comes back through
        // dataReceiver, which clears the spinner set on the next line.
        DataProvider.get().requestQueuePlaylistTI(PlaybackController.get().getTrackQueue().getTracksIDs());
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Drag is allowed up and down and swipe only to the left; both callbacks work on adapter
     * positions, which the model and controller lists share.
     */
    ItemTouchHelper mIth = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.DOWN | ItemTouchHelper.UP, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from,
                              RecyclerView.ViewHolder target) {
            final int fromPos = from.getAdapterPosition();
            final int toPos = target.getAdapterPosition();
            // A move shifts the tracks between fromPos and toPos by one step, so the playing index
            // follows: with index 2 playing, dragging 5 to 1 shifts 1..4 down and the index
            // becomes 3; dragging the playing track itself takes the index to toPos.
            if (PlaybackController.get().getPositionInOrder() == fromPos) {
                PlaybackController.get().setPositionInOrder(toPos);
            } else if (PlaybackController.get().getPositionInOrder() < fromPos
                    && PlaybackController.get().getPositionInOrder() >= toPos) {

                PlaybackController.get().setPositionInOrder(PlaybackController.get().getPositionInOrder() + 1);
            } else if (PlaybackController.get().getPositionInOrder() > fromPos
                    && PlaybackController.get().getPositionInOrder() <= toPos) {

                PlaybackController.get().setPositionInOrder(PlaybackController.get().getPositionInOrder() - 1);
            }

            // Adjacent swaps carry the one moved item to toPos while the items between shift by
            // one, the same order a remove and insert would give; both lists get identical swaps
            // so they stay aligned.
            if (fromPos < toPos) {
                for (int i = fromPos; i < toPos; i++) {
                    Collections.swap(mPlayQueueAdapterModel.getTracks(), i, i + 1);
                    Collections.swap(PlaybackController.get().getTrackQueue().getTracksIDs(), i, i + 1);
                }
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(mPlayQueueAdapterModel.getTracks(), i, i - 1);
                    Collections.swap(PlaybackController.get().getTrackQueue().getTracksIDs(), i, i - 1);
                }
            }

            // Returning true tells ItemTouchHelper the move was applied, so later onMove calls
            // during the same drag use the updated positions.
            aPlayQueueAdapter.notifyItemMoved(fromPos, toPos);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder from, int dir) {
            // A left swipe is a delete request and goes through the same checks as the delete
            // control.
            onDeleteTrack(from);
        }
    });

    /**
     * Removes the row at the holder's position from both lists, unless it is the only track left.
     */
    private void onDeleteTrack(RecyclerView.ViewHolder from) {
        int pos = from.getAdapterPosition();

        int numberOfTracks = PlaybackController.get().getTrackQueue().getTracksIDs().size();
        if (numberOfTracks > 1) {
            // A position past the end of the ID list means the rows no longer match the queue, so
            // the list is reloaded instead of removing anything.
            if (PlaybackController.get().getTrackQueue().getTracksIDs().size() <= pos) {
                renewData();
                return;
            }

            // A holder no longer bound reports a negative position, and nothing is removed.
            if (pos < 0 || pos >= PlaybackController.get().getTrackQueue().getTracksIDs().size()) {
                return;
            }

            PlaybackController.get().getTrackQueue().getTracksIDs().remove(pos);
            mPlayQueueAdapterModel.getTracks().remove(pos);
            aPlayQueueAdapter.notifyItemRemoved(pos);
            // Deleting the playing track calls doPlayTrackContainer(true); this method leaves the
            // index unchanged then, so it names the track that moved into that slot.
            if (PlaybackController.get().getPositionInOrder() == pos) {
                PlaybackController.get().doPlayTrackContainer(true);
            }

            // Deleting an earlier track moves the playing one up: playing index 4 and deleting 2
            // gives 3.
            if (PlaybackController.get().getPositionInOrder() > pos) {
                PlaybackController.get().setPositionInOrder(PlaybackController.get().getPositionInOrder() - 1);
            }
        } else {
            // With one track or none the row is rebound, which brings back a row swiped away, and
            // a toast says it cannot be deleted.
            aPlayQueueAdapter.notifyItemChanged(pos);
            Toast.makeText(this, R.string.cant_delete, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    int getLayout() {
        return R.layout.activity_queue;
    }

    @Override
    public boolean mustShowCompactPlayer() {
        return false;
    }
}

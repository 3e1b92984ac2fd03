/*
 * Lists play-queue tracks in a RecyclerView, with one extra row that opens the full queue screen.
 * When the model's current mode is 1, track rows start just after the track that
 * PlaybackController reports as current. In that mode position 5 becomes a view-more row showing
 * how many further tracks exist. In any other mode every row is a track bound at its own index.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.splashmusic.R;

import no.rensavo.lib.activities.QueueActivity;
import no.rensavo.lib.adapters.holders.ViewMoreHolder;
import no.rensavo.lib.adapters.holders.lists.ListsTrackHolder;
import no.rensavo.lib.interfaces.OnDragDeleteListener;
import no.rensavo.lib.model.recycler.PlayQueueAdapterModel;
import no.rensavo.lib.playback.PlaybackController;

public class PlayQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AppCompatActivity appCompatActivity;
    private PlayQueueAdapterModel mPlayQueueAdapterModel;
    private OnDragDeleteListener onDragDeleteListener;
    /**
     * The two-argument constructor leaves this false and the drag-delete listener null, so track
     * rows are bound without edit controls.
     */
    private boolean editMode=false;

    public PlayQueueAdapter(AppCompatActivity appCompatActivity, PlayQueueAdapterModel playQueueAdapterModel) {
        this.appCompatActivity = appCompatActivity;
        mPlayQueueAdapterModel = playQueueAdapterModel;
        onDragDeleteListener = null;
    }

    public PlayQueueAdapter(AppCompatActivity appCompatActivity, PlayQueueAdapterModel playQueueAdapterModel, boolean edit_mode, OnDragDeleteListener onDragDeleteListener) {
        this.appCompatActivity = appCompatActivity;
        mPlayQueueAdapterModel = playQueueAdapterModel;
        this.onDragDeleteListener = onDragDeleteListener;
        editMode = edit_mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 3 builds a track row and 6 builds the view-more row, matching the codes getItemViewType
        // returns.
        if (viewType == 3) {
            return ListsTrackHolder.getHolder(appCompatActivity, parent);
        } else if (viewType == 6) {
            return ViewMoreHolder.getHolder(appCompatActivity, parent);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ListsTrackHolder) {
            int tempPosition = position;
            // In mode 1 the row index is shifted past the current track. With getPositionInOrder()
            // at 10, row 0 binds track 11 and row 4 binds track 15.
            if (mPlayQueueAdapterModel.getCurrentMode() == 1)
                tempPosition = position + PlaybackController.get().getPositionInOrder() + 1;
            ((ListsTrackHolder)holder).bind(mPlayQueueAdapterModel.getTracks(), tempPosition, editMode, onDragDeleteListener);
        } else if (holder instanceof ViewMoreHolder) {
            ((ViewMoreHolder)holder).bind(click -> {
                // Tapping the view-more row starts QueueActivity from the held activity.
                Intent intent = new Intent(appCompatActivity, QueueActivity.class);
                appCompatActivity.startActivity(intent);
            },
                    String.format(appCompatActivity.getString(R.string.more_songs_holder),
                            mPlayQueueAdapterModel.getTracks().size() - PlaybackController.get().getPositionInOrder() - 6)
                    );
        }
    }

    @Override
    public int getItemCount() {
        return mPlayQueueAdapterModel.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // In mode 1 only row 5 is the view-more row, so tracks fill rows 0 to 4. Its label counts
        // the tracks beyond those: 30 tracks with the current one at 10 give 30 − 10 − 6 = 14.
        if (position == 5 && mPlayQueueAdapterModel.getCurrentMode() == 1) {
            return 6;
        }

        return 3;
    }
}

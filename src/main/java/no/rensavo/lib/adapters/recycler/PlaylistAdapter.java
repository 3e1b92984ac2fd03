/*
 * Lays out one playlist as a header, a buttons row, one row per track and a final related-artists
 * section, all bound from the held PlaylistType. Edit mode and the two listeners are forwarded to
 * the header and track rows. A new playlist passed to notifyData causes a full rebind, as does a
 * change of edit mode; no diff is computed in either case.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.splashmusic.R;

import no.rensavo.lib.adapters.holders.BaseViewHolder;
import no.rensavo.lib.adapters.holders.PlaylistButtonsHolder;
import no.rensavo.lib.adapters.holders.PlaylistHeaderHolder;
import no.rensavo.lib.adapters.holders.lists.ListsTrackHolder;
import no.rensavo.lib.adapters.holders.section.SectionHolder;
import no.rensavo.lib.interfaces.OnDragDeleteListener;
import no.rensavo.lib.interfaces.OnTitleChangeListener;
import no.rensavo.lib.model.PlaylistType;

public class PlaylistAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private PlaylistType playlistType;
    private AppCompatActivity appCompatActivity;
    private OnDragDeleteListener onDragDeleteListener;
    private OnTitleChangeListener onTitleChangeListener;
    private boolean editMode = false;

    /**
     * View type codes. onCreateViewHolder and onBindViewHolder switch on the same values, and any
     * other code throws.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_TRACK = 3;
    private final static int TYPE_RELATED_ARTISTS = 35;
    private final static int TYPE_BUTTONS = 7;

    public PlaylistAdapter(PlaylistType playlist, AppCompatActivity appCompatActivity,
                           OnDragDeleteListener onDragDeleteListener, OnTitleChangeListener onTitleChangeListener) {
        this.playlistType = playlist;
        this.appCompatActivity = appCompatActivity;
        this.onDragDeleteListener = onDragDeleteListener;
        this.onTitleChangeListener = onTitleChangeListener;
    }

    public void setEditMode(boolean editMode) {
        // Returning early when the mode is unchanged avoids rebinding every row for nothing.
        if (this.editMode == editMode) return;
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return this.editMode;
    }

    /**
     * Replaces the playlist wholesale and rebinds every row.
     */
    public void notifyData(PlaylistType playlistType) {
        this.playlistType = playlistType;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return PlaylistHeaderHolder.getHolder(appCompatActivity, parent);
            case TYPE_BUTTONS:
                return PlaylistButtonsHolder.getHolder(appCompatActivity, parent);
            case TYPE_TRACK:
                return ListsTrackHolder.getHolder(appCompatActivity, parent);
            case TYPE_RELATED_ARTISTS:
                return SectionHolder.ArtistSectionHolder.getHolder(appCompatActivity, parent);
            default:
                throw new IllegalStateException("Unsupported view type " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                ((PlaylistHeaderHolder)holder).bind(playlistType, editMode, onTitleChangeListener);
                break;
            case TYPE_BUTTONS:
                ((PlaylistButtonsHolder)holder).bind(playlistType);
                break;
            case TYPE_TRACK:
                ((ListsTrackHolder)holder).bind(playlistType.getTracks(), position-2, editMode, onDragDeleteListener);
                break;
            case TYPE_RELATED_ARTISTS:
                ((SectionHolder) holder).bindList(playlistType.getRelatedArtists(), appCompatActivity.getString(R.string.playlist_artists), false);
                break;
            default:
                throw new IllegalStateException("Unsupported view type " + holder.getItemViewType());
        }
    }

    @Override
    public int getItemCount() {
        // A null playlist shows no rows. Otherwise three fixed rows are added to the track count,
        // e.g. 4 tracks give 7 rows.
        return playlistType == null ? 0 : playlistType.getTracks().size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1) {
            return TYPE_BUTTONS;
        } else if (position > 1 && position < getItemCount() - 1) {
            return TYPE_TRACK;
        }
        return TYPE_RELATED_ARTISTS;
    }
}

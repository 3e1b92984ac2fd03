/*
 * Renders track rows for a drag-and-drop list from listitem_simple_track layouts, with a
 * ViewHolder cached in each row's tag. Edit mode, set in the constructor or by setEditableMode,
 * shows the grip and remove views, and a tap on remove reports the row position to the
 * DeleteListener. Every bind asks PlaybackController for the current track to colour the row; in
 * queue mode it also asks for the play position so that rows already passed can be shaded. Row
 * taps go to the optional OnItemClickListener, while a tap on the cover opens ArtistAlbumsActivity
 * for that track.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.splashmusic.R;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.interfaces.DeleteListener;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.utils.ValidationUtils;

public class EditableTracksAdapter extends ArrayAdapter<Track> {
    List<Track> items;
    final LayoutInflater inflater;
    Context ctx;

    boolean showDownloadIndicator = true;
    public boolean editableMode = false;
    private boolean isQueueUI = false;
    DeleteListener deleteTrackListener;

    /**
     *
     * @param ctx - context
     * @param isEditOnAllTracks - initial edit mode (drag handles and remove buttons shown)
     */
    public EditableTracksAdapter(Context ctx, boolean isQueueUI, boolean isEditOnAllTracks, List<Track> items, DeleteListener deleteTrackListener) {
        super(items);
        // items holds the caller's list, and setTracks later clears and refills that same list.
        this.items = items;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = ctx;
        this.deleteTrackListener = deleteTrackListener;
        this.editableMode = isEditOnAllTracks;
        this.isQueueUI = isQueueUI;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    HashMap<String, Integer> alphaIndexer;

    @Override
    public long getItemId(int position) {
        // Ids come from Track.hashCode and hasStableIds returns true, so two tracks with matching
        // hash codes share an id.
        return getItem(position).hashCode();
    }

    static class ViewHolder {
        ImageView imgIndicator;
        TextView txtName;
        TextView txtSubtitle;
        TextView txtArtist;
        ImageView imgCover;
        ImageView imgRemove;
        ImageButton ibContextMenu;
        GripView list_row_draganddrop_touchview;
        View vShadow;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Track item = getItem(position);

        View view;
        ViewHolder holder;
        // Rows without a holder tag are inflated and their child views looked up once; reused rows
        // take the holder from the tag.
        if (convertView == null || convertView.getTag() == null) {
            view = inflater.inflate(R.layout.listitem_simple_track, parent, false);

            holder = new ViewHolder();
            holder.txtName = (TextView) view.findViewById(R.id.txtTrackName);
            holder.txtSubtitle = (TextView) view.findViewById(R.id.txtTrackSubtitle);
            holder.txtArtist = (TextView) view.findViewById(R.id.txtArtist);
            holder.imgIndicator = (ImageView) view.findViewById(R.id.imgOfflineIndicator);
            holder.imgCover = (ImageView) view.findViewById(R.id.imgCover);
            holder.imgRemove = (ImageView) view.findViewById(R.id.imgRemove);
            holder.vShadow = view.findViewById(R.id.vShadow);
            holder.ibContextMenu = (ImageButton) view.findViewById(R.id.ibContextMenu);
            holder.list_row_draganddrop_touchview = (GripView) view.findViewById(R.id.list_row_draganddrop_touchview);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        if(editableMode){
            holder.list_row_draganddrop_touchview.setVisibility(View.VISIBLE);
            holder.imgRemove.setVisibility(View.VISIBLE);
        }else{
            holder.list_row_draganddrop_touchview.setVisibility(View.GONE);
            holder.imgRemove.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so the captured position matches the row now shown
        // in a recycled view.
        holder.imgRemove.setOnClickListener(v -> deleteTrackListener.onDeletePosition(position));

        holder.txtName.setText(item.title);

        // A row counts as current only if neither id is "-1", the ids match and, in queue mode,
        // position also equals the controller's position in order; every other row takes the first
        // branch below.
        String currentTrack = PlaybackController.get().getCurrentTrackId();

        //highlight currently selected track
        if (("-1".equals(currentTrack) || "-1".equals(item.getId()) || !item.getId().equals(currentTrack))
                ||
                (isQueueUI && position != PlaybackController.get().getPositionInOrder())
        ) {
            // In queue mode, rows before the play position are shaded. Example: with position 3,
            // rows 0 to 2 show vShadow and the later rows do not, all using the same translucent
            // white text.
            if (isQueueUI) {
                if (position < PlaybackController.get().getPositionInOrder()) {
                    holder.vShadow.setVisibility(View.VISIBLE);
                    holder.txtName.setTextColor(0xccffffff);
                } else {
                    holder.vShadow.setVisibility(View.GONE);
                    holder.txtName.setTextColor(0xccffffff);
                }
            } else {
                holder.vShadow.setVisibility(View.GONE);
                holder.txtName.setTextColor(ctx.getResources().getColor(R.color.secondary_font));
            }
        } else {
            // Outside queue mode only the id test decides the highlight, so every row holding the
            // current track's id is coloured.
            holder.txtName.setTextColor(ctx.getResources().getColor(R.color.selected_track));
            holder.vShadow.setVisibility(View.GONE);
        }


        holder.ibContextMenu.setVisibility(View.GONE);

        holder.txtArtist.setText(item.artistTitle);
        int defaultRes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            defaultRes = R.drawable.cover_stub_128;
        } else {
            defaultRes = R.drawable.cover_stub_48;
        }

        // The stub is set before any load, so a recycled row never keeps the previous track's
        // cover when this track has no cover URL.
        holder.imgCover.setImageResource(defaultRes);
        if (ValidationUtils.present(item.coverUrl)) {
            GlideUtils.load(ctx, item.coverUrl, (int) ctx.getResources().getDimension(R.dimen.cover_m), (int) ctx.getResources().getDimension(R.dimen.cover_m),
                    defaultRes, holder.imgCover);
        }

        holder.txtSubtitle.setVisibility(View.GONE);
        if (!ValidationUtils.present(item.subtitle)) {
            holder.txtSubtitle.setVisibility(View.GONE);
        } else {
            holder.txtSubtitle.setVisibility(View.VISIBLE);
            holder.txtSubtitle.setText(item.subtitle);
        }


        // With the indicator on, TrackStatusHelper sets the icon from the track; with it off, the
        // icon is always hidden.
        if (showDownloadIndicator) {
            TrackStatusHelper.setStatusIndicator(item, holder.imgIndicator, ctx);
        } else {
            holder.imgIndicator.setVisibility(View.GONE);
        }


        // A long press always reports the event as consumed by returning true, even with no
        // listener, and ignores the listener's own return value.
        view.setOnLongClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onTrackLongClicked(item, v);
            }
            return true;
        });

        view.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onTrackClicked(item, position, v);
            }
        });

        // A cover tap bypasses the item listener and starts ArtistAlbumsActivity directly from
        // ctx.
        holder.imgCover.setOnClickListener(v -> {
            Intent intent = ArtistAlbumsActivity.getLaunchIntent(ctx, item);
            ctx.startActivity(intent);
        });

        return view;
    }

    public void setTracks(ArrayList<Track> tracks) {
        // Rows come from the list given to the constructor, so the new tracks replace its
        // contents; they are copied first, as tracks may be that same list.
        List<Track> newTracks = new ArrayList<>(tracks);
        items.clear();
        items.addAll(newTracks);
        EditableTracksAdapter.this.notifyDataSetChanged();
    }

    public void setShowDownloadIndicator(boolean value) {
        this.showDownloadIndicator = value;
    }

    public void setEditableMode(boolean kind){
        // Changing the mode rebinds every row, because getView reads editableMode to show or hide
        // the grip and remove views.
        editableMode = kind;
        EditableTracksAdapter.this.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        /**
         * Called when user clicks
         * on a track item
         *
         * @param track clicked track
         */
        void onTrackClicked(Track track, int position, View clickedView);

        /**
         * Called when user clicks and holds
         * on a track item
         *
         * @param track clicked track
         */
        boolean onTrackLongClicked(Track track, View clickedView);
    }

    /**
     * True, paired with the hashCode-based ids from getItemId.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }
}

/*
 * Shows a list of local audio files as track rows and reports row taps to a listener, ignoring
 * taps closer together than 300 ms. Tracks are copied into a synchronized list by the constructor
 * and by setTracks. Each row binds title, artist and a cover loaded from the file path.
 * getItemViewType always returns the track type, so the header holder is never created through it.
 * The constructor logs a debug line when the class carries the Deprecated annotation.
 */
package no.rensavo.lib.adapters.recycler;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

@Deprecated
public class LocalMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Called on each accepted tap, so it has to be set through setOnItemClickListener before any
     * row is tapped.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Minimum gap in milliseconds between two accepted taps, shared by all rows of this adapter.
     */
    private static final long CLICK_TIME_INTERVAL = 300;

    private static final int VIEW_HEADER = 0;
    private static final int VIEW_TRACK = 1;
    /**
     * Starts at construction time, so a tap within 300 ms of creating the adapter is also ignored.
     */
    private long mLastClickTime = System.currentTimeMillis();
    private Context mContext;


    /**
     * The adapter's own copy of the tracks; later changes to the caller's list show up only
     * through setTracks.
     */
    List<LocalMedia> mp3Files = Collections.synchronizedList(new ArrayList<LocalMedia>());
    private LayoutInflater mInflater;


    public LocalMediaAdapter(Context context, List<LocalMedia> mp3Files) {
        super();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mp3Files.clear();
        this.mp3Files.addAll(mp3Files);

        {
            // @Deprecated is kept at runtime, so this reflective lookup finds it on the class and
            // logs under a debug tag.
            Class c = getClass();
            Deprecated deprecated = (Deprecated) c.getAnnotation(Deprecated.class);
            if (deprecated != null) {
                Logger.d(".deprecated    ", c.getSimpleName() + " has Deprecated annotation");
            }
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;

    }

    /**
     * Replaces the whole list and redraws every row, without per-item change animations.
     */
    public void setTracks(List<LocalMedia> tracks) {
        mp3Files.clear();
        mp3Files.addAll(tracks);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two handled here.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_HEADER) {
             View v = mInflater.inflate(R.layout.view_album_header_new, parent, false);
            holder =  new HeaderItem(v);
        } else if (viewType == VIEW_TRACK) {
            View v = mInflater.inflate(R.layout.listitem_simple_track, parent, false);
            holder =  new TrackItem(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderItem) {
            // the header has nothing to bind
        } else if (holder instanceof TrackItem) {
            ((TrackItem) holder).bindView(mp3Files.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mp3Files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The base result is discarded; every position is a track, so a position is also a direct
        // index into mp3Files.
        super.getItemViewType(position);
        return VIEW_TRACK;
    }

    public interface OnItemClickListener {
        void onTrackClicked(LocalMedia track, int position);
    }

    /**
     * Header row holder: it binds ButterKnife to its layout, and its bindView does nothing.
     */
    public final class HeaderItem extends RecyclerView.ViewHolder {
        View itemView;

        HeaderItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }

        private void bindView(AlbumType album) {
        }
    }

    final class TrackItem extends RecyclerView.ViewHolder {

        @BindView(R.id.list_row_draganddrop_touchview)
        GripView listRowDraganddropTouchview;
        @BindView(R.id.imgCover)
        ImageView imgCover;
        @BindView(R.id.vShadow)
        View vShadow;
        @BindView(R.id.imgOfflineIndicator)
        ImageView imgOfflineIndicator;
        @BindView(R.id.txtTrackName)
        TextView txtTrackName;
        @BindView(R.id.txtTrackSubtitle)
        TextView txtTrackSubtitle;
        @BindView(R.id.txtArtist)
        TextView txtArtist;
        @BindView(R.id.imgRemove)
        ImageView imgRemove;
        @BindView(R.id.rootView)
        RelativeLayout rootView;



        boolean showDownloadIndicator = true;
        View itemView;

        TrackItem(View itemView) {
            super(itemView);
            this.itemView = itemView;

            ButterKnife.bind(this, itemView);
        }

        /**
         * A new click listener is set on every bind and captures this track. The position is read
         * at click time through getAdapterPosition, so it reflects moves since the bind.
         */
        private void bindView(final LocalMedia track) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long timeNow = System.currentTimeMillis();
                    // Example: with the last accepted tap at 1000 ms, a tap at 1250 ms (gap 250)
                    // is ignored and the stored time stays 1000; a tap at 1300 ms is accepted.
                    if (timeNow - mLastClickTime < CLICK_TIME_INTERVAL) {
                        return;
                    }
                    mLastClickTime = timeNow;
                    mOnItemClickListener.onTrackClicked(track, getAdapterPosition());
                }
            });
            txtTrackName.setText(track.title);
            txtArtist.setText(track.artist);
            txtTrackSubtitle.setVisibility(View.GONE);
            // Uses the smaller stub cover on API levels below Honeycomb.
            int defaultCover = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.cover_stub_128 : R.drawable.cover_stub_48;
            // The cover is loaded only when ValidationUtils.present accepts the track, using the
            // file path with the stub as the default.
            if(ValidationUtils.present(track)){
                itemView.getContext().getResources().getDimension(R.dimen.cover_m);

                GlideUtils.getLocalFileCover(track.path,imgCover,defaultCover);
            }
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
            TypefaceUtils.overrideTextFonts(itemView, TextView.class, TypefaceUtils.FontType.RobotoRegular);
        }
    }
}

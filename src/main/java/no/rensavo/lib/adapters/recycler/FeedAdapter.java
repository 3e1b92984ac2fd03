/*
 * Shows a feed of user events under a title row, with an optional loading footer after the last
 * event. Each event's target_type picks its view type, and onBindViewHolder casts event.target to
 * the matching model before binding it. updateData replaces the events by diffing old ids against
 * new ones and dispatching the result shifted by one row for the header, saving and restoring the
 * layout manager state around it. showFooter and clear change the footer and the list directly. An
 * empty event list shows no rows at all, not even the title.
 */
package no.rensavo.lib.adapters.recycler;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import co.splashmusic.R;

import java.util.ArrayList;

import no.rensavo.lib.activities.SeeAllActivity;
import no.rensavo.lib.adapters.holders.DailyPlaylistHolder;
import no.rensavo.lib.adapters.holders.FooterLoadingHolder;
import no.rensavo.lib.adapters.holders.ListHeaderHolder;
import no.rensavo.lib.adapters.holders.SingleAlbumHolder;
import no.rensavo.lib.adapters.holders.SingleArtistHolder;
import no.rensavo.lib.adapters.holders.VerticalSongListHolder;
import no.rensavo.lib.adapters.holders.section.SectionHolder;
import no.rensavo.lib.fragments.SeeAllFragment;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.UserEvent;
import no.rensavo.lib.utils.OffsetListUpdateCallback;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; they only need to be distinct from each other.
     */
    private static final int HEADER = 2;
    private static final int ARTIST_OF_WEEK = 4;
    private static final int DAILY_PLAYLIST = 16;
    private static final int VERTICAL_SONG_LIST = 25;
    private static final int ALBUM_LIST = 31;
    private static final int SINGLE_RELEASE = 9;
    private static final int FOOTER = 8;

    private AppCompatActivity appCompatActivity;
    private String listTitle;
    /**
     * Events take rows 1 to size; row 0 is the title and row size + 1 is the footer when shown.
     */
    private ArrayList<UserEvent> events = new ArrayList<>();
    private boolean showFooter = false;

    public FeedAdapter(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        // The title row always shows this string.
        listTitle = appCompatActivity.getString(R.string.feed);
    }

    public void clear() {
        // Resetting the footer along with the events keeps getItemCount at 0 until new events
        // arrive.
        showFooter = false;
        events.clear();
        notifyDataSetChanged();
    }

    public void showFooter(boolean show) {
        if (showFooter == show) {
            return;
        }
        showFooter = show;
        // With no events the list has no rows at all, footer included, so nothing changes.
        if (events.isEmpty()) {
            return;
        }
        if (show) {
            // The footer row sits right after the last event: with 5 events it is position 6.
            notifyItemInserted(events.size() + 1 );
        } else {
            notifyItemRemoved(events.size() + 1 );
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType) {
            case HEADER:
                return ListHeaderHolder.getHolder(appCompatActivity, parent);
            case VERTICAL_SONG_LIST:
                return VerticalSongListHolder.getHolder(appCompatActivity, parent);
            case SINGLE_RELEASE:
                return SingleAlbumHolder.getHolder(appCompatActivity, parent);
            case ARTIST_OF_WEEK:
                return SingleArtistHolder.getHolder(appCompatActivity, parent);
            case ALBUM_LIST:
                return SectionHolder.AlbumSectionHolder.getHolder(appCompatActivity, parent);
            case DAILY_PLAYLIST:
                return DailyPlaylistHolder.getHolder(appCompatActivity, parent);
            case FOOTER:
                return FooterLoadingHolder.getHolder(appCompatActivity, parent);
            default:
                throw new IllegalArgumentException("Illegal viewType "+viewType);

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        //first item in the list is Holder with header text
        if (position == 0) {
            ((ListHeaderHolder) holder).bind(listTitle);
            return;
        }

        // The footer has no event behind it, and reading events here would go one past the end.
        if (position == events.size() + 1 && showFooter) {
            return;
        }
        //else it's content item, offset by the header
        UserEvent event = events.get(position - 1);
        //bind the event target (AlbumType, Artist etc) with the holder for its view type
        switch (holder.getItemViewType()) {
            case HEADER:
                break;
            case VERTICAL_SONG_LIST:
                PlaylistType playlistType = (PlaylistType) event.target;
                ((VerticalSongListHolder) holder).bindList(playlistType.getTracks(), event.title, false, v -> SeeAllActivity.launch(appCompatActivity, playlistType.getId(),SeeAllFragment.Mode.MODE_MOST_LISTENING_PLAYLIST, event.title, null));
                break;
            case SINGLE_RELEASE:
                AlbumType albumType = (AlbumType) event.target;
                ((SingleAlbumHolder) holder).bindList(albumType, event.title, false, null);
                break;
            case ARTIST_OF_WEEK:
                Artist oneArtist = (Artist) event.target;
                ((SingleArtistHolder) holder).bind(oneArtist, event.title);
                break;
            case ALBUM_LIST:
                // A target of any other class leaves the section holder as it was last bound.
                if (event.target instanceof GroupsOfAlbums) {
                    GroupsOfAlbums groupsOfAlbums = (GroupsOfAlbums) event.target;
                    ((SectionHolder) holder).bindList(groupsOfAlbums.albums, event.title, false);
                }
                break;
            case DAILY_PLAYLIST:
                ((DailyPlaylistHolder) holder).bind(event);
                break;
            case FOOTER:
                break;
            default:
                throw new IllegalArgumentException("Cant bind for " + holder.getItemViewType());
        }
    }

    @Override
    public int getItemCount() {
        // Zero events give zero rows, so the title row exists only alongside content.
        if (events.size() == 0) {
            return 0;
        } else {
            return events.size() + 1 /*plus header*/ + (showFooter ? 1 : 0); /*plus footer*/
        }
    }

    @Override
    public long getItemId(int position) {
        // The base adapter returns NO_ID, so rows carry no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        }
        // Checked before reading events, since the footer position is one past the last event
        // index.
        if (position == events.size() + 1 && showFooter) {
            return FOOTER;
        }
        String type = events.get(position - 1).target_type;
        // The switch on a String matches case-sensitively, and any type other than these four
        // throws.
        switch(type) {
            case "artist":
                return ARTIST_OF_WEEK;
            case "playlist":
                // position - 1 turns the row into an event index, which isDailyPlaylist compares
                // with the index of the first playlist event.
                return isDailyPlaylist(position - 1) ? DAILY_PLAYLIST : VERTICAL_SONG_LIST;
            case "release":
                return SINGLE_RELEASE;
            case "release-group":
                return ALBUM_LIST;
            default:
                throw new IllegalArgumentException("Test data is changed");
        }
    }

    // Only the first playlist event in the feed is the daily playlist
    private boolean isDailyPlaylist(int position) {
        // Stops at the first playlist event found; with events release, playlist, playlist, only
        // index 1 is daily and index 2 becomes a vertical song list.
        for (int i = 0; i < events.size(); i++) {
            if ("playlist".equalsIgnoreCase(events.get(i).target_type)) {
                if (position == i) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public void updateData(ArrayList<UserEvent> newEvents, RecyclerView recyclerView) {
        // The RecyclerView must have a layout manager; its state is saved before any notification
        // so the scroll position can be put back afterwards.
        Parcelable state = recyclerView.getLayoutManager().onSaveInstanceState();
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return events.size();
            }

            @Override
            public int getNewListSize() {
                return newEvents.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                UserEvent oldUserEvent = events.get(oldItemPosition);
                UserEvent newUserEvent = newEvents.get(newItemPosition);

                // Rows match when both events are non-null and their ids are equal ignoring case.
                return oldUserEvent != null && newUserEvent != null && oldUserEvent.id.equalsIgnoreCase(newUserEvent.id);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                UserEvent oldUserEvent = events.get(oldItemPosition);
                UserEvent newUserEvent = newEvents.get(newItemPosition);

                // Contents are judged by id alone as well, so the diff yields inserts, removals
                // and moves but no change events for rows that keep their id.
                return oldUserEvent != null && newUserEvent != null && oldUserEvent.id.equalsIgnoreCase(newUserEvent.id);
            }
        });
        // This must follow calculateDiff, whose callbacks read the old list. The adapter keeps a
        // copy, so the caller's later changes to its list are diffed at the next update.
        boolean hadEvents = !events.isEmpty();
        events = new ArrayList<>(newEvents);
        // Events start after the header row; the header comes and goes with the first event.
        if (hadEvents && !events.isEmpty()) {
            // The offset of 1 maps event index 0 to row 1, below the title.
            diffResult.dispatchUpdatesTo(new OffsetListUpdateCallback(this, 1));
        } else {
            // The diff knows nothing of the title row, so going from or to an empty list refreshes
            // everything instead.
            notifyDataSetChanged();
        }
        // Putting back the state saved before the update keeps the list at the scroll position it
        // had.
        recyclerView.getLayoutManager().onRestoreInstanceState(state);
    }
}

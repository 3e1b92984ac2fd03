/*
 * Shows artist search results in a ListView followed by one footer row. Each artist row is bound
 * by a ListsArtistHolder kept in the row's tag. The footer is a loading row that asks
 * ArtistSearcher for the next page the first time it is drawn or, after noMoreResults(), an end
 * row whose text reports an empty search. The request flag and the more-results flag are the state
 * shared between drawing and the caller's canBeContinued(), noMoreResults(), addArtists() and
 * clearResults() calls.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.adapters.holders.lists.ListsArtistHolder;
import no.rensavo.lib.manager.ArtistSearcher;
import no.rensavo.lib.model.Artist;

/**
 * Helper ListView adapter to search for artists, supporting pagination via
 * a loading view at the bottom of the list
 */

public class SearchResultArtistsAdapter extends ArrayAdapter<Artist> {
    /**
     * The list given to the base adapter, so the base's clear() empties it too.
     */
    List<Artist> items;
    final LayoutInflater inflater;
    AppCompatActivity ctx;

    /**
     * Set once the footer has requested a page; blocks further requests until canBeContinued() or
     * clearResults().
     */
    private boolean m_firedSearchEvent = false;
    /**
     * True selects the loading footer, false the end footer.
     */
    private boolean m_moreResults = true;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_NO_MORE_RESULTS = 2;
    /**
     * Three view types keep ListView from handing a footer view to an artist row or the reverse.
     */
    private static final int TYPE_MAX_COUNT = TYPE_NO_MORE_RESULTS + 1;

    public SearchResultArtistsAdapter(AppCompatActivity ctx, List<Artist> artists) {
        super(ctx, R.layout.listitem_artist, artists);
        this.ctx = ctx;
        this.items = artists;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The extra position is the footer: with 10 artists, positions 0 to 9 are artists and 10
        // is the footer.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) {
            if (m_moreResults)
                return TYPE_LOADING;
            else
                return TYPE_NO_MORE_RESULTS;
        }

        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                return getArtistView(position, convertView, parent);

            case TYPE_LOADING:
                return getNextResultsRow(position, convertView, parent);

            case TYPE_NO_MORE_RESULTS:
                return noMoreResultsRow(position, convertView, parent);
        }

        return convertView;
    }

    private View getArtistView(int position, View convertView, ViewGroup parent) {
        ListsArtistHolder holder;
        View view = convertView;
        Artist artist = items.get(position);

        // Only a view with a holder tag is reused; anything else gets a new row made by the
        // holder.
        if (convertView != null && convertView.getTag() != null)
            holder = (ListsArtistHolder) convertView.getTag();
        else {
            holder = ListsArtistHolder.getHolder(ctx, parent);
            view = holder.itemView;
            view.setTag(holder);
        }

        holder.bind(artist);

        return view;
    }

    private View noMoreResultsRow(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            // Inflated without a parent, so the root's layout_ attributes are not applied.
            view = inflater.inflate(R.layout.no_more_results, null);
        } else {
            view = convertView;
        }

        // The message is set on each draw, so a recycled end row shows the nothing-found text only
        // while the list is empty.
        TextView message = (TextView) view.findViewById(R.id.txtMessage);
        if (items.size() == 0)
            message.setText(R.string.search_nothing_found);
        else
            message.setText("");

        return view;

    }

    private View getNextResultsRow(int position, View convertView, ViewGroup parent) {
        View view;

        // Only the first draw after re-arming requests a page; an empty list requests none.
        if (!m_firedSearchEvent && !items.isEmpty()) {
            ArtistSearcher.get().continueSearch();
            m_firedSearchEvent = true;
        }

        if (convertView == null)
            view = inflater.inflate(R.layout.next_results, null);
        else
            view = convertView;

        return view;

    }

    public void canBeContinued() {
        // Re-arms the footer so its next draw fetches another page.
        m_firedSearchEvent = false;
        m_moreResults = true;
    }

    public void noMoreResults() {
        // Only switches to the end footer; the request flag stays as it was until canBeContinued()
        // or clearResults().
        m_moreResults = false;
    }

    public void addArtists(ArrayList<Artist> moreArtists) {
        // Appends to the shared list and redraws, which moves the footer below the new rows.
        items.addAll(moreArtists);
        notifyDataSetChanged();
    }

    public void clearResults() {
        // Both flags return to their starting values before clear() empties the shared list.
        m_firedSearchEvent = false;
        m_moreResults = true;
        clear();
    }

    public List<Artist> getItems() {
        return items;
    }
}

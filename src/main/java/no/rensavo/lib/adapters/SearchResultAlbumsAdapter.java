/*
 * Shows album search results with one extra footer row after the last album. The footer either
 * asks ReleaseSearcher for the next page the first time it is drawn, or, after noMoreResults(),
 * shows an end row that reports an empty search. Callers add pages with addAlbums(), then call
 * canBeContinued() or noMoreResults() to re-arm or retire the footer, and clearResults() before a
 * new search. Album rows are drawn by the base adapter.
 */
package no.rensavo.lib.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.manager.ReleaseSearcher;
import no.rensavo.lib.model.AlbumInfo;

/**
 * Helper ListView adapter to search for albums, supporting pagination via
 * a loading view at the bottom of the list
 */

public class SearchResultAlbumsAdapter extends AlbumsV2Adapter {
    /**
     * Set once the footer has asked for the next page. It stays set until canBeContinued(),
     * noMoreResults() or clearResults(), so redraws of the footer do not repeat the request.
     */
    public boolean m_firedSearchEvent = false;
    /**
     * Chooses the footer: true for the loading row, false for the end row.
     */
    private boolean m_moreResults = true;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_NO_MORE_RESULTS = 2;
    /**
     * Three view types, so ListView keeps recycled album rows and the two footer kinds apart.
     */
    private static final int TYPE_MAX_COUNT = TYPE_NO_MORE_RESULTS + 1;

    public SearchResultAlbumsAdapter(AppCompatActivity activity, List<AlbumInfo> albums) {
        super(activity, R.layout.listitem_album_lists, albums);
    }

    @Override
    public int getCount() {
        // One extra position for the footer: 20 albums give a count of 21, with the footer at
        // position 20.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last album is a footer.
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
                // Because of the distinct view types, convertView here is never a footer view.
                return super.getView(position, convertView, parent);

            case TYPE_LOADING:
                return getNextResultsRow(position, convertView, parent);

            case TYPE_NO_MORE_RESULTS:
                return noMoreResultsRow(position, convertView, parent);
        }

        return convertView;
    }

    private View noMoreResultsRow(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.no_more_results, null);
        } else {
            view = convertView;
        }

        // The text is set on every bind, so a recycled footer matches the current results.
        TextView message = view.findViewById(R.id.txtMessage);
        if (items.size() == 0)
            message.setText(R.string.search_nothing_found);
        else
            message.setText("");

        return view;

    }

    private View getNextResultsRow(int position, View convertView, ViewGroup parent) {
        View view;

        // Drawing the loading footer asks for the next page once per re-arm; an empty list never
        // asks.
        if (!m_firedSearchEvent && !items.isEmpty()) {
            ReleaseSearcher.get().continueSearch();
            m_firedSearchEvent = true;
        }

        if (convertView == null)
            view = inflater.inflate(R.layout.next_results, null);
        else
            view = convertView;

        return view;
    }

    public void addAlbums(ArrayList<AlbumInfo> moreAlbums) {
        // Appending moves the footer down; the flags are left for canBeContinued() or
        // noMoreResults() to set.
        items.addAll(moreAlbums);
        notifyDataSetChanged();
    }

    public void canBeContinued() {
        // Lets the footer request another page the next time it is drawn.
        m_firedSearchEvent = false;
        m_moreResults = true;
    }

    public boolean getInSearch() {
        return m_firedSearchEvent;
    }

    public void noMoreResults() {
        // Besides switching to the end footer, this clears the request flag.
        m_firedSearchEvent = false;
        m_moreResults = false;
    }

    public void clearResults() {
        // Both flags are reset before the base adapter's clear(), so the emptied list shows the
        // loading footer again without requesting a page.
        m_firedSearchEvent = false;
        m_moreResults = true;
        clear();
    }

    @Override
    public List<AlbumInfo> getItems() {
        return items;
    }
}

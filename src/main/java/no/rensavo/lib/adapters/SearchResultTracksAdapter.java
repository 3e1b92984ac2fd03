/*
 * Shows track search results, sectioned by first letter through the base adapter, with one footer
 * row after the last track. The footer asks TrackSearcher for the next page the first time it is
 * drawn, or after noMoreResults() shows an end row that reports an empty search. Pages added with
 * addTracks() are drawn but do not change the letter sections built when the adapter was created.
 */
package no.rensavo.lib.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.splashmusic.R;

import java.util.List;

import no.rensavo.lib.manager.TrackSearcher;
import no.rensavo.lib.model.Track;

/**
 * Helper ListView adapter to search for tracks, supporting pagination via
 * a loading view at the bottom of the list
 */

public class SearchResultTracksAdapter extends IndexedTracksAdapter {
    /**
     * Set by the footer's page request; reset only by canBeContinued() and clearResults().
     */
    private boolean m_firedSearchEvent = false;
    private boolean m_moreResults = true;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_NO_MORE_RESULTS = 2;
    /**
     * Three view types keep track rows and the two footer kinds in separate recycling pools.
     */
    private static final int TYPE_MAX_COUNT = TYPE_NO_MORE_RESULTS + 1;

    public SearchResultTracksAdapter(AppCompatActivity activity, List<Track> tracks) {
        super(activity, tracks);
    }

    @Override
    public int getCount() {
        // One more than the track count; the base's getSectionForPosition maps that footer
        // position to section 0.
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
                // Track rows are bound by the base adapter, which reuses convertView through its
                // holder tag.
                return super.getView(position, convertView, parent);

            case TYPE_LOADING:
                return this.getNextResultsRow(position, convertView, parent);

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

        // The nothing-found text is chosen on every draw, whether the footer is new or recycled.
        TextView message = view.findViewById(R.id.txtMessage);
        if (items.size() == 0)
            message.setText(R.string.search_nothing_found);
        else
            message.setText("");

        return view;
    }

    private View getNextResultsRow(int position, View convertView, ViewGroup parent) {
        View view;

        // Requests one page per re-arm; an empty list never requests.
        if (!m_firedSearchEvent && !items.isEmpty()) {
            TrackSearcher.get().continueSearch();
            m_firedSearchEvent = true;
        }

        if (convertView == null)
            view = inflater.inflate(R.layout.next_results, null);
        else
            view = convertView;

        return view;
    }

    public void canBeContinued() {
        m_firedSearchEvent = false;
        m_moreResults = true;
    }

    public void noMoreResults() {
        // Switches to the end footer without clearing the request flag.
        m_moreResults = false;
    }

    public void addTracks(List<Track> moreTracks) {
        // Tracks added here whose first letter was absent from the list at construction report
        // section 0.
        items.addAll(moreTracks);
        notifyDataSetChanged();
    }

    public void clearResults() {
        m_firedSearchEvent = false;
        m_moreResults = true;
        clear();
    }

    public List<Track> getTracks() {
        // Returns the same list as getItems(), the one the adapter draws from.
        return super.getItems();
    }
}

/*
 * Runs one track search at a time and pages its results. search() resets state and asks for items
 * 0..49. continueSearch() asks for the next 20 through execPage, so a new search cancels it.
 * request() picks the endpoint from the stored query: text after
 * ReleaseSearcher.SEARCH_MARKER_ARTIST goes to the artist tracks request as an id, and any other
 * query is a URL-encoded text search. Every answer reaches tracksListener, which appends to
 * cachedItems, records the range and count, and broadcasts a SearchEventTracks.
 */
package no.rensavo.lib.manager;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.BaseV2Request;
import no.rensavo.lib.api.v2.IResultListener;
import no.rensavo.lib.api.v2.RequestV2ArtistTracks;
import no.rensavo.lib.api.v2.RequestV2SearchTracks;
import no.rensavo.lib.events.SearchEventTracks;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.Logger;

/**
 * Process-wide singleton; searches tracks by text, or lists an artist's top tracks when the word
 * starts with ReleaseSearcher.SEARCH_MARKER_ARTIST.
 */
public class TrackSearcher
    extends BaseSearcher {

    /**
     * Tracks of every page received for the current query, in arrival order.
     */
    public List<Track>          cachedItems = Collections.synchronizedList(new ArrayList<>());
    public String               cachedQuery;

    /**
     * Typed as the base request because it holds either a text search or an artist tracks request.
     */
    private BaseV2Request<SearchResult<Track>> req;

    private static TrackSearcher instance = new TrackSearcher();

    private TrackSearcher() {
    }

    public static TrackSearcher get() {
        return instance;
    }

    /**
     * Success appends the page and records its range. Failure broadcasts an empty list with
     * moreAvailable false and keeps the previous range.
     */
    IResultListener<SearchResult<Track>> tracksListener = (result, params) -> {
        SearchEventTracks event = new SearchEventTracks();
        if (result.errorRetrofit == null  &&  result.data != null) {
            event.setTracks(result.data.items);
            event.setMoreAvailable(result.data.moreAvailable());
            // Any page whose range starts at 0 is marked initial.
            event.setInitialSearch(result.data.startRange == 0);
            cachedItems.addAll(result.data.items);
            startPos   = result.data.startRange;
            endPos     = result.data.endRange;
            itemsCount = result.data.count;
            Logger.i(".v2api         ", "SearchTracks done, startRange=" + startPos + ", endRange=" + endPos +
                    ", count=" + itemsCount + ", moreAvailable=" + result.data.moreAvailable());
        } else {
            event.setTracks(new ArrayList<>());
            event.setMoreAvailable(false);
        }
        fireSearchEventTracks(event);
    };

    @Override
    public void search(String searchWord) {
        // The paging request is cancelled before clean() so its answer cannot land in the new
        // query's cache.
        cancelPage();
        clean();
        // A null searchWord throws NullPointerException here.
        if (searchWord.startsWith(ReleaseSearcher.SEARCH_MARKER_ARTIST)) {
            // Artist queries stay unencoded so continueSearch can still detect the marker.
            this.query = searchWord;
        } else {
            try {
                this.query = URLEncoder.encode(searchWord, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                this.query = searchWord;
            }
        }
        cachedQuery = searchWord;
        cachedItems.clear();

        // The first page is 0..49 inclusive, 50 items.
        req = request(0, 49);
        req.exec(tracksListener);
    }

    /** Cancels the request from search(), not paging requests. */
    public void cancelLast() {
        if (req != null)
            req.cancel();
    }

    @Override
    public void continueSearch() {
        // The next 20 items after the last page, end capped at the last item; none past it.
        int start = endPos + 1;
        int end   = endPos + 20;
        // E.g. endPos 69 and itemsCount 75 give start 70 and end 89, which becomes 74. With endPos
        // 74 the start is 75, which is past the end, so no request is sent.
        if (end >= itemsCount) end = itemsCount - 1;
        if (start > end) return;

        execPage(request(start, end), tracksListener);
    }

    /**
     * Decides from query on every call, so the pages that follow keep the artist or text mode that
     * search() chose. E.g. the marker followed by 42 asks for artist 42's tracks.
     */
    private BaseV2Request<SearchResult<Track>> request(int start, int end) {
        if (query.startsWith(ReleaseSearcher.SEARCH_MARKER_ARTIST)) {
            return new RequestV2ArtistTracks(query.substring(ReleaseSearcher.SEARCH_MARKER_ARTIST.length()), start, end);
        }
        return new RequestV2SearchTracks(query, start, end);
    }

    private void fireSearchEventTracks(SearchEventTracks event) {
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        // The extra key tells receivers this is a track result on the shared action.
        intent.putExtra("SearchResultEventTracks", event);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void clean() {
        super.clean();
        cachedItems.clear();
        cachedQuery = null;
    }
}

/*
 * Runs one playlist search at a time and pages through its results. search() resets all state,
 * URL-encodes the word and asks for items 0..49. continueSearch() asks for the next 20 after the
 * last page received, through execPage, so a later search() cancels it. Both answers go to
 * playlistsListener, which appends to cachedItems, records startPos, endPos and itemsCount, and
 * broadcasts a SearchEventPlaylists locally. Apart from clean(), only that listener moves the
 * range, so paging depends on an earlier successful answer.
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
import no.rensavo.lib.api.v2.IResultListener;
import no.rensavo.lib.api.v2.RequestV2SearchPlaylists;
import no.rensavo.lib.events.SearchEventPlaylists;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.utils.Logger;

/**
 * Process-wide singleton; holds one playlist search and the pages loaded for it.
 */
public class PlaylistSearcher
    extends BaseSearcher {

    /**
     * Items of every page received since the last search, in arrival order, wrapped as a
     * synchronized list.
     */
    public List<PlaylistInfo>   cachedItems = Collections.synchronizedList(new ArrayList<>());
    /**
     * The search word as typed, before URL encoding; null after clean().
     */
    public String               cachedQuery;

    private RequestV2SearchPlaylists req;

    private static PlaylistSearcher instance = new PlaylistSearcher();

    private PlaylistSearcher() {
    }

    public static PlaylistSearcher get() {
        return instance;
    }

    /**
     * Success appends the page and records its range. Failure broadcasts an empty list with
     * moreAvailable false and keeps the previous range.
     */
    IResultListener<SearchResult<PlaylistInfo>> playlistsListener = (result, params) -> {
        SearchEventPlaylists event = new SearchEventPlaylists();
        if (result.errorRetrofit == null  &&  result.data != null) {
            event.setPlaylists(result.data.items);
            event.setMoreAvailable(result.data.moreAvailable());
            // A page starting at 0 is flagged initial, whichever call requested it.
            event.setInitialSearch(result.data.startRange == 0);
            cachedItems.addAll(result.data.items);
            startPos   = result.data.startRange;
            endPos     = result.data.endRange;
            itemsCount = result.data.count;
            Logger.i(".v2api         ", "SearchPlaylists done, startRange=" + startPos + ", endRange=" + endPos +
                    ", count=" + itemsCount + ", moreAvailable=" + result.data.moreAvailable());
        } else {
            event.setPlaylists(new ArrayList<>());
            event.setMoreAvailable(false);
        }
        fireSearchEventPlaylists(event);
    };

    @Override
    public void search(String searchWord) {
        // Cancelled before the reset so that a late page for the old query cannot be appended
        // after the cache is cleared.
        cancelPage();
        clean();
        try {
            this.query = URLEncoder.encode(searchWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Without UTF-8 support the raw word is sent unencoded.
            this.query = searchWord;
        }
        cachedQuery = searchWord;
        cachedItems.clear();

        // The first page holds 50 items (0..49 inclusive), while later pages hold at most 20.
        req = new RequestV2SearchPlaylists(query, 0, 49);
        req.exec(playlistsListener);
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
        // E.g. endPos 49 and itemsCount 60 give start 50 and end 69, capped to 59, so 10 items are
        // asked for. With itemsCount 50, start 50 > end 49 and nothing is sent. Right after
        // clean() (endPos -1, count 0), start 0 > end -1 also returns.
        if (end >= itemsCount) end = itemsCount - 1;
        if (start > end) return;

        execPage(new RequestV2SearchPlaylists(query, start, end), playlistsListener);
    }

    private void fireSearchEventPlaylists(SearchEventPlaylists event) {
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        // The extra key names the result kind; the searchers share one broadcast action.
        intent.putExtra("SearchResultEventPlaylists", event);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void clean() {
        super.clean();
        cachedItems.clear();
        cachedQuery = null;
    }
}

/*
 * Runs a paged artist search through the v2 API and broadcasts each page of results locally.
 * search resets the shared paging state, URL-encodes the word and requests range 0 to 50.
 * artistsListener appends each returned page to cachedItems, records startPos, endPos and
 * itemsCount, and sends a SearchEventArtists under the action no.rensavo.SEARCH_RESULT.
 * continueSearch reads those fields to build the next request, so it depends on search having been
 * called and answered first.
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
import no.rensavo.lib.api.v2.RequestV2SearchArtists;
import no.rensavo.lib.events.SearchEventArtists;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.utils.Logger;

public class ArtistSearcher
    extends BaseSearcher {

    /**
     * Grows by one page per successful reply; search and clean empty it.
     */
    public List<Artist>         cachedItems = Collections.synchronizedList(new ArrayList<>());
    public String               cachedQuery;

    private RequestV2SearchArtists req;

    /**
     * The single eagerly created instance; with a private constructor, get is the only way in, so
     * all callers share one cache and paging state.
     */
    private static ArtistSearcher instance = new ArtistSearcher();

    private ArtistSearcher() {
    }

    public static ArtistSearcher get() {
        return instance;
    }

    /**
     * Handles replies to both the first request and later pages, because search and continueSearch
     * pass the same listener.
     */
    IResultListener<SearchResult<Artist>> artistsListener = (result, params) -> {
        SearchEventArtists event;
        if (result.errorRetrofit == null  &&  result.data != null) {
            event = new SearchEventArtists();
            event.setArtists(result.data.items);
            event.setMoreAvailable( result.data.moreAvailable() );
            // A page starting at 0 marks a fresh result list rather than an appended page.
            event.setInitialSearch( (result.data.startRange == 0 ? true : false) );
            cachedItems.addAll(result.data.items);
            startPos   = result.data.startRange;
            endPos     = result.data.endRange;
            itemsCount = result.data.count;
            Logger.i(".v2api         ", "SearchArtists done, startRange=" + startPos + ", endRange=" + endPos +
                    ", count=" + itemsCount + ", moreAvailable=" + result.data.moreAvailable());
        } else {
            // On an error or missing body the event carries no artists and no more pages, while
            // the cache and paging fields keep their earlier values.
            event = new SearchEventArtists();
            event.setArtists(new ArrayList<>());
            event.setMoreAvailable(false);
        }
        fireSearchEventArtists(event);
    };


    @Override
    public void search(String searchWord) {
        cancelPage();
        clean();
        try {
            // The encoded form is sent to the server, while cachedQuery keeps the word as typed;
            // if UTF-8 is rejected, the raw word is used.
            this.query = URLEncoder.encode(searchWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.query = searchWord;
        }

        cachedQuery = searchWord;
        cachedItems.clear();

        req = new RequestV2SearchArtists(query, 0, 50);
        req.exec(artistsListener);
    }

    public void cancelLast() {
        if (req != null)
            req.cancel();
    }


    @Override
    public void continueSearch() {
        // For example, with endPos 50 and count 60, start is 51 and end 70, which is capped to 59.
        int start = endPos + 1;
        int end   = endPos + 20;
        // End is capped at the last item, and nothing is requested once start passes it.
        if (end >= itemsCount) end = itemsCount - 1;
        if (start > end) return;

        execPage(new RequestV2SearchArtists(query, start, end), artistsListener);
    }


    private void fireSearchEventArtists(SearchEventArtists event) {
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        // All searchers share one action, so receivers tell result kinds apart by this extra key.
        intent.putExtra("SearchResultEventArtists", event);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }


    @Override
    public void clean() {
        super.clean();
        cachedItems.clear();
        cachedQuery = null;
    }

}

/*
 * Runs paged album searches through the v2 API and broadcasts each page locally. A query beginning
 * with SEARCH_MARKER_ARTIST asks for that artist's top audio albums; any other query is
 * URL-encoded and used for a release text search. albumsListener appends returned albums to
 * cachedItems, stores startPos, endPos and itemsCount, and sends a SearchEventAlbums under
 * no.rensavo.SEARCH_RESULT. continueSearch reuses query and the stored range and checks the same
 * prefix again, so the kind of search chosen at the start also applies to every later page.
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
import no.rensavo.lib.api.v2.RequestV2ArtistAlbumTop;
import no.rensavo.lib.api.v2.RequestV2SearchReleases;
import no.rensavo.lib.events.SearchEventAlbums;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.utils.Logger;

public class ReleaseSearcher
    extends BaseSearcher {

    /**
     * Its length is the offset passed to substring below.
     */
    public final static String SEARCH_MARKER_ARTIST = "no.rensavo.lib.manager.artistId";

    /**
     * Accumulates albums across pages; search and clean empty it.
     */
    public List<AlbumInfo>          cachedItems = Collections.synchronizedList(new ArrayList<>());
    public String                   cachedQuery;

    /**
     * The single eagerly created instance, shared by every caller of get, together with its cache
     * and paging state.
     */
    private static ReleaseSearcher  instance = new ReleaseSearcher();

    private RequestV2SearchReleases    req;

    private ReleaseSearcher() {
    }

    public static ReleaseSearcher get() {
        return instance;
    }

    /**
     * Shared by the text and artist branches, and by continueSearch, so each reply goes through
     * the same caching and broadcast path.
     */
    IResultListener<SearchResult<AlbumInfo>> albumsListener = (result, params) -> {
        SearchEventAlbums event;
        if (result.errorRetrofit == null  &&  result.data != null) {
            event = new SearchEventAlbums();
            event.setAlbums(result.data.items);
            event.setMoreAvailable( result.data.moreAvailable() );
            // A page starting at 0 marks a fresh result list rather than an appended page.
            event.setInitialSearch( (result.data.startRange == 0 ? true : false) );
            cachedItems.addAll(result.data.items);
            startPos   = result.data.startRange;
            endPos     = result.data.endRange;
            itemsCount = result.data.count;

            Logger.i(".v2api         ", "SearchReleases done, startRange=" + startPos + ", endRange=" + endPos +
                    ", count=" + itemsCount + ", moreAvailable=" + result.data.moreAvailable());
        } else {
            // On an error or missing body the event carries no albums and no more pages, while the
            // cache and paging fields keep their earlier values.
            event = new SearchEventAlbums();
            event.setAlbums(new ArrayList<AlbumInfo>());
            event.setMoreAvailable(false);
        }
        fireSearchEventAlbums(event);
    };


    @Override
    public void search(String searchWord) {
        cancelPage();
        clean();

        if (searchWord.startsWith(SEARCH_MARKER_ARTIST)) {
            // The marked query is stored unencoded, so the prefix test in continueSearch still
            // matches it on later pages.
            this.query = searchWord;

            cachedQuery = searchWord;
            cachedItems.clear();

            // the artist id follows the marker prefix
            new RequestV2ArtistAlbumTop(query.substring(SEARCH_MARKER_ARTIST.length()), "audio", -1, -1).exec(albumsListener);

        } else {

            try {
                // Only free-text words are encoded; cachedQuery still keeps the word as typed, and
                // if UTF-8 is rejected the raw word is sent.
                this.query = URLEncoder.encode(searchWord, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                this.query = searchWord;
            }

            cachedQuery = searchWord;
            cachedItems.clear();

            // The first request passes -1 for both bounds, as the artist branch does, while later
            // pages pass explicit bounds.
            req = new RequestV2SearchReleases(query, -1, -1);
            req.exec(albumsListener);
        }
    }

    /**
     * req is assigned only in the text branch of search, so the request started by the artist
     * branch is not held here.
     */
    public void cancelLast() {
        if (req != null)
            req.cancel();
    }

    @Override
    public void continueSearch() {
        // Requests the next 20 items after the last page, e.g. endPos 19 asks for 20 to 39; end
        // is capped at the last item, and nothing is requested once start passes it.
        int start = endPos + 1;
        int end   = endPos + 20;
        if (end >= itemsCount) end = itemsCount - 1;
        if (start > end) return;

        if (query.startsWith(SEARCH_MARKER_ARTIST)) {
            // The substring drops the marker, leaving only the artist id.
            execPage(new RequestV2ArtistAlbumTop(query.substring(SEARCH_MARKER_ARTIST.length()), "audio", start, end), albumsListener);
        } else {
            execPage(new RequestV2SearchReleases(query, start, end), albumsListener);
        }
    }

    private void fireSearchEventAlbums(SearchEventAlbums event) {
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        // All searchers share one action, so receivers tell result kinds apart by this extra key.
        intent.putExtra("SearchResultEventAlbums", event);

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void clean() {
        super.clean();
        cachedItems.clear();
        cachedQuery = null;
    }

}

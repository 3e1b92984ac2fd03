package no.rensavo.lib.manager;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.RequestV2ArtistAlbumTop;
import no.rensavo.lib.api.v2.RequestV2ArtistTracks;
import no.rensavo.lib.events.SearchEventAlbums;
import no.rensavo.lib.events.SearchEventTracks;

/**
 * Process-wide singleton; loads the first releases and top tracks of an artist for the artist's
 * search page and broadcasts each list as an initial search result.
 */
public class BatchArtistTopSearcher {

    /** How many releases and tracks the artist page asks for. */
    private static final int PREVIEW_COUNT = 10;

    private static BatchArtistTopSearcher instance = new BatchArtistTopSearcher();

    private BatchArtistTopSearcher() {
    }

    public static BatchArtistTopSearcher get() {
        return instance;
    }

    /**
     * searchWord is the artist id. Releases and tracks are requested together and broadcast as
     * each arrives; a failure broadcasts an empty list. The full lists are paged by
     * ReleaseSearcher and TrackSearcher.
     */
    public void search(String searchWord) {

        new RequestV2ArtistAlbumTop(searchWord, "audio", 0, PREVIEW_COUNT - 1).exec((result, params) -> {
            SearchEventAlbums event = new SearchEventAlbums();
            boolean ok = result.errorRetrofit == null && result.data != null;
            event.setAlbums(ok ? result.data.items : new ArrayList<>());
            event.setMoreAvailable(ok && result.data.moreAvailable());
            event.setInitialSearch(true);
            Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
            intent.putExtra("SearchResultEventAlbums", event);
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
        });

        new RequestV2ArtistTracks(searchWord, 0, PREVIEW_COUNT - 1).exec((result, params) -> {
            SearchEventTracks event = new SearchEventTracks();
            boolean ok = result.errorRetrofit == null && result.data != null;
            event.setTracks(ok ? result.data.items : new ArrayList<>());
            event.setMoreAvailable(ok && result.data.moreAvailable());
            event.setInitialSearch(true);
            Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
            intent.putExtra("SearchResultEventTracks", event);
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
        });
    }
}

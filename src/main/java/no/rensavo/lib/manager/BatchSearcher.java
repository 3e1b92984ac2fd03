package no.rensavo.lib.manager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.api.v2.IResultListener;
import no.rensavo.lib.api.v2.RequestV2Search;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.SearchData;
import no.rensavo.lib.model.Track;

/**
 * Process-wide singleton; runs the combined search of the search screen (published as
 * "search_new") and keeps its results for the preview lists.
 */
public class BatchSearcher
    extends BaseSearcher {

    public List<Artist>         cachedArtistItems = Collections.synchronizedList(new ArrayList<>());
    public List<AlbumInfo>      cachedAlbumInfoItems = Collections.synchronizedList(new ArrayList<>());
    public List<Track>          cachedTrackItems = Collections.synchronizedList(new ArrayList<>());
    public String               cachedQuery;

    private RequestV2Search req;

    private static BatchSearcher instance = new BatchSearcher();

    private BatchSearcher() {
    }

    public static BatchSearcher get() {
        return instance;
    }

    /**
     * Only the answer to the latest search fills the caches; a failure leaves them empty.
     */
    private IResultListener<SearchData> listener(RequestV2Search request) {
        return (result, params) -> {
            if (request != req || result.errorRetrofit != null || result.data == null) {
                return;
            }
            cachedArtistItems.addAll(result.data.getArtists());
            cachedAlbumInfoItems.addAll(result.data.getAlbums());
            cachedTrackItems.addAll(result.data.getTracks());
        };
    }

    /** Searches every kind for items 0..19. */
    @Override
    public void search(String searchWord) {
        search(searchWord, 0, 19);
    }

    /** Searches every kind for items start..end and replaces the cached results. */
    public void search(String searchWord, int start, int end) {
        clean();
        try {
            this.query = URLEncoder.encode(searchWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.query = searchWord;
        }
        cachedQuery = searchWord;
        startPos = start;
        endPos = end;

        RequestV2Search request = new RequestV2Search(query, start, end);
        req = request;
        request.exec(listener(request));
    }

    /** Cancels the last search. */
    public void cancelLast() {
        if (req != null)
            req.cancel();
    }

    /** Asks for the next items of every kind, as many as the last page held. */
    @Override
    public void continueSearch() {
        int size = endPos - startPos + 1;
        startPos = endPos + 1;
        endPos = endPos + size;
        RequestV2Search request = new RequestV2Search(query, startPos, endPos);
        req = request;
        request.exec(listener(request));
    }

    @Override
    public void clean() {
        super.clean();
        cachedArtistItems.clear();
        cachedAlbumInfoItems.clear();
        cachedTrackItems.clear();
        cachedQuery = null;
    }
}

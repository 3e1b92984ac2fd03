/*
 * Runs a paged user search through the v2 API and broadcasts each page of results locally. search
 * resets the shared paging state, URL-encodes the word and requests range 0 to 50. The listener
 * appends each returned page to cachedItems, records startPos, endPos and itemsCount, and sends a
 * SearchEventUsers under no.rensavo.SEARCH_RESULT. continueSearch builds its next request from
 * those stored fields, so it relies on an earlier search having received a reply.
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
import no.rensavo.lib.api.v2.RequestV2SearchUsers;
import no.rensavo.lib.events.SearchEventUsers;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.Logger;

public class UserSearcher
    extends BaseSearcher {

    /**
     * Grows by one page per successful reply; search and clean empty it.
     */
    public List<User>         cachedItems = Collections.synchronizedList(new ArrayList<>());
    public String             cachedQuery;

    private RequestV2SearchUsers req;

    /**
     * The single eagerly created instance; get is the only access, so the cache and paging state
     * are shared by all callers.
     */
    private static UserSearcher instance = new UserSearcher();

    private UserSearcher() {
    }

    public static UserSearcher get() {
        return instance;
    }

    /**
     * Handles user-search replies for both the first request and every continued page.
     */
    IResultListener<SearchResult<User>> artistsListener = (result, params) -> {
        SearchEventUsers event;
        if (result.errorRetrofit == null  &&  result.data != null) {
            event = new SearchEventUsers();
            event.setUsers(result.data.items);
            event.setMoreAvailable( result.data.moreAvailable() );
            // A page starting at 0 marks a fresh result list rather than an appended page.
            event.setInitialSearch( (result.data.startRange == 0 ? true : false) );
            cachedItems.addAll(result.data.items);
            startPos   = result.data.startRange;
            endPos     = result.data.endRange;
            itemsCount = result.data.count;
            Logger.i(".v2api         ", "SearchUsers done, startRange=" + startPos + ", endRange=" + endPos +
                    ", count=" + itemsCount + ", moreAvailable=" + result.data.moreAvailable());
        } else {
            // On an error or missing body the event carries no users and no more pages, while the
            // cache and paging fields keep their earlier values.
            event = new SearchEventUsers();
            event.setUsers(new ArrayList<>());
            event.setMoreAvailable(false);
        }
        fireSearchEventUsers(event);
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

        // The first page covers range 0 to 50; later pages from continueSearch ask for 20 more at
        // a time.
        req = new RequestV2SearchUsers(query, 0, 50);
        req.exec(artistsListener);
    }

    public void cancelLast() {
        if (req != null)
            req.cancel();
    }

    @Override
    public void continueSearch() {
        // Requests the next 20 items after the last page, e.g. endPos 49 asks for 50 to 69; end
        // is capped at the last item, and nothing is requested once start passes it.
        int start = endPos + 1;
        int end   = endPos + 20;
        if (end >= itemsCount) end = itemsCount - 1;
        if (start > end) return;

        execPage(new RequestV2SearchUsers(query, start, end), artistsListener);
    }


    private void fireSearchEventUsers(SearchEventUsers event) {
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        // All searchers share one action, so receivers tell result kinds apart by this extra key.
        intent.putExtra("SearchResultEventUsers", event);

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void clean() {
        super.clean();
        cachedItems.clear();
        cachedQuery = null;
    }

}

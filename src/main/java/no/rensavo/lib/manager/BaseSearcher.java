package no.rensavo.lib.manager;

import no.rensavo.lib.api.v2.BaseV2Request;
import no.rensavo.lib.api.v2.IResultListener;

/**
 * Base of the paged searchers: the current (URL-encoded) query and the range of the last page
 * received out of itemsCount results.
 */
public abstract class BaseSearcher {

    protected String query;
    protected int startPos = 0;
    protected int endPos = -1;
    protected int itemsCount = 0;
    /** The request for the next page; a new search cancels it, so its late answer is not mixed in. */
    private BaseV2Request<?> pageReq;

    /** Forgets the query and the pages received. */
    public void clean() {
        query = null;
        startPos = 0;
        endPos = -1;
        itemsCount = 0;
    }

    public abstract void search(String searchWord);

    /** Sends the request for the next page and keeps it, so that a new search can cancel it. */
    protected <T> void execPage(BaseV2Request<T> req, IResultListener<T> listener) {
        pageReq = req;
        req.exec(listener);
    }

    /** Cancels the request for the next page, if one was sent. */
    protected void cancelPage() {
        if (pageReq != null)
            pageReq.cancel();
    }

    /** Asks for the page after the last one received. */
    public abstract void continueSearch();

    /** Whether results follow the last page received. */
    public boolean canContinue() {
        return endPos + 1 < itemsCount;
    }
}

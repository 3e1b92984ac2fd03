package no.rensavo.lib.manager;

/**
 * Base of the paged searchers: the current (URL-encoded) query and the range of the last page
 * received out of itemsCount results.
 */
public abstract class BaseSearcher {

    protected String query;
    protected int startPos = 0;
    protected int endPos = -1;
    protected int itemsCount = 0;

    /** Forgets the query and the pages received. */
    public void clean() {
        query = null;
        startPos = 0;
        endPos = -1;
        itemsCount = 0;
    }

    public abstract void search(String searchWord);

    /** Asks for the page after the last one received. */
    public abstract void continueSearch();

    /** Whether results follow the last page received. */
    public boolean canContinue() {
        return endPos + 1 < itemsCount;
    }
}

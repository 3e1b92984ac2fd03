package no.rensavo.lib.adapters;

import android.content.Context;
import android.provider.SearchRecentSuggestions;

/**
 * Recent search queries shown as SearchView suggestions, kept to a bounded history.
 */
public class BeatSearchRecentSuggestions extends SearchRecentSuggestions {

    private static final int MAX_HISTORY = 10;

    private final Context context;

    public BeatSearchRecentSuggestions(Context context, String authority, int mode) {
        super(context, authority, mode);
        this.context = context;
    }

    /**
     * Drops the oldest queries beyond MAX_HISTORY.
     */
    public void truncateHistoryIfNeeded() {
        truncateHistory(context.getContentResolver(), MAX_HISTORY);
    }
}

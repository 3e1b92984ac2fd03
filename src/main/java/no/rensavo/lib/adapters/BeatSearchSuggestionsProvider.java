package no.rensavo.lib.adapters;

import android.content.SearchRecentSuggestionsProvider;

import co.splashmusic.R;

/**
 * Keeps the recent search queries that BeatSearchRecentSuggestions saves, under the authority of
 * BeatConfig.getAuthority().
 */
public class BeatSearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

    @Override
    public boolean onCreate() {
        setupSuggestions(getContext().getString(R.string.authority), DATABASE_MODE_QUERIES);
        return super.onCreate();
    }
}

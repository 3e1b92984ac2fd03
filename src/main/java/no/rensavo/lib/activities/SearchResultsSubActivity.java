/*
 * Shows one category of search results, chosen by the mode extra, under a heading built from a
 * string resource plus either the artist title or the quoted query. startActivityWith packs mode,
 * query and an optional artist title; onCreate reads them, installs the toolbar with its built-in
 * title hidden so tvTitle carries the heading, then picks the matching fragment and adds it.
 * getQuery reads the query from the launch intent on demand.
 */
package no.rensavo.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.splashmusic.R;

import no.rensavo.lib.fragments.SearchResultsAlbumsFragment;
import no.rensavo.lib.fragments.SearchResultsArtistsFragment;
import no.rensavo.lib.fragments.SearchResultsPlaylistsFragment;
import no.rensavo.lib.fragments.SearchResultsTracksFragment;

public class SearchResultsSubActivity extends BaseActivity {

    private static final String EXTRA_MODE = "no.rensavo.lib.activities.extra_mode";
    private static final String EXTRA_QUERY = "no.rensavo.lib.activities.extra_query";
    private static final String EXTRA_ARTIST_TITLE = "no.rensavo.lib.activities.extra_artist_title";

    /**
     * Mode values for startActivityWith; the switch in onCreate matches these strings exactly, and
     * any other string leaves the screen without a fragment.
     */
    public static final String MODE_TRACKS = "no.rensavo.lib.activities.SearchResultsActivity.tracks";
    public static final String MODE_ALBUMS = "no.rensavo.lib.activities.SearchResultsActivity.albums";
    public static final String MODE_ARTISTS = "no.rensavo.lib.activities.SearchResultsActivity.artists";
    public static final String MODE_PLAYLISTS = "no.rensavo.lib.activities.SearchResultsActivity.playlists";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tvTitle)
    TextView title;

    @OnClick(R.id.ivBack)
    public void onBackPress() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The screen closes only when neither extra is present; an intent from startActivityWith
        // always carries both keys, even when their values are null.
        if (!getIntent().hasExtra(EXTRA_MODE) && !getIntent().hasExtra(EXTRA_QUERY)) {
            finish();
            return;
        }

        String mode = getIntent().getStringExtra(EXTRA_MODE);
        String query = getIntent().getStringExtra(EXTRA_QUERY);
        String artistTitle = getIntent().getStringExtra(EXTRA_ARTIST_TITLE);

        Fragment fragment = null;
        switch (mode) {
            case MODE_TRACKS:
                // An artist title turns the tracks and albums headings into the artist form, such
                // as the artist-tracks string, a space and the title; without one the query
                // follows in quotes.
                if (artistTitle != null) {
                    title.setText(getString(R.string.search_result_artist_tracks_title) + " " + artistTitle);
                } else {
                    title.setText(getString(R.string.search_result_tracks_title) + " \"" + query + "\"");
                }
                fragment = SearchResultsTracksFragment.newInstance(false);
                break;
            case MODE_ALBUMS:
                if (artistTitle != null) {
                    title.setText(getString(R.string.search_result_artist_albums_title) + " " + artistTitle);
                } else {
                    title.setText(getString(R.string.search_result_albums_title) + " \"" + query + "\"");
                }
                fragment = SearchResultsAlbumsFragment.newInstance(false);
                break;
            // Artists and playlists ignore any artist title and always show the quoted query.
            case MODE_ARTISTS:
                title.setText(getString(R.string.search_result_authors_title) + " \"" + query + "\"");
                fragment = SearchResultsArtistsFragment.newInstance(false);
                break;
            case MODE_PLAYLISTS:
                title.setText(getString(R.string.search_result_playlists_title) + " \"" + query + "\"");
                fragment = SearchResultsPlaylistsFragment.newInstance(false);

                break;
        }
        // An unmatched mode leaves fragment null, so no content is added.
        if (fragment != null) {
            addContentFragment(fragment);
        }
    }

    /**
     * Read from the intent on each call rather than stored in a field.
     */
    public String getQuery() {
        return getIntent().getStringExtra(EXTRA_QUERY);
    }

    public static void startActivityWith(Context context, String mode, String query, String artistTitle) {
        Intent intent = new Intent(context, SearchResultsSubActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_QUERY, query);
        // The title extra is added only when given, so onCreate finds it null otherwise and uses
        // the query headings.
        if (artistTitle != null) {
            intent.putExtra(EXTRA_ARTIST_TITLE, artistTitle);
        }
        context.startActivity(intent);
    }

    @Override
    int getLayout() {
        return R.layout.activity_search_base;
    }
}

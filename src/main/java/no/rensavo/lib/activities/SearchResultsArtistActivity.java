/*
 * Opens an artist's top results, taking the artist ID either from a deep-link URI or from extras
 * set by startActivityWith, then hosts SearchResultsArtistTopFragment. The getters expose the ID
 * and title to code holding this activity, and takeArtistTitle fills the title later when none
 * came in. The static maxCount is set on each creation and shared by all instances, defaulting to
 * DEF_PREVIEW_COUNT. Backing out when this activity is the task root leads to SyncActivity.
 */
package no.rensavo.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import co.splashmusic.R;

import no.rensavo.lib.fragments.SearchResultsArtistTopFragment;
import no.rensavo.lib.utils.ValidationUtils;

public class SearchResultsArtistActivity extends BaseActivity {

    public static final int DEF_PREVIEW_COUNT = 5;
    /**
     * Static, so the most recently created artist screen sets the value seen by all of them.
     */
    public static int maxCount = DEF_PREVIEW_COUNT;
    private static final String EXTRA_MAX_COUNT = "no.rensavo.lib.activities.extra_max_count";
    private static final String EXTRA_ARTIST_ID = "no.rensavo.lib.activities.extra_artist_id";
    private static final String EXTRA_ARTIST_TITLE = "no.rensavo.lib.activities.extra_artist_title";
    private String artistId;
    private String artistTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Deep linking
        Intent intent = getIntent();
        // Any intent that has an action is treated as a deep link. The ID is the last path
        // segment, so "/artist/123" gives "123". The title comes with the artist's first results.
        if (ValidationUtils.present(intent.getAction())) {
            Uri data = intent.getData();
            String path = data.getPath();
            artistId = path.substring(path.lastIndexOf('/') + 1);
            // Deep links read the same extra, so a link intent without it falls back to
            // DEF_PREVIEW_COUNT.
            maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, DEF_PREVIEW_COUNT);
        } else {
            artistTitle = getIntent().getStringExtra(EXTRA_ARTIST_TITLE);
            artistId = getIntent().getStringExtra(EXTRA_ARTIST_ID);
            maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, DEF_PREVIEW_COUNT);
        }

        Fragment fragment = new SearchResultsArtistTopFragment();
        addContentFragment(fragment);
    }

    /**
     * Builds the explicit intent read by onCreate's non-deep-link branch; an intent made this way
     * carries no action.
     */
    public static void startActivityWith(Context context, String artistId, String artistTitle, int maxCount) {
        Intent intent = new Intent(context, SearchResultsArtistActivity.class);
        intent.putExtra(EXTRA_ARTIST_ID, artistId);
        intent.putExtra(EXTRA_ARTIST_TITLE, artistTitle);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        context.startActivity(intent);
    }

    public String getArtistId() {
        return artistId;
    }

    public String getArtistTitle() {
        return artistTitle;
    }

    /**
     * Keeps a title already given; a deep link gives none.
     */
    public void takeArtistTitle(String artistTitle) {
        if (this.artistTitle == null)
            this.artistTitle = artistTitle;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When nothing lies beneath this activity in its task, SyncActivity is started so back
        // lands there instead of leaving the task.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, SyncActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    int getLayout() {
        return R.layout.activity_search_result;
    }

}

/*
 * Builds the top section of an artist page: a preview list of albums and one of tracks, each with
 * a title and a see-all link. onActivityCreated adds both child fragments in preview mode.
 * onResume hides both sections and starts a BatchArtistTopSearcher search for the host's artist
 * id. The result receiver then shows or hides each section by result count and passes the artist
 * name from the first result to the host; the albums child listens on the same action and fills
 * its own list. The host must be a SearchResultsArtistActivity, since the handlers cast to it.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.SearchResultsArtistActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.events.SearchEventAlbums;
import no.rensavo.lib.events.SearchEventTracks;
import no.rensavo.lib.manager.BatchArtistTopSearcher;

public class SearchResultsArtistTopFragment extends BaseFragment implements View.OnClickListener {

    private static final String EXTRA_PREVIEW_MODE = "no.rensavo.lib.fragments.SearchResultsArtistTopFragment.preview_mode";
    /**
     * Held so the children are added only while these references are missing.
     */
    private SearchResultsAlbumsFragment searchResultsAlbumsFragment;
    private SearchResultsTracksFragment searchResultsTracksFragment;

    public SearchResultsArtistTopFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View artistTop = inflater.inflate(R.layout.fragment_search_artist_top, container, false);
        // Both see-all titles go to onClick, which tells them apart by view id.
        artistTop.findViewById(R.id.seeAllTracksTitle).setOnClickListener(this);
        artistTop.findViewById(R.id.seeAllAlbumsTitle).setOnClickListener(this);
        return artistTop;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Adding only when a reference is missing keeps a second onActivityCreated on the same
        // instance from stacking duplicate children.
        if (searchResultsAlbumsFragment == null || searchResultsTracksFragment == null) {
            searchResultsAlbumsFragment = SearchResultsAlbumsFragment.newInstance(true);
            addFragment(R.id.albumsFragment, searchResultsAlbumsFragment);

            searchResultsTracksFragment = SearchResultsTracksFragment.newInstance(true);
            addFragment(R.id.tracksFragment, searchResultsTracksFragment);
        }
    }

    BroadcastReceiver searchResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One intent may carry albums, tracks or both; each part is handled on its own.
            if (intent.hasExtra("SearchResultEventAlbums")) {
                final SearchEventAlbums searchResultEvent = intent.getParcelableExtra("SearchResultEventAlbums");
                // An empty list skips the title update and only hides the section.
                if (!searchResultEvent.getAlbums().isEmpty())
                    ((SearchResultsArtistActivity) getActivity()).takeArtistTitle(searchResultEvent.getAlbums().get(0).artist);
                setResultVisibilityDelayed(searchResultEvent.getAlbums().size(),
                        R.id.albumsTitle, R.id.albumsFragment, R.id.seeAllAlbumsTitle);
            }

            if (intent.hasExtra("SearchResultEventTracks")) {
                final SearchEventTracks searchResultEvent = intent.getParcelableExtra("SearchResultEventTracks");
                if (!searchResultEvent.getTracks().isEmpty())
                    ((SearchResultsArtistActivity) getActivity()).takeArtistTitle(searchResultEvent.getTracks().get(0).artistTitle);
                setResultVisibilityDelayed(searchResultEvent.getTracks().size(),
                        R.id.tracksTitle, R.id.tracksFragment, R.id.seeAllTracksTitle);
            }
        }
    };

    @Override
    public void onResume() {
        // Registered before the search below starts so its results are not missed; unregistered in
        // onPause.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(searchResultsReceiver,
                new IntentFilter("no.rensavo.SEARCH_RESULT"));
        super.onResume();

        // Sections stay hidden until their results arrive, so earlier results do not show during
        // the new search.
        if (searchResultsAlbumsFragment != null) {
            setAlbumsResultVisibility(View.GONE);
        }

        if (searchResultsTracksFragment != null) {
            setTracksResultVisibility(View.GONE);
        }


        // Every resume starts a search for the host's artist id, with no cache check.
        String artistId = ((SearchResultsArtistActivity) getActivity()).getArtistId();
        BatchArtistTopSearcher.get().search(artistId);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(searchResultsReceiver);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.seeAllTracksTitle) {
            // The second argument joins a fixed prefix with the artist id, e.g. id 42 gives
            // "no.rensavo.lib.manager.artistId42".
            SearchResultsSubActivity.startActivityWith(getActivity(),
                    "no.rensavo.lib.activities.SearchResultsActivity.tracks",
                    "no.rensavo.lib.manager.artistId" + ((SearchResultsArtistActivity) getActivity()).getArtistId(),
                    ((SearchResultsArtistActivity) getActivity()).getArtistTitle());
        } else if (id == R.id.seeAllAlbumsTitle) {
            SearchResultsSubActivity.startActivityWith(getActivity(),
                    "no.rensavo.lib.activities.SearchResultsActivity.albums",
                    "no.rensavo.lib.manager.artistId" + ((SearchResultsArtistActivity) getActivity()).getArtistId(),
                    ((SearchResultsArtistActivity) getActivity()).getArtistTitle());
        }
    }

    /**
     * Views are found through the whole activity, not this fragment's own view.
     */
    private void setTracksResultVisibility(int visibility) {
        getActivity().findViewById(R.id.tracksFragment).setVisibility(visibility);
        getActivity().findViewById(R.id.tracksTitle).setVisibility(visibility);
        getActivity().findViewById(R.id.seeAllTracksTitle).setVisibility(visibility);
    }

    private void setAlbumsResultVisibility(int visibility) {
        getActivity().findViewById(R.id.albumsFragment).setVisibility(visibility);
        getActivity().findViewById(R.id.albumsTitle).setVisibility(visibility);
        getActivity().findViewById(R.id.seeAllAlbumsTitle).setVisibility(visibility);
    }

    /**
     * Returns early without a host activity. Zero results hide title, list and see-all; 1 to 5
     * show title and list but hide see-all; more than 5 show all three, e.g. 7 tracks make see-all
     * visible.
     */
    private void setResultVisibilityDelayed(int resultSize, int titleId, int resultFragmentId, int seeAllId) {
        if (getActivity() == null) {
            return;
        }

        if (resultSize == 0) {
            getActivity().findViewById(resultFragmentId).setVisibility(View.GONE);
            getActivity().findViewById(titleId).setVisibility(View.GONE);
            getActivity().findViewById(seeAllId).setVisibility(View.GONE);
        } else {

            SearchResultsArtistActivity artistActivity = (SearchResultsArtistActivity) getActivity();
            if (resultSize <= 5) {
                getActivity().findViewById(seeAllId).setVisibility(View.GONE);
                getActivity().findViewById(resultFragmentId).setVisibility(View.VISIBLE);
                getActivity().findViewById(titleId).setVisibility(View.VISIBLE);
            } else {
                getActivity().findViewById(resultFragmentId).setVisibility(View.VISIBLE);
                getActivity().findViewById(titleId).setVisibility(View.VISIBLE);
                getActivity().findViewById(seeAllId).setVisibility(View.VISIBLE);
            }
        }
    }

}

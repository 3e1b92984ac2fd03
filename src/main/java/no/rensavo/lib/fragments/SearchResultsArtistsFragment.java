/*
 * Shows artist search results in a list, either as a full list that can ask for more results or as
 * a short preview that cannot scroll, chosen by a boolean argument. While the fragment is resumed,
 * two local broadcast receivers are registered. One resets the list and, outside preview mode,
 * starts a new artist search; the other adds each batch of results, clearing the list first when
 * the batch is from an initial search. The adapter is filled from a searcher's cached items, so
 * coming back to the screen does not need a new search. The list's scroll position is saved in
 * onSaveInstanceState, read back in onActivityCreated and applied again in onResume once the list
 * is set up.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.adapters.SearchResultArtistsAdapter;
import no.rensavo.lib.events.SearchEventArtists;
import no.rensavo.lib.manager.ArtistSearcher;
import no.rensavo.lib.manager.BatchSearcher;
import no.rensavo.lib.model.Artist;

public class SearchResultsArtistsFragment extends BaseFragment
{
    private static final String ARTIST_LIST_STATE = "artistListState";
    /**
     * Arguments key for the preview flag; every read falls back to false if the key is absent.
     */
    private static final String EXTRA_PREVIEW_MODE = "no.rensavo.lib.fragments.SearchResultsArtistsFragment.preview_mode";
    ListView listView;
    SearchResultArtistsAdapter adapter;
    /**
     * Scroll state of the list, set when state is saved or restored and applied by
     * restoreListState; it stays null until one of those happens.
     */
    Parcelable listState;

    public SearchResultsArtistsFragment()
    {
    }

    /**
     * The flag goes into the arguments bundle rather than a field, so it is still there when the
     * framework recreates the fragment through the empty constructor.
     */
    public static SearchResultsArtistsFragment newInstance(boolean previewMode)
    {
        SearchResultsArtistsFragment fragment = new SearchResultsArtistsFragment ();
        Bundle args = new Bundle();
        args.putBoolean (EXTRA_PREVIEW_MODE, previewMode);
        fragment.setArguments (args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate (R.layout.fragment_artists, container, false);
    }

    /**
     * Intents on the shared result action that lack the artist extra are ignored. An
     * initial-search batch first empties the items, so a new query replaces the old rows while
     * later batches append to them.
     */
    BroadcastReceiver searchResultsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.hasExtra ("SearchResultEventArtists"))
            {
                SearchEventArtists searchResultArtists = intent.getParcelableExtra ("SearchResultEventArtists");
                if (searchResultArtists.isInitialSearch ())
                    adapter.getItems ().clear ();
                addResults (searchResultArtists);
            }
        }
    };

    /**
     * Resets the list even in preview mode, so a preview empties on a new query; only a
     * non-preview fragment starts the search itself.
     */
    BroadcastReceiver newSearchRequestedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            initListView (true);
            if (!getArguments ().getBoolean (EXTRA_PREVIEW_MODE))
            {
                String searchQuery = intent.getStringExtra ("SearchQuery");
                ArtistSearcher.get ().search (searchQuery);
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume ();

        // Receivers live only from onResume to onPause, so broadcasts sent while paused never
        // arrive; the cache check at the end of this method covers results missed that way.
        LocalBroadcastManager.getInstance (BeatApp.getAppContext ()).registerReceiver (newSearchRequestedReceiver,
                        new IntentFilter ("no.rensavo.SEARCH_REQUESTED"));
        LocalBroadcastManager.getInstance (BeatApp.getAppContext ()).registerReceiver (searchResultsReceiver,
                        new IntentFilter ("no.rensavo.SEARCH_RESULT"));

        // With an adapter already present this returns at once and keeps the current rows; the
        // saved scroll position is then applied to that list.
        initListView (false);
        restoreListState ();

        boolean previewMode = getArguments ().getBoolean (EXTRA_PREVIEW_MODE);
        if (!previewMode)
        {
            String query = ((SearchResultsSubActivity) getActivity ()).getQuery ();
            // A search runs when there is nothing to show or when the activity's query differs
            // from the query the cache belongs to; for example, cached "abba" with query "queen"
            // searches again, while the same query with items reuses them.
            if (adapter == null || adapter.getItems () == null || adapter.getItems ().isEmpty() || !query.equals (ArtistSearcher.get ().cachedQuery))
                ArtistSearcher.get ().search (query);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState (outState);
        if (listView != null)
        {
            listState = listView.onSaveInstanceState ();
            outState.putParcelable (ARTIST_LIST_STATE, listState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState)
    {
        super.onActivityCreated (savedState);
        if (savedState != null)
        {
            // Store state for restore of the list position.
            listState = savedState.getParcelable (ARTIST_LIST_STATE);
        }
    }

    @Override
    public void onPause()
    {
        LocalBroadcastManager.getInstance (BeatApp.getAppContext ()).unregisterReceiver (newSearchRequestedReceiver);
        LocalBroadcastManager.getInstance (BeatApp.getAppContext ()).unregisterReceiver (searchResultsReceiver);
        // Asks the artist searcher to cancel its latest request as the screen is left.
        ArtistSearcher.get ().cancelLast ();
        super.onPause ();
    }

    void restoreListState()
    {
        if (listView != null && listState != null)
            listView.onRestoreInstanceState (listState);
    }

    /**
     * After appending, preview mode or an event with no more available marks the adapter finished,
     * otherwise continuable; the height is then recomputed because the item count changed.
     */
    public void addResults(SearchEventArtists r)
    {
        adapter.addArtists (r.getArtists ());

        if (getArguments ().getBoolean (EXTRA_PREVIEW_MODE) || !r.isMoreAvailable ())
            adapter.noMoreResults ();
        else
            adapter.canBeContinued ();
        setProperListViewHeight ();
    }

    private void setProperListViewHeight ()
    {
        boolean previewMode = getArguments ().getBoolean (EXTRA_PREVIEW_MODE, false);
        if (previewMode)
        {
            ViewGroup.LayoutParams params = listView.getLayoutParams ();
            // The row count is getCount() minus one, capped at four: 10 rows give a height of 4
            // rows, 3 give 2, and 1 gives 0. Each row adds cover_m plus small_divider_height.
            int showItems = Math.min (4, adapter.getCount () - 1);
            if (adapter.getCount () == 0)
                params.height = 0;
            else
            {
                params.height = (int) (showItems*(getResources ().getDimension (R.dimen.cover_m) +
                    getResources ().getDimension (R.dimen.small_divider_height)));
            }
            listView.setLayoutParams (params);
            listView.setPadding (0, 0, 0, 0);
            // Consuming ACTION_MOVE stops the preview from scrolling, while down and up events
            // still pass through, so taps keep working.
            listView.setOnTouchListener ((v, event) ->
            {
                //Disable scrolling on listview when previewing
                if (event.getAction () == MotionEvent.ACTION_MOVE)
                    return true;
                return false;
            });
        }

    }

    /**
     * With newQuery false and an adapter present, nothing happens. Otherwise it either builds an
     * adapter from the cache or empties the existing one, then binds the list. getView() must
     * already exist, so this runs only after onCreateView.
     */
    private void initListView(boolean newQuery)
    {
        if (adapter != null && !newQuery)
        {
            return;
        }

        if (adapter == null)
        {
            List<Artist> cachedArtistItems ;
            boolean inPreview = getArguments ().getBoolean (EXTRA_PREVIEW_MODE, false);
            if (inPreview)
                cachedArtistItems  = BatchSearcher.get ().cachedArtistItems;
            else
                cachedArtistItems  = ArtistSearcher.get ().cachedItems;

            // A new query ignores the cache, so rows from the previous query are not shown.
            if (newQuery || cachedArtistItems == null)
                adapter = new SearchResultArtistsAdapter ((AppCompatActivity) getActivity (), new ArrayList<Artist>());
            else
            {
                // Copies the cached list, so changes made through the adapter leave the searcher's
                // cache untouched.
                adapter = new SearchResultArtistsAdapter ((AppCompatActivity) getActivity (), new ArrayList<>(cachedArtistItems));

                boolean previewMode = getArguments ().getBoolean (EXTRA_PREVIEW_MODE, false);
                // Continuation follows the artist searcher's state, even when the cache came from
                // the batch searcher; preview mode never continues.
                if (previewMode || !ArtistSearcher.get ().canContinue ())
                    adapter.noMoreResults ();
                else
                    adapter.canBeContinued ();
            }
        }
        else
        {
            adapter.clearResults ();
            adapter.notifyDataSetChanged ();
        }

        listView = (ListView) getView ().findViewById (R.id.listView);
        listView.setAdapter(adapter);
        setProperListViewHeight ();

        listView.setOnItemClickListener((parent, view, position, id) ->
        {
            // Clicks at positions past the last artist are ignored, so get() cannot go out of
            // range.
            if (position >= adapter.getItems().size())
                return;
            Intent i = ArtistActivity.getLaunchIntent (getActivity(), adapter.getItems ().get (position));
            getActivity ().startActivity (i);
        });

        // Let this fragment create the context menu for the list
        registerForContextMenu (listView);
    }
}

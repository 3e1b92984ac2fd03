/*
 * Shows playlist search results, either as a full list that can ask for more results or as a
 * short, non-scrolling preview, on the same pattern as the artist results. The receivers for new
 * searches and for result batches are registered only while the fragment is resumed. The search
 * query comes from whichever search activity hosts the fragment. Beyond listing, clicks open
 * PlaylistActivity. The adapter's own long-click handler shows a popup menu for queueing,
 * favouriting, sharing or editing. The list view's long-click opens a dialog menu whose chosen
 * label is handled by onContextItemSelected.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.activities.SearchResultsArtistActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.adapters.PlaylistsV2Adapter;
import no.rensavo.lib.adapters.SearchResultPlaylistsAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.events.SearchEventPlaylists;
import no.rensavo.lib.manager.PlaylistSearcher;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * Displays playlist search results, either as a full list or as a short preview.
 */
public class SearchResultsPlaylistsFragment extends BaseFragment
{
    /**
     * Bundle key for the playlist list's saved scroll position.
     */
    private static final String ALBUM_LIST_STATE = "albumListState";
    /**
     * Arguments key for the preview flag; reads that pass a default fall back to false.
     */
    private static final String EXTRA_PREVIEW_MODE = "no.rensavo.lib.fragments.SearchResultsPlaylistsFragment.preview_mode";
    ListView listView;
    SearchResultPlaylistsAdapter adapter;
    Parcelable listState;

    public SearchResultsPlaylistsFragment()
    {
    }

    /**
     * Storing the flag in arguments keeps it across recreation through the empty constructor.
     */
    public static SearchResultsPlaylistsFragment newInstance(boolean previewMode)
    {
        SearchResultsPlaylistsFragment fragment = new SearchResultsPlaylistsFragment ();
        Bundle args = new Bundle();
        args.putBoolean (EXTRA_PREVIEW_MODE, previewMode);
        fragment.setArguments (args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate (R.layout.fragment_search_result_album, container, false);
    }

    /**
     * Acts only on intents carrying the playlist event extra. An initial-search batch clears the
     * current items before adding, so a new query replaces the old rows instead of extending them.
     */
    BroadcastReceiver searchResultsReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.hasExtra ("SearchResultEventPlaylists"))
            {
                SearchEventPlaylists searchResultReleases = intent.getParcelableExtra ("SearchResultEventPlaylists");
                if (searchResultReleases.isInitialSearch ())
                    adapter.getItems ().clear ();
                addResults (searchResultReleases);
            }
        }
    };

    /**
     * Resets the list even in preview mode; only a non-preview fragment starts the playlist search
     * itself.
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
                PlaylistSearcher.get ().search (searchQuery);
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume ();

        // Registered here and removed in onPause, so broadcasts reach the fragment only while it
        // is resumed.
        LocalBroadcastManager.getInstance (BeatApp.getAppContext ()).registerReceiver (newSearchRequestedReceiver,
                        new IntentFilter ("no.rensavo.SEARCH_REQUESTED"));
        LocalBroadcastManager.getInstance (BeatApp.getAppContext ()).registerReceiver (searchResultsReceiver,
                        new IntentFilter ("no.rensavo.SEARCH_RESULT"));

        // Keeps existing rows if an adapter already exists; the saved scroll position is then
        // applied to the bound list.
        initListView (false);
        restoreListState ();

        boolean previewMode = getArguments ().getBoolean (EXTRA_PREVIEW_MODE);
        if (!previewMode)
        {
            String query;
            // In SearchResultsArtistActivity the artist title serves as the query; any other host
            // gets an empty query.
            if (getActivity () instanceof SearchResultsSubActivity)
                query = ((SearchResultsSubActivity) getActivity ()).getQuery ();
            else if (getActivity () instanceof SearchResultsArtistActivity)
                query = ((SearchResultsArtistActivity) getActivity ()).getArtistTitle ();
            else
                query = "";

            // Searches again when the list is empty or the query differs from the one the
            // searcher's cache belongs to; the same query with items keeps the cached results.
            if (adapter == null || adapter.getItems () == null || adapter.getItems ().isEmpty () || !query.equals (PlaylistSearcher.get ().cachedQuery))
                PlaylistSearcher.get ().search (query);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu (menu, v, menuInfo);
        // The menu resource is inflated only when socialEnabled() is true; otherwise nothing is
        // added beyond what the superclass adds.
        if (BeatApp.solver ().socialEnabled ())
        {
            MenuInflater inflater = getActivity ().getMenuInflater ();
            inflater.inflate (R.menu.album_menu, menu);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState (outState);
        if (listView != null)
        {
            // Also kept in the field, so restoreListState can use it without a bundle.
            listState = listView.onSaveInstanceState ();
            outState.putParcelable (ALBUM_LIST_STATE, listState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState)
    {
        super.onActivityCreated (savedState);
        if (savedState != null)
        {
            // Store state for restore of the list position.
            listState = savedState.getParcelable (ALBUM_LIST_STATE);
        }
    }

    @Override
    public void onPause()
    {
        LocalBroadcastManager.getInstance (BeatApp.getAppContext ()).unregisterReceiver (newSearchRequestedReceiver);
        LocalBroadcastManager.getInstance (BeatApp.getAppContext ()).unregisterReceiver (searchResultsReceiver);

        super.onPause ();
    }

    void restoreListState()
    {
        if (listView != null && listState != null)
            listView.onRestoreInstanceState (listState);
    }

    /**
     * After appending, preview mode or no more available marks the adapter finished, otherwise
     * continuable, and the preview height is recomputed for the new count.
     */
    public void addResults(SearchEventPlaylists r)
    {
        adapter.addPlaylists (r.getPlaylists ());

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
            // Normally getCount() minus one, capped at four; in SearchResultsArtistActivity its
            // maxCount replaces the four. For example, 6 rows with a cap of 4 give 4, and 1 row
            // gives 0.
            int showItems = Math.min (4, adapter.getCount () - 1);
            if (getActivity () instanceof SearchResultsArtistActivity)
                showItems = Math.min (SearchResultsArtistActivity.maxCount, adapter.getCount () - 1);
            if (adapter.getCount () == 0)
                params.height = 0;
            else
            {
                // Each visible row adds cover_l plus big_divider_height, which are larger sizes
                // than the artist preview uses.
                params.height = (int) (showItems*(getResources ().getDimension (R.dimen.cover_l) +
                    getResources ().getDimension (R.dimen.big_divider_height)));
            }
            listView.setLayoutParams (params);
            listView.setPadding (0, 0, 0, 0);
            // Swallowing ACTION_MOVE disables scrolling in the preview while still letting taps
            // through.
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
     * Returns early when an adapter exists and the query is not new. A fresh adapter gets its
     * click handlers once, at creation, while the list view is bound and given its listeners on
     * every call that gets past the early return.
     */
    private void initListView(boolean newQuery)
    {
        if (adapter != null && !newQuery)
        {
            return;
        }

        if (adapter == null)
        {
            // Load cache.
            List<PlaylistInfo> cachedPlaylists = PlaylistSearcher.get ().cachedItems;
            // A new query or an empty cache starts with an empty list, so old rows are not shown.
            if (newQuery || cachedPlaylists == null)
                adapter = new SearchResultPlaylistsAdapter ((AppCompatActivity) getActivity (), new ArrayList<>());
            else
            {
                // The cached list is copied, so later edits through the adapter do not reach the
                // searcher's cache.
                adapter = new SearchResultPlaylistsAdapter ((AppCompatActivity) getActivity (), new ArrayList<>(cachedPlaylists));

                boolean previewMode = getArguments ().getBoolean (EXTRA_PREVIEW_MODE, false);
                // Continuation follows the playlist searcher; preview mode never continues.
                if (previewMode || !PlaylistSearcher.get ().canContinue ())
                    adapter.noMoreResults ();
                else
                    adapter.canBeContinued ();
            }
            // What to do when clicking items
            adapter.setOnItemClickListener (new PlaylistsV2Adapter.OnItemClickListener ()
            {
                // Opens PlaylistActivity for the clicked playlist, passing its id as the
                // "PlaylistId" extra.
                @Override
                public void onPlaylistClicked(final PlaylistInfo p)
                {
                    Intent intent = new Intent (getActivity (), PlaylistActivity.class);
                    intent.putExtra ("PlaylistId", p.id);
                    startActivity (intent);
                }

                @Override
                public boolean onPlaylistLongClicked(final PlaylistInfo p, View sender)
                {
                    // A null playlist or one whose id is "-1" gets no menu, and returning false
                    // leaves the long click unconsumed.
                    if (p == null || p.id.equals ("-1"))
                        return false;

                    PopupMenu mnu = new PopupMenu (getActivity (), sender);
                    // Queue, favourite, unfavourite and share act on the playlist id and report
                    // the item as handled; edit opens PlaylistActivity with the "Edit" extra set.
                    mnu.setOnMenuItemClickListener (item -> {
                        int id = item.getItemId();
                        if (id == R.id.playlistmenu_add_to_queue)
                        {
                            PlaybackController.get ().addPlaylistToQueue (p.id, "network",
                                            BroadcastAction.CustomAction.PLAY_LATER);
                            return true;
                        }
                        else if (id == R.id.playlistmenu_favorite)
                        {
                            ChangesManager.get ().favouritePlaylist (p.id, true);
                            return true;
                        }
                        else if (id == R.id.playlistmenu_unfavorite)
                        {
                            ChangesManager.get ().favouritePlaylist (p.id, false);
                            return true;
                        }
                        else if (id == R.id.playlistmenu_share_facebook)
                        {
                            publishPlaylist (p.id);

                            return true;
                        }
                        else if (id == R.id.playlistmenu_edit)
                        {
                            Intent i = new Intent (getActivity (), PlaylistActivity.class);
                            i.putExtra ("PlaylistId", p.id);
                            i.putExtra ("Edit", true);
                            startActivity (i);
                        }
                        return false;
                    });
                    // Inflation must happen before the findItem calls below, which search only the
                    // inflated menu.
                    mnu.inflate (R.menu.playlist_context_menu);
                    // A playlist with write permission hides both favourite toggles. Without it,
                    // edit, rename and delete are hidden and only the toggle opposite the current
                    // state stays; for example, isFavourite true leaves just unfavourite.
                    if (p.writePermission)
                    {
                        mnu.getMenu ().findItem (R.id.playlistmenu_favorite).setVisible (false);
                        mnu.getMenu ().findItem (R.id.playlistmenu_unfavorite).setVisible (false);
                    }
                    else
                    {
                        mnu.getMenu ().findItem (R.id.playlistmenu_edit).setVisible (false);
                        mnu.getMenu ().findItem (R.id.playlistmenu_rename).setVisible (false);
                        mnu.getMenu ().findItem (R.id.playlistmenu_delete).setVisible (false);

                        if (p.isFavourite)
                        {
                            mnu.getMenu ().findItem (R.id.playlistmenu_favorite).setVisible (false);
                        }
                        else
                        {
                            mnu.getMenu ().findItem (R.id.playlistmenu_unfavorite).setVisible (false);
                        }
                    }
                    mnu.show ();

                    // Returning true consumes the long click once the menu is shown.
                    return true;
                }
            });
        }
        else
        {
            if (newQuery)
            {
                // Empties the existing adapter and redraws, so the list is blank until the new
                // batches arrive.
                adapter.clearResults ();
                adapter.notifyDataSetChanged ();
            }
        }

        // The list view is looked up again on each call, because the view may have been recreated
        // since the last binding.
        listView = (ListView) getView ().findViewById (R.id.listView);
        listView.setAdapter(adapter);
        setProperListViewHeight ();

        listView.setOnItemClickListener((parent, view, position, id) ->
        {
            if (position >= adapter.getItems().size())
                return;
            // Clicks open a playlist only while getInSearch() returns false.
            if (!adapter.getInSearch ())
            {
                Intent intent = new Intent(getActivity (), PlaylistActivity.class);
                String playlistId = adapter.getItems ().get (position).id;
                intent.putExtra ("PlaylistId", playlistId);
                startActivity (intent);
            }
        });

        listView.setOnItemLongClickListener((parent, view, position, id) ->
        {
            if (position >= adapter.getItems ().size ())
                return false;
            // Prefers the DataProvider's stored copy of the playlist for the current download and
            // favourite state, falling back to the search result item when none is found.
            PlaylistInfo pi = DataProvider.get ().getPlaylistInfoById (adapter.getItems ().get (position).id);
            if (pi == null)
                pi =  adapter.getItems ().get (position);
            // Null flags become false, so the ternaries below can unbox them and choose a label.
            if (pi.isAutoLoad == null)
                pi.isAutoLoad = false;
            if (pi.isFavourite == null)
                pi.isFavourite = false;
            // Labels reflect the current state: isAutoLoad true shows the remove-download label
            // and false the download label, and the favourite label is chosen the same way.
            ArrayAdapter<String> mnu = new ArrayAdapter<String> (getActivity (),
                            R.layout.select_dialog_item);
            mnu.add (pi.isAutoLoad ? getResources ().getString (R.string.trackmenu_remove_download) :
                            getResources ().getString (R.string.trackmenu_download));
            mnu.add (pi.isFavourite ? getResources ().getString (R.string.trackmenu_remove_from_favourites) :
                            getResources ().getString (R.string.trackmenu_add_to_favourites));
            mnu.add (getResources ().getString (R.string.menu_share_facebook));
            // Final copy so the lambda below can capture the chosen object.
            final PlaylistInfo pi2 = pi;

            // The dialog passes the tapped index and this label adapter, so the handler can read
            // the chosen label back.
            AlertDialogContextMenu ctx = AlertDialogContextMenu.newInstance (mnu, (dialog, which) -> onContextItemSelected (pi2, which, mnu));
            ctx.show (getChildFragmentManager (), "ContextMenu");
            return true;
        });
    }

    /**
     * Chooses the action by comparing the chosen label with resource strings, so the labels added
     * in the long-click menu and these checks must use the same resources.
     */
    public boolean onContextItemSelected(PlaylistInfo pi, int which, ArrayAdapter<String> mnu)
    {
        // Every item except share is blocked for visitors and users without a subscription; they
        // get the blur dialog instead, and the event still counts as handled.
        if (!mnu.getItem (which).equals (getResources ().getString (R.string.menu_share_facebook)) && (LoginManager.get ().isVisitor () || !LoginManager.get ().hasSubscription ()))
        {
            AlertDialogContextMenu.createBlurDialog (getActivity ());
            return true;
        }

        if (mnu.getItem (which).equals (getResources ().getString (R.string.menu_add_to_queue)))
        {
            PlaybackController.get ().addAlbumToQueue (pi.id, "network",
                            BroadcastAction.CustomAction.PLAY_LATER);
        }
        else if (mnu.getItem (which).equals (getResources ().getString (R.string.trackmenu_remove_download)) ||
                        mnu.getItem (which).equals (getResources ().getString (R.string.trackmenu_download)))
        {
            // Both download labels call usePlaylistAutoload the same way, with a null second
            // argument.
            DataProvider.get ().usePlaylistAutoload (pi.id, null);
        }
        else if (mnu.getItem (which).equals (getResources ().getString (R.string.trackmenu_remove_from_favourites)) ||
                        mnu.getItem (which).equals (getResources ().getString (R.string.trackmenu_add_to_favourites)))
        {
            // Sends the opposite of the current favourite state, then flips the local flag to
            // match, so the next menu built from this object shows the other label.
            ChangesManager.get ().favouritePlaylist (pi.id, !pi.isFavourite);
            pi.isFavourite = !pi.isFavourite;
        }
        else if (mnu.getItem (which).equals (getResources ().getString (R.string.menu_share_facebook)))
        {
            if (!LoginManager.get ().hasSubscription ())
            {
                LoginManager.get ().logout (0);
            }
            else
            {
                publishPlaylist (pi.id);
            }
        }
        // Every path reports the selection as handled.
        return true;
    }
}

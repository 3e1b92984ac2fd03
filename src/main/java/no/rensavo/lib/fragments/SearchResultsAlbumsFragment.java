/*
 * Shows album search results in a list, in a full mode or a compact preview mode chosen by a
 * boolean argument. In onResume it registers two local broadcast receivers, builds or reuses the
 * list adapter and restores the saved scroll position. Outside preview mode it also starts a
 * ReleaseSearcher search for the host activity's query when nothing matching is cached. Result
 * broadcasts append albums to the adapter, and new-search broadcasts reset it first. In preview
 * mode the list is sized to a fixed number of rows and does not scroll; tapping an album opens its
 * album screen, and a long press opens a download, favourite and share menu.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.SearchResultsArtistActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.adapters.SearchResultAlbumsAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.events.SearchEventAlbums;
import no.rensavo.lib.manager.BatchSearcher;
import no.rensavo.lib.manager.ReleaseSearcher;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class SearchResultsAlbumsFragment extends BaseFragment {

    /**
     * Argument key read through getArguments() with no null check, so instances must be created
     * through newInstance.
     */
    private static final String EXTRA_PREVIEW_MODE = "no.rensavo.lib.fragments.SearchResultsAlbumsFragment.preview_mode";
    private static final String ALBUM_LIST_STATE = "albumListState";
    /**
     * Created by initListView and kept across onPause and onResume, so loaded results stay while
     * this fragment instance lives.
     */
    SearchResultAlbumsAdapter adapter;
    ListView listView;
    /**
     * Scroll state of the list: saved in onSaveInstanceState, read back in onActivityCreated and
     * applied by restoreListState.
     */
    Parcelable listState;

    public SearchResultsAlbumsFragment() {
        // Required empty public constructor
    }


    /**
     * Stores previewMode in the arguments; true gives the compact, non-scrolling list that the
     * artist top fragment embeds.
     */
    public static SearchResultsAlbumsFragment newInstance(boolean previewMode) {
        SearchResultsAlbumsFragment fragment = new SearchResultsAlbumsFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_PREVIEW_MODE, previewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_album, container, false);
    }

    BroadcastReceiver searchResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An initial-search event replaces the current items, so they are cleared before
            // addResults appends; later pages of the same search keep the earlier albums.
            if (intent.hasExtra("SearchResultEventAlbums")) {
                SearchEventAlbums searchResultEvent = intent.getParcelableExtra("SearchResultEventAlbums");
                if (searchResultEvent.isInitialSearch()) {
                    adapter.getItems().clear();
                }
                addResults(searchResultEvent);
            }
        }
    };

    BroadcastReceiver newSearchRequestedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Empties the adapter before a new query so old albums are not mixed with new ones; in
            // preview mode only this reset happens.
            initListView(true);
            if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
                String query = intent.getStringExtra("SearchQuery");
                ReleaseSearcher.get().search(query);
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();

        // Both receivers are registered before any search starts below, so result broadcasts for
        // that search reach this fragment; they are removed again in onPause.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(newSearchRequestedReceiver,
                new IntentFilter("no.rensavo.SEARCH_REQUESTED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(searchResultsReceiver,
                new IntentFilter("no.rensavo.SEARCH_RESULT"));
        // Builds the adapter only if none exists; this must come before restoreListState, which
        // needs listView to be set.
        initListView(false);
        restoreListState();
        if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
            // The query comes from whichever of the two known host activities shows this fragment;
            // for any other host it stays empty.
            String query = "";
            if (getActivity() instanceof SearchResultsSubActivity) {
                query = ((SearchResultsSubActivity) getActivity()).getQuery();
            } else if (getActivity() instanceof SearchResultsArtistActivity) {
                query = ((SearchResultsArtistActivity) getActivity()).getArtistTitle();
            }

            // A search runs again only when there is nothing to show or ReleaseSearcher's cache
            // belongs to another query, e.g. returning to the screen with the same query and
            // loaded items starts no new search.
            if (adapter == null ||
                    adapter.getItems() == null ||
                    adapter.getItems().isEmpty() ||
                    !query.equals(ReleaseSearcher.get().cachedQuery)) {
                ReleaseSearcher.get().search(query);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            listState = listView.onSaveInstanceState();
            outState.putParcelable(ALBUM_LIST_STATE, listState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            listState = (Parcelable) savedInstanceState.getParcelable(ALBUM_LIST_STATE);
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(newSearchRequestedReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(searchResultsReceiver);
        super.onPause();
    }

    /**
     * Restore the scroll position.
     */
    void restoreListState() {
        if (listView != null) {
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }
        }
    }

    /**
     * Appends a page of albums, then sets the continuation state: the list is continuable only
     * outside preview mode and when the event reports more results, so preview lists always end
     * here.
     */
    public void addResults(SearchEventAlbums searchResultEvent) {
        adapter.addAlbums(searchResultEvent.getAlbums());
        if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE) && searchResultEvent.isMoreAvailable()) {
            adapter.canBeContinued();
        } else {
            adapter.noMoreResults();
        }

        // The preview list's height depends on the item count, so it is recomputed after every
        // append.
        setProperListViewHeight();
    }

    /**
     * Acts only in preview mode. Height is one row (cover_l plus big_divider_height) times the
     * adapter count minus one, capped at 4, or at SearchResultsArtistActivity.maxCount on the
     * artist screen. For example, 3 adapter rows on another host give min(4, 2) = 2 rows; an empty
     * adapter gives height 0.
     */
    private void setProperListViewHeight() {
        if (getArguments().getBoolean(EXTRA_PREVIEW_MODE, false)) {
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            int artistMaxCount = Math.min(4, adapter.getCount() - 1);
            if (getActivity() instanceof SearchResultsArtistActivity) {
                artistMaxCount = Math.min(SearchResultsArtistActivity.maxCount, adapter.getCount() - 1);
            }
            layoutParams.height = adapter.getCount() == 0 ? 0 :
                    (int) ((getResources().getDimension(R.dimen.cover_l) + getResources().getDimension(R.dimen.big_divider_height)) * artistMaxCount);
            listView.setLayoutParams(layoutParams);
            listView.setPadding(0, 0, 0, 0);
            // In preview mode the list must not scroll on its own
            listView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
        }
    }

    /**
     * With false, an existing adapter is kept and the method returns at once; with true, the
     * adapter is emptied or created empty. A new adapter in preview mode starts from
     * BatchSearcher's cached albums, otherwise from ReleaseSearcher's, copied into a new list so
     * adding to the adapter leaves the cache unchanged.
     */
    private void initListView(boolean clearResultsInitialSearch) {
        if (adapter != null && !clearResultsInitialSearch) {
            return;
        }
        if (adapter == null) {
            List<AlbumInfo> cachedAlbums;
            if (getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
                cachedAlbums = BatchSearcher.get().cachedAlbumInfoItems;
            } else {
                cachedAlbums = ReleaseSearcher.get().cachedItems;
            }
            if (clearResultsInitialSearch || cachedAlbums == null) {
                adapter = new SearchResultAlbumsAdapter((AppCompatActivity) getActivity(), new ArrayList<AlbumInfo>());
            } else {
                adapter = new SearchResultAlbumsAdapter((AppCompatActivity) getActivity(), new ArrayList<>(cachedAlbums));
                // Cached results shown without a search get their continuation state here, because
                // no search event will set it; preview lists never continue.
                if (getArguments().getBoolean(EXTRA_PREVIEW_MODE) || !ReleaseSearcher.get().canContinue()) {
                    adapter.noMoreResults();
                } else {
                    adapter.canBeContinued();
                }
            }
        } else if (clearResultsInitialSearch) {
            adapter.clearResults();
            adapter.notifyDataSetChanged();
        }

        // Every call that gets past the early return looks up the list again and rebinds the
        // adapter and listeners, so after a reset the list shows the current adapter.
        listView = (ListView) getView().findViewById(R.id.listView);
        listView.setAdapter(adapter);
        setProperListViewHeight();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions at or past the item count are ignored, so get(position) below stays in
            // range.
            if (position >= adapter.getItems().size()) {
                return;
            }
            // Taps are ignored while the adapter reports a search in progress.
            if (!adapter.getInSearch()) {
                startActivity(ArtistAlbumsActivity.getLaunchIntent(getActivity(),
                        adapter.getItems().get(position)));
            }
        });

        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position >= adapter.getItems().size()) {
                return false;
            }
            // Prefers the album as DataProvider holds it, with its download and favourite flags,
            // and falls back to the search result item.
            AlbumInfo album = DataProvider.get().getAlbumInfoById(adapter.getItems().get(position).id);
            if (album == null) {
                album = adapter.getItems().get(position);
            }

            // Null flags become false so the ternaries below never unbox null.
            album.isAutoLoad = album.isAutoLoad == null ? false : album.isAutoLoad;
            album.isFavourite = album.isFavourite == null ? false : album.isFavourite;

            // The menu has three entries in this order: download toggle, favourite toggle, share;
            // onContextItemSelected matches them by label text, not position.
            ArrayAdapter menuAdapter = new ArrayAdapter(getActivity(), R.layout.select_dialog_item);

            menuAdapter.add(album.isAutoLoad ?
                    getResources().getString(R.string.trackmenu_remove_download) :
                    getResources().getString(R.string.trackmenu_download));
            menuAdapter.add(album.isFavourite ?
                    getResources().getString(R.string.trackmenu_remove_from_favourites) :
                    getResources().getString(R.string.trackmenu_add_to_favourites));
            menuAdapter.add(getResources().getString(R.string.menu_share_facebook));
            // Effectively final copy so the dialog's click lambda can capture it.
            AlbumInfo finalAlbum = album;
            DialogInterface.OnClickListener onClickListener =
                    (dialogInterface, i) -> {
                        onContextItemSelected(finalAlbum, i, menuAdapter);
                    };
            AlertDialogContextMenu dialogFragment = AlertDialogContextMenu.newInstance(menuAdapter, onClickListener);
            dialogFragment.show(getChildFragmentManager(), "ContextMenu");
            return true;
        });
    }

    /**
     * Matches the chosen entry by comparing its label with string resources. Any entry other than
     * share needs a non-visitor with a subscription; otherwise a blur dialog is shown and nothing
     * else runs. Always returns true.
     */
    public boolean onContextItemSelected(AlbumInfo item, int position, ArrayAdapter menuAdapter) {
        AlbumInfo itemFromAdapter = item;

        if (!menuAdapter.getItem(position).equals(getResources().getString(R.string.menu_share_facebook)) &&
                (LoginManager.get().isVisitor() || LoginManager.get().hasSubscription() != true)) {
            AlertDialogContextMenu.createBlurDialog(getActivity());
        } else {

            if (menuAdapter.getItem(position).equals(getResources().getString(R.string.menu_add_to_queue))) {
                PlaybackController.get().addAlbumToQueue(item.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
            } else if (menuAdapter.getItem(position).equals(getResources().getString(R.string.trackmenu_remove_download)) ||
                    menuAdapter.getItem(position).equals(getResources().getString(R.string.trackmenu_download))) {
                DataProvider.get().useAlbumAutoload(itemFromAdapter.id);

            } else if (menuAdapter.getItem(position).equals(getResources().getString(R.string.trackmenu_remove_from_favourites)) ||
                    menuAdapter.getItem(position).equals(getResources().getString(R.string.trackmenu_add_to_favourites))) {
                // Sends the flipped state, then mirrors it on the item: a non-favourite album is
                // sent as true and its flag becomes true.
                ChangesManager.get().favouriteRelease(itemFromAdapter.id, !itemFromAdapter.isFavourite);
                itemFromAdapter.isFavourite = !itemFromAdapter.isFavourite;

            } else if (menuAdapter.getItem(position).equals(getResources().getString(R.string.menu_share_facebook))) {

                // Share also checks the subscription: without one, logout(0) is called instead of
                // publishing.
                if (LoginManager.get().hasSubscription() != true) {
                    LoginManager.get().logout(0);
                } else {
                    publishAlbum(item.id);
                }
            }
        }
        return true;
    }

}

/*
 * Shows one of several "see all" lists, chosen by a Mode index in the fragment arguments. On
 * resume it registers a local broadcast receiver, then asks DataProvider for that mode's data. The
 * reply comes back as a broadcast, not a return value. The receiver accepts it only if its
 * "DataType" passes isTarget and equals modeDataType(), unpacks the payload for the mode into
 * data, and hands it to the adapter. Pull-to-refresh, a DATA_MODIFIED broadcast or a
 * "DeletePlaylist" reply repeat the request. isLocalRequest is shared state between requestData
 * and the receiver for the single-playlist mode.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.recycler.SeeAllAdapter;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.ArtistTop;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.RecyclerViewPoolManager;
import no.rensavo.lib.utils.TypefaceUtils;

public class SeeAllFragment extends Fragment {

    /**
     * Argument keys: TITLE and SUBTITLE fill the header, MODE holds a Mode ordinal, and DATA holds
     * the string passed to the banner, playlist, artist-top and artist-release requests.
     */
    public static final String SUBTITLE = "subtitle";
    public static final String TITLE = "title";
    /**
     * Key of the Intent extra whose Bundle getInstance installs as the fragment arguments.
     */
    public static final String DATA_BUNDLE = "data_bundle";
    public static final String MODE = "mode";
    public static final String DATA = "data";
    /**
     * ButterKnife fills these views in onCreateView, so they must not be used before that call.
     */
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvSubTitle)
    TextView tvSubTitle;

    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.tvSort)
    TextView sort;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private SeeAllAdapter adapter;
    /**
     * Set in onViewCreated, so requestData, the receiver and modeDataType must not run before it.
     */
    private Mode mode;
    /**
     * Set to true when MODE_MOST_LISTENING_PLAYLIST sends its request and cleared when the reply
     * is handled, so "GetPlaylistV2" broadcasts pass isTarget only while such a request is
     * pending.
     */
    private boolean isLocalRequest = false;
    /**
     * The receiver replaces this list rather than editing it; only the first, empty instance goes
     * to the adapter constructor, and later lists reach it through adapter.update.
     */
    private List data = new ArrayList();


    @OnClick(R.id.tvSort)
    void sort() {
        PopupMenu popup = new PopupMenu(getActivity(), sort);
        // Returning false for other menu ids leaves those clicks unhandled.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.sort_name_asc:
                    adapter.sortName(true);
                    return true;
                case R.id.sort_name_des:
                    adapter.sortName(false);
                    return true;
            }
            return false;
        });
        popup.inflate(R.menu.sort_menu);
        popup.show();
    }

    @OnClick(R.id.ivBack)
    void onBack() {
        // Closes the whole host activity rather than popping this fragment.
        getActivity().finish();
    }

    /**
     * The ordinal is what travels in the arguments under MODE, so reordering constants changes
     * which screen a stored index opens. Each constant's number is passed to SeeAllAdapter as its
     * item type.
     */
    public enum Mode {

        MODE_PLAYLISTS_FOLLOWED_ONLINE(19),
        MODE_PLAYLISTS_FOLLOWED_OFFLINE(19),
        MODE_PLAYLISTS_MY_ONLINE(19),
        MODE_PLAYLISTS_MY_OFFLINE(19),

        MODE_PLAYLISTS_FEATURED(19),

        MODE_MOST_LISTENING_HOME_BANNER(3),
        MODE_MOST_LISTENING_PLAYLIST(3),
        MODE_MOST_LISTENING_ARTIST_TOP(3),

        MODE_FEATURED_ARTISTS(18),

        MODE_ARTIST_RELEASES_AUDIO(10),
        MODE_ARTIST_RELEASES_VIDEO(10),

        MODE_RECENT_ONLINE_TRACKS(3),
        MODE_RECENT_DOWNLOADED_TRACKS(3),

        MODE_FEATURED_RELEASES(10);

        private int itemType;

        Mode(int itemType) {
            this.itemType = itemType;
        }

        public int getItemType() {
            return itemType;
        }
    }

    /**
     * The intent should carry a DATA_BUNDLE with at least MODE and TITLE, because onViewCreated
     * reads them through getArguments().
     */
    public static SeeAllFragment getInstance(Intent intent) {
        SeeAllFragment fragment = new SeeAllFragment();
        fragment.setArguments(intent.getBundleExtra(DATA_BUNDLE));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_see_all, container, false);
        ButterKnife.bind(this, view);

        // Sets RobotoRegular through TypefaceUtils on TextView and EditText views in the inflated
        // layout.
        TypefaceUtils.overrideTextFonts(view, TextView.class, TypefaceUtils.FontType.RobotoRegular);
        TypefaceUtils.overrideTextFonts(view, EditText.class, TypefaceUtils.FontType.RobotoRegular);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bundle.getInt returns 0 when MODE is absent, which selects
        // MODE_PLAYLISTS_FOLLOWED_ONLINE. Example: a stored 3 gives MODE_PLAYLISTS_MY_OFFLINE.
        mode = Mode.values()[getArguments().getInt(MODE)];
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with the empty list and is kept in a field, so the sort menu and the
        // receiver can reach it.
        recycler.setAdapter(adapter = new SeeAllAdapter(mode.getItemType(), data, (AppCompatActivity) getActivity()));
        // Uses a view pool obtained from RecyclerViewPoolManager instead of this RecyclerView's
        // own.
        recycler.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());

        /* set title and subtitle */
        tvTitle.setText(getArguments().getString(TITLE));
        String subTitle = getArguments().getString(SUBTITLE);
        // The subtitle view is shown only when a subtitle was supplied; otherwise it keeps its
        // layout visibility.
        if (subTitle != null) {
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSubTitle.setText(subTitle);
        }

        // A pull starts a new request; the spinner is stopped by dataReceiver when a broadcast
        // arrives.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("no.rensavo.DATA_ARRIVED");
        filter.addAction("no.rensavo.DATA_MODIFIED");
        // The receiver is registered before requestData runs, so a fast reply is not missed.
        // Broadcasts sent while paused are lost, but each resume requests the data again.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, filter);
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    /**
     * Turns on the spinner and sends the request for the current mode. Results come back later
     * through dataReceiver. Both offline playlist modes make the same downloaded-playlists
     * request; the receiver splits the result by writePermission.
     */
    void requestData() {
        swipeRefreshLayout.setRefreshing(true);
        switch (mode) {
            case MODE_PLAYLISTS_FOLLOWED_ONLINE:
                DataProvider.get().requestFavouritePlaylists("network");
                break;
            case MODE_PLAYLISTS_FOLLOWED_OFFLINE:
                DataProvider.get().requestDownloadedPlaylists();
                break;
            case MODE_PLAYLISTS_MY_ONLINE:
                DataProvider.get().requestMyPlaylists("network");
                break;
            case MODE_PLAYLISTS_MY_OFFLINE:
                DataProvider.get().requestDownloadedPlaylists();
                break;

            case MODE_FEATURED_ARTISTS:
                DataProvider.get().requestFeaturedArtists("db_and_network");
                break;
            case MODE_FEATURED_RELEASES:
                DataProvider.get().requestRecommendedAlbums("network");
                break;
            case MODE_PLAYLISTS_FEATURED:
                DataProvider.get().requestRecommendedPlaylists("network");
                break;

            case MODE_MOST_LISTENING_HOME_BANNER:
                DataProvider.get().requestBannerSeeAll(getArguments().getString(DATA), "network");
                break;
            case MODE_MOST_LISTENING_PLAYLIST:
                // Marks a pending playlist request so isTarget accepts the matching
                // "GetPlaylistV2" reply.
                isLocalRequest = true;
                DataProvider.get().requestPlaylist(getArguments().getString(DATA), "network");
                break;
            case MODE_MOST_LISTENING_ARTIST_TOP:
                DataProvider.get().requestSeeAllArtistTop(getArguments().getString(DATA), 0, 100);
                break;

            case MODE_ARTIST_RELEASES_AUDIO:
                DataProvider.get().requestArtistAlbumTop(getArguments().getString(DATA), "audio", 0, 100);
                break;
            case MODE_ARTIST_RELEASES_VIDEO:
                DataProvider.get().requestArtistAlbumTop(getArguments().getString(DATA), "video", 0, 100);
                break;

            case MODE_RECENT_ONLINE_TRACKS:
                DataProvider.get().requestOnlineRecentTracks();
                break;
            case MODE_RECENT_DOWNLOADED_TRACKS:
                DataProvider.get().requestDownloadedRecentTracks();
                break;

        }
    }

    /**
     * Handles every broadcast on the two actions. It stops the spinner first, even for unrelated
     * data types, and ignores broadcasts once the fragment has no view.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefreshLayout.setRefreshing(false);
            if (getView() == null) return;
            if (intent.getAction().equals("no.rensavo.DATA_ARRIVED")) {
                // A deleted playlist triggers a fresh request whatever the mode is.
                if ("DeletePlaylist".equalsIgnoreCase(intent.getStringExtra("DataType"))) {
                    requestData();
                } else if (isTarget(intent.getStringExtra("DataType")) && intent.getStringExtra("DataType").equals(modeDataType())) {

                    if (getActivity() == null) return;

                    // Offline playlists arrive as a ListData. Writable items go to
                    // MODE_PLAYLISTS_MY_OFFLINE and non-writable ones to
                    // MODE_PLAYLISTS_FOLLOWED_OFFLINE. An item whose id is "1" is skipped in both
                    // modes.
                    if (mode == Mode.MODE_PLAYLISTS_FOLLOWED_OFFLINE || mode == Mode.MODE_PLAYLISTS_MY_OFFLINE) {
                        ListData listData = intent.getParcelableExtra("V2ApiResult");

                        data = new ArrayList();
                        for (PlaylistInfo item : (ArrayList<PlaylistInfo>) listData.getFirstList()) {
                            if ("1".equalsIgnoreCase(item.id))
                                continue;
                            if (item.writePermission && mode == Mode.MODE_PLAYLISTS_MY_OFFLINE) {
                                data.add(item);
                            } else if (!item.writePermission && mode == Mode.MODE_PLAYLISTS_FOLLOWED_OFFLINE) {
                                data.add(item);
                            }
                        }
                    } else if (mode == Mode.MODE_RECENT_DOWNLOADED_TRACKS || mode == Mode.MODE_RECENT_ONLINE_TRACKS) {
                        ListData listData = (ListData) intent.getParcelableExtra("V2ApiResult");
                        data = new ArrayList();
                        if (mode == Mode.MODE_RECENT_ONLINE_TRACKS) {
                            for (Track t : (ArrayList<Track>) listData.getFirstList()) {
                                if (t.isFavourite) data.add(t);
                            }
                        } else {
                            data.addAll(listData.getFirstList());
                        }
                        if (data == null) {
                            if (!NetworkManager.get().canSync()) {
                                ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                                getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                    } else {
                        // Every other mode receives a V2Result. When its data is null, the message
                        // view is shown only if NetworkManager reports that syncing is
                        // unavailable. The method then returns, so the adapter keeps its previous
                        // list.
                        V2Result result = intent.getParcelableExtra("V2ApiResult");
                        if (result.data == null) {
                            if (!NetworkManager.get().canSync()) {
                                ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                                getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                            }
                            return;
                        }

                        switch (mode) {
                            case MODE_RECENT_DOWNLOADED_TRACKS:
                            case MODE_PLAYLISTS_FOLLOWED_ONLINE:
                            case MODE_PLAYLISTS_MY_ONLINE:
                            case MODE_PLAYLISTS_FEATURED:
                            case MODE_FEATURED_ARTISTS:
                            case MODE_FEATURED_RELEASES:
                                // These modes accept either a plain List or a ListData's first
                                // list. Any other type leaves data unchanged, and that unchanged
                                // list is passed to update below.
                                if (result.data instanceof List) {
                                    data = (List) result.data;
                                } else if (result.data instanceof ListData) {
                                    data = ((ListData) result.data).getFirstList();
                                }
                                break;
                            case MODE_ARTIST_RELEASES_AUDIO:
                            case MODE_ARTIST_RELEASES_VIDEO:
                                SearchResult searchResult = (SearchResult) result.data;
                                data = searchResult.items;
                                break;
                            case MODE_MOST_LISTENING_ARTIST_TOP:
                                ArtistTop artistTop = (ArtistTop) result.data;
                                data = artistTop.getTracks();
                                break;
                            case MODE_MOST_LISTENING_PLAYLIST:
                                // Clearing the flag makes later "GetPlaylistV2" broadcasts fail
                                // isTarget until the next request.
                                isLocalRequest = false;
                                PlaylistType playlistType = (PlaylistType) result.data;
                                data = playlistType.getTracks();
                                break;
                            case MODE_MOST_LISTENING_HOME_BANNER:
                                Banner banner = (Banner) result.data;
                                // The banner's link data is expected to hold a PlaylistType, whose
                                // tracks become the list.
                                playlistType = (PlaylistType) banner.link.data;
                                data = playlistType.getTracks();
                                break;
                        }
                    }

                    // Reached by every accepted reply that did not return early above.
                    adapter.update(data);
                } else if (intent.getStringExtra("DataType").equals("GetTrackV2")) {
                    adapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().equals("no.rensavo.DATA_MODIFIED")) {
                requestData();
            }
        }
    };

    /**
     * Matches broadcast "DataType" values to replies this screen handles; the receiver also
     * requires the current mode's type. Only "GetPlaylistV2" depends on a pending local request.
     */
    private boolean isTarget(String type) {
        // The type must be non-null, since equals is called on it; any unlisted type returns
        // false.
        if (type.equals("GetMyPlaylists")) return true;
        else if (type.equals("offlinePlaylists")) return true;
        else if (type.equals("GetFavoritePlaylists")) return true;
        else if (type.equals("GetRecommendedPlaylists")) return true;
        else if (type.equals("RequestV2RecommendedAlbums")) return true;
        else if (type.equals("GetFeaturedArtists")) return true;
        else if (type.equals("RequestV2BannerSeeAll")) return true;
        else if (type.equals("BatchRequestArtistTopSeeAll")) return true;
        else if (type.equals("GetPlaylistV2") && isLocalRequest) return true;
        else if (type.equals("GetArtistAlbumsTopaudio")) return true;
        else if (type.equals("GetArtistAlbumsTopvideo")) return true;
        else if (type.equals("onlineTracks")) return true;
        else if (type.equals("offlineTracks")) return true;
        return false;
    }

    /**
     * The broadcast "DataType" of the reply to the current mode's request.
     */
    private String modeDataType() {
        // Must stay paired with the cases in requestData and the strings in isTarget; a new mode
        // needs an entry in all three.
        switch (mode) {
            case MODE_PLAYLISTS_FOLLOWED_ONLINE: return "GetFavoritePlaylists";
            case MODE_PLAYLISTS_FOLLOWED_OFFLINE:
            case MODE_PLAYLISTS_MY_OFFLINE: return "offlinePlaylists";
            case MODE_PLAYLISTS_MY_ONLINE: return "GetMyPlaylists";
            case MODE_FEATURED_ARTISTS: return "GetFeaturedArtists";
            case MODE_FEATURED_RELEASES: return "RequestV2RecommendedAlbums";
            case MODE_PLAYLISTS_FEATURED: return "GetRecommendedPlaylists";
            case MODE_MOST_LISTENING_HOME_BANNER: return "RequestV2BannerSeeAll";
            case MODE_MOST_LISTENING_PLAYLIST: return "GetPlaylistV2";
            case MODE_MOST_LISTENING_ARTIST_TOP: return "BatchRequestArtistTopSeeAll";
            case MODE_ARTIST_RELEASES_AUDIO: return "GetArtistAlbumsTopaudio";
            case MODE_ARTIST_RELEASES_VIDEO: return "GetArtistAlbumsTopvideo";
            case MODE_RECENT_ONLINE_TRACKS: return "onlineTracks";
            case MODE_RECENT_DOWNLOADED_TRACKS: return "offlineTracks";
        }
        // A null result never equals a broadcast type, so an unlisted mode would never accept a
        // reply.
        return null;
    }

}

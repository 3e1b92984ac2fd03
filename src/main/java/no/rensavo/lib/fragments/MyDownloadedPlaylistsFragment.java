/*
 * Shows downloaded playlists in a two-column grid in which every third item, starting with the
 * first, spans both columns. requestData asks DataProvider for downloaded playlists. dataReceiver
 * listens on DATA_ARRIVED while the fragment is resumed, takes offlinePlaylists results, and gives
 * the adapter a new MyPlaylistsAdapterModel built from their first list. syncReceiver reloads on
 * offline sync events of type 3 or 4. Both receivers are registered in onResume and removed in
 * onPause, and each resume also refetches and rebuilds the empty screen, whose title depends on
 * whether the user is a visitor.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.adapters.recycler.MyPlaylistsAdapter;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.recycler.MyPlaylistsAdapterModel;
import no.rensavo.lib.utils.RecyclerViewPoolManager;
import no.rensavo.lib.views.EmptyScreenViewBuilder;

public class MyDownloadedPlaylistsFragment extends BaseFragment {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvFavourite)
    RecyclerView rvFavourite;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    /**
     * Holds the playlist data itself, and each result replaces its model as a whole.
     */
    MyPlaylistsAdapter myPlaylistsAdapter;
    /**
     * Kept as a field so that onPause unregisters the same instance that onResume registered.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OfflineSyncEvent ev = intent.getParcelableExtra("OfflineSyncEvent");
            // Event types 3 and 4 both reload the downloaded playlists; every other type is
            // ignored.
            if (ev.type == 3) {
                DataProvider.get().requestDownloadedPlaylists();
            } else if (ev.type == 4) {
                DataProvider.get().requestDownloadedPlaylists();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The fragment_music_new layout must contain all five bound ids, tvEmpty included, or
        // binding fails.
        final View v = inflater.inflate(R.layout.fragment_music_new, parent, false);
        ButterKnife.bind(this, v);
        bindViews();
        return v;
    }

    private void bindViews() {
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        // Positions 0, 3, 6 and so on take span 2 and fill a row alone, while the others pair up.
        // For example, 7 items give the rows [0], [1,2], [3], [4,5], [6].
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every third item spans both columns, the others take one column
                return (position % 3 == 0) ? 2 : 1;
            }
        });
        rvFavourite.setLayoutManager(mGridLayoutManager);
        // The adapter starts with an empty model, which dataReceiver replaces later; the boolean
        // is passed through to the adapter as is.
        myPlaylistsAdapter = new MyPlaylistsAdapter(new MyPlaylistsAdapterModel(), (AppCompatActivity) getActivity(), true);
        rvFavourite.setAdapter(myPlaylistsAdapter);
        // Uses the shared pool from RecyclerViewPoolManager, so view holders can be reused across
        // lists that take the same pool.
        rvFavourite.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());

        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // A pull-to-refresh reruns requestData.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is stopped for every arrival, before the view and data-type checks.
            swipeRefreshLayout.setRefreshing(false);
            if (getView() == null) return;
            String dataType = intent.getStringExtra("DataType");
            // Only offlinePlaylists results are handled.
            if (dataType.equals("offlinePlaylists")) {
                if (getActivity() == null) return;
                if (((BaseActivity)getActivity()).isRefreshing()) {
                    ((BaseActivity)getActivity()).endRefresh();
                }
                ListData result = intent.getParcelableExtra("V2ApiResult");
                // A null ListData means nothing arrived; the warning appears only when
                // NetworkManager reports that sync is not possible.
                if (result == null) {
                    if (!NetworkManager.get().canSync()) {
                        TextView txtMessage = getView().findViewById(R.id.txtMessage);
                        txtMessage.setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                } else {
                    txtMessage.setVisibility(View.GONE);
                    // A new model is built for each result, so the previous playlists are replaced
                    // rather than merged.
                    myPlaylistsAdapter.notifyDataChanged(new MyPlaylistsAdapterModel(result.getFirstList()));
                    // Emptiness is judged from the result's first list, which is the same list the
                    // new model was just built from.
                    if (result.getFirstList().size() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(syncReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));
        // Playlists are refetched on every resume.
        requestData();

        // Rebuilt on each resume so that the title follows the current visitor state.
        EmptyScreenViewBuilder builder = new EmptyScreenViewBuilder(getActivity(), rlEmpty);
        builder.setIcon(R.drawable.ic_tune);
        builder.setSubTitle(R.string.empty_playlists_subtitle);
        builder.setButton(R.string.explore_music, R.drawable.ic_explore, (view) -> {
            if (getActivity() != null) {
                ((HomeActivity)getActivity()).goToExplore();
            }
        });
        if (LoginManager.get().isVisitor()) {
            builder.setTitle(R.string.empty_playlists_v_d);
        } else {
            builder.setTitle(R.string.empty_playlists_u_d);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(syncReceiver);
    }

    /**
     * Visitors get no request, and the spinner stops with the empty screen shown. For other users
     * the spinner runs until dataReceiver gets the reply.
     */
    void requestData() {
        if (LoginManager.get().isVisitor()) {
            swipeRefreshLayout.setRefreshing(false);
            rlEmpty.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setRefreshing(true);
            DataProvider.get().requestDownloadedPlaylists();
            rlEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateUiOnPlayerEvent() {
        myPlaylistsAdapter.notifyDataSetChanged();
    }
}

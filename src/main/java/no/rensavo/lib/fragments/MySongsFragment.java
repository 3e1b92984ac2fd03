/*
 * Shows the signed-in user's favourite tracks in a one-column grid, together with recently played
 * tracks, and reloads them on resume, on pull-to-refresh and when its pager page is selected.
 * requestData either clears the list for visitors or asks DataProvider for favourites from the
 * network. The answer comes back as a local broadcast to dataReceiver, which is registered only
 * between onResume and onPause. The receiver fills the adapter model, switches the empty screen
 * and the no-sync warning, and requests again when track data is reported as modified.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.adapters.recycler.FilteredDataAdapter;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.FilteredDataAdapterModel;
import no.rensavo.lib.utils.RecyclerViewPoolManager;
import no.rensavo.lib.views.EmptyScreenViewBuilder;

public class MySongsFragment extends BaseFragment implements PagerListener {
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvFavourite)
    RecyclerView rvFavourite;
    /**
     * Reads its rows from mFilteredDataAdapterModel, which is the only thing dataReceiver writes
     * tracks into.
     */
    FilteredDataAdapter aFilteredDataAdapter;
    FilteredDataAdapterModel mFilteredDataAdapterModel;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_music, container, false);
        // Binding must happen before bindViews, which uses rvFavourite and swipeRefreshLayout
        // straight away.
        ButterKnife.bind(this, v);
        bindViews();
        return v;
    }

    private void bindViews() {
        mFilteredDataAdapterModel = new FilteredDataAdapterModel(rvFavourite, 2);
        // A span count of 1 makes the grid lay items out as a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        rvFavourite.setLayoutManager(layoutManager);
        aFilteredDataAdapter = new FilteredDataAdapter(((AppCompatActivity) getActivity()), mFilteredDataAdapterModel);
        rvFavourite.setAdapter(aFilteredDataAdapter);
        // The pool comes from RecyclerViewPoolManager, so item views can be reused by every list
        // that gets the same pool.
        rvFavourite.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pull-to-refresh runs the same requestData path as onResume and onPageSelected.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.rensavo.DATA_ARRIVED");
        intentFilter.addAction("no.rensavo.DATA_MODIFIED");
        // Registered here and unregistered in onPause, so results only reach the fragment while it
        // is resumed.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, intentFilter);

        // The empty screen is rebuilt on every resume so its title follows the current login
        // state: visitor or signed-in user.
        EmptyScreenViewBuilder viewBuilder = new EmptyScreenViewBuilder(getActivity(), rlEmpty);
        viewBuilder.setIcon(R.drawable.ic_tune);
        viewBuilder.setSubTitle(R.string.empty_songs_subtitle);
        viewBuilder.setButton(R.string.explore_music, R.drawable.ic_explore, view -> {
            // Guards against a click after the fragment is detached; the cast requires the host to
            // be a HomeActivity.
            if (getActivity() != null)
                ((HomeActivity) getActivity()).goToExplore();
        });

        if (LoginManager.get().isVisitor())
            viewBuilder.setTitle(R.string.empty_songs_v_o);
        else
            viewBuilder.setTitle(R.string.empty_songs_u_o);

        // For visitors the empty screen stays up, because requestData shows it too; for signed-in
        // users requestData hides it until a result arrives.
        if (aFilteredDataAdapter.getItemCount() == 0)
            rlEmpty.setVisibility(View.VISIBLE);

        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    void requestData() {
        // Visitors get no network call: the model is cleared, the spinner stopped and the empty
        // screen shown.
        if (LoginManager.get().isVisitor()) {
            mFilteredDataAdapterModel.clearAll();
            swipeRefreshLayout.setRefreshing(false);
            rlEmpty.setVisibility(View.VISIBLE);
        } else {
            // The reply is asynchronous and arrives as a broadcast to dataReceiver, which stops
            // the spinner started on the next line.
            DataProvider.get().requestFavouriteTracks("network");
            swipeRefreshLayout.setRefreshing(true);
            rlEmpty.setVisibility(View.GONE);
        }
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is stopped for every received broadcast, before the view check, so any
            // DATA_ARRIVED or DATA_MODIFIED ends it.
            swipeRefreshLayout.setRefreshing(false);
            if (getView() == null) return;

            // Only favourites results are handled here; other data types skip to the modification
            // check below.
            if (intent.getStringExtra("DataType").equals("RequestV2FavouriteTracks")) {
                if (getActivity() == null) return;

                // Also ends the host activity's own refresh indicator; the cast requires a
                // BaseActivity host.
                if (((BaseActivity) getActivity()).isRefreshing())
                    ((BaseActivity) getActivity()).endRefresh();

                V2Result result = (V2Result) intent.getParcelableExtra("V2ApiResult");
                ArrayList<Track> recentlyPlayedTracks = BeatDB.get().getRecentlyPlayedTracks(true);

                // With no result the current list is left as it is, and the warning is shown only
                // when NetworkManager reports that syncing is not possible.
                if (result == null) {
                    if (!NetworkManager.get().canSync()) {
                        ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                } else {
                    txtMessage.setVisibility(View.GONE);
                    mFilteredDataAdapterModel.setIsRecentOnline(true);
                    // The result's data replaces the track list. Recent tracks are set only when
                    // non-empty, and otherwise cleared so old entries are not kept.
                    mFilteredDataAdapterModel.setTracks((List) result.data);
                    if (recentlyPlayedTracks != null && recentlyPlayedTracks.size() > 0)
                        mFilteredDataAdapterModel.setRecentTracks(recentlyPlayedTracks);
                    else
                        mFilteredDataAdapterModel.clearRecentTracks();

                    // Visibility depends on getTracksCount alone, so recently played tracks do not
                    // keep the empty screen hidden.
                    if (mFilteredDataAdapterModel.getTracksCount() == 0)
                        rlEmpty.setVisibility(View.VISIBLE);
                    else
                        rlEmpty.setVisibility(View.GONE);
                }
            }

            // Both checks ignore case. A DATA_MODIFIED broadcast with DataType "track" does not
            // match the favourites branch above, so its only effect is a fresh request.
            if ("no.rensavo.DATA_MODIFIED".equalsIgnoreCase(intent.getAction()) &&
                    "track".equalsIgnoreCase(intent.getStringExtra("DataType"))) {
                requestData();
            }
        }
    };

    @Override
    protected void updateUiOnPlayerEvent() {
        // Redraws all rows so they show the new player state; the adapter is null until
        // onCreateView has run.
        if (aFilteredDataAdapter != null) aFilteredDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected() {
        // Reloads every time this page becomes the selected pager page.
        requestData();
    }
}

/*
 * Shows the user's downloaded tracks in a one-column list and keeps the list current through local
 * broadcasts. onResume registers two receivers, asks DataProvider for the downloaded tracks and
 * builds the empty screen; onPause unregisters both receivers, so results reach the fragment only
 * while it is resumed. Results arrive asynchronously on the data receiver. It fills the adapter
 * model and switches the message and empty views. The sync receiver runs requestData again for one
 * event type. bindViews, called from onCreateView, creates the adapter and its model, and the
 * later steps use both.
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
import no.rensavo.lib.adapters.recycler.FilteredDataAdapter;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.recycler.FilteredDataAdapterModel;
import no.rensavo.lib.utils.RecyclerViewPoolManager;
import no.rensavo.lib.views.EmptyScreenViewBuilder;

public class MyDownloadedSongsFragment extends BaseFragment {

    @BindView(R.id.txtMessage)
    TextView txtMessage;

    @BindView(R.id.rvFavourite)
    RecyclerView rvFavourite;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;

    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    /**
     * Both are created in bindViews. The data receiver writes track lists into the model rather
     * than into the adapter.
     */
    FilteredDataAdapter aFilteredDataAdapter;
    FilteredDataAdapterModel mFilteredDataAdapterModel;


    // Receives the downloaded tracks broadcast with action "no.rensavo.DATA_ARRIVED".
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is stopped before any check, so every "no.rensavo.DATA_ARRIVED" broadcast
            // ends the pull-to-refresh indicator, whatever its data type.
            swipeRefreshLayout.setRefreshing(false);
            // Without a view the bound fields cannot be used, so the broadcast is dropped once the
            // spinner has been stopped.
            if (getView() == null) {
                return;
            }

            // Only results of type "offlineTracks" are handled. Other types sent with the same
            // action just stop the spinner.
            if (intent.getStringExtra("DataType").equals("offlineTracks")) {
                if (getActivity() == null)
                    return;
                // The host activity's own refresh state is also ended when it is active, so both
                // indicators stop together.
                if (((BaseActivity) getActivity()).isRefreshing()){
                    ((BaseActivity) getActivity()).endRefresh();
                }
                final ListData trackList = intent.getParcelableExtra("V2ApiResult");
                // A null list counts as no answer. The warning appears only when NetworkManager
                // says sync is impossible; otherwise the list and views stay as they were.
                if (trackList == null){
                    if (!NetworkManager.get().canSync())
                    {
                        TextView tvMessage = getView().findViewById(R.id.txtMessage);
                        tvMessage.setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                }else {

                    // The first list becomes the tracks and the second the recent tracks. The
                    // empty screen then depends only on getTracksCount after both are set.
                    txtMessage.setVisibility(View.GONE);
                    mFilteredDataAdapterModel.setTracks(trackList.getFirstList());
                    mFilteredDataAdapterModel.setRecentTracks(trackList.getSecondList());

                    if (mFilteredDataAdapterModel.getTracksCount() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    /**
     * Listens on "no.rensavo.OFFLINE_SYNC" and reloads the list only for events whose type is 3.
     * Other events are ignored.
     */
    BroadcastReceiver offlineSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OfflineSyncEvent val = intent.getParcelableExtra("OfflineSyncEvent");
            if (val.type == 3) {
                requestData();
            }
        }
    };

    /**
     * Redraws every row on player events. The null check covers events that arrive before
     * bindViews has built the adapter.
     */
    @Override
    protected void updateUiOnPlayerEvent() {

        if (aFilteredDataAdapter != null)
            aFilteredDataAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_music, container, false);
        // ButterKnife.bind must run before bindViews, because bindViews uses the injected views.
        ButterKnife.bind(this,v);
        bindViews();
        return v;
    }

    private void bindViews() {

        mFilteredDataAdapterModel = new FilteredDataAdapterModel(rvFavourite, 2);
        // A span count of 1 with vertical orientation gives a single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, LinearLayoutManager.VERTICAL, false);

        rvFavourite.setLayoutManager(layoutManager);
        aFilteredDataAdapter = new FilteredDataAdapter((AppCompatActivity) getActivity(), mFilteredDataAdapterModel);
        rvFavourite.setAdapter(aFilteredDataAdapter);
        // Row views are taken from the pool that RecyclerViewPoolManager shares.
        rvFavourite.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pull-to-refresh takes the same requestData path as onResume.
        swipeRefreshLayout.setOnRefreshListener(() -> MyDownloadedSongsFragment.this.requestData());


    }

    @Override
    public void onResume() {
        super.onResume();
        // The receivers are registered before requestData, so the broadcast answering that request
        // can reach this fragment.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(offlineSyncReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));
        requestData();

        // The empty screen is rebuilt on each resume, so its title follows the current visitor
        // state: visitors get one title, logged-in users another.
        EmptyScreenViewBuilder evb = new EmptyScreenViewBuilder(getActivity(), rlEmpty);
        evb.setIcon(R.drawable.ic_tune);
        evb.setSubTitle(R.string.empty_songs_subtitle);
        evb.setButton(R.string.explore_music, R.drawable.ic_explore, v -> {

            if (getActivity() != null) {
                ((HomeActivity) getActivity()).goToExplore();
            }

        });

        if (LoginManager.get().isVisitor()) {
            evb.setTitle(R.string.empty_songs_v_d);
        } else {
            evb.setTitle(R.string.empty_songs_u_d);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // These calls pair with the registrations in onResume, so each resume registers each
        // receiver once.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(offlineSyncReceiver);
    }


    void requestData() {


        // Visitors never send a request: the model is cleared and the empty view is shown.
        // Otherwise the spinner starts and the empty view is hidden until the data receiver
        // decides from the result.
        if (LoginManager.get().isVisitor()) {
            mFilteredDataAdapterModel.clearAll();
            swipeRefreshLayout.setRefreshing(false);
            rlEmpty.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setRefreshing(true);
            DataProvider.get().requestDownloadedTracks();
            rlEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

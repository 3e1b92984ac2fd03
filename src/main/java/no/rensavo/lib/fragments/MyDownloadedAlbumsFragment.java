/*
 * Shows albums downloaded for offline use, using the list, model, refresh and empty views it
 * inherits from BaseAlbumsFragment. requestData asks DataProvider for downloaded albums. The reply
 * reaches dataReceiver, which is handed to the base class through getDataReceiver; that receiver
 * keeps only offlineAlbums results and writes their first list into the filtered model.
 * syncReceiver is registered from onResume to onPause and requests the list again on offline sync
 * events of type 3 or 4. Visitors never trigger a request and see the empty screen instead.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.views.EmptyScreenViewBuilder;

public class MyDownloadedAlbumsFragment extends BaseAlbumsFragment implements PagerListener {

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is stopped for every arrival, before any filtering.
            swipeRefreshLayout.setRefreshing(false);
            if (getView() == null) return;
            String dataType = intent.getStringExtra("DataType");
            // Only offlineAlbums results are handled.
            if (dataType.equals("offlineAlbums")) {
                if (getActivity() == null) return;
                if (((BaseActivity)getActivity()).isRefreshing()) {
                    ((BaseActivity)getActivity()).endRefresh();
                }
                // A null ListData means nothing arrived; the sync warning is shown only when
                // NetworkManager says sync is not possible.
                ListData result = intent.getParcelableExtra("V2ApiResult");
                if (result == null) {
                    if (!NetworkManager.get().canSync()) {
                        TextView txtMessage = getView().findViewById(R.id.txtMessage);
                        txtMessage.setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                } else {
                    txtMessage.setVisibility(View.GONE);
                    // Only the first list inside the ListData is used as the album set.
                    mFilteredDataAdapterModel.setAlbums(result.getFirstList());
                    if (mFilteredDataAdapterModel.getAlbumsCount() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }
                    // The adapter is told explicitly about the change, so the list redraws with
                    // the new albums.
                    aFilteredDataAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OfflineSyncEvent ev = intent.getParcelableExtra("OfflineSyncEvent");
            // Event types 3 and 4 both reload the downloaded albums; every other type is ignored.
            if (ev.type == 3) {
                DataProvider.get().requestDownloadedAlbums();
            } else if (ev.type == 4) {
                DataProvider.get().requestDownloadedAlbums();
            }
        }
    };

    @Override
    BroadcastReceiver getDataReceiver() {
        return dataReceiver;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(syncReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));

        // Rebuilt on each resume so that the title follows the current visitor state.
        EmptyScreenViewBuilder builder = new EmptyScreenViewBuilder(getActivity(), rlEmpty);
        builder.setIcon(R.drawable.ic_tune);
        builder.setSubTitle(R.string.empty_albums_subtitle);
        builder.setButton(R.string.explore_music, R.drawable.ic_explore, (view) -> {
            if (getActivity() != null) {
                ((HomeActivity)getActivity()).goToExplore();
            }
        });
        if (LoginManager.get().isVisitor()) {
            builder.setTitle(R.string.empty_albums_v_d);
        } else {
            builder.setTitle(R.string.empty_albums_u_d);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only syncReceiver is registered in this class, so it is the only one unregistered here.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(syncReceiver);
    }

    @Override
    void requestData() {
        if (LoginManager.get().isVisitor()) {
            mFilteredDataAdapterModel.clearAll();
            swipeRefreshLayout.setRefreshing(false);
            rlEmpty.setVisibility(View.VISIBLE);
        } else {
            // The spinner keeps running until dataReceiver gets the reply.
            swipeRefreshLayout.setRefreshing(true);
            DataProvider.get().requestDownloadedAlbums();
            rlEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateUiOnPlayerEvent() {
        aFilteredDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected() {
        requestData();
    }
}

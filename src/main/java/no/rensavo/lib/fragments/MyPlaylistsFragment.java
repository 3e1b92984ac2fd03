/*
 * Lists the user's own and favourite playlists in a two-column grid and refreshes it through one
 * local broadcast receiver. onResume registers the receiver, requests the playlists with
 * "db_and_network" and builds the empty screen; onPause unregisters it. The receiver replaces the
 * adapter's model with one built from the result list and switches the message and empty views.
 * Visitors never send a request and see the empty screen.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import no.rensavo.lib.adapters.recycler.MyPlaylistsAdapter;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.recycler.MyPlaylistsAdapterModel;
import no.rensavo.lib.utils.RecyclerViewPoolManager;
import no.rensavo.lib.views.EmptyScreenViewBuilder;

public class MyPlaylistsFragment extends BaseFragment {

    @BindView(R.id.txtMessage)
    TextView txtMessage;

    @BindView(R.id.rvFavourite)
    RecyclerView rvFavourite;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;

    @BindView(R.id.rlFilter)
    RelativeLayout rlFilter;

    /**
     * Created in bindViews with an empty model. Each result replaces the model through
     * notifyDataChanged instead of changing it in place.
     */
    MyPlaylistsAdapter myPlaylistsAdapter;


    // Receives the own and favourite playlists broadcast with action "no.rensavo.DATA_ARRIVED".
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner stops on every "no.rensavo.DATA_ARRIVED" broadcast, even for other data
            // types.
            swipeRefreshLayout.setRefreshing(false);

            if (getView() == null) {
                return;
            }

            // Only "GetOwnAndFavouritePlaylists" results are handled here.
            if (intent.getStringExtra("DataType").equals("GetOwnAndFavouritePlaylists")) {
                if (getActivity() == null)
                    return;
                if (((BaseActivity) getActivity()).isRefreshing()){
                    ((BaseActivity) getActivity()).endRefresh();
                }
                final V2Result result = intent.getParcelableExtra("V2ApiResult");
                // A result with null data counts as no answer. The warning is shown only when sync
                // is impossible; otherwise nothing changes.
                if (result.data == null){
                    if (!NetworkManager.get().canSync())
                    {
                        TextView tvMessage = getView().findViewById(R.id.txtMessage);
                        tvMessage.setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                }else {
                    txtMessage.setVisibility(View.GONE);
                    // result.data is cast to List here and to ArrayList just below, so the result
                    // must carry an ArrayList. An empty list still replaces the model and then
                    // shows the empty screen.
                    myPlaylistsAdapter.notifyDataChanged(new MyPlaylistsAdapterModel((List) result.data));

                    if (((ArrayList) result.data).size() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }
                }
            }
        }
    };


    @Override
    protected void updateUiOnPlayerEvent() {
        // Redraws every row on player events. It expects bindViews to have created the adapter
        // already.
        myPlaylistsAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_music_new, container, false);
        ButterKnife.bind(this,v);
        bindViews();
        return v;
    }

    private void bindViews() {
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        // Every third item spans the full width.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, positions 0, 3 and 6 take both spans and fill a row, while 1 and 2,
                // then 4 and 5, share a row.
                if(position % 3 == 0)
                    return 2;
                return 1;
            }
        });

        ((DefaultItemAnimator)rvFavourite.getItemAnimator()).setSupportsChangeAnimations(false);
        rvFavourite.setLayoutManager(glm);
        myPlaylistsAdapter = new MyPlaylistsAdapter(new MyPlaylistsAdapterModel(), (AppCompatActivity) getActivity(), false);
        rvFavourite.setAdapter(myPlaylistsAdapter);
        rvFavourite.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pull-to-refresh takes the same requestData path as onResume.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered before requestData, so the broadcast answering that request
        // can reach this fragment.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));

        requestData();

        // The empty screen is rebuilt on each resume, so its title follows whether the user is
        // currently a visitor.
        EmptyScreenViewBuilder evb = new EmptyScreenViewBuilder(getActivity(), rlEmpty);
        evb.setIcon(R.drawable.ic_tune);
        evb.setSubTitle(R.string.empty_playlists_subtitle);
        evb.setButton(R.string.explore_music, R.drawable.ic_explore, v -> {

            if (getActivity() != null) {
                ((HomeActivity) getActivity()).goToExplore();
            }

        });

        if (LoginManager.get().isVisitor()) {
            evb.setTitle(R.string.empty_playlists_v_o);
        } else {
            evb.setTitle(R.string.empty_playlists_u_o);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }


    void requestData() {

        // For visitors the adapter keeps what it last showed and only the empty view is made
        // visible. Signed-in users see the spinner until the receiver answers.
        if (LoginManager.get().isVisitor()) {
            swipeRefreshLayout.setRefreshing(false);
            rlEmpty.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setRefreshing(true);
            DataProvider.get().requestOwnAndFavouritePlaylists("db_and_network");
            rlEmpty.setVisibility(View.GONE);
        }
    }


}

/*
 * Shows the signed-in user's favourite artists in a single-column list, which reloads on resume,
 * on pull-to-refresh and when the pager selects this page. requestData asks DataProvider for
 * favourite artists. The answer arrives later as a DATA_ARRIVED local broadcast, which
 * dataReceiver filters by the GetFavouriteArtists data type and writes into the shared
 * FilteredDataAdapterModel. A second receiver reacts to DATA_MODIFIED artist broadcasts: it
 * reloads when an artist is favourited and removes the artist locally when it is unfavourited.
 * Both receivers are registered only between onResume and onPause, so broadcasts sent while the
 * fragment is paused are not seen.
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

import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.adapters.recycler.FilteredDataAdapter;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.recycler.FilteredDataAdapterModel;
import no.rensavo.lib.utils.RecyclerViewPoolManager;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.EmptyScreenViewBuilder;

/**
 * Implements PagerListener so that selecting this page in a pager reloads the list.
 */
public class MyArtistsFragment extends BaseFragment implements PagerListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvFavourite)
    RecyclerView rvFavourite;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;

    /**
     * The receivers write artist data only through the model; the adapter is built from that same
     * model, so the adapter is never fed lists directly.
     */
    FilteredDataAdapter aFilteredDataAdapter;
    FilteredDataAdapterModel mFilteredDataAdapterModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment's container adds the returned view
        // itself.
        final View v = inflater.inflate(R.layout.fragment_music, parent, false);
        // Binding has to happen before bindViews, which reads the bound fields; they would still
        // be null otherwise.
        ButterKnife.bind(this, v);
        bindViews();
        return v;
    }

    private void bindViews() {
        // The model is created first because the adapter below is constructed from it.
        mFilteredDataAdapterModel = new FilteredDataAdapterModel(rvFavourite, 3);

        // A grid with a span count of 1 lays items out as a single vertical column.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 1, LinearLayoutManager.VERTICAL, false);
        rvFavourite.setLayoutManager(mGridLayoutManager);
        // The cast assumes the host activity is an AppCompatActivity; any other host throws
        // ClassCastException here.
        aFilteredDataAdapter = new FilteredDataAdapter((AppCompatActivity) getActivity(), mFilteredDataAdapterModel);
        rvFavourite.setAdapter(aFilteredDataAdapter);
        // Uses the shared pool from RecyclerViewPoolManager, so view holders can be reused across
        // every list that takes the same pool.
        rvFavourite.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());

        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // A pull-to-refresh reruns requestData; for visitors that call stops the spinner at once.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);
    }

    /**
     * Receives every DATA_ARRIVED broadcast, not only this screen's, so it has to pick out its own
     * data type.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is stopped for every arrival, before the view and data-type checks.
            swipeRefreshLayout.setRefreshing(false);
            if (getView() == null) return;
            String dataType = intent.getStringExtra("DataType");
            // Only favourite-artist results are handled; other data types fall through without
            // effect.
            if (dataType.equals("GetFavouriteArtists")) {
                if (getActivity() == null) return;
                // Also ends the activity-level refresh if one is running; the cast assumes the
                // host is a BaseActivity.
                if (((BaseActivity)getActivity()).isRefreshing()) {
                    ((BaseActivity)getActivity()).endRefresh();
                }
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                // A null payload means no data was delivered. A warning appears only when
                // NetworkManager reports that sync is not possible; otherwise the list is left as
                // it was.
                if (result.data == null) {
                    if (!NetworkManager.get().canSync()) {
                        TextView txtMessage = getView().findViewById(R.id.txtMessage);
                        txtMessage.setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                } else {
                    txtMessage.setVisibility(View.GONE);
                    // The payload goes to the model through an unchecked raw List cast, so its
                    // elements must already be what setArtists expects.
                    mFilteredDataAdapterModel.setArtists((List) result.data);
                    // Emptiness is read from the model after the update, so an empty result shows
                    // the empty screen and a non-empty one hides it.
                    if (mFilteredDataAdapterModel.getArtistsCount() == 0) {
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
        // Registered on the application context; each registration here is paired with an
        // unregister in onPause.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(artistDataModifiedReceiver, new IntentFilter("no.rensavo.DATA_MODIFIED"));
        // Data is refetched on every resume, and the empty screen is rebuilt right after.
        requestData();
        setEmptyView();
    }

    private void setEmptyView() {
        // Rebuilt on each resume so that the title follows whether the user is currently a
        // visitor.
        EmptyScreenViewBuilder builder = new EmptyScreenViewBuilder(getActivity(), rlEmpty);
        builder.setIcon(R.drawable.ic_tune);
        builder.setSubTitle(R.string.empty_artists_subtitle);
        // The null check covers a click after the fragment has detached; the cast assumes the host
        // is a HomeActivity.
        builder.setButton(R.string.explore_music, R.drawable.ic_explore, (view) -> {
            if (getActivity() != null) {
                ((HomeActivity)getActivity()).goToExplore();
            }
        });
        if (LoginManager.get().isVisitor()) {
            builder.setTitle(R.string.empty_artists_v_o);
        } else {
            builder.setTitle(R.string.empty_artists_u_o);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(artistDataModifiedReceiver);
    }

    /**
     * Visitors get no request: the model is cleared and the empty screen is shown at once. For
     * other users the spinner runs until dataReceiver gets the reply, and the empty screen stays
     * hidden until then.
     */
    void requestData() {
        if (LoginManager.get().isVisitor()) {
            mFilteredDataAdapterModel.clearAll();
            swipeRefreshLayout.setRefreshing(false);
            rlEmpty.setVisibility(View.VISIBLE);
        } else {
            // The source string is passed to DataProvider unchanged.
            DataProvider.get().requestFavouriteArtists("db_and_network");
            swipeRefreshLayout.setRefreshing(true);
            rlEmpty.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver artistDataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only artist modifications are handled here.
            if (intent.getStringExtra("DataType").equals("artist")) {
                final String artistId = intent.getStringExtra("ArtistId");
                boolean isFavorite = intent.getBooleanExtra("IsFavorite", false);
                // An event without a present artist id is ignored.
                if (ValidationUtils.present(artistId)) {
                    // The event carries only an id and a flag. A new favourite therefore needs a
                    // full refetch, while a removal can be applied locally by id.
                    if (isFavorite) {
                        requestData();
                    } else {
                        mFilteredDataAdapterModel.removeArtistbyId(artistId);
                    }
                }
            }
        }
    };

    @Override
    public void onPageSelected() {
        // Reloads whenever the pager selects this page.
        requestData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

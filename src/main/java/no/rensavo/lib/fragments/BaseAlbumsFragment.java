/*
 * Base for album list screens. It inflates a two-column grid, binds it to a FilteredDataAdapter
 * and its model, and requests data again on resume and on swipe. Subclasses supply the broadcast
 * receiver through getDataReceiver and the request through requestData. The receiver is registered
 * for DATA_ARRIVED only between onResume and onPause. Each resume also rebuilds the empty-screen
 * view in rlEmpty, whose title depends on whether the user is a visitor.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.adapters.recycler.FilteredDataAdapter;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.recycler.FilteredDataAdapterModel;
import no.rensavo.lib.utils.RecyclerViewPoolManager;
import no.rensavo.lib.views.EmptyScreenViewBuilder;

abstract public class BaseAlbumsFragment extends BaseFragment {

    @BindView(R.id.txtMessage) TextView txtMessage;
    @BindView(R.id.rvFavourite) RecyclerView rvAlbums;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty) RelativeLayout rlEmpty;

    /**
     * Both are rebuilt for each new view in bindViews, so subclasses can rely on them only after
     * onCreateView.
     */
    FilteredDataAdapterModel mFilteredDataAdapterModel;
    FilteredDataAdapter aFilteredDataAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        ButterKnife.bind(this, view);
        bindViews();
        return view;
    }
    private void bindViews() {
        mFilteredDataAdapterModel =new FilteredDataAdapterModel(rvAlbums, 1);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        rvAlbums.setLayoutManager(mLayoutManager);
        // Uses the same recycled-view pool as other lists drawing from RecyclerViewPoolManager.
        rvAlbums.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());

        aFilteredDataAdapter = new FilteredDataAdapter((AppCompatActivity) getActivity(), mFilteredDataAdapterModel);
        rvAlbums.setAdapter(aFilteredDataAdapter);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        swipeRefreshLayout.setOnRefreshListener(this::requestData);
    }
    @Override
    public void onResume() {
        super.onResume();
        // getDataReceiver must return the same object on every call, since onPause unregisters
        // whatever it returns then, and a new instance would leave the first one registered.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(getDataReceiver(), new IntentFilter("no.rensavo.DATA_ARRIVED"));
        requestData();

        EmptyScreenViewBuilder builder = new EmptyScreenViewBuilder(getActivity(), rlEmpty);
        builder.setIcon(R.drawable.ic_tune);
        builder.setSubTitle(R.string.empty_albums_subtitle);
        // The button opens the explore section and assumes the host is a HomeActivity; the null
        // check skips the call once the fragment has no activity.
        builder.setButton(R.string.explore_music, R.drawable.ic_explore, view -> {
            if(getActivity() != null) {
                ((HomeActivity)getActivity()).goToExplore();
            }
        });
        // Visitors and other users get different empty-screen titles.
        if (LoginManager.get().isVisitor()) {
            builder.setTitle(R.string.empty_albums_v_o);
        } else {
            builder.setTitle(R.string.empty_albums_u_o);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(getDataReceiver());
    }

    /**
     * Returns the receiver for DATA_ARRIVED results; see the rule in onResume.
     */
    abstract BroadcastReceiver getDataReceiver();
    /**
     * Starts loading the albums; it is called on every resume and every swipe refresh.
     */
    abstract void requestData();
}

/*
 * Serves as a base for album list fragments: it inflates a shared layout, sets up a vertical list
 * with dividers and pull-to-refresh, and leaves loading to two abstract hooks. Subclasses supply
 * the receiver and requestData. The base registers that receiver for DATA_ARRIVED in onResume,
 * removes it in onPause, and calls requestData on each resume and each pull.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.recycler.AlbumsAdapter;
import no.rensavo.lib.model.recycler.AlbumsAdapterModel;
import no.rensavo.lib.views.DividerItemDecoration;

public abstract class NewBaseAlbumsFragment extends BaseFragment {
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvAlbums)
    RecyclerView rvAlbums;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    /**
     * Subclasses are expected to fill mAlbumsAdapterModel, which aAlbums displays.
     */
    AlbumsAdapter aAlbums;
    AlbumsAdapterModel mAlbumsAdapterModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_albums_new, container, false);
        ButterKnife.bind(this, v);
        // Binding must happen before bindViews, which uses rvAlbums and swipeRefreshLayout.
        bindViews();
        return v;
    }

    private void bindViews() {
        mAlbumsAdapterModel = new AlbumsAdapterModel(rvAlbums);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvAlbums.setLayoutManager(layoutManager);
        rvAlbums.addItemDecoration(new DividerItemDecoration(getActivity().getResources().getDrawable(R.drawable.divider_new)));
        aAlbums = new AlbumsAdapter(((AppCompatActivity) getActivity()), mAlbumsAdapterModel);
        rvAlbums.setAdapter(aAlbums);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // The method reference calls the subclass's requestData.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("no.rensavo.DATA_ARRIVED");
        // getDataReceiver is called again in onPause, so it must return the same instance each
        // time or the unregister will not match this registration.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(getDataReceiver(), iFilter);
        // Requested after registering, so the reply broadcast finds the receiver already in place.
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(getDataReceiver());
    }

    /**
     * Must return one stable receiver for the fragment's lifetime; see onResume and onPause.
     */
    abstract BroadcastReceiver getDataReceiver();

    /**
     * Called on every resume and every pull-to-refresh.
     */
    abstract void requestData();
}

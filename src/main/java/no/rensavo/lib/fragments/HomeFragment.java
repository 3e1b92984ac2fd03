/*
 * Shows the home screen as a pull-to-refresh list of sections, fed by DataProvider through local
 * broadcasts. Between onResume and onPause a receiver listens for data-arrived and
 * all-requests-cancelled actions, and each resume asks for the cached ("db") home screen. A pull
 * asks for "network" instead. Home screen results go to HomeAdapter and switch the empty view on
 * or off. Track data and player events re-render the rows on screen, including the nested section
 * lists.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.holders.section.SectionHolder;
import no.rensavo.lib.adapters.recycler.HomeAdapter;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.HomeScreen;
import no.rensavo.lib.utils.RecyclerViewPoolManager;

public class HomeFragment extends BaseFragment implements PagerListener {
    @BindView(R.id.rvHome)
    RecyclerView rvHome;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    private HomeAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set only by a pull-to-refresh. While true, results whose source is neither "network" nor
     * "db" leave the spinner running. A "network" or "db" result stops it and clears the flag.
     */
    private boolean fromPullToRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // The spinner is switched on explicitly and the flag is raised, so intermediate results
        // from other sources do not hide it early.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);
            DataProvider.get().requestHomescreen("network");
            fromPullToRefresh = true;
        });
        layoutManager = new LinearLayoutManager(getActivity());
        rvHome.setLayoutManager(layoutManager);
        // Starts with no data; rows appear only once a home screen result reaches
        // notifyDataChanged in the receiver.
        adapter = new HomeAdapter(null, (AppCompatActivity) getActivity());
        // Uses the pool held by RecyclerViewPoolManager, so view holders can be reused by any list
        // that shares that pool.
        rvHome.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());
        rvHome.setAdapter(adapter);
        // With no item view cache, rows scrolled off screen go straight to the shared pool instead
        // of being kept for this list.
        rvHome.setItemViewCacheSize(0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("no.rensavo.DATA_ARRIVED");
        intentFilter.addAction("no.rensavo.ALL_REQUESTS_CANCELLED");
        // Registered with the application context. It must be the same LocalBroadcastManager
        // instance that onPause unregisters from, or the receiver would stay attached.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, intentFilter);
        // Reloads from the cache on every resume, not just the first, so returning to this tab
        // shows current data.
        refreshData();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        super.onPause();
    }

    /**
     * Shows the spinner until the receiver sees a "db" or "network" result.
     */
    private void refreshData() {
        swipeRefreshLayout.setRefreshing(true);
        DataProvider.get().requestHomescreen("db");
    }

    @Override
    protected void updateUiOnPlayerEvent() {
        updateUi();
    }

    /**
     * Nothing runs on selection for this page. Its data is loaded in onResume instead.
     */
    @Override
    public void onPageSelected() {

    }

    /**
     * A plain notifyDataSetChanged on the outer adapter does not redraw the section lists nested
     * inside rows, hence the extra pass.
     */
    private void updateUi() {
        adapter.notifyDataSetChanged();

        // Nested section adapters of visible rows need their own refresh
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // Only holders that are currently bound come back from findViewHolderForAdapterPosition;
        // null or non-section holders fail the instanceof test and are skipped.
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            RecyclerView.ViewHolder holder = rvHome.findViewHolderForAdapterPosition(i);
            if (holder instanceof SectionHolder) {
                ((SectionHolder) holder).adapter.notifyDataSetChanged();
            }
        }
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("no.rensavo.DATA_ARRIVED".equals(action)) {
                final String type = intent.getStringExtra("DataType");
                if (type.equals("homeScreen")) {
                    // The fragment may already be detached when a broadcast arrives, and its views
                    // and adapter must not be touched then.
                    if (getActivity() == null) {
                        return;
                    }

                    String v2DataSourceType = intent.getStringExtra("V2DataSourceType");
                    if (!fromPullToRefresh) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if ("network".equalsIgnoreCase(v2DataSourceType)
                            || "db".equalsIgnoreCase(v2DataSourceType)) {
                        swipeRefreshLayout.setRefreshing(false);
                        fromPullToRefresh = false;
                    }
                    V2Result<HomeScreen> result = intent.getParcelableExtra("V2ApiResult");
                    // A result carrying both an error and data changes neither the list nor the
                    // empty view. A result with no data shows the empty view whether or not an
                    // error is present.
                    if (result.errorRetrofit == null && result.data != null) {
                        adapter.notifyDataChanged(result.data, rvHome);
                        rlEmpty.setVisibility(View.GONE);
                    }
                    if (result.data == null) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    }
                } else if (intent.getStringExtra("DataType").equals("GetTrackV2")) {
                    // Track details changed, so the rows on screen are redrawn without reloading
                    // the home screen.
                    updateUi();
                }
            } else if ("no.rensavo.ALL_REQUESTS_CANCELLED".equals(action)) {
                // After every request is cancelled, the cached home screen is requested again; its
                // result comes back through the data-arrived branch, which stops the spinner.
                DataProvider.get().requestHomescreen("db");
            }
        }
    };
}

/*
 * A paged feed of user events, shown in a RecyclerView with pull-to-refresh and an empty-state
 * panel. requestData asks DataProvider for the first PAGE_SIZE events, from the network when
 * syncing is allowed and from the database otherwise. The scroll listener asks for the next page.
 * Results return as local broadcasts, and dataReceiver appends them to feedEvents, replacing the
 * list after a refresh, then hands the list to the adapter. The loading and clear flags are shared
 * by these three paths. Player events re-notify the adapter and matching nested section adapters.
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

import java.util.ArrayList;
import java.util.Collection;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.adapters.holders.section.SectionHolder;
import no.rensavo.lib.adapters.recycler.FeedAdapter;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.UserEvent;
import no.rensavo.lib.utils.RecyclerViewPoolManager;
import no.rensavo.lib.views.EmptyScreenViewBuilder;

public class FeedFragment extends BaseFragment implements PagerListener {

    /**
     * Events per request. Ranges are inclusive, so the first page is 0 to 4.
     */
    public static final int PAGE_SIZE = 5;

    @BindView(R.id.txtMessage) TextView txtMessage;
    @BindView(R.id.rvFeed) RecyclerView rvFeed;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty) RelativeLayout rlEmpty;


    private LinearLayoutManager layoutManager;
    private FeedAdapter adapter;

    /**
     * Holds every page received so far, and the same list is passed to the adapter on each update.
     */
    private ArrayList<UserEvent> feedEvents = new ArrayList<>();
    /**
     * Blocks further next-page requests until a feed response arrives.
     */
    private boolean loading = false;
    /**
     * Set by a refresh so that the next response replaces the list instead of appending to it.
     */
    private boolean clear = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        ButterKnife.bind(this, view);
        // Registered while the view exists, so pages arriving during a pause are still listed.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));

        bindViews();

        return view;
    }


    private void bindViews() {

        // A vertical, non-reversed list.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvFeed.setLayoutManager(layoutManager);
        adapter = new FeedAdapter((AppCompatActivity) getActivity());
        // Uses the pool shared through RecyclerViewPoolManager, so view holders can be reused
        // across lists that use the same pool.
        rvFeed.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());

        rvFeed.setAdapter(adapter);

        rvFeed.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads only on downward scroll when the last event is visible and the list holds
                // whole pages. For example, with 10 events and the last visible at 9, (9+1) % 5 ==
                // 0, so it requests 10 to 14. With 7 events, the partial page means there is
                // nothing more to load.
                if (dy > 0) {
                    // This holds the last visible position, not a count.
                    int totalItemCount = layoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount == feedEvents.size() - 1 && (
                            totalItemCount + 1) % PAGE_SIZE == 0) {
                        loading = true;
                        adapter.showFooter(true);
                        // The end of the range is inclusive: with 10 events this asks for 10 to
                        // 14.
                        DataProvider.get().requestFeedEvents(feedEvents.size(),
                                feedEvents.size() + PAGE_SIZE - 1, "network");
                    }
                }
            }
        });

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pulling down reloads the first page and marks the list for replacement.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);

        EmptyScreenViewBuilder emptyScreenViewBuilder =
                new EmptyScreenViewBuilder(getActivity(), rlEmpty);

        emptyScreenViewBuilder.setIcon(R.drawable.ic_tune);
        emptyScreenViewBuilder.setSubTitle(R.string.empty_songs_subtitle);
        // The button casts the host to HomeActivity and switches it to the explore section.
        emptyScreenViewBuilder.setButton(R.string.explore_music,
                R.drawable.ic_explore,
                view -> {
                    if (getActivity() != null) {
                        ((HomeActivity) getActivity()).goToExplore();
                    }
                });

        // Visitors and logged-in users get different empty-state titles.
        if (LoginManager.get().isVisitor()) {
            emptyScreenViewBuilder.setTitle(R.string.empty_songs_v_o);
        } else {
            emptyScreenViewBuilder.setTitle(R.string.empty_songs_u_o);
        }

        if (feedEvents.size() == 0) {
            rlEmpty.setVisibility(View.VISIBLE);
        }

        requestData();

    }

    private void requestData() {

        // A refresh resets loading so that scrolling can request again once the first page lands.
        clear = true;
        loading = false;

        rlEmpty.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);

        // Falls back to the local database source when the network cannot sync.
        if (NetworkManager.get().canSync()) {
            DataProvider.get().requestFeedEvents(0, PAGE_SIZE - 1, "network");
        } else {
            DataProvider.get().requestFeedEvents(0, PAGE_SIZE - 1, "db");
        }

    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // This runs for every broadcast, before the type check, so any data arrival stops the
            // pull-to-refresh spinner.
            swipeRefreshLayout.setRefreshing(false);

            if ("no.rensavo.DATA_ARRIVED".equals(intent.getAction())) {

                if (intent.getStringExtra("DataType")
                        .equals("RequestV2FeedEvents")) {

                    // Once the fragment is detached, nothing further is done.
                    if (getActivity() == null) {
                        return;
                    }

                    // Also ends the host activity's own refresh indicator if one is running.
                    if (((BaseActivity) getActivity()).isRefreshing()) {
                        ((BaseActivity) getActivity()).endRefresh();
                    }

                    V2Result<Collection<UserEvent>> response;

                    response = intent.getParcelableExtra("V2ApiResult");
                    loading = false;
                    adapter.showFooter(false);
                    // An error response appends nothing. loading and the footer have already been
                    // reset, so scrolling can retry.
                    if (response.errorRetrofit == null) {
                        if (response.data != null) {
                            // Only the first response after a refresh empties the list, and clear
                            // is then consumed.
                            if (clear) {
                                feedEvents.clear();
                                clear = false;
                            }
                            feedEvents.addAll(response.data);
                            adapter.updateData(feedEvents, rvFeed);
                            // Empty data merged into an empty list leaves the empty panel visible.
                            rlEmpty.setVisibility(feedEvents.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }

                    // A null data payload shows the empty view only when no events are listed.
                    if (response.data == null && feedEvents.isEmpty()) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onCreateView, so the receiver lives as long as the
        // view.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    @Override
    protected void updateUiOnPlayerEvent() {
        updateUi();
    }

    @Override
    public void onPageSelected() {
        // nothing
    }

    /**
     * Event i is matched to the holder at layout position i + 1; for example, event 2 is looked up
     * at position 3. Holders that are off screen come back null and fail the instanceof check. A
     * section's inner adapter is refreshed only when its title matches the event title, ignoring
     * case.
     */
    private void updateUi() {
        adapter.notifyDataSetChanged();
        for (int i = 0; i < feedEvents.size(); i++) {
            UserEvent e = feedEvents.get(i);
            if (e.target_type.equalsIgnoreCase("release")
                    || e.target_type.equalsIgnoreCase("release-group")) {
                Object holder = rvFeed.findViewHolderForLayoutPosition(i + 1);
                if (holder instanceof SectionHolder) {
                    SectionHolder sectionHolder = (SectionHolder) holder;
                    CharSequence sectionTitle = sectionHolder.sectionTitle.getText();
                    if (sectionTitle.toString().equalsIgnoreCase(e.title)) {
                        sectionHolder.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}

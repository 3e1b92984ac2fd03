/*
 * Shows the albums of one group, chosen by the GroupId argument, in a swipe-to-refresh list. Each
 * time the fragment resumes, it registers a local broadcast receiver and asks DataProvider for the
 * group from database and network. Results come back as DATA_ARRIVED broadcasts, which the
 * receiver filters by data type and group id before handing the albums to the adapter model. The
 * receiver is unregistered on pause, so results broadcast while the fragment is paused are not
 * seen.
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
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.GroupsOfAlbumsActivity;
import no.rensavo.lib.adapters.recycler.AlbumsAdapter;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.recycler.AlbumsAdapterModel;
import no.rensavo.lib.utils.RecyclerViewPoolManager;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.views.DividerItemDecoration;

public class GroupsOfAlbumsFragment extends BaseFragment {
    @BindView(R.id.txtMessage)TextView txtMessage;
    @BindView(R.id.rvAlbums) RecyclerView rvAlbums;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty) RelativeLayout rlEmpty;
    @BindView(R.id.tvEmpty) TextView tvEmpty;
    @BindView(R.id.tvTitle) TextView tvTitle;

    /**
     * Adapter and model share the albums: the receiver writes into mAlbumsAdapterModel, and
     * aAlbums, built on that model, renders it.
     */
    private AlbumsAdapter aAlbums;
    private AlbumsAdapterModel mAlbumsAdapterModel;

    public String groupId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs an arguments Bundle before onCreate, and groupId has to be non-null
        // because the receiver calls equals on it.
        groupId = getArguments().getString("GroupId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums_new, container, false);
        ButterKnife.bind(this, view);
        bindViews();

        return view;
    }

    private void bindViews() {
        mAlbumsAdapterModel = new AlbumsAdapterModel(rvAlbums);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvAlbums.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity().getResources()
                .getDrawable(R.drawable.divider_new));
        rvAlbums.addItemDecoration(dividerItemDecoration);

        aAlbums = new AlbumsAdapter((AppCompatActivity) getActivity(), mAlbumsAdapterModel);
        rvAlbums.setAdapter(aAlbums);
        // Row views come from a pool supplied by RecyclerViewPoolManager instead of a pool owned
        // by this list.
        rvAlbums.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pull-to-refresh repeats the same request; the receiver switches the spinner off once a
        // broadcast arrives.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);
        tvTitle.setText(getArguments().getString("GroupName"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before requestData means the receiver is in place when the answer is
        // broadcast.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    void requestData() {
        DataProvider.get().requestGroupOfAlbums(groupId, "db_and_network");
        // The empty-state panel stays hidden until a successful result with zero albums comes
        // back.
        rlEmpty.setVisibility(View.GONE);
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() { @Override
        public void onReceive(Context context, final Intent intent) {
            // Stops the spinner on every broadcast of this action, before any filtering, so even
            // unrelated data types end a pull-to-refresh.
            swipeRefreshLayout.setRefreshing(false);

            if(getView() == null)
                return;

            String dataType = intent.getStringExtra("DataType");

            if (dataType.equals("GetGroupOfAlbumsV2")) {
                if (getActivity() == null)
                    return;
                // The host must be a BaseActivity or this cast throws; its own top refresh bar is
                // ended along with the list spinner.
                if (((BaseActivity) getActivity()).isRefreshing()) {
                    // hide top refresh bar
                    ((BaseActivity) getActivity()).endRefresh();
                }

                V2Result result = intent.getParcelableExtra("V2ApiResult");

                // On an error or missing data the current list is left as it is; a warning appears
                // only when NetworkManager reports that syncing is not possible.
                if (result.errorRetrofit != null || result.data == null) {
                    if (result.errorRetrofit != null) {
                        RuntimeLogger.add(result.errorRetrofit, true);
                    }

                    if (result.webRequestNotExecuted)
                        RuntimeLogger.add("result.webRequestNotExecuted", true);


                    if (!NetworkManager.get().canSync()) {
                        txtMessage.setText(R.string.warning_no_sync_available);
                        txtMessage.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                GroupsOfAlbums group = (GroupsOfAlbums) result.data;
                // The same broadcast action carries results for every group, so a result for a
                // different group id is ignored.
                if (groupId.equals(group.id)) {

                    txtMessage.setVisibility(View.GONE);

                    mAlbumsAdapterModel.setAlbums(group.albums);
                    // Example: a group with no albums makes getAlbumsCount return 0 and shows
                    // rlEmpty; a group with 3 albums hides it.
                    if (mAlbumsAdapterModel.getAlbumsCount() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }

                    // The activity title changes to the group name only inside
                    // GroupsOfAlbumsActivity; other hosts keep their title.
                    if (getActivity() instanceof GroupsOfAlbumsActivity)
                        getActivity().setTitle(group.name);
                }
            }
        }
    };

    @Override
    protected void updateUiOnPlayerEvent() {
        // Redraws every row from the current model without fetching anything.
        aAlbums.notifyDataSetChanged();
    }
}

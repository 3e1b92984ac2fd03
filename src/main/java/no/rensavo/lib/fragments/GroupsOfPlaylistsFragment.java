/*
 * Lists the playlists of one group, picked by the GroupId argument, with pull-to-refresh and a
 * back button that closes the host activity. On resume it registers a local broadcast receiver,
 * shows the spinner and requests the group from the network only. The receiver copies the returned
 * playlists into a local list and passes that list to the adapter. An error, missing data or an
 * empty playlist list leaves the shown list unchanged. The Unbinder kept from onCreateView
 * releases the bound views in onDestroyView.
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
import butterknife.OnClick;
import butterknife.Unbinder;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.GroupsOfPlaylistsAdapter;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.GroupsOfPlaylists;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.utils.RuntimeLogger;

public class GroupsOfPlaylistsFragment extends BaseFragment {
    @BindView(R.id.txtMessage)TextView txtMessage;
    @BindView(R.id.rvGrouops) RecyclerView rvGrouops;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty) RelativeLayout rlEmpty;
    @BindView(R.id.tvTitle) TextView tvTitle;

    /**
     * Reused buffer: it is emptied and refilled for each successful result, then handed to
     * adapter.update.
     */
    final List<PlaylistInfo> playlists = new ArrayList<>();
    private GroupsOfPlaylistsAdapter adapter;
    private Unbinder unbinder;

    public String groupId;
    @OnClick(R.id.ivBack)
    void onBack() {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getArguments().getString("GroupId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_groups, container, false);
        // The Unbinder is kept so onDestroyView can null the bound fields; calling unbind on it a
        // second time throws.
        unbinder = ButterKnife.bind(this, view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvGrouops.setLayoutManager(layoutManager);
        rvGrouops.setAdapter(adapter = new GroupsOfPlaylistsAdapter((AppCompatActivity) getActivity()));
        tvTitle.setText(getArguments().getString("GroupName"));

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        swipeRefreshLayout.setOnRefreshListener(this::requestData);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void requestData() {
        // The spinner is turned on here for every request, including the one from onResume, and
        // turned off by the receiver.
        swipeRefreshLayout.setRefreshing(true);
        rlEmpty.setVisibility(View.GONE);
        DataProvider.get().requestGroupOfPlaylists(groupId, "network");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before requestData so the broadcast carrying the answer can be received.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() { @Override
    public void onReceive(Context context, final Intent intent) {
        // Ends the spinner for any broadcast of this action, whatever its data type.
        swipeRefreshLayout.setRefreshing(false);

        if(getView() == null)
            return;

        String dataType = intent.getStringExtra("DataType");

        if (dataType.equals("GetGroupOfPlaylistV2")) {

            V2Result result = intent.getParcelableExtra("V2ApiResult");

            // An empty playlist list counts as a failure just like an error, so the previous
            // playlists stay on screen.
            if (result.errorRetrofit != null || result.data == null || ((GroupsOfPlaylists)result.data).playlists == null || ((GroupsOfPlaylists)result.data).playlists.size() == 0) {
                if (result.errorRetrofit != null) {
                    RuntimeLogger.add(result.errorRetrofit, true);
                }

                if (result.webRequestNotExecuted)
                    RuntimeLogger.add("result.webRequestNotExecuted", true);


                if (!NetworkManager.get().canSync()) {
                    txtMessage.setText(R.string.warning_no_sync_available);
                    txtMessage.setVisibility(View.VISIBLE);

                    // Offline mode overrides the no-sync warning: the text set just above is
                    // replaced while the message stays visible.
                    if(NetworkManager.get().inOfflineMode()){
                        txtMessage.setText(R.string.pref_offline_sync_toast);
                    }

                }
                return;
            }

            txtMessage.setVisibility(View.GONE);

            // Clearing before addAll keeps only the latest group; for example, 5 old playlists
            // followed by a result with 3 leave 3.
            playlists.clear();

            if (((GroupsOfPlaylists) result.data).playlists != null)
                playlists.addAll(((GroupsOfPlaylists) result.data).playlists);


            // The adapter exists only after onCreateView; this check keeps update from being
            // called before that.
            if (adapter != null)
                adapter.update(playlists);
        }
    }
};

@Override
    protected void updateUiOnPlayerEvent() {
        // Rebinds all rows from the adapter's current data.
        adapter.notifyDataSetChanged();
    }
}

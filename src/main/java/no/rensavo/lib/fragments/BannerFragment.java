/*
 * Shows the banners of one banner group, whose id comes from the host BannerActivity, in a
 * vertical list with pull-to-refresh. requestData asks DataProvider for the group. dataReceiver,
 * registered only while resumed, takes the DATA_ARRIVED result, fills the BannersAdapterModel,
 * sets the activity title and the empty view, and installs the click handler that opens a further
 * album-group or banner-group screen. A reload starts on resume, on swipe and on each
 * onPageSelected call.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BannerActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.GroupsOfAlbumsActivity;
import no.rensavo.lib.adapters.recycler.BannersAdapter;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.recycler.BannersAdapterModel;

public class BannerFragment extends BaseFragment implements PagerListener {
    @BindView(R.id.txtMessage) TextView txtMessage;
    @BindView(R.id.rvBanner) RecyclerView rvBanner;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty) RelativeLayout rlEmpty;

    /**
     * Created once in onCreate and kept when the view is recreated; bindViews points it at each
     * new RecyclerView, since the previous one belongs to the discarded view.
     */
    BannersAdapterModel mBannersAdapterModel;
    BannersAdapter aBanners;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBannersAdapterModel = new BannersAdapterModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner, container, false);
        ButterKnife.bind(this, view);
        bindViews();

        return view;
    }
    private void bindViews() {
        mBannersAdapterModel.setRv(rvBanner);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvBanner.setLayoutManager(mLayoutManager);
        aBanners = new BannersAdapter(getActivity(), mBannersAdapterModel, false);
        rvBanner.setAdapter(aBanners);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // A swipe starts the same request as onResume; the spinner is stopped when any
        // DATA_ARRIVED broadcast reaches dataReceiver.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        // Registering before requestData lets a result broadcast during the request still be
        // received.
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType;
            // The spinner is stopped for every DATA_ARRIVED broadcast, whatever its DataType, and
            // before the checks below, so it stops even when the view is gone or the result
            // belongs to another request.
            swipeRefreshLayout.setRefreshing(false);
            if (getView() == null) {
                // Async error
                return;
            }
            dataType = intent.getStringExtra("DataType");
            if (dataType.equals("RequestV2GroupOfBanners")) {
                if (getActivity() == null) {
                    // Async error
                    return;
                }
                // Assumes the host is a BaseActivity; its own refresh indicator is ended along
                // with the swipe spinner.
                if (((BaseActivity)getActivity()).isRefreshing()) {
                    ((BaseActivity) getActivity()).endRefresh();
                }
                V2Result result;
                result = intent.getParcelableExtra("V2ApiResult");
                // On error or missing data, the banners already shown stay; the warning is shown
                // only when NetworkManager says syncing is not possible.
                if (result.errorRetrofit != null || result.data == null) {
                    if (!NetworkManager.get().canSync()) {
                        txtMessage.setText(R.string.warning_no_sync_available);
                        txtMessage.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    txtMessage.setVisibility(View.GONE);
                    // Casts the result to GroupsOfBanners and shows only its top banners; rlEmpty
                    // is then shown exactly when that list is empty, so 0 banners shows it and 3
                    // hide it.
                    mBannersAdapterModel.setBanners(((GroupsOfBanners) result.data).getBannersTop());
                    if (mBannersAdapterModel.getBannersCount() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }
                    ((BannerActivity) getActivity()).setTitle(((GroupsOfBanners) result.data).name);
                    // The listener is set again on every successful result, so banner taps do
                    // nothing until the first result has arrived.
                    aBanners.setOnItemClickListener(new BannersAdapter.OnItemClickListener() {
                        @Override
                        public void onBannerClicked(Banner banner, int dataSize) {
                            // The screen opened depends on the type of the banner's link data:
                            // album groups go to GroupsOfAlbumsActivity with GroupId and
                            // GroupName, banner groups open another BannerActivity with BannerId
                            // and BannerName, and any other type is ignored.
                            if (banner.link.data instanceof GroupsOfAlbums) {
                                Intent intent = new Intent(getActivity(), GroupsOfAlbumsActivity.class);
                                intent.putExtra("GroupId", ((GroupsOfAlbums) banner.link.data).id);
                                intent.putExtra("GroupName", ((GroupsOfAlbums) banner.link.data).name);
                                getActivity().startActivity(intent);
                            }
                            else if (banner.link.data instanceof GroupsOfBanners) {
                                Intent intent = new Intent(getActivity(), BannerActivity.class);
                                intent.putExtra("BannerId", ((GroupsOfBanners) banner.link.data).id);
                                intent.putExtra("BannerName", ((GroupsOfBanners) banner.link.data).name);
                                getActivity().startActivity(intent);
                            }
                        }

                        @Override
                        public boolean onBannerLongClicked(Banner banner) {
                            // Returning false reports the long press as not handled.
                            return false;
                        }
                    });
                }
            }
        }
    };

    /**
     * Requests the host activity's banner group from stored data and the network, and hides
     * rlEmpty until the result decides whether the group is empty.
     */
    void requestData() {
        DataProvider.get().requestGroupOfBanners(((BannerActivity)getActivity()).bannerId, "db_and_network");
        rlEmpty.setVisibility(View.GONE);
    }

    /**
     * Reloads the group through requestData on every onPageSelected call.
     */
    @Override
    public void onPageSelected() {
        requestData();
    }
}

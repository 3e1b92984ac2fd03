/*
 * Lists the user's favourite albums of one kind, audio or video, taken from the fragment
 * arguments. It builds on BaseAlbumsFragment's model, adapter and views. requestData either clears
 * the list for visitors or asks DataProvider for the favourite albums from "db_and_network". The
 * receiver filters results by isVideoSingle and updates the empty and message views. Player events
 * redraw the list, and each page selection requests the data again.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.splashmusic.R;

import java.util.ArrayList;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.RequestV2FavouriteAlbums;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.utils.RuntimeLogger;

public class MyAlbumsFragment extends BaseAlbumsFragment implements PagerListener {

    public static final String TYPE_EXTRA = "type_extra";
    private String type;

    /**
     * Keeps type in the arguments bundle so it is restored when Android recreates the fragment.
     */
    public static MyAlbumsFragment getFragment(String type) {
        MyAlbumsFragment myAlbumsFragment = new MyAlbumsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_EXTRA, type);
        myAlbumsFragment.setArguments(bundle);
        return myAlbumsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments, so the fragment must be built through getFragment.
        type = getArguments().getString(TYPE_EXTRA);
    }

    @Override
    BroadcastReceiver getDataReceiver() {
        return dataReceiver;
    }

    @Override
    void requestData() {
        // Visitors get no request at all: the list is emptied, the spinner stopped and the empty
        // view shown.
        if(LoginManager.get().isVisitor()) {
            mFilteredDataAdapterModel.clearAll();
            swipeRefreshLayout.setRefreshing(false);
            rlEmpty.setVisibility(View.VISIBLE);
        }else{
            swipeRefreshLayout.setRefreshing(true);
            DataProvider.get().requestFavouriteAlbums(type, "db_and_network");
            rlEmpty.setVisibility(View.GONE);
        }
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner stops for every broadcast this receiver gets, even one of another
            // DataType, and before the view check.
            swipeRefreshLayout.setRefreshing(false);
            if (getView() == null) {
                return;
            }
            // Any type other than "audio", compared case-insensitively, selects the video request
            // type.
            String typeRequest = "audio".equalsIgnoreCase(type) ? RequestV2FavouriteAlbums.getAudioType() : RequestV2FavouriteAlbums.getVideoType();
            if (intent.getStringExtra("DataType").equals(typeRequest)) {
                if (getActivity() == null) {
                    return;
                }

                V2Result<ArrayList<AlbumInfo>> result = intent.getParcelableExtra("V2ApiResult");
                if (result.errorRetrofit == null && result.data != null) {
                    txtMessage.setVisibility(View.GONE);
                    // This comparison is case-sensitive. With 3 albums of which 1 is a video
                    // single, "video" keeps 1 and any other type keeps the other 2.
                    if("video".equals(type)){
                        ArrayList<AlbumInfo> selectedItems = new ArrayList<>();
                        for(AlbumInfo albumInfo: result.data){
                            if(albumInfo.isVideoSingle()){
                                selectedItems.add(albumInfo);
                            }
                        }
                        mFilteredDataAdapterModel.setAlbums(selectedItems);
                    }else{
                        ArrayList<AlbumInfo> selectedItems = new ArrayList<>();
                        for(AlbumInfo albumInfo: result.data){
                            if(!albumInfo.isVideoSingle()){
                                selectedItems.add(albumInfo);
                            }
                        }
                        mFilteredDataAdapterModel.setAlbums(selectedItems);
                    }

                    // The check runs after filtering, so a successful result can still show the
                    // empty view when no album matches this type.
                    if (mFilteredDataAdapterModel.getAlbumsCount() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }

                    aFilteredDataAdapter.notifyDataSetChanged();
                } else {
                    // On failure the list keeps its previous contents. Only logging and the sync
                    // warning happen here.
                    if (result.errorRetrofit != null) {
                        RuntimeLogger.add(result.errorRetrofit, true);
                    }
                    if (result.webRequestNotExecuted) {
                        RuntimeLogger.add("result.webRequestNotExecuted", true);
                    }
                    // The no-sync warning is shown only when syncing is unavailable. Other
                    // failures leave the message view as it was.
                    if (!NetworkManager.get().canSync())
                    {
                        TextView txtMessage = getView().findViewById(R.id.txtMessage);
                        txtMessage.setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Override
    protected void updateUiOnPlayerEvent() {
        // Redraws rows so they can reflect the player's state without reloading data.
        aFilteredDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected() {
        requestData();
    }
}

/*
 * A test screen with two buttons, each of which starts data requests through DataProvider and
 * shows a progress bar. The bar is hidden again when a local "no.rensavo.DATA_ARRIVED" broadcast
 * of the matching DataType arrives. The hard button sends three home-screen requests and resets a
 * counter, and the receiver hides the hard bar only when it has counted three "homeScreen"
 * arrivals. The receiver is only registered between onResume and onPause, so arrivals while the
 * fragment is paused are never counted.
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
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.data.DataProvider;

/**
 * Test screen that issues data requests and hides each progress bar when the matching
 * "no.rensavo.DATA_ARRIVED" broadcast comes back.
 */
public class BlankFragment extends Fragment {


    @BindView(R.id.easyProgress) ProgressBar easyProgress;
    @BindView(R.id.hardProgress) ProgressBar hardProgress;

    /**
     * Counts "homeScreen" arrivals since the last hard click. It is read and written only on the
     * receiver and onHard paths.
     */
    private int hardCount = 0;


    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Arrivals of any other DataType fall through both branches and change nothing.
            if(intent.getStringExtra("DataType").equals("homeScreen")) {
                hardCount++;
                // This is an equality test, so the bar hides once, at exactly the third arrival. A
                // fourth arrival in the same batch only raises the count.
                if(hardCount==3){
                    hardProgress.setVisibility(View.GONE);
                }
            } else if(intent.getStringExtra("DataType").equals("GetAlbumV2")) {
                easyProgress.setVisibility(View.GONE);
            }

        }
    };

    @OnClick(R.id.startDownloadHard)
    public void onHard(){
        DataProvider.get().requestHomescreen("network");
        DataProvider.get().requestHomescreen("network");
        DataProvider.get().requestHomescreen("network");
        // The reset makes each click start a fresh count toward three, so arrivals from an earlier
        // batch are discarded.
        hardCount=0;
        hardProgress.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.startDownloadEasy)
    public void onEasy(){
        // The album id is fixed, so every easy click fetches the same album from the network.
        DataProvider.get().requestAlbum("77657","network");
        easyProgress.setVisibility(View.VISIBLE);
    }


    public BlankFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View view = inflater.inflate(R.layout.fragment_blank, container, false);
        ButterKnife.bind(this, view);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with the unregister in onPause. Broadcasts sent while paused are
        // missed, and a bar can stay visible until the next click.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }
}

/*
 * Shows an artist's top content in a RecyclerView backed by ArtistAdapterModel. onCreate takes the
 * artist id either from an extra or from the last segment of a deep-link path, and sets up the
 * list. onResume registers a local broadcast receiver and, on the first resume only, asks
 * DataProvider for the artist's top data. The answer does not come back as a return value: it
 * arrives as a broadcast, which the receiver turns into model updates or an offline message.
 * onPause unregisters the receiver, so results that are broadcast while the screen is paused are
 * not handled here.
 */
package no.rensavo.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.holders.section.SectionHolder;
import no.rensavo.lib.adapters.recycler.ArtistAdapter;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.Actor;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.ArtistTop;
import no.rensavo.lib.model.recycler.ArtistAdapterModel;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;

public class ArtistActivity extends BaseActivity {

    /**
     * Holds the data the adapter renders; the receiver fills it through setArtistTop.
     */
    private ArtistAdapterModel mArtistAdapterModel;
    public boolean acceptsRefresh = false;
    private String requestArtistId;
    private ArtistAdapter aArtists;
    /**
     * Guards the first fetch so that later resumes do not repeat the request.
     */
    private boolean contentLoaded = false;

    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvArtistInfo)
    RecyclerView rvArtistInfo;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.contentLayoutStub)
    LinearLayout contentLayoutStub;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    @BindView(R.id.rlRoot)
    RelativeLayout rlRoot;

    @OnClick(R.id.ivBack)
    public void onBacked() {
        this.finish();
    }

    public static Intent getLaunchIntent(Context fromContext, String artistId) {
        Intent intent = new Intent(fromContext, ArtistActivity.class);
        intent.putExtra("ArtistId", artistId);
        return intent;
    }

    public static Intent getLaunchIntent(Context fromContext, Actor artist) {
        Intent intent = new Intent(fromContext, ArtistActivity.class);
        intent.putExtra("ArtistId", artist.id);
        intent.putExtra("ArtistName", artist.name);
        return intent;
    }

    public static Intent getLaunchIntent(Context fromContext, Artist artist) {
        Intent intent = new Intent(fromContext, ArtistActivity.class);
        intent.putExtra("ArtistId", artist.id);
        intent.putExtra("ArtistName", artist.title);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        // The first resume fetches; later resumes only rebind the rows from the current model.
        if (!contentLoaded) {
            refreshData();
            contentLoaded = true;
        } else if (aArtists != null) {
            aArtists.notifyDataSetChanged();
        }
        // The request has run or the model is populated by this point, so the content area is
        // shown on every resume.
        contentLayoutStub.setVisibility(View.VISIBLE);
    }

    // detach from the bus
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .unregisterReceiver(dataReceiver);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        RuntimeLogger.add("ArtistActivity.onCreate", false);
        Intent intent = getIntent();
        if (!ValidationUtils.present(intent.getAction())) {
            // Called from the app. Use the generic Intent.
            requestArtistId = getIntent().getStringExtra("ArtistId");
        } else {
            // Called from a deep link
            String artistPath = intent.getData().getPath();
            // Keeps the text after the last slash, so "/artist/42" gives "42"; a path without a
            // slash gives the whole path, since lastIndexOf returns -1 and the substring starts at
            // 0.
            requestArtistId = artistPath.substring(artistPath.lastIndexOf('/') + 1);
        }
        ((DefaultItemAnimator) rvArtistInfo.getItemAnimator()).setSupportsChangeAnimations(false);
        mArtistAdapterModel = new ArtistAdapterModel(rvArtistInfo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvArtistInfo.setLayoutManager(linearLayoutManager);
        aArtists = new ArtistAdapter(this, mArtistAdapterModel);
        rvArtistInfo.setAdapter(aArtists);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());
        // Only the text is set here; the receiver makes the message visible when a fetch fails and
        // syncing is not possible.
        txtMessage.setText(R.string.warning_no_sync_available);
    }

    /**
     * Starts the spinner and fires an asynchronous request with arguments 0 and 20; dataReceiver
     * stops the spinner when a network result arrives.
     */
    private void refreshData() {
        swipeRefreshLayout.setRefreshing(true);
        DataProvider.get().requestArtistTop(requestArtistId, 0, 20);
    }

    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only two data types are handled; every other broadcast on this action is ignored.
            String dataType = intent.getStringExtra("DataType");
            if (dataType.equals("BatchRequestArtistTop")) {
                // The spinner stops only for network-sourced results, so a result from any other
                // source can fill the list while the spinner keeps running.
                if ("network".equalsIgnoreCase(intent.getStringExtra("V2DataSourceType"))) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                V2Result data = intent.getParcelableExtra("V2ApiResult");
                // A result counts as a success only when there is no Retrofit error and the
                // payload is non-null; the payload is then assumed to be an ArtistTop.
                if (data.errorRetrofit == null && data.data != null) {
                    ArtistTop artistInfo = (ArtistTop) data.data;
                    mArtistAdapterModel.setArtistTop(artistInfo);
                } else if (!NetworkManager.get().canSync()) {
                    txtMessage.setText(R.string.warning_no_sync_available);
                    txtMessage.setVisibility(View.VISIBLE);
                    if (NetworkManager.get().inOfflineMode()) {
                        txtMessage.setText(R.string.pref_offline_sync_toast);
                    }
                }
            } else if (dataType.equals("GetTrackV2")) {
                // Track data has changed, so all rows are rebound. The last row's nested adapter
                // is then notified on its own so its items redraw. The instanceof check also skips
                // a null holder when that row is not laid out.
                aArtists.notifyDataSetChanged();
                RecyclerView.ViewHolder sectionVH = rvArtistInfo.findViewHolderForAdapterPosition(aArtists.getItemCount() - 1);
                if (sectionVH instanceof SectionHolder) {
                    ((SectionHolder) sectionVH).adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Opened as the task root: go on to SyncActivity instead of leaving the app
        if (isTaskRoot()) {
            startActivity(new Intent(this, SyncActivity.class));
            finish();
        }
    }

    @Override
    int getLayout() {
        return R.layout.activity_artist;
    }
}

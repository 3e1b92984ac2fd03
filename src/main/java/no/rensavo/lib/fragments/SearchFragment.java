/*
 * Shows a search box whose typed text is sent as a search request once typing pauses for a second,
 * and the results arrive later as a local broadcast that fills a one-column list. onCreate makes
 * the adapter model, and onCreateView binds the views, wires the search box listeners and resets
 * the query. The text listener delays input on a Timer, calls requestData and saves the text as a
 * recent suggestion. requestData asks DataProvider for results and puts the list into a loading
 * state on the UI thread. dataReceiver, registered only between onResume and onPause, hides the
 * progress view and shows the results, an empty view or a no-sync message.
 */
package no.rensavo.lib.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.splashmusic.R;

import java.util.Timer;
import java.util.TimerTask;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.adapters.BeatSearchRecentSuggestions;
import no.rensavo.lib.adapters.recycler.SearchAdapter;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.manager.ArtistSearcher;
import no.rensavo.lib.manager.ReleaseSearcher;
import no.rensavo.lib.manager.TrackSearcher;
import no.rensavo.lib.model.SearchData;
import no.rensavo.lib.model.recycler.SearchAdapterModel;
import no.rensavo.lib.utils.RecyclerViewPoolManager;
import no.rensavo.lib.utils.TypefaceUtils;

/**
 * The Search fragment
 */
public class SearchFragment extends BaseFragment implements PagerListener {

/**
 * Passed to DataProvider.requestSearch together with 0 on every search.
 */
public static final int MAX_PREVIEW_COUNT = 4;

SearchAdapterModel mSearchAdapterModel;
SearchAdapter aSearchAdapter;

@BindView(R.id.txtMessage)
TextView txtMessage;

@BindView(R.id.rvSearch)
RecyclerView rvSearch;

@BindView(R.id.tvEmpty)
TextView tvEmpty;

@BindView(R.id.rlEmpty)
RelativeLayout rlEmpty;

@BindView(R.id.svSearch)
SearchView svSearch;

@BindView(R.id.rlProgress)
RelativeLayout rlProgress;

@BindView(R.id.llSearch)
LinearLayout llSearch;

@BindView(R.id.tvTitle)
TextView tvTitle;


/**
 * Text of the latest accepted change of two or more characters; requestData reads it later from
 * the timer and worker threads.
 */
private String query = "";
private EditText etSearch;
/**
 * Last submitted query. Submitting the same text again only hides the keyboard, and tapping the
 * search icon puts this text back in the box.
 */
CharSequence previousSearch;
boolean suggestionDidSelect = false;
/**
 * Text waiting to be saved as a recent suggestion; the timer task empties it after saving so one
 * change is stored once.
 */
String lastText = "";

@Override
public void onPageSelected() {

}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Made once per fragment instance; each onCreateView binds it again to the new RecyclerView
    // through bindViews.
    mSearchAdapterModel = new SearchAdapterModel();
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_search_recycle, container, false);

    // Fills the @BindView fields that bindViews uses, so it must run first.
    ButterKnife.bind(this, v);

    bindViews();
    // previousSearch starts as null; this sets it to empty so the submit listener's equals call
    // and the search-icon restore have a value.
    initQuery();

    return v;
}

private void bindViews() {
    mSearchAdapterModel.setRvContent(rvSearch);

    // One span, so each row holds a single item.
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, 1, false);

    rvSearch.setLayoutManager(layoutManager);

    aSearchAdapter = new SearchAdapter((BaseActivity) getActivity(), mSearchAdapterModel);
    rvSearch.setAdapter(aSearchAdapter);

    // Uses the pool from RecyclerViewPoolManager, so item views can be reused across lists that
    // share it.
    rvSearch.setRecycledViewPool(RecyclerViewPoolManager.get().getPool());
    // Touching the list hides the keyboard; returning false lets the RecyclerView still handle the
    // touch.
    rvSearch.setOnTouchListener((v, event) -> {
        hideSoftKeyboard(v);
        return false;
    });

    // Links the box to the activity's searchable configuration so the system can supply
    // suggestions for this component.
    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    svSearch.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

    svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        // Replaced on every accepted change because a cancelled java.util.Timer cannot schedule
        // new tasks.
        private Timer timer = new Timer();
        private final long DELAY = 1000; // in ms

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning true marks the submit as handled after the offline toast.
            if (!NetworkManager.get().canSync()) {
                Toast.makeText(getActivity(), R.string.warning_no_sync_available, Toast.LENGTH_LONG).show();
                return true;
            }

            // Submitting "rock" twice leaves the searchers alone and only drops the keyboard and
            // focus.
            if (previousSearch.equals(query)) {
                toggleKeyboard();
                svSearch.clearFocus();
                return true;
            }

            previousSearch = query;
            // Clears all three searchers before the new query; returning false leaves the rest of
            // the submit to SearchView.
            ReleaseSearcher.get().clean();
            TrackSearcher.get().clean();
            ArtistSearcher.get().clean();

            return false;
        }

        @Override
        public boolean onQueryTextChange(final String newText) {
            // "a" does nothing, "ab" schedules a search, and clearing the box to "" empties and
            // hides the list.
            if (newText.length() > 1) {

                lastText = newText;
                query = newText;

                ReleaseSearcher.get().clean();
                TrackSearcher.get().clean();
                ArtistSearcher.get().clean();

                // Typing "ab" and then "abc" within 1000 ms cancels the first task, so only "abc"
                // is requested.
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer thread; once the fragment is detached there is
                                // no activity and the task does nothing.
                                if (getActivity() != null) {
                                    requestData();

                                    // Non-empty only when a new change has come in since the last
                                    // save.
                                    if (lastText.length() > 0) {
                                        BeatSearchRecentSuggestions suggestions = new BeatSearchRecentSuggestions(getActivity(),
                                                BeatApp.solver().config().getAuthority(),
                                                BeatApp.solver().config().getModeSearch());

                                        suggestions.saveRecentQuery(lastText, null);
                                        suggestions.truncateHistoryIfNeeded();
                                        lastText = "";
                                    }
                                }
                            }
                        },
                        DELAY
                );

            }
            else if (newText.length() == 0) {
                mSearchAdapterModel.clear();
                rvSearch.setVisibility(View.INVISIBLE);
            }
            return false;
        }
    });

    // Opening the collapsed box fills it with the last submitted query without submitting it.
    svSearch.setOnSearchClickListener(v -> svSearch.setQuery(previousSearch, false));

    svSearch.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int i) {
            suggestionDidSelect = true;
            return false;
        }

        @Override
        public boolean onSuggestionClick(int i) {
            // Reads column 2 of the clicked suggestion row into the box without submitting; the
            // text listener then schedules the search.
            String suggestion = ((Cursor) svSearch.getSuggestionsAdapter().getItem(i)).getString(2);
            svSearch.setQuery(suggestion, false);

            suggestionDidSelect = true;

            return false;
        }
    });

    // Reaches the SearchView's inner EditText by its appcompat id so its colors can be changed.
    etSearch = svSearch.findViewById(R.id.search_src_text);
    etSearch.setHintTextColor(getResources().getColor(R.color.secondary_font));
    etSearch.setTextColor(getResources().getColor(R.color.primary_font));
    etSearch.setOnFocusChangeListener((v, hasFocus) -> {
        if (!hasFocus) {
            hideSoftKeyboard(v);
        }
    });

    // Opens the box expanded and tries to take focus at once.
    svSearch.setFocusable(true);
    svSearch.setIconified(false);
    svSearch.requestFocusFromTouch();

    ImageView v = svSearch.findViewById(R.id.search_mag_icon);
    v.setImageResource(R.drawable.ic_search);
    svSearch.findViewById(R.id.search_plate).setBackground(null);
    svSearch.setBackground(getResources().getDrawable(R.drawable.searchview_background));
}

private void initQuery() {
    query = "";
    previousSearch = query;
}

@Override
public void onResume() {
    super.onResume();

    // Results arrive only while resumed; a search that finishes while paused is not shown.
    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
            dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));

    // Clears any focus and moves it to llSearch so the search box is not focused when the page
    // shows.
    View currentFocus = this.getActivity().getCurrentFocus();

    if (currentFocus != null)
        currentFocus.clearFocus();

    llSearch.requestFocus();
    svSearch.clearFocus();

    TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.RobotoBold);
}

@Override
public void onPause() {
    super.onPause();

    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
}

/**
 * Called from the Timer thread. Asks DataProvider for results for the current query, then a
 * separate thread posts the loading state to the UI thread; the results come back through
 * dataReceiver.
 */
void requestData() {
    DataProvider.get().requestSearch(query, 0, MAX_PREVIEW_COUNT);

    Thread t = new Thread() {
        @Override
        public void run() {

            synchronized (this) {

                // The fragment may have been detached by the time the thread runs.
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(() -> {
                    // Old rows are cleared and the new query is stored before the progress view
                    // shows.
                    mSearchAdapterModel.clear();
                    mSearchAdapterModel.setQuery(query);

                    progressVisible();

                    rlEmpty.setVisibility(View.GONE);
                    rvSearch.setVisibility(View.VISIBLE);
                });
            }
        }
    };

    t.start();
}

BroadcastReceiver dataReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts that arrive after the view is gone are ignored, since the bound views no
        // longer exist.
        if (getView() == null)
            return;

        // Only "search_new" broadcasts are handled; other DataType values on the same action are
        // skipped.
        if (intent.getStringExtra("DataType").equals("search_new")) {
            progressInvisible();

            if (getActivity() == null)
                return;

            // Ends any refresh shown by the activity now that a result has come in.
            if (((BaseActivity) getActivity()).isRefreshing()) {
                ((BaseActivity) getActivity()).endRefresh();
            }

            V2Result result = intent.getParcelableExtra("V2ApiResult");

            // With no data, shows the no-sync message when offline and the empty view otherwise.
            if (result.data == null)  {
                if (!NetworkManager.get().canSync()) {
                    ((TextView) SearchFragment.this.getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                    SearchFragment.this.getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                }
                else {
                    rlEmpty.setVisibility(View.VISIBLE);
                }
            }
            else {
                txtMessage.setVisibility(View.GONE);
                // A result with zero items still shows rlEmpty, and the adapter is refreshed in
                // both cases.
                mSearchAdapterModel.setData((SearchData) result.data);
                if (mSearchAdapterModel.getCount() == 0) {
                    rlEmpty.setVisibility(View.VISIBLE);
                }
                else {
                    rlEmpty.setVisibility(View.GONE);
                }

                aSearchAdapter.notifyDataSetChanged();
            }
        }
    }
};

@Override
protected void updateUiOnPlayerEvent() {
    // Redraws every row after a player event.
    aSearchAdapter.notifyDataSetChanged();
}

@Override
public void onDestroyView() {
    super.onDestroyView();
}

public void progressVisible() {
    // rlProgress is null before binding and after unbind.
    if (rlProgress != null) {
        rlProgress.setVisibility(View.VISIBLE);
    }
}

public void progressInvisible() {
    if (rlProgress != null) {
        rlProgress.setVisibility(View.GONE);
    }
}

}

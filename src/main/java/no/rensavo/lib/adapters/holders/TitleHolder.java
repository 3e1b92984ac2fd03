/*
 * Shows a search-results section header whose text depends on an int view type, and turns the
 * "view all" label into a link. The link opens SearchResultsSubActivity for that section with the
 * current search text. getHolder inflates item_title_view_all without attaching it to the parent.
 * bind fills the header, sets the click handler and fonts, and returns the row view for the caller
 * to place.
 */
package no.rensavo.lib.adapters.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.utils.TypefaceUtils;

public class TitleHolder extends BaseViewHolder {

    @BindView(R.id.rlTitle)
    RelativeLayout rlTitle;
    @BindView(R.id.txtSubheader)
    TextView txtSubheader;
    @BindView(R.id.txtViewAll)
    TextView txtViewAll;


    public static TitleHolder getHolder(AppCompatActivity mainActivity, ViewGroup parent) {
        return new TitleHolder(LayoutInflater.from(mainActivity).inflate(getLayoutRes(), parent, false), mainActivity);
    }

    public TitleHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }


    /**
     * Only view types 18, 19, 3 and 10 are handled. For any other value, the header text and the
     * view-all visibility stay as an earlier bind left them, and a click on view-all does nothing.
     */
    public View bind(final int viewType, final String searchCriteria) {
        // Set the contents
        switch (viewType) {
            case 18:
                txtSubheader.setText(R.string.mm_artists);
                txtViewAll.setVisibility(View.VISIBLE);
                break;
            case 19:
                txtSubheader.setText(R.string.mm_playlists);
                txtViewAll.setVisibility(View.VISIBLE);
                break;
            case 3:
                txtSubheader.setText(R.string.mm_songs);
                txtViewAll.setVisibility(View.VISIBLE);
                break;
            case 10:
                txtSubheader.setText(R.string.mm_albums);
                txtViewAll.setVisibility(View.VISIBLE);
                break;
        }
        // The listener captures viewType and searchCriteria, so each rebind replaces it with one
        // for the new section. A click is dropped when the base holder's doubleClick() returns
        // true.
        txtViewAll.setOnClickListener(v -> {
            if (doubleClick()) {
                return;
            }
            // specify the proper type
            switch (viewType) {
                // Each case passes a fixed section key and matches the header switch above: 18 is
                // artists, 19 playlists, 3 tracks and 10 albums.
                case 18:
                    SearchResultsSubActivity.startActivityWith(appCompatActivity, "no.rensavo.lib.activities.SearchResultsActivity.artists", searchCriteria, null);
                    break;
                case 19:
                    SearchResultsSubActivity.startActivityWith(appCompatActivity, "no.rensavo.lib.activities.SearchResultsActivity.playlists", searchCriteria, null);
                    break;
                case 3:
                    SearchResultsSubActivity.startActivityWith(appCompatActivity, "no.rensavo.lib.activities.SearchResultsActivity.tracks", searchCriteria, null);
                    break;
                case 10:
                    SearchResultsSubActivity.startActivityWith(appCompatActivity, "no.rensavo.lib.activities.SearchResultsActivity.albums", searchCriteria, null);
                    break;
            }
        });
        TypefaceUtils.applyTypeFont(txtSubheader, TypefaceUtils.FontType.RobotoBold);
        TypefaceUtils.applyTypeFont(txtViewAll, TypefaceUtils.FontType.RobotoMedium);
        return this.itemView;
    }

    public static int getLayoutRes() {
        return R.layout.item_title_view_all;
    }
}

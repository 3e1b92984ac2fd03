/*
 * Shows up to MAX songs of a list as rows in a vertical container, reusing the row views already
 * there, with a "more" button for the rest. bindList trims surplus rows and binds the first rows
 * through addView. A click on "more" either expands the remaining songs in place or, when the list
 * is long, hands off to the caller's listener.
 */
package no.rensavo.lib.adapters.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import java.util.List;

import no.rensavo.lib.adapters.holders.lists.ListsTrackHolder;
import no.rensavo.lib.model.Track;

public class VerticalSongListHolder extends ExploreHolder {
    private static final int MAX = 3;
    @BindView(R.id.section_title)
    TextView sectionTitle;
    @BindView(R.id.items)
    LinearLayout items;
    @BindView(R.id.more)
    Button more;

    public VerticalSongListHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    public static VerticalSongListHolder getHolder(AppCompatActivity mainActivity, ViewGroup parent) {
        return new VerticalSongListHolder(LayoutInflater.from(mainActivity).inflate(getLayoutRes(), parent, false), mainActivity);
    }


    @Override
    public <T> void bindList(List<T> list, String name, boolean isAllPlaylists, View.OnClickListener listener) {
        sectionTitle.setText(name);
        // Example with 5 songs: the button shows, 3 rows are bound, and the label is formatted
        // with 5 - 3 = 2. Clicking it hides the button and adds rows 3 and 4. With 8 songs, 8 > 6,
        // so the click goes to the caller's listener instead.
        more.setVisibility(list.size() > MAX ? View.VISIBLE : View.GONE);
        int shown = Math.min(list.size(), MAX);
        // Rows beyond the new count, including rows added by an earlier expansion, are removed so
        // that songs from the previous list do not stay on screen.
        if (items.getChildCount() > shown) {
            items.removeViews(shown, items.getChildCount() - shown);
        }
        // For an empty list the title and the hidden button are updated, old rows are removed,
        // and no rows are bound.
        if (list.size() == 0) {
            return;
        }
        for (int i = 0; i < (list.size() < MAX ? list.size() : MAX); i++) {
            addView((List<Track>) list, i);
        }

        if (more.getVisibility() == View.VISIBLE) {
            more.setText(String.format(appCompatActivity.getString(R.string.more_songs_holder), list.size() - MAX));
            more.setOnClickListener(v -> {
                if (list.size() > MAX * 2) {
                    listener.onClick(more);
                } else {
                    more.setVisibility(View.GONE);
                    for (int i = MAX; i < list.size(); i++) {
                        addView((List<Track>) list, i);
                    }
                }
            });
        }
    }

    private void addView(List<Track> list, int i) {
        // An existing row is rebound through the ListsTrackHolder kept in its tag, so every child
        // of items must carry its holder as tag for this cast. Past the current children, a new
        // holder is inflated and its view appended.
        if (i < items.getChildCount()) {
            ListsTrackHolder holder = (ListsTrackHolder) items.getChildAt(i).getTag();
            holder.bind(list, i, false, null);
        } else {
            ListsTrackHolder holder = ListsTrackHolder.getHolder(this.appCompatActivity, items);
            items.addView(holder.bind(list, i, false, null));
        }
    }


    public static int getLayoutRes() {
        return R.layout.item_explore_most_listening;
    }
}

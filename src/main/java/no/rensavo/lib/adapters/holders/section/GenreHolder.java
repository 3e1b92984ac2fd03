/*
 * Binds a playlist group into an explore tile with a rounded 114 dp cover and the group name. A
 * tap opens the group's single playlist directly, or the group screen when the group holds more
 * than one playlist.
 */
package no.rensavo.lib.adapters.holders.section;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.activities.GroupsOfPlaylistsActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.model.GroupsOfPlaylists;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;

public class GenreHolder extends BaseSectionHolder<GroupsOfPlaylists> {

    @BindView(R.id.cover)
    ImageView cover;
    @BindView(R.id.text)
    TextView text;

    private final int size;

    public static GenreHolder getHolder(AppCompatActivity appCompatActivity, ViewGroup parent) {
        View view = LayoutInflater.from(appCompatActivity).inflate(getLayoutRes(), parent, false);
        return new GenreHolder(view, appCompatActivity);
    }

    public GenreHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
        // The size is computed once per holder from display density. For example, at density 2.0,
        // 114 dp gives 228.0, which the cast truncates to 228 px, used as both width and height.
        size= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 114, appCompatActivity.getResources().getDisplayMetrics());
    }

    @Override
    public void bind(GroupsOfPlaylists item) {
        GlideUtils.loadRounded(appCompatActivity, item.image, size,
                size, R.drawable.cover_stub_track,
                cover, R.color.main_background, RoundCornersTransform.ALL);
        text.setText(item.name);

        itemView.setOnClickListener(v -> {
            // A direct jump happens only when playlistsShort holds exactly one entry, sent as the
            // "PlaylistId" extra. A null list, an empty one or two or more entries all open
            // GroupsOfPlaylistsActivity with the group id and name.
            if (item.playlistsShort != null && item.playlistsShort.size() == 1) {
                Intent intent = new Intent(itemView.getContext(), PlaylistActivity.class);
                intent.putExtra("PlaylistId", item.playlistsShort.get(0).id);
                itemView.getContext().startActivity(intent);
            } else {
                GroupsOfPlaylistsActivity.launch(appCompatActivity, item.id, item.name);
            }
        });
    }
    public static int getLayoutRes() {
        return R.layout.item_explore_genre;
    }
}

/*
 * Builds launch intents that each carry one id, a track, album or playlist, under its own extra
 * key. On creation it passes all three extras to AddToPlaylistFragment, so the two keys that were
 * not set arrive as null. The fragment is added through the base activity's addContentFragment,
 * and this screen hides the compact player.
 */
package no.rensavo.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.splashmusic.R;

import no.rensavo.lib.fragments.AddToPlaylistFragment;

public class AddToPlaylistActivity extends BaseActivity {
    public static Intent getLaunchIntentForTrack(Context context, String trackId) {
        Intent intent = new Intent(context, AddToPlaylistActivity.class);
        intent.putExtra("TrackId", trackId);
        return intent;
    }

    public static Intent getLaunchIntentForAlbum(Context context, String albumId) {
        Intent intent = new Intent(context, AddToPlaylistActivity.class);
        intent.putExtra("FromAlbumId", albumId);
        return intent;
    }

    public static Intent getLaunchIntentForPlaylist(Context context, String playlistId) {
        Intent intent = new Intent(context, AddToPlaylistActivity.class);
        intent.putExtra("FromPlaylistId", playlistId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys read here must match those written by the three launch-intent builders above, or
        // the fragment gets null for that id.
        addContentFragment(AddToPlaylistFragment.newInstance(
                getIntent().getStringExtra("TrackId"),
                getIntent().getStringExtra("FromAlbumId"),
                getIntent().getStringExtra("FromPlaylistId")
        ));
    }

    @Override
    int getLayout() {
        return R.layout.activity_add_to_playlist;
    }

    @Override
    public boolean mustShowCompactPlayer() {
        return false;
    }
}

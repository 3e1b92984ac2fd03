/*
 * Splits playlists into the user's own (writable) ones and followed ones, then maps list positions
 * to section titles and playlists. Position 0 belongs to the own section when it has playlists;
 * own entries sit at positions 1 to 3 and followed entries after them.
 */
package no.rensavo.lib.model.recycler;

import android.content.Context;

import co.splashmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.PlaylistInfo;

public class MyPlaylistsAdapterModel
{
    private List<PlaylistInfo> myPlaylists = new ArrayList<>();
    private List<PlaylistInfo> followed = new ArrayList<>();

    public MyPlaylistsAdapterModel()
    {
    }

    /**
     * Each list keeps the input order of its playlists.
     */
    public MyPlaylistsAdapterModel(List<PlaylistInfo> playlists)
    {
        for (PlaylistInfo info : playlists)
        {
            if (info.writePermission) // writable playlists are the user's own
                myPlaylists.add(info);
            else
                followed.add(info);
        }
    }

    public String getTitle(int position, Context context)
    {
        // Any position other than 0, or 0 when the user owns no playlists, gets the followed
        // title.
        if (position == 0 && myPlaylists.size() > 0)
            return context.getString(R.string.my_playlists);
        else
            return context.getString(R.string.followed_playlists);
    }

    public int getTitleId(int position)
    {
        if (position == 0 && myPlaylists.size() > 0)
            return R.string.my_playlists;
        else
            return R.string.followed_playlists;
    }

    public boolean isMyPlaylists(int position)
    {
        return position == 0 && myPlaylists.size() > 0;
    }

    public int getItemCount()
    {
        int count = 0;
        // Each non-empty section contributes three rows however many playlists it holds, so the
        // count is 0, 3 or 6.
        if (myPlaylists.size() != 0)
            count = 3;

        if (followed.size() != 0)
            count += 3;

        return count;
    }

    public PlaylistInfo getPlaylist(int pos)
    {
        // With own playlists, positions 0 to 3 map to own index pos - 1, so position 0 gives index
        // -1 and returns null.
        if (myPlaylists.size() > 0 && pos <= 3)
        {
            int position = pos - 1;

            if (position < myPlaylists.size() && position >= 0)
                return myPlaylists.get(position);
            else
                return null;
        }
        else
        {
            // Followed entries start at position 4 after an own section, or at 1 without one; with
            // own playlists, position 5 gives followed index 1. Out-of-range indices return null.
            int position = pos - (myPlaylists.size() > 0 ? 4 : 1);

            if (position < followed.size() && position >= 0)
                return followed.get(position);
            else
                return null;
        }
    }
}

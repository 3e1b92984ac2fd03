/*
 * Opens the screen, or starts the playback, that a tapped banner points to, chosen by the runtime
 * type of the banner link's data. A banner without a link, or with data of any other type, does
 * nothing.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.content.Intent;

import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BannerActivity;
import no.rensavo.lib.activities.GroupsOfAlbumsActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.GroupsOfAlbums;
import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Program;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;

public class BannerClickUtil {

    public static void clickOnBanner(Context context, Banner banner) {
        // A null link is the only case checked up front; null data fails every instanceof check
        // below and so does nothing.
        if (banner.link != null) {
            if (banner.link.data instanceof AlbumInfo) {
                // ArtistAlbumsActivity is launched from a Track, so one is built holding only the
                // album and artist ids taken from the album info.
                Track track = new Track();
                track.albumId = ((AlbumInfo) banner.link.data).id;
                track.artistId = ((AlbumInfo) banner.link.data).artistId;

                context.startActivity(ArtistAlbumsActivity.getLaunchIntent(context, track));
            } else if (banner.link.data instanceof Artist) {
                context.startActivity(ArtistActivity.getLaunchIntent(context, (Artist) banner.link.data));
            } else if (banner.link.data instanceof PlaylistInfo) {
                Intent intent = new Intent(context, PlaylistActivity.class);
                // Playlist, group and banner screens are opened by class, with their id passed as
                // a string-keyed extra; the group and banner screens also get the display name.
                intent.putExtra("PlaylistId", ((PlaylistInfo) banner.link.data).id);
                context.startActivity(intent);
            } else if (banner.link.data instanceof GroupsOfAlbums) {
                Intent intent = new Intent(context, GroupsOfAlbumsActivity.class);
                intent.putExtra("GroupId", ((GroupsOfAlbums) banner.link.data).id);
                intent.putExtra("GroupName", ((GroupsOfAlbums) banner.link.data).name);
                context.startActivity(intent);
            } else if (banner.link.data instanceof GroupsOfBanners) {
                Intent intent = new Intent(context, BannerActivity.class);
                intent.putExtra("BannerId", ((GroupsOfBanners) banner.link.data).id);
                intent.putExtra("BannerName", ((GroupsOfBanners) banner.link.data).name);
                context.startActivity(intent);
            } else if (banner.link.data instanceof Program) {
                // Programs start playing directly through the shared PlaybackController instead of
                // opening a screen.
                PlaybackController.get().playProgram((Program) banner.link.data);
            }
        }
    }

}

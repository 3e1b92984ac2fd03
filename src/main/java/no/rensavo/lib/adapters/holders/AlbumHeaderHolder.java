/*
 * Header row of an album screen that shows the cover, the title, a summary line and the artist.
 * bind loads the cover as a square the size of the cover dimension, with all corners rounded and a
 * stub image until it arrives. formatSubtitle builds the summary from the release year, the track
 * count with its plural word and the total length. formatSongLength turns that length into hours
 * text or minutes text.
 */
package no.rensavo.lib.adapters.holders;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;

public class AlbumHeaderHolder extends BaseViewHolder {

    @BindView(R.id.cover)
    ImageView cover;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.sub_title_1)
    TextView subtTitle1;
    @BindView(R.id.sub_title_2)
    TextView subtTitle2;

    public static AlbumHeaderHolder getHolder(AppCompatActivity activity, ViewGroup parent) {
        View itemView = LayoutInflater.from(activity).inflate(getLayoutRes(), parent, false);
        return new AlbumHeaderHolder(itemView, activity);
    }

    public AlbumHeaderHolder(View itemView, AppCompatActivity activity) {
        super(itemView, activity);
    }

    public void bind(AlbumType albumType) {
        int size = (int) appCompatActivity.getResources().getDimension(R.dimen.cover_ls);
        GlideUtils.loadRounded(appCompatActivity, albumType.getAlbumInfo().coverUrl, size, size, R.drawable.cover_stub_album, cover, R.color.main_background, RoundCornersTransform.ALL);
        title.setText(albumType.getAlbumInfo().title);
        subtTitle1.setText(formatSubtitle(albumType));
        subtTitle2.setText(albumType.getAlbumInfo().artist);
    }

    private String formatSubtitle(AlbumType albumType) {
        Resources resource = appCompatActivity.getResources();
        String template = resource.getString(R.string.album_header_sub_title);
        String year = String.valueOf(albumType.getAlbumInfo().getReleaseYear());
        String songs = resource.getQuantityString(R.plurals.songs_plural, albumType.getTracksQuantity());
        int songsNumber = albumType.getTracksQuantity();
        // The track lengths are summed in milliseconds and divided by 1000 to get whole seconds,
        // dropping any remainder.
        String trackLength = formatSongLength(albumType.getTracksSumLength() / 1000, resource);
        // The template receives the year, the track count, the plural word and the length, in that
        // order.
        return String.format(template, year, songsNumber, songs, trackLength);
    }

    @SuppressWarnings("JavaDoc")
    public static String formatSongLength(int length, Resources resources) {
        // Length is in seconds, and the hours format is chosen only above 60 whole minutes. 3599 s
        // is 59 minutes and formats as 59 and 59. 3600 s is exactly 60 minutes and still uses the
        // minutes format, as 60 and 0. 3725 s is 62 minutes, giving hours 1, minutes 62 % 60 = 2
        // and seconds 5.
        int minutes = length / 60;
        if (minutes > 60) {
            return String.format(resources.getString(R.string.playlist_length_hours), length / 3600, minutes % 60, length % 60);
        } else {
            return String.format(resources.getString(R.string.playlist_length_mins), minutes, length % 60);
        }
    }

    public static int getLayoutRes() {
        return R.layout.item_album_header;
    }
}

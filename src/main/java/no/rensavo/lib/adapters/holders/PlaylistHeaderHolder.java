/*
 * Fills a playlist header row: the cover images come from the base holder's bindImages, and the
 * title, a subtitle of track count and total length, and a relative date come from the
 * PlaylistType. The title lives in two views, a static TextView and an EditText, and only one of
 * them is shown, chosen by isEditable. Typing in the EditText copies the text into the static
 * title and, if a listener is given, reports it. The holder may be bound again when recycled, so
 * each bind detaches the watcher it added last time before it sets new text and attaches a fresh
 * one.
 */
package no.rensavo.lib.adapters.holders;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.interfaces.OnTitleChangeListener;
import no.rensavo.lib.model.PlaylistType;

public class PlaylistHeaderHolder extends BasePlaylistHolder {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.etTitle)
    EditText etTitle;
    @BindView(R.id.tvSubTitle)
    TextView tvSubTitle;
    @BindView(R.id.tvSubTitle2)
    TextView tvSubTitle2;

    /**
     * Kept so the next bind can remove it. Without that, watchers would stack up on a recycled
     * holder, and setting the new title would fire the old playlist's listener.
     */
    private TextWatcher titleWatcher;

    public static PlaylistHeaderHolder getHolder(@NonNull AppCompatActivity activity, @NonNull ViewGroup parent) {
        return new PlaylistHeaderHolder(LayoutInflater.from(activity).inflate(getLayoutRes(), parent, false), activity);
    }

    public PlaylistHeaderHolder(View itemView, @NonNull AppCompatActivity activity) {
        super(itemView, activity);
        // The inherited cover size, half size and placeholder fields are set here in the
        // constructor, so they are in place before any bind runs.
        coverSize = (int) activity.getResources().getDimension(R.dimen.cover_ls);
        coverSizeHalf = (int) activity.getResources().getDimension(R.dimen.cover_ls_half);
        coverStub = R.drawable.cover_stub_128;
    }

    public void bind(PlaylistType playlistType, boolean isEditable, OnTitleChangeListener onTitleChangeListener) {
        cover.setVisibility(View.VISIBLE);
        bindImages(playlistType.getCovers());

        // Null only on the first bind. The old watcher must be removed before the setText calls
        // below, or the new title would be reported as a user edit.
        if (titleWatcher != null) {
            etTitle.removeTextChangedListener(titleWatcher);
        }
        tvTitle.setText(playlistType.getPlaylistInfo().title);
        // The new watcher is attached only after this call, so loading the stored title does not
        // fire OnTitleChange.
        etTitle.setText(playlistType.getPlaylistInfo().title);
        tvSubTitle.setText(formatSubtitle(playlistType));
        tvSubTitle2.setText(playlistType.getPlaylistInfo().getRelativeDate(appCompatActivity));

        titleWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The listener may be null; the static title is still kept in step with the edit
                // field either way.
                if (onTitleChangeListener != null) {
                    onTitleChangeListener.OnTitleChange(String.valueOf(s));
                }
                tvTitle.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        etTitle.addTextChangedListener(titleWatcher);


        // Exactly one of the two title views is visible, and the watcher stays attached in both
        // modes.
        if (isEditable) {
            tvTitle.setVisibility(View.GONE);
            etTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            etTitle.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the subtitle from the song count with its plural word and the total length. Example:
     * 4000 seconds gives minutes = 66, which is over 60, so the hours format gets (1, 6, 40). 185
     * seconds gives minutes = 3, so the minutes format gets (3, 5). A total of exactly 60 minutes
     * stays on the minutes format, as 60.
     */
    private String formatSubtitle(PlaylistType playlistType) {
        Resources resources = appCompatActivity.getResources();
        String subtitleTemplate = resources.getString(R.string.playlist_sub_title);
        String songs = playlistType.getTracksQuantity() + " " + resources.getQuantityString(R.plurals.songs_plural, playlistType.getTracksQuantity());

        int totalSeconds = playlistType.getTracksSumLength();
        int minutes = totalSeconds / 60;
        String totalPlayTime;
        if (minutes > 60) {
            String format = resources.getString(R.string.playlist_length_hours);
            totalPlayTime = String.format(format, totalSeconds / 3600, minutes % 60, totalSeconds % 60);
        } else {
            String format = resources.getString(R.string.playlist_length_mins);
            totalPlayTime = String.format(format, minutes, totalSeconds % 60);
        }

        // The template takes two arguments in order: the songs text and the play-time text.
        return String.format(subtitleTemplate, songs, totalPlayTime);
    }

    public static int getLayoutRes() {
        return R.layout.item_playlist_header;
    }
}

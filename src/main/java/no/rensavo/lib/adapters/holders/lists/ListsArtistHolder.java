/*
 * Binds an artist to a list row with name, cover and follow button, and keeps the button label in
 * step with follow changes announced by local broadcasts. bind registers the holder as an observer
 * of the activity's lifecycle. On resume it registers artistDataModifiedReceiver for
 * "no.rensavo.DATA_MODIFIED" with the LocalBroadcastManager for the app context, and on pause it
 * unregisters it. The receiver checks each broadcast against the artist field set by the latest
 * bind, so a recycled holder reacts only to its current artist.
 */
package no.rensavo.lib.adapters.holders.lists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import co.splashmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.adapters.holders.BaseViewHolder;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class ListsArtistHolder extends BaseViewHolder implements LifecycleObserver {

    @BindView(R.id.imgCover)
    ImageView imgCover;
    @BindView(R.id.txtArtistName)
    TextView txtArtistName;
    @BindView(R.id.txtArtistSubtitle)
    TextView txtArtistSubtitle;
    @BindView(R.id.btnFavourite)
    Button btnFavourite;
    /**
     * This artist is used to determine whether the favorite state needs to be refreshed
     */
    private Artist artist;

    public static ListsArtistHolder getHolder(AppCompatActivity mainActivity, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        View view = inflater.inflate(getLayoutRes(), parent, false);
        return new ListsArtistHolder(view, mainActivity);
    }

    public ListsArtistHolder(View itemView, AppCompatActivity appCompatActivity) {
        super(itemView, appCompatActivity);
    }

    public View bind(Artist artist) {
        this.artist = artist;
        // An observer added to an activity that is already resumed receives the lifecycle events
        // up to the current state, so attach runs at once. The registry also ignores an observer
        // that is already present, so rebinding does not add it twice.
        appCompatActivity.getLifecycle().addObserver(this);
        itemView.setOnClickListener(v -> {
            if (doubleClick()) {
                return;
            }
            Intent intent = new Intent(appCompatActivity, ArtistActivity.class);
            // The id travels under the "ArtistId" extra, the same key the receiver reads from
            // broadcasts.
            intent.putExtra("ArtistId", artist.id);
            appCompatActivity.startActivity(intent);
        });

        txtArtistName.setText(artist.title);

        TypefaceUtils.applyTypeFont(txtArtistName, TypefaceUtils.FontType.RobotoLight);
        TypefaceUtils.applyTypeFont(txtArtistSubtitle, TypefaceUtils.FontType.RobotoLight);

        if (artist.isFavourite) {
            btnFavourite.setText(R.string.unfollow);
        } else {
            btnFavourite.setText(R.string.follow);
        }

        // The click flips isFavourite on the bound Artist object and passes the new value to
        // ChangesManager. It does not set the label itself. In this class the label changes only
        // in bind and when the receiver gets a matching broadcast.
        btnFavourite.setOnClickListener(v -> {

            artist.isFavourite = !artist.isFavourite;

            ChangesManager.get().favouriteArtist(artist.id, artist.isFavourite);
        });

        // If ValidationUtils.present rejects coverUrl, the artist stub is set directly instead of
        // loading. Otherwise a square cover_l-sized load is requested, with the same stub passed
        // to GlideUtils.load.
        if (ValidationUtils.present(artist.coverUrl)) {
            float cover_dimen = itemView.getContext().getResources().getDimension(R.dimen.cover_l);
            GlideUtils.load(itemView.getContext(), artist.coverUrl, (int) cover_dimen,
                    (int) cover_dimen, R.drawable.cover_stub_artist, imgCover);
        } else {
            imgCover.setImageResource(R.drawable.cover_stub_artist);
        }
        return this.itemView;
    }

    /**
     * Handles local "no.rensavo.DATA_MODIFIED" broadcasts for artist data that matches the bound
     * artist id, compared ignoring case. Senders must always include DataType, because equals is
     * called on it directly.
     */
    private BroadcastReceiver artistDataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("DataType");
            if (dataType.equals("artist")) {
                String artistId = intent.getStringExtra("ArtistId");
                // A missing IsFavorite extra counts as false, so such a broadcast shows the follow
                // label.
                boolean favourite = intent.getBooleanExtra("IsFavorite", false);

                if (ListsArtistHolder.this.artist.id.equalsIgnoreCase(artistId)) {
                    //it's the same locally modified artist. Show the new followed state
                    if (favourite) {
                        setFavoritedState();
                    } else {
                        setUnfavoritedState();
                    }
                }
            }
        }
    };

    protected void setUnfavoritedState() {
        btnFavourite.setText(appCompatActivity.getResources().getString(R.string.follow));
    }

    protected void setFavoritedState() {
        btnFavourite.setText(appCompatActivity.getResources().getString(R.string.unfollow));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void attach() {
        // The manager comes from the app context and the receiver is the same field instance every
        // time, so detach unregisters exactly what attach registered.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(artistDataModifiedReceiver, new IntentFilter("no.rensavo.DATA_MODIFIED"));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void detach() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(artistDataModifiedReceiver);
    }

    public static int getLayoutRes() {
        return R.layout.listitem_my_artist;
    }
}

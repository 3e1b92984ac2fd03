/*
 * Shows playlists in a ListView, one row per PlaylistInfo, each filled by a ListsPlaylistHolder
 * kept in the row view's tag so scrolling rebinds rows instead of rebuilding them. The click and
 * download-indicator setters accept values but do not store them.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import co.splashmusic.R;

import java.util.List;

import no.rensavo.lib.adapters.holders.lists.ListsPlaylistHolder;
import no.rensavo.lib.model.PlaylistInfo;

/**
 * Helper ListView adapter to show a simple playlist item
 */
public class PlaylistsV2Adapter extends ArrayAdapter<PlaylistInfo> {
    /**
     * The same list object the base adapter holds; the search subclass appends to it.
     */
    List<PlaylistInfo> items;
    /**
     * Not read here; the search subclass inflates its footer rows with it.
     */
    final LayoutInflater inflater;
    AppCompatActivity ctx;

    public PlaylistsV2Adapter(AppCompatActivity ctx, List<PlaylistInfo> items) {
        super(ctx, R.layout.listitem_playlist_new, items);
        this.items = items;
        this.ctx = ctx;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PlaylistInfo playlist = items.get(position);
        ListsPlaylistHolder holder;
        View view;

        // A recycled view is taken to carry a holder in its tag; the search subclass gives footers
        // their own view types, so ListView hands only playlist rows back here.
        if (convertView == null) {
            holder = ListsPlaylistHolder.getHolder(ctx, parent);
            view = holder.itemView;

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ListsPlaylistHolder) view.getTag();
        }

        holder.bind(playlist);

        return view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        //no-op. not using click listeners
    }

    public void setShowDownloadIndicator(boolean show) {
        //no-op
    }

    public interface OnItemClickListener {
        void onPlaylistClicked(PlaylistInfo item);

        boolean onPlaylistLongClicked(PlaylistInfo item, View view);
    }
}

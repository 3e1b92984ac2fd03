/*
 * Renders AlbumInfo items in a list. Each row is built and filled by a ListsAlbumHolder that is
 * stored in the row view's tag so it can be reused. The items list handed to the constructor is
 * also passed to the ArrayAdapter base and returned by getItems, so changes made to it appear once
 * the adapter is notified.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import no.rensavo.lib.adapters.holders.lists.ListsAlbumHolder;
import no.rensavo.lib.model.AlbumInfo;

public class AlbumsV2Adapter extends ArrayAdapter<AlbumInfo> {

    AppCompatActivity ctx;
    List<AlbumInfo> items;
    int layoutId;
    final LayoutInflater inflater;

    boolean showDownloadIndicator = true;

    public AlbumsV2Adapter(AppCompatActivity ctx, int resource, List<AlbumInfo> items) {
        super(ctx, resource, items);
        this.items = items;
        this.layoutId = resource;
        this.ctx = ctx;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * By default - show it
     */
    public void setShowDownloadIndicator(boolean value){
        this.showDownloadIndicator = value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AlbumInfo item = items.get(position);

        ListsAlbumHolder holder;
        // A recycled view with no tag is treated like a new one: getHolder builds the row, and
        // tagging it lets later recycling skip that work.
        if (convertView == null || convertView.getTag()==null){
            holder = ListsAlbumHolder.getHolder(ctx,parent);
            convertView = holder.itemView;
            convertView.setTag(holder);
        }else{
            holder = (ListsAlbumHolder) convertView.getTag();
        }
        // bind runs on every call, so a reused row always shows the item at the current position
        // rather than the one it showed before.
        holder.bind(item);


        return convertView;
    }

    public List<AlbumInfo> getItems() {
        return items;
    }



    /**
     * Callbacks for a tap and a long press on an album row; the long-press callback also gets the
     * pressed view and returns a boolean.
     */
    public interface OnItemClickListener {
        /**
         * Called when user clicks
         * on an album item
         * @param album clicked album
         */
        void onAlbumClicked(AlbumInfo album);

        /**
         * Called when user clicks and holds
         * on an album item
         * @param album clicked album
         */
        boolean onAlbumLongClicked(AlbumInfo album, View clickedView);
    }

}

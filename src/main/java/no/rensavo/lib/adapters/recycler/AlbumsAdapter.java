/*
 * Binds album rows from an AlbumsAdapterModel, which supplies both the row count and the album at
 * each position. Every row uses the same holder, so the view type is ignored when creating
 * holders.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import no.rensavo.lib.adapters.holders.lists.ListsAlbumHolder;
import no.rensavo.lib.model.recycler.AlbumsAdapterModel;

public class AlbumsAdapter extends RecyclerView.Adapter<ListsAlbumHolder> {

    private AppCompatActivity context;
    private AlbumsAdapterModel mAlbumsAdapterModel;

    public AlbumsAdapter(AppCompatActivity context, final AlbumsAdapterModel albumsAdapterModel) {
        this.context = context;
        this.mAlbumsAdapterModel = albumsAdapterModel;
    }

    @NonNull
    @Override
    public ListsAlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ListsAlbumHolder.getHolder(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ListsAlbumHolder holder, int position) {
        // The position goes straight to the model, so row n shows whatever the model returns for
        // position n.
        holder.bind(mAlbumsAdapterModel.getAlbumByPosition(position));
    }

    @Override
    public int getItemCount() {
        return mAlbumsAdapterModel.getAlbumsCount();
    }
}

package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;

/**
 * Adapter model for a plain list of albums, one row per album.
 */
public class AlbumsAdapterModel
{
    private RecyclerView rvAlbums;
    private List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<AlbumInfo>());

    public AlbumsAdapterModel(RecyclerView recyclerView)
    {
        rvAlbums = recyclerView;
    }

    /**
     * Replaces the albums and refreshes the list.
     */
    public void setAlbums(List<AlbumInfo> data)
    {
        albums.clear();
        if (data != null)
            albums.addAll(data);
        rvAlbums.getAdapter().notifyDataSetChanged();
    }

    public int getAlbumsCount()
    {
        return albums.size();
    }

    public AlbumInfo getAlbumByPosition(int position)
    {
        return albums.get(position);
    }
}

package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.Banner;

/**
 * Adapter model for a list of banners, one row per banner.
 */
public class BannersAdapterModel
{
    private RecyclerView rvBanners;
    private List<Banner> banners = Collections.synchronizedList(new ArrayList<Banner>());

    public BannersAdapterModel()
    {
    }

    public void setRv(RecyclerView recyclerView)
    {
        rvBanners = recyclerView;
    }

    /**
     * Replaces the banners and refreshes the list. setRv must have been called.
     */
    public void setBanners(List<Banner> data)
    {
        banners.clear();
        if (data != null)
            banners.addAll(data);
        rvBanners.getAdapter().notifyDataSetChanged();
    }

    public int getBannersCount()
    {
        return banners.size();
    }

    public Banner getBannerByPosition(int position)
    {
        return banners.get(position);
    }
}

package no.rensavo.lib.views;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Fragment pager adapter that creates each page once through createItem and keeps it while the
 * page exists, with optional tab icons for the tab strip.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> pages = new SparseArray<>();

    public CacheFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Creates the page at position; called once per page while it lives.
     */
    protected abstract Fragment createItem(int position);

    /**
     * Icon of the tab at position, 0 for none.
     */
    protected int getItemIcon(int position) {
        return 0;
    }

    /**
     * Icon of the tab at position while selected, 0 for none.
     */
    protected int getItemIconSelected(int position) {
        return 0;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment page = pages.get(position);
        if (page == null) {
            page = createItem(position);
            pages.put(position, page);
        }
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // A destroyed page is created anew when it comes back.
        pages.remove(position);
        super.destroyItem(container, position, object);
    }
}

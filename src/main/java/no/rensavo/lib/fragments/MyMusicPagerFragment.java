/*
 * Hosts the user's music tabs: a ViewPager under a SlidingTabLayout, showing either an online
 * adapter with five tabs or an offline adapter with three. onCreateView builds both adapters on
 * the child fragment manager and attaches the online one first. The offline toggle swaps the
 * adapters and tries to keep a tab with the same title selected. Activity results are passed on to
 * every child fragment, and the settings icon opens SettingsActivity.
 */
package no.rensavo.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.splashmusic.R;

import java.util.List;

import no.rensavo.lib.activities.SettingsActivity;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.views.CacheFragmentStatePagerAdapter;
import no.rensavo.lib.views.SlidingTabLayout;

public class MyMusicPagerFragment extends BaseFragment implements PagerListener {

    @BindView(R.id.ivSettings)
    ImageView ivSettings;
    @BindView(R.id.tabs)
    SlidingTabLayout tabs;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * Kept so that onDestroyView can release the bindings made in onCreateView.
     */
    Unbinder unbinder;

    /**
     * Records which adapter is attached: false for the online set, true for the offline set. Only
     * onOfflineClicked changes it.
     */
    private boolean isOffline = false;

    @Override
    public void onResume() {
        super.onResume();
        TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.RobotoBold);
    }

    private PagerAdapter pagerAdapter;
    private PagerAdapter offLinePagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_music_pager, container, false);

        unbinder = ButterKnife.bind(this,rootView);

        pagerAdapter = new PagerAdapter(getChildFragmentManager(),false);
        offLinePagerAdapter = new PagerAdapter(getChildFragmentManager(),true);

        tabs.isTitleShow(true);
        tabs.setDistributeEvenly(true);
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.main_color));

        // A limit of 7 is above both tab counts, 5 and 3, so once a page is created it stays alive
        // while its adapter is attached.
        pager.setOffscreenPageLimit(7);
        pager.setAdapter(pagerAdapter);

        // setViewPager comes after setAdapter so the tabs are built from the attached adapter's
        // titles.
        tabs.setViewPager(pager);
        tabs.setBackgroundColor(getResources().getColor(R.color.main_background));

        ivSettings.setOnClickListener(v -> startActivity(new Intent(getActivity(), SettingsActivity.class) ));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child fragment gets every result, whatever the request code.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null){
            for (Fragment fragment : fragmentList)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPageSelected() {
    }

    // Switches between online and offline tabs, keeping the tab with the same title selected.
    @OnClick(R.id.scOffline)
    void onOfflineClicked(){

        // The title is read from the adapter that is still attached, before isOffline flips. For
        // example, online tab 4 ("tracks") maps to the offline "tracks" tab at index 2. Online
        // "videos" has no offline match, so the pager stays wherever the new adapter starts.
        String selectedTitle = String.valueOf((!isOffline)?pagerAdapter.getPageTitle(pager.getCurrentItem()):offLinePagerAdapter.getPageTitle(pager.getCurrentItem()));
        isOffline = !isOffline;
        pager.setAdapter((isOffline)?offLinePagerAdapter:pagerAdapter);
        tabs.setViewPager(pager);
        // Titles are compared case-insensitively as resource strings. The loop keeps scanning
        // after a match, so with duplicate titles the last match wins.
        for (int i=0;i<((isOffline)?offLinePagerAdapter:pagerAdapter).getCount();i++){
            if (String.valueOf(((isOffline)?offLinePagerAdapter:pagerAdapter).getPageTitle(i)).equalsIgnoreCase(selectedTitle)) pager.setCurrentItem(i);
        }
    }

    /**
     * A single class serves both tab sets. isOffline picks the title array and the fragment for
     * each position.
     */
    private class PagerAdapter extends CacheFragmentStatePagerAdapter {

        /**
         * The order of these arrays must match the positions in createItem, because titles and
         * pages are looked up by the same index.
         */
        private final int[] TITLES = new int[]{R.string.playlists_tab, R.string.albums_tab, R.string.videos_tab,R.string.artists, R.string.tracks_tab};
        private final int[] TITLES_OFFLINE = new int[]{R.string.playlists_tab, R.string.albums_tab, R.string.tracks_tab};
        private final boolean isOffline;

        public PagerAdapter(FragmentManager fm,boolean isOffline) {
            super(fm);

            this.isOffline = isOffline;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // position must be below getCount; an index past the chosen array throws.
            return getResources().getString((isOffline)?TITLES_OFFLINE[position]:TITLES[position]);

        }


        @Override
        protected int getItemIcon(int position) {
            return 0;
        }

        @Override
        protected int getItemIconSelected(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return (isOffline)?TITLES_OFFLINE.length:TITLES.length;
        }

        @Override
        protected Fragment createItem(int position) {

            // Positions 0 to 2 differ by mode, and 3 and 4 exist only online because the offline
            // count is 3. Online albums and videos both use MyAlbumsFragment, with "audio" or
            // "video". Any other position yields null.
            switch (position) {
                case 0: {
                    return (isOffline)?new MyDownloadedPlaylistsFragment():new MyPlaylistsFragment();
                }
                case 1: {
                    return (isOffline)?new MyDownloadedAlbumsFragment():MyAlbumsFragment.getFragment("audio");
                }
                case 2: {
                    return (isOffline)?new MyDownloadedSongsFragment():MyAlbumsFragment.getFragment("video");
                }
                case 3: {
                    return new MyArtistsFragment();
                }
                case 4: {
                    return new MySongsFragment();
                }

            }
            return null;
        }
    }

}

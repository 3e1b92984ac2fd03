/*
 * Hosts four tab pages in a ViewPager tied to a bottom navigation bar, plus a sliding player
 * layout. Tapping a tab moves the pager. The page change listener then checks the matching menu
 * item and schedules onPageSelected on the page's PagerListener. That call is debounced through a
 * one-second handler post. The adapter's createItem fills the shared listeners list, and the
 * runnable reads it at lastPosition. The saved launch screen index is applied on the first resume
 * only, and activity results are forwarded to every child fragment.
 */
package no.rensavo.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import co.splashmusic.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.views.CacheFragmentStatePagerAdapter;
import no.rensavo.lib.views.SlidingPlayerLayout;

public class HomePagerFragment extends Fragment {

    public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";

    public ViewPager mPager;
    public BottomNavigationView bottomNavigationView;

    /**
     * The pager adapter, which provides the pages to the mPager.
     */
    private MyPagerAdapter mPagerAdapter;

    private SlidingPlayerLayout slidingPlayerLayout;

    /**
     * Ensures the saved launch tab is applied only once per fragment instance. Later resumes keep
     * whichever tab the user left on.
     */
    private boolean isFirstLaunch = true;

    ArrayList<PagerListener> listeners;
    LayoutInflater inflater;
    /**
     * Written by the page change listener and read by the delayed runnable, so the runnable always
     * targets the most recently selected page.
     */
    private int lastPosition;
    /**
     * Created in a field initializer, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler();
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
           // listeners holds each page at its own position, or null where the page does not
           // implement PagerListener or is not created yet. Positions past its size are ignored.
           if(lastPosition >= listeners.size())
                return;
           PagerListener listener = listeners.get(lastPosition);
           if (listener != null)
                listener.onPageSelected();
        }
    };


    public ViewPager.OnPageChangeListener listner;

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLaunch) {
            // ViewPager reports onPageSelected only when this index differs from the current item.
            // With index 0, no selection callback follows from here.
            mPager.setCurrentItem(UserPrefs.getLaunchScreenIndex());
            isFirstLaunch = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        slidingPlayerLayout = view.findViewById(R.id.sliding_player);
        // Runs after onCreateView, so bottomNavigationView is already set. The players live in
        // this fragment's child fragment manager, which onActivityResult also walks.
        slidingPlayerLayout.initPlayers(getChildFragmentManager());
        slidingPlayerLayout.setBottomBar(bottomNavigationView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater
                .inflate(R.layout.fragment_home_pager, container, false);
        bottomNavigationView = rootView.findViewById(R.id.bottom_tabs);
        this.bottomNavigationView.inflateMenu(R.menu.homepage_menu);

        mPager = (ViewPager) rootView.findViewById(R.id.pager);

        // nCopies gives an immutable list, so it is copied into an ArrayList; set() in createItem
        // needs a mutable list of exactly four slots.
        listeners = new ArrayList<>(Collections.nCopies(4, (PagerListener) null));

        // Provide the tab fragments to the ViewPager.
        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        // The limit exceeds the four pages, so every page stays alive once created.
        mPager.setOffscreenPageLimit(7);
        mPager.setAdapter(mPagerAdapter);

        bottomNavigationView.setBackgroundColor(getResources().getColor(R.color.main_background));

        // Taps only move the pager. Returning false stops the bar from checking the item itself,
        // and the page change listener does the checking instead.
        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {
                    switch (menuItem.getItemId()) {
                        case R.id.action_explore:
                            mPager.setCurrentItem(0);
                            break;
                        case R.id.action_feed:
                            mPager.setCurrentItem(1);
                            break;
                        case R.id.action_my_music:
                            mPager.setCurrentItem(2);
                            break;
                        case R.id.action_search:
                            mPager.setCurrentItem(3);
                            break;
                    }
                    return false;
                });

        listner = new ViewPager.OnPageChangeListener() {

            MenuItem prevMenuItem;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each real selection restarts the one-second delay. Swiping 0→1→2 quickly ends in
                // a single onPageSelected call on page 2.
                if (position < 4) {
                    lastPosition = position;
                    initPage();
                }

                // On the first selection there is no previous item, so item 0, the bar's initially
                // checked item, is cleared instead.
                if(prevMenuItem != null)
                    prevMenuItem.setChecked(false);
                else
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);


                bottomNavigationView.getMenu().getItem(position).setChecked(true);
                // Remembered so the next selection can uncheck exactly this item.
                prevMenuItem = bottomNavigationView.getMenu().getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        mPager.addOnPageChangeListener(listner);

        return rootView;
    }


    // Notifies the selected page's listener after a short delay, dropping any pending notification
    private void initPage(){
        mHandler.removeCallbacks(myRunnable);
        // removeCallbacks must come first; otherwise each quick page change would queue its own
        // notification.
        mHandler.postDelayed(myRunnable, 1000);
    }

    /**
     * Pager adapter for the four home tabs.
     */
    public class MyPagerAdapter extends CacheFragmentStatePagerAdapter {
        /**
         * Order matches the tab switch cases and the positions handled in createItem; getCount is
         * its length, 4.
         */
        private final int[] TITLES = {R.string.home,
                R.string.feed,
                R.string.my_music,
                R.string.search,
        };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return getResources().getString(TITLES[position]);
        }


        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        protected int getItemIconSelected(int position) {
            return 0;
        }

        @Override
        protected int getItemIcon(int position) {
            return 0;
        }

        @Override
        protected Fragment createItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = new HomeFragment();
                listeners.set(0, (HomeFragment) fragment);

            } else if (position == 1) {
                fragment = new FeedFragment();
            } else if (position == 2) {
                fragment = new MyMusicPagerFragment();
                listeners.set(2, (MyMusicPagerFragment) fragment);
            } else if (position == 3) {
                fragment = new SearchFragment();
                listeners.set(3, (SearchFragment) fragment);
            }


            return fragment;
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


}

package no.rensavo.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import co.splashmusic.R;

import no.rensavo.lib.fragments.CompactPlayerFragment;
import no.rensavo.lib.fragments.FullscreenPlayerFragment;

/**
 * Holds the mini player at its bottom and the full player over its whole area. open() slides the
 * full player up and hides the bottom navigation; close() slides it back down. Meant to overlay
 * the screen content (match_parent); its empty area lets touches through.
 */
public class SlidingPlayerLayout extends FrameLayout {

    private static final int ANIMATION_MS = 300;

    private final FrameLayout compactContainer;
    private final FrameLayout fullscreenContainer;
    private BottomNavigationView bottomBar;
    private FragmentManager fragmentManager;
    private boolean opened = false;

    public SlidingPlayerLayout(Context context) {
        this(context, null);
    }

    public SlidingPlayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        compactContainer = new FrameLayout(context);
        compactContainer.setId(R.id.sliding_player_compact);
        addView(compactContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        fullscreenContainer = new FrameLayout(context);
        fullscreenContainer.setId(R.id.sliding_player_fullscreen);
        // Clickable, so touches on the open player do not reach the screen below.
        fullscreenContainer.setClickable(true);
        fullscreenContainer.setVisibility(View.GONE);
        addView(fullscreenContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds the compact and the fullscreen player fragments to the inner containers through fm (the
     * activity's or a parent fragment's manager). Players restored by fm after re-creation are
     * kept and not added again. The full player stays started but not resumed until open(), so it
     * loads the queue of the moment when it is shown, as it does in PlayerActivity.
     */
    public void initPlayers(FragmentManager fm) {
        fragmentManager = fm;
        FragmentTransaction transaction = fm.beginTransaction();
        if (fm.findFragmentById(R.id.sliding_player_compact) == null) {
            transaction.add(R.id.sliding_player_compact, new CompactPlayerFragment());
        }
        Fragment fullscreen = fm.findFragmentById(R.id.sliding_player_fullscreen);
        if (fullscreen == null) {
            fullscreen = new FullscreenPlayerFragment();
            transaction.add(R.id.sliding_player_fullscreen, fullscreen);
        }
        transaction.setMaxLifecycle(fullscreen, Lifecycle.State.STARTED);
        transaction.commitAllowingStateLoss();
    }

    private void setFullscreenResumed(boolean resumed) {
        Fragment fullscreen = fragmentManager == null ? null : fragmentManager.findFragmentById(R.id.sliding_player_fullscreen);
        if (fullscreen != null) {
            fragmentManager.beginTransaction()
                    .setMaxLifecycle(fullscreen, resumed ? Lifecycle.State.RESUMED : Lifecycle.State.STARTED)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The bottom navigation to hide while the full player is open.
     */
    public void setBottomBar(BottomNavigationView bottomBar) {
        this.bottomBar = bottomBar;
    }

    /**
     * Slides the full player up over the screen.
     */
    public void open() {
        if (opened) {
            return;
        }
        opened = true;
        setFullscreenResumed(true);
        fullscreenContainer.animate().cancel();
        fullscreenContainer.setVisibility(View.VISIBLE);
        fullscreenContainer.setTranslationY(getHeight());
        fullscreenContainer.animate().translationY(0).setDuration(ANIMATION_MS).withEndAction(() ->
                compactContainer.setVisibility(View.INVISIBLE)).start();
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the full player back down to the mini player.
     */
    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        setFullscreenResumed(false);
        compactContainer.setVisibility(View.VISIBLE);
        fullscreenContainer.animate().cancel();
        fullscreenContainer.animate().translationY(getHeight()).setDuration(ANIMATION_MS).withEndAction(() ->
                fullscreenContainer.setVisibility(View.GONE)).start();
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Holds the banner list of a vibe radio session and the index of the banner now playing.
 * playBannersRadio stores the list and the start position. playNextBanner moves to the next banner
 * and queues its playlist on the PlaybackController, and releaseRadio empties the list. Each move
 * is announced with a local broadcast carrying ACTION_NEXT.
 */
package no.rensavo.lib.playback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.PlaylistType;

public class VibePlaybackHelper {

    private static VibePlaybackHelper INSTANCE = null;

    public static final String ACTION_NEXT = "ACTION_NEXT";
    public static final String ACTION_START = "ACTION_START";

    private List<Banner> banners = new ArrayList<>();
    private int currentBannerPos = 0;

    private VibePlaybackHelper() {

    }

    public static VibePlaybackHelper get() {
        if (INSTANCE == null) {
            synchronized (VibePlaybackHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VibePlaybackHelper();
                }
            }
        }
        return INSTANCE;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public List<Banner> getUpcomingBanners() {
        List<Banner> upcomingBanners = new ArrayList<>();
        // Returns the banners after the current one; five banners at position 1 give indices 2, 3
        // and 4.
        for (int i = currentBannerPos + 1; i < banners.size(); i++) {
            upcomingBanners.add(banners.get(i));
        }
        return upcomingBanners;
    }

    public Banner getCurrentBanner() {
        // Throws when the list is empty or the position is out of range.
        return banners.get(currentBannerPos);
    }

    public int getCurrentBannerPos() {
        return currentBannerPos;
    }

    void playBannersRadio(List<Banner> playlistBanner, int curPos) {
        currentBannerPos = curPos;
        // The caller's list is kept by reference, so releaseRadio later clears that same list.
        banners = playlistBanner;
    }

    boolean playNextBanner(PlaybackController playbackController) {
        if (banners == null || banners.size() == 0) return false;
        // At the last banner nothing moves and the position stays where it is.
        if ((currentBannerPos + 1) == banners.size()) return false;

        currentBannerPos++;

        // Each banner's link data must be a PlaylistType, otherwise the cast throws after the
        // position has already moved.
        PlaylistType playlistBanner = (PlaylistType) banners.get(currentBannerPos).link.data;
        playbackController.addPlaylistToQueue(playlistBanner.getPlaylistInfo().id, "network",
                BroadcastAction.CustomAction.PLAY_NOW);
        notifyNextBannerStarted();
        return true;
    }

    void releaseRadio() {
        banners.clear();
        currentBannerPos = 0;
    }

    private void notifyNextBannerStarted() {
        Intent intent = new Intent("no.rensavo.VIBE_RADIO_ACTIONS");
        intent.putExtra("VibeRadioAction", ACTION_NEXT);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }
}

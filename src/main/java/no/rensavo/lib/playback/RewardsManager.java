/*
 * Keeps the user's reward coin count in memory, saves every change to UserPrefs and announces it
 * with a local broadcast. The count starts from the stored value, and the rewards switch is read
 * once, when get() first builds the instance. loadRewardBalance fetches the server balance and
 * overwrites the local count through setCoin. getCoins shows "0" instead of the count for guests
 * or when rewards are off.
 */
package no.rensavo.lib.playback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.RequestV2Rewards;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.utils.Logger;

/**
 * Class for keep in memory current reward coins
 */

public class RewardsManager {

    private static RewardsManager instance;

    public static final String METRIC_POINTS_ID_VIBE = "1";
    public static final String METRIC_POINTS_ID_GP = "2";

    /**
     * Mirrors the value saved in UserPrefs; every mutator writes both.
     */
    private int coins;
    private boolean rewardsEnabled;

    public static RewardsManager get() {
        if (instance == null) {
            instance = new RewardsManager();
        }
        return instance;
    }

    private RewardsManager() {
        this.coins = UserPrefs.getCoins();
        this.rewardsEnabled = BeatApp.solver().rewardEnabled();
    }

    /**
     * We assign +1 coin. <br>
     */
    public int incrementCoin() {
        coins++;
        // Saved before the broadcast, so anything reading UserPrefs after the broadcast sees the
        // new count.
        UserPrefs.setCoins(coins);
        sendUpdates();
        return coins;
    }

    /**
     * We assign +10 coin. <br>
     */
    public int increment10Coin() {
        coins += 10;
        UserPrefs.setCoins(coins);
        sendUpdates();
        return coins;
    }

    /**
     * We assign + coins. <br>
     */
    public int addCoin(int coinPlus) {
        coins += coinPlus;
        UserPrefs.setCoins(coins);
        sendUpdates();
        return coins;
    }

    /**
     * We assign coin
     */
    public int setCoin(int coin) {
        coins = coin;
        UserPrefs.setCoins(coin);
        sendUpdates();
        return coin;
    }

    /**
     * To get current coin value, or "0" for guests or when rewards are disabled
     */
    public String getCoins(boolean isGuest) {
        return (isGuest || !rewardsEnabled) ? "0" :String.valueOf(coins);
    }

    /**
     * Get actual balance
     */
    public void loadRewardBalance(boolean isGuest) {
        // Guests and disabled rewards send no request, so the local count stays as it is.
        if (!isGuest && rewardsEnabled) {
            RequestV2Rewards requestV2Rewards = new RequestV2Rewards();
            requestV2Rewards.exec((result, message) -> {
                if (result.data != null) {
                    // && binds tighter than ||, so an entry matches when it is metric "2" with
                    // checkFlavor("digi", "gp") true, or metric "1" with checkFlavor("vibe",
                    // "splash") true. If several entries match, the last one sets the count.
                    for (int i = 0; i < result.data.size(); i++) {
                        // GP points
                        if (result.data.get(i).metric.id.equals(METRIC_POINTS_ID_GP)
                                && BeatApp.config().checkFlavor("digi", "gp")
                                // Vibe points
                                || result.data.get(i).metric.id.equals(METRIC_POINTS_ID_VIBE)
                                && BeatApp.config().checkFlavor("vibe", "splash")) {
                            // setCoin already saves and broadcasts, and the sendUpdates after it
                            // broadcasts once more.
                            setCoin(result.data.get(i).value);
                            sendUpdates();
                        }
                    }
                }
            });
        } else {
            Logger.i("Can't load balance in Quest mode or RewardsManager disabled");
        }
    }

    /**
     * Notify that is coins update
     */
    private void sendUpdates() {
        // The intent carries no extra data, so receivers must read the count themselves, for
        // example through getCoins.
        Intent intent = new Intent("no.rensavo.UPDATE_COINS");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }
}

/*
 * Fetches the logged user's reward balances, one Reward per metric, from the network only.
 * parseItem reads each JSON item's metric id and integer value into a Reward. Reward is Parcelable
 * so that the parsed list can travel in a parcel: writeToParcel writes the metric id and then the
 * value, and the parcel constructor reads them back in that same order.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reward balances of the logged user, one per metric (GET v2/users/{id}/rewards). Network only.
 */
public class RequestV2Rewards extends ListV2Request<RequestV2Rewards.Reward> {

    public static final String TYPE = "RequestV2Rewards";

    public RequestV2Rewards() {
        super(TYPE, null, "rewards", Reward.CREATOR);
        setRequestType("network");
    }

    @Override
    void fromWeb() {
        // The user id is read from the login state when the call is made, so it belongs to whoever
        // is logged in at that moment. The empty map stands where other requests pass their
        // headers, so no image sizes are asked for.
        restAPI.api().getRewards(LoginManager.get().getLoggedUserId(), new HashMap<>()).enqueue(this);
    }

    @Override
    Reward parseItem(JSONObject js) {
        Reward reward = new Reward();
        // A missing key is logged and the Reward is still returned with whatever was read before
        // the failure. Example: an item without "metric" throws before value is read, so it yields
        // metric.id null and value 0.
        try {
            reward.metric.id = js.getJSONObject("metric").getString("id");
            reward.value = js.getInt("value");
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return reward;
    }

    /**
     * The balance of one reward metric.
     */
    public static class Reward implements Parcelable {

        /**
         * Created up front so that parseItem and the parcel constructor can set metric.id without
         * a null check.
         */
        public Metric metric = new Metric();
        public int value;

        public Reward() {
        }

        /**
         * Must read in the order writeToParcel writes: the metric id first, then the value.
         */
        protected Reward(Parcel in) {
            metric.id = in.readString();
            value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(metric.id);
            dest.writeInt(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Reward> CREATOR = new Creator<Reward>() {
            @Override
            public Reward createFromParcel(Parcel in) {
                return new Reward(in);
            }

            @Override
            public Reward[] newArray(int size) {
                return new Reward[size];
            }
        };
    }

    /**
     * Identifies what a reward counts.
     */
    public static class Metric {
        public String id;
    }
}

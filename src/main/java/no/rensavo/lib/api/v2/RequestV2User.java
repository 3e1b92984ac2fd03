/*
 * Loads one user's profile through the DataFlowV2Request steps: fromDb reads the stored User,
 * fromWeb fetches the profile, and parseData reads the reply's "user" object. updateDb then writes
 * the fetched profile back to the database.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.User;

import org.json.JSONObject;

/**
 * One user's profile, from the database and/or GET v2/users/{id}.
 */
public class RequestV2User extends DataFlowV2Request<User> {

    public static final String TYPE = "RequestV2User";

    private final String userId;

    public RequestV2User(String userId) {
        super(TYPE);
        this.userId = userId;
    }

    @Override
    User fromDb() {
        return beatDB.getUser(userId);
    }

    @Override
    void fromWeb() {
        restAPI.api().getUser(userId, new HashMap<>()).enqueue(this);
    }

    @Override
    void updateDb() {
        // Passing -1 tells updateUserProfile to keep the background the User already carries. When
        // parseData gave null, updateUserProfile returns at once and nothing is written.
        beatDB.updateUserProfile(result.data, -1);
    }

    @Override
    User parseData(JSONObject object) {
        JSONObject js = object.optJSONObject("user");
        // A reply without a "user" object gives null data instead of an exception.
        if (js == null) {
            return null;
        }
        User user = new User();
        user.fromJsonV2(js, beatDB);
        return user;
    }

    @Override
    protected SelfParcel<User> getSelfParcel() {
        return parcel -> parcel.readParcelable(User.class.getClassLoader());
    }
}

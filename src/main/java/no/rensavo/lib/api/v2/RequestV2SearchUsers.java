package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches users by text; one page of User.
 */
public class RequestV2SearchUsers extends BaseV2SearchRequest<User> {

    public static final String TYPE = "RequestV2SearchUsers";

    /**
     * query is URL-encoded already; start and end are the item range (inclusive), -1 for the
     * first page.
     */
    public RequestV2SearchUsers(String query, int start, int end) {
        super(TYPE, query, start, end);
    }

    @Override
    void fromWeb() {
        restAPI.api().searchUsers(query, getHeaders()).enqueue(this);
    }

    @Override
    void addImageHeaders(Map<String, String> headers) {
    }

    @Override
    List<User> parseItems(JSONObject object) throws JSONException {
        List<User> items = new ArrayList<>();
        JSONArray list = object.optJSONArray("users");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                User user = new User();
                user.fromJsonV2(list.getJSONObject(i), beatDB);
                items.add(user);
            }
        }
        return items;
    }
}

/*
 * Loads one page of feed events by index range. Only the range 0 to 4 is cached. fromDb returns
 * stored events only for that range and updateDb stores only that range, so other pages get an
 * empty database result and are never saved. The range goes out as a Range header, and parsed
 * events are kept only when validateData accepts them.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.UserEvent;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2FeedEvents extends DataFlowV2Request<ArrayList<UserEvent>> {
    public static final String TYPE = "RequestV2FeedEvents";
    private String coverSize;
    private int start;
    private int end;

    public RequestV2FeedEvents(int start, int end) {
        super(TYPE);
        // Uses the track cover size rather than the album list size used by the other requests.
        coverSize = ImageLoadHelper.trackCoverSize();
        this.start = start;
        this.end = end;
    }

    @Override
    ArrayList<UserEvent> fromDb() {
        // Only the exact pair (0, 4) reads the cache. For example, (5, 9) returns an empty list,
        // which DBTask still publishes because an ArrayList passes checkResult.
        if (start == 0 && end == 4) {
            return beatDB.getFeedEvents();
        }
        return new ArrayList<>();
    }

    @Override
    void fromWeb() {
        restAPI.api().getFeedEvents(getHeaders()).enqueue(this);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Actor-Image-Sizes", coverSize);
        headers.put("X-Artist-Image-Sizes", coverSize);
        headers.put("X-Release-Cover-Sizes", coverSize);
        // For example, (0, 4) sends "Range: 0-4", while (0, 0) or a negative start sends no Range
        // header.
        if (start >= 0 && end > 0) {
            headers.put("Range", String.format("%1$d-%2$d", start, end));
        }
        return headers;
    }

    @Override
    void updateDb() {
        if (start == 0 && end == 4) {
            beatDB.updateFeedEvents(result.data);
        }
    }

    @Override
    ArrayList<UserEvent> parseData(JSONObject object) {
        UserEvent feedEvent;
        ArrayList<UserEvent> feedEvents = new ArrayList<>();

        try {
            // Unlike the other requests, there is no has check here. A missing "events" key
            // throws, is caught, and gives an empty list.
            JSONArray responseArray = object.getJSONArray("events");
            for (int index = 0; index < responseArray.length(); index++) {
                JSONObject response = responseArray.getJSONObject(index);
                feedEvent = new UserEvent();
                // fromJsonV2 also receives the database handle during parsing.
                feedEvent.fromJsonV2(response, coverSize, beatDB);
                if (validateData(feedEvent)) {
                    feedEvents.add(feedEvent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return feedEvents;
    }

    private boolean validateData(UserEvent event) {
        // Keeps only events whose action_id is "3" and whose target_type is one of the four
        // listed. For example, action "3" with target "artist" is kept, while target "track", or
        // any other action, is dropped.
        return ("3".equals(event.action_id) && (
                "release-group".equals(event.target_type) || "release".equals(event.target_type) ||
                        "artist".equals(event.target_type) || "playlist".equals(event.target_type)));
    }

    @Override
    protected SelfParcel<ArrayList<UserEvent>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(UserEvent.CREATOR);
    }

}

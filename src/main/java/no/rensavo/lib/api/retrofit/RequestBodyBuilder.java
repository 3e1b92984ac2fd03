/*
 * Holds one JSON request body and turns it into an okhttp RequestBody. Each setter replaces the
 * whole body rather than adding to it, so only the last setter called before build counts; all
 * return this for chaining. Build serialises the current object as UTF-8 JSON. On a JSONException
 * a setter logs it and keeps whatever was put so far.
 */
package no.rensavo.lib.api.retrofit;

import java.util.List;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.Report;
import no.rensavo.lib.utils.Logger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of the v2 requests: a given object, a batch of play reports, or the
 * fields of a user PATCH.
 */
public class RequestBodyBuilder {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Starts as an empty object, so build without any setter sends "{}".
     */
    private JSONObject body = new JSONObject();

    public RequestBodyBuilder setBody(JSONObject body) {
        this.body = body;
        return this;
    }

    /**
     * One POST /v2/reports sub-request per report, in list order, so responses[i] answers
     * reports.get(i).
     */
    public RequestBodyBuilder setReport(List<Report> reports, BeatDB beatDB) {
        // Replaces any earlier body, so fields from another setter are dropped.
        body = new JSONObject();
        try {
            JSONArray requests = new JSONArray();
            // An empty list gives {"requests":[]}.
            for (Report report : reports) {
                JSONObject jreport = new JSONObject();
                jreport.put("event", report.event);
                jreport.put("track_id", report.track_id);
                jreport.put("time", report.time);
                jreport.put("offline", report.offline);
                jreport.put("duration", report.duration);
                jreport.put("start_position", report.start_position);
                jreport.put("stop_position", report.stop_position);
                jreport.put("context", report.context);

                // Unlike the pending-action sub-requests, these carry no headers, only method, url
                // and body.
                JSONObject jrequest = new JSONObject();
                jrequest.put("method", "POST");
                jrequest.put("url", "/v2/reports");
                jrequest.put("body", jreport);
                requests.put(jrequest);
            }
            // Put only after the loop, so an exception part way through leaves the body as the
            // empty object from above.
            body.put("requests", requests);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    /**
     * PATCH fields of the user's image and/or profile privacy; null values are left out.
     */
    public RequestBodyBuilder setAccessToken(String image, Boolean privateProfile) {
        body = new JSONObject();
        try {
            if (image != null) {
                body.put("image", image);
            }
            if (privateProfile != null) {
                // Unboxed, so false is still sent; only a null Boolean leaves the field out.
                body.put("privacy_profile_private", privateProfile.booleanValue());
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    /**
     * With org.json, a null username removes the key, leaving "{}".
     */
    public RequestBodyBuilder setUserData(String username) {
        body = new JSONObject();
        try {
            body.put("username", username);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    /**
     * PATCH fields of the user's profile; null values are left out.
     */
    public RequestBodyBuilder setUserData(String image, String username, String firstName, String lastName, String about) {
        // For example, (null, "x", null, null, "") gives {"username":"x","about":""}: empty
        // strings are sent, only nulls are skipped.
        body = new JSONObject();
        try {
            if (image != null) {
                body.put("image", image);
            }
            if (username != null) {
                body.put("username", username);
            }
            if (firstName != null) {
                body.put("firstname", firstName);
            }
            if (lastName != null) {
                body.put("lastname", lastName);
            }
            if (about != null) {
                body.put("about", about);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return this;
    }

    public RequestBody build() {
        // Serialised at build time, so later setter calls change what a new build sends.
        return RequestBody.create(JSON, body.toString());
    }
}

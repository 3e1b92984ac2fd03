package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.Progress;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listening positions, most recently changed first, from the database and/or GET
 * v2/users/{id}/progress.
 */
public class RequestV2Progress extends DataFlowV2Request<ArrayList<Progress>> {

    public static final String TYPE = "RequestV2Progress";

    public RequestV2Progress() {
        super(TYPE);
    }

    @Override
    ArrayList<Progress> fromDb() {
        ArrayList<Progress> progresses = new ArrayList<>(beatDB.getTrackProgresses().values());
        Collections.sort(progresses, (a, b) -> Long.compare(time(b), time(a)));
        return progresses;
    }

    private static long time(Progress progress) {
        return progress.changed == null ? 0 : progress.changed.getTime();
    }

    @Override
    void fromWeb() {
        if (LoginManager.get().isVisitor()) {
            result.data = new ArrayList<>();
            publishResult("network");
            return;
        }
        restAPI.api().getProgress(LoginManager.get().getLoggedUserId(), new HashMap<>()).enqueue(this);
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    @Override
    ArrayList<Progress> parseData(JSONObject object) {
        ArrayList<Progress> progresses = new ArrayList<>();
        try {
            JSONArray list = object.optJSONArray("progresses");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    Progress progress = new Progress();
                    progress.fromJsonV2(list.getJSONObject(i));
                    progresses.add(progress);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return progresses;
    }

    @Override
    protected SelfParcel<ArrayList<Progress>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(Progress.CREATOR);
    }
}

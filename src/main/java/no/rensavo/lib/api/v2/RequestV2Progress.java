/*
 * Lists listening positions, most recently changed first. Unlike the other ListV2Request
 * subclasses it reads the stored progresses, while the network answer's "progresses" array is
 * parsed but not written back, since updateDb and updatesDB are inherited from ListV2Request. A
 * visitor gets an empty list without a network call.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.Progress;

import org.json.JSONObject;

/**
 * Listening positions, most recently changed first, from the database and/or GET
 * v2/users/{id}/progress.
 */
public class RequestV2Progress extends ListV2Request<Progress> {

    public static final String TYPE = "RequestV2Progress";

    public RequestV2Progress() {
        super(TYPE, null, "progresses", Progress.CREATOR);
    }

    @Override
    ArrayList<Progress> fromDb() {
        ArrayList<Progress> progresses = new ArrayList<>(beatDB.getTrackProgresses().values());
        // b is compared before a, so the order is descending: a progress changed at 2000 ms comes
        // before one changed at 1000 ms.
        Collections.sort(progresses, (a, b) -> Long.compare(time(b), time(a)));
        return progresses;
    }

    private static long time(Progress progress) {
        // A progress with no changed time counts as 0 and so sorts last.
        return progress.changed == null ? 0 : progress.changed.getTime();
    }

    @Override
    void fromWeb() {
        if (publishEmptyForVisitor()) {
            return;
        }
        // No headers are sent, as progresses carry no covers.
        restAPI.api().getProgress(LoginManager.get().getLoggedUserId(), new HashMap<>()).enqueue(this);
    }

    @Override
    Progress parseItem(JSONObject json) {
        Progress progress = new Progress();
        progress.fromJsonV2(json);
        return progress;
    }
}

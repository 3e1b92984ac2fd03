package no.rensavo.lib.api.v2;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for requests that GET one list under a key of the answer; not cached unless a subclass
 * overrides updateDb and updatesDB.
 */
public abstract class ListV2Request<E extends Parcelable> extends DataFlowV2Request<ArrayList<E>> {

    protected final String coverSize;
    private final String listKey;
    private final Parcelable.Creator<E> itemCreator;

    ListV2Request(String type, String coverSize, String listKey, Parcelable.Creator<E> itemCreator) {
        super(type);
        this.coverSize = coverSize;
        this.listKey = listKey;
        this.itemCreator = itemCreator;
    }

    /** One list item read from its JSON object. */
    abstract E parseItem(JSONObject json);

    @Override
    ArrayList<E> fromDb() {
        return null;
    }

    /**
     * A visitor has no lists of his own: publishes an empty list and returns true.
     */
    boolean publishEmptyForVisitor() {
        if (LoginManager.get().isVisitor()) {
            result.data = new ArrayList<>();
            publishResult("network");
            return true;
        }
        return false;
    }

    Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    @Override
    ArrayList<E> parseData(JSONObject object) {
        ArrayList<E> data = new ArrayList<>();
        try {
            JSONArray list = object.optJSONArray(listKey);
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    data.add(parseItem(list.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return data;
    }

    @Override
    protected SelfParcel<ArrayList<E>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(itemCreator);
    }
}

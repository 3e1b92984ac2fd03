/*
 * Searches releases by text, one page at a time, and turns the "releases" array of the reply into
 * AlbumInfo objects. The constructor picks the album list cover size once; addImageHeaders asks
 * for it and parseItems reads covers at it, so both agree.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches releases by text; one page of AlbumInfo.
 */
public class RequestV2SearchReleases extends BaseV2SearchRequest<AlbumInfo> {

    public static final String TYPE = "RequestV2SearchReleases";

    private final String imageSize;

    /**
     * query is URL-encoded already; start and end are the item range (inclusive), -1 for the
     * first page.
     */
    public RequestV2SearchReleases(String query, int start, int end) {
        super(TYPE, query, start, end);
        imageSize = ImageLoadHelper.albumListCoverSize();
    }

    @Override
    void fromWeb() {
        // query is passed as it stands, so it must already be URL-encoded; the headers come from
        // getHeaders, which adds the image header below.
        restAPI.api().searchReleases(query, getHeaders()).enqueue(this);
    }

    @Override
    void addImageHeaders(Map<String, String> headers) {
        headers.put("X-Release-Cover-Sizes", imageSize);
    }

    @Override
    List<AlbumInfo> parseItems(JSONObject object) throws JSONException {
        List<AlbumInfo> items = new ArrayList<>();
        // A reply without a "releases" array gives an empty page, not an exception.
        JSONArray list = object.optJSONArray("releases");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                AlbumInfo item = new AlbumInfo();
                item.fromJsonV2(list.getJSONObject(i), imageSize);
                items.add(item);
            }
        }
        return items;
    }
}

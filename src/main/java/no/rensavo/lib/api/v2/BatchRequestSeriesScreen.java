/*
 * Loads what a series screen needs, meaning the series, its releases and optionally the artist and
 * the artist's bio, as one SeriesData. The object comes from the local database or from a single
 * batched network call, or from both. The base class uses the request type to pick the source.
 * fromWeb enqueues with this object as the callback, so the reply reaches the base onResponse,
 * which calls parseData, publishes the result and then runs updateDb on a pool thread. coverSize
 * is fixed once in the constructor and reused by the batch body, the outer headers and parsing.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.ArtistExtendInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.SeriesData;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestSeriesScreen extends DataFlowV2Request<SeriesData> {

    public static final String TYPE = "BatchRequestSeriesScreen";
    private String seriesId;
    private String artistId;
    /**
     * Image size string from ImageLoadHelper, read once so the sub-request headers, the outer
     * headers and fromJsonV2 all get the same value.
     */
    private String coverSize;

    public BatchRequestSeriesScreen(String seriesId, String artistId) {
        super(TYPE);
        coverSize = ImageLoadHelper.albumListCoverSize();
        this.seriesId = seriesId;
        this.artistId = artistId;
    }

    @Override
    SeriesData fromDb() {
        // Built from two separate database lookups, one for the artist and one for the series. The
        // artist is wrapped in an ArtistExtendInfo because that is the holder SeriesData takes it
        // in.
        SeriesData seriesData = new SeriesData(seriesId, artistId);

        ArtistExtendInfo artistExtendInfo = new ArtistExtendInfo();
        artistExtendInfo.setArtist(beatDB.getArtist(artistId));
        seriesData.setSeriesArtistsExtendInfo(artistExtendInfo);

        seriesData.setSeries(beatDB.getSerieById(seriesId));

        return seriesData;
    }

    @Override
    void fromWeb() {
        // The body comes from getRequestBody and the outer headers from getHeaders. enqueue(this)
        // makes the call asynchronous, and the reply arrives in DataFlowV2Request.onResponse.
        restAPI.api().sendBatch(
                requestBodyBuilder.setBody(getRequestBody(seriesId, artistId, coverSize)).build(),
                getHeaders()
        ).enqueue(this);
    }

    @Override
    void updateDb() {
        // Reads result.data, which onResponse sets before scheduling this method, and it runs only
        // when that data is present. It writes the series first and then the artist held inside
        // the parsed ArtistExtendInfo.
        beatDB.updateSeries(result.data.getSeries(), true);
        beatDB.updateArtist(result.data.getArtistExtendInfo().getArtist());
    }

    @Override
    SeriesData parseData(JSONObject object) {

        // A SeriesData is returned even when "responses" is missing or parsing throws, so this
        // method never returns null. On a JSONException, whatever fromJsonV2 had already filled
        // stays in the object.
        SeriesData data = new SeriesData(seriesId, artistId);
        try {
            if (object.has("responses")) {
                JSONArray data_responses_array = object.getJSONArray("responses");
                data.fromJsonV2(data_responses_array, coverSize);
            }
        } catch (JSONException je) {
            Logger.e(".v2api         ", je);
        }

        return data;
    }

    /**
     * Builds {"requests":[...]} with a series request and a releases request always, plus an
     * artist request and a bio request when artistId is present. For example, seriesId "s1" with
     * no artist gives two entries whose urls are "/v2/series/s1" and "/v2/releases?series_id=s1".
     * If any put throws, the error is logged and the body comes back without a "requests" key,
     * because that key is set last.
     */
    private JSONObject getRequestBody(String seriesId, String artistId, String coverSize) {
        JSONObject requestBody = new JSONObject();
        try {
            JSONArray requestsArray = new JSONArray();
            {
                JSONObject seriesRequestHeaders = new JSONObject();
                JSONObject seriesRequest = new JSONObject();
                {
                    seriesRequestHeaders.put("X-Shop", "subscription");
                    seriesRequestHeaders.put("X-Series-Image-Sizes", coverSize);

                    seriesRequest.put("method", "GET");
                    seriesRequest.put("url", "/v2/series/" + seriesId);
                    seriesRequest.put("headers", seriesRequestHeaders);

                    requestsArray.put(seriesRequest);
                }

                JSONObject releasesRequestHeaders = new JSONObject();
                JSONObject releasesRequest = new JSONObject();
                {
                    releasesRequestHeaders.put("X-Shop", "subscription");

                    releasesRequest.put("method", "GET");
                    releasesRequest.put("url", "/v2/releases?series_id=" + seriesId);
                    releasesRequest.put("headers", releasesRequestHeaders);

                    requestsArray.put(releasesRequest);
                }

                // The artist request asks for artist image sizes. The bio request carries no
                // headers at all.
                if (ValidationUtils.present(artistId)) {
                    JSONObject artistRequestHeaders = new JSONObject();
                    JSONObject artistRequest = new JSONObject();
                    {
                        artistRequestHeaders.put("X-Artist-Image-Sizes", coverSize);

                        artistRequest.put("method", "GET");
                        artistRequest.put("url", "/v2/artists/" + artistId);
                        artistRequest.put("headers", artistRequestHeaders);

                        requestsArray.put(artistRequest);
                    }

                    JSONObject bioRequest = new JSONObject();
                    {
                        bioRequest.put("method", "GET");
                        bioRequest.put("url", "/v2/artists/" + artistId + "/bio");

                        requestsArray.put(bioRequest);
                    }
                }

                requestBody.put("requests", requestsArray);
            }
        } catch (JSONException je) {
            Logger.e(".v2api         ", je);
        }
        return requestBody;
    }

    /**
     * Headers for the outer batch call itself, separate from the per-entry headers inside the
     * body. Release cover sizes are asked for only here.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Shop", "subscription");
        return headers;
    }

    @Override
    protected SelfParcel<SeriesData> getSelfParcel() {
        // Reads the result back as one Parcelable SeriesData, using that class's loader so the
        // type can be resolved.
        return parcel -> parcel.readParcelable(SeriesData.class.getClassLoader());
    }
}

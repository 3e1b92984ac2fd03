/*
 * Gathers a series and its artist's extended info from one JSON batch response and carries both,
 * plus the ids used to request them, across Android parcels. Series parses the whole batch itself,
 * while entries 2 and 3 feed artist details and biography into a new ArtistExtendInfo.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesData implements Parcelable
{
    public static final Creator<SeriesData> CREATOR = new Creator<SeriesData>() {
        @Override
        public SeriesData createFromParcel(Parcel in) {
            return new SeriesData(in);
        }

        @Override
        public SeriesData[] newArray(int size) {
            return new SeriesData[size];
        }
    };

    public SeriesData()
    {
    }

    /**
     * Reads the two ids, then series and artist info, in the same order writeToParcel writes them.
     */
    protected SeriesData(Parcel in)
    {
        requestSeriesId = in.readString();
        requestArtistId = in.readString();

        series = in.readParcelable(Series.class.getClassLoader());
        seriesArtistsExtendInfo = in.readParcelable(ArtistExtendInfo.class.getClassLoader());
    }

    public SeriesData(String seriesId, String artistId)
    {
        requestSeriesId = seriesId;
        requestArtistId = artistId;
    }

    /**
     * The Series is built from requestSeriesId, so that id comes from the two-argument
     * constructor; with the no-argument constructor it is null.
     */
    public void fromJsonV2(JSONArray jarr, String language)
    {
        try {
            series = new Series(requestSeriesId);
            series.fromJsonV2Batch(jarr, language);

            // Artist data needs at least four entries: index 2 holds the artist and index 3 its
            // biography. With exactly three entries, reading index 3 throws, and the catch leaves
            // seriesArtistsExtendInfo as it was. Each part is applied only when its own status is
            // below 400, so the new ArtistExtendInfo is kept even when both fail.
            if(jarr.length() > 2) {
                JSONObject jSeriesArtist = jarr.getJSONObject(2);
                JSONObject jSeriesArtistBio = jarr.getJSONObject(3);

                seriesArtistsExtendInfo = new ArtistExtendInfo();
                if(jSeriesArtist.getInt("status") < 400) {
                    seriesArtistsExtendInfo.fromJsonV2Artist(jSeriesArtist, language);
                }
                if(jSeriesArtistBio.getInt("status") < 400) {
                    seriesArtistsExtendInfo.fromJsonV2ArtistBio(jSeriesArtistBio);
                }
            }

        } catch (JSONException e) {
            Logger.e(".v2api         ", "SeriesData.fromJsonV2  - JSON error", e);
        }
    }

    public Series getSeries() {
        return series;
    }

    public ArtistExtendInfo getArtistExtendInfo() { return seriesArtistsExtendInfo; }

    public void setSeries(Series series) {
        this.series = series;
    }

    public void setSeriesArtistsExtendInfo(ArtistExtendInfo seriesArtistsExtendInfo) {
        this.seriesArtistsExtendInfo = seriesArtistsExtendInfo;
    }

    public String getRequestSeriesId() {
        return requestSeriesId;
    }

    public String getRequestArtistId() {
        return requestArtistId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestSeriesId);
        dest.writeString(requestArtistId);

        dest.writeParcelable(series, flags);
        dest.writeParcelable(seriesArtistsExtendInfo, flags);
    }

    private Series series = null;
    private ArtistExtendInfo seriesArtistsExtendInfo = null;
    private String requestSeriesId;
    private String requestArtistId;
}

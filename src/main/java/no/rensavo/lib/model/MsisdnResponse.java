/*
 * Carries a phone number and its signature, filled from JSON by fromJsonV2 or rebuilt from a
 * Parcel. Both fields are strings, written and read in the same order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The phone number the mobile network reports for this device, with the server's signature of it.
 */
public class MsisdnResponse implements Parcelable {

    public String msisdn;
    public String msisdn_signature;

    public MsisdnResponse() {
    }

    /**
     * JSON: {"msisdn": "4791234567", "msisdn_signature": "..."}.
     */
    public void fromJsonV2(JSONObject obj) {
        // ModelJson.string gives null when a key is absent or JSON null, so a partial response
        // leaves those fields null.
        msisdn = ModelJson.string(obj, "msisdn");
        msisdn_signature = ModelJson.string(obj, "msisdn_signature");
    }

    protected MsisdnResponse(Parcel in) {
        // The read order must mirror writeToParcel: msisdn first, then msisdn_signature.
        msisdn = in.readString();
        msisdn_signature = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msisdn);
        dest.writeString(msisdn_signature);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsisdnResponse> CREATOR = new Creator<MsisdnResponse>() {
        @Override
        public MsisdnResponse createFromParcel(Parcel in) {
            return new MsisdnResponse(in);
        }

        @Override
        public MsisdnResponse[] newArray(int size) {
            return new MsisdnResponse[size];
        }
    };
}

/*
 * Links a subscription id to a product id, both as text, read from v2 JSON or carried in a Parcel
 * in the order writeToParcel writes them.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An active subscription of the user to a product.
 */
public class Subscription implements Parcelable {

    public String id;
    public String productId;

    public Subscription() {
    }

    /**
     * JSON: {"id": "77", "product_id": "2"}.
     */
    public void fromJsonV2(JSONObject obj) {
        // This method has no try block and no throws clause, which the compiler allows only
        // because ModelJson.string declares no checked JSONException.
        id = ModelJson.string(obj, "id");
        productId = ModelJson.string(obj, "product_id");
    }

    protected Subscription(Parcel in) {
        id = in.readString();
        productId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(productId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}

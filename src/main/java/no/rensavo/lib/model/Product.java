/*
 * Describes a purchasable subscription product, filled from JSON or restored from a Parcel. The
 * three string fields are written and read in the same order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A subscription product on sale.
 */
public class Product implements Parcelable {

    public String id;
    public String name;
    /** Price per period as the server writes it, e.g. "99". */
    public String recurring_price;

    public Product() {
    }

    /**
     * JSON: {"id": "2", "name": "...", "recurring_price": 99 or "99.90"}.
     */
    public void fromJsonV2(JSONObject obj) {
        // ModelJson.string uses optString, which turns a numeric value into its text, for example
        // 99 into "99". Absent or null keys give null, and nothing is thrown, so no try block is
        // needed.
        id = ModelJson.string(obj, "id");
        name = ModelJson.string(obj, "name");
        recurring_price = ModelJson.string(obj, "recurring_price");
    }

    /**
     * The read order must match writeToParcel.
     */
    protected Product(Parcel in) {
        id = in.readString();
        name = in.readString();
        recurring_price = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(recurring_price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}

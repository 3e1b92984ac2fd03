package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;

import no.rensavo.lib.model.Product;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subscription products on offer (GET v2/products). Not cached.
 */
public class RequestV2Products extends DataFlowV2Request<ArrayList<Product>> {

    public static final String TYPE = "RequestV2Products";

    public RequestV2Products() {
        super(TYPE);
    }

    @Override
    ArrayList<Product> fromDb() {
        return null;
    }

    @Override
    void fromWeb() {
        restAPI.api().getProducts(new HashMap<>()).enqueue(this);
    }

    @Override
    void updateDb() {
    }

    @Override
    boolean updatesDB() {
        return false;
    }

    @Override
    ArrayList<Product> parseData(JSONObject object) {
        ArrayList<Product> products = new ArrayList<>();
        try {
            JSONArray list = object.optJSONArray("products");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    Product product = new Product();
                    product.fromJsonV2(list.getJSONObject(i));
                    products.add(product);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return products;
    }

    @Override
    protected SelfParcel<ArrayList<Product>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(Product.CREATOR);
    }
}

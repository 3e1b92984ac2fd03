/*
 * Fetches the subscription products on offer and parses the answer's "products" array into Product
 * items with the list handling of ListV2Request; nothing is cached.
 */
package no.rensavo.lib.api.v2;

import java.util.HashMap;

import no.rensavo.lib.model.Product;

import org.json.JSONObject;

/**
 * The subscription products on offer (GET v2/products). Not cached.
 */
public class RequestV2Products extends ListV2Request<Product> {

    public static final String TYPE = "RequestV2Products";

    public RequestV2Products() {
        // coverSize is null, but fromWeb sends an empty header map and never calls getHeaders.
        super(TYPE, null, "products", Product.CREATOR);
    }

    @Override
    void fromWeb() {
        restAPI.api().getProducts(new HashMap<>()).enqueue(this);
    }

    @Override
    Product parseItem(JSONObject json) {
        Product product = new Product();
        product.fromJsonV2(json);
        return product;
    }
}

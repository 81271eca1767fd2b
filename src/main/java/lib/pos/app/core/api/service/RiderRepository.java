/*
 * Fetches rider assignments for several orders in one request.
 */
package lib.pos.app.core.api.service;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import io.reactivex.Single;
import lib.pos.app.core.api.model.OrderRider;
import lib.pos.network.ApiService;

/**
 * The riders of self-delivery orders.
 */
public class RiderRepository {

    /** The riders assigned to the orders; an order with no rider is left out. */
    public static Single<List<OrderRider>> getRiders(String token, List<String> orderNos) {
        // The numbers are joined with commas and then encoded, so ["A1", "B2"] goes out as
        // A1%2CB2. The anonymous TypeToken keeps the list's element type for reading the reply.
        return ApiService.get("/riders?orderNos=" + Uri.encode(TextUtils.join(",", orderNos)), token,
                new TypeToken<List<OrderRider>>() {}.getType());
    }
}

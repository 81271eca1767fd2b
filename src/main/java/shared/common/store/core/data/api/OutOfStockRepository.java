/*
 * Wraps three back-end calls on a region's out-of-stock rules. The two writes send a JSON object
 * with one key and complete on any successful response, ignoring its body.
 */
package shared.common.store.core.data.api;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import lib.pos.network.ApiService;
import shared.common.store.core.data.model.RuleRecord;
import shared.common.store.core.data.model.SaveItemRequest;

/**
 * A region's out-of-stock rules on the back-end: read, save and remove.
 */
public class OutOfStockRepository {

    public static Single<List<RuleRecord>> getRules(String token, String regionId) {
        return ApiService.get("/stock/rules?regionId=" + Uri.encode(regionId), token,
                new TypeToken<List<RuleRecord>>() { }.getType());
    }

    /** Adds a rule for each request, or updates the rule it names. */
    public static Completable saveItems(String token, List<SaveItemRequest> items) {
        // Serialises as {"items": [...]}, each entry carrying the fields that SaveItemRequest
        // holds.
        return ApiService.send("/stock/rules/save", token, Collections.singletonMap("items", items));
    }

    public static Completable removeRules(String token, List<String> ruleIds) {
        // Serialises as {"ruleIds": [...]}.
        return ApiService.send("/stock/rules/remove", token, Collections.singletonMap("ruleIds", ruleIds));
    }
}

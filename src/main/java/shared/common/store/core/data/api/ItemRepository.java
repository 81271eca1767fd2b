/*
 * Fetches one store's catalogue groups for a source through ApiService.
 */
package shared.common.store.core.data.api;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import io.reactivex.Single;
import lib.pos.network.ApiService;
import shared.common.store.core.data.model.ProductGroup;

/**
 * The store's out-of-stock catalogue from the back-end.
 */
public class ItemRepository {

    /** The store's groups of items for one source ("1" FnB Go, "2" live order). */
    public static Single<List<ProductGroup>> getItems(String token, String storeId, String source) {
        // Uri.encode escapes both values, so characters such as & or spaces cannot break the
        // query. The TypeToken keeps the List element type that erasure would lose, so Gson builds
        // ProductGroup objects.
        return ApiService.get("/stock/items?storeId=" + Uri.encode(storeId) + "&source=" + Uri.encode(source),
                token, new TypeToken<List<ProductGroup>>() { }.getType());
    }
}

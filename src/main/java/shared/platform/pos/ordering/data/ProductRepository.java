/*
 * Keeps the last menu fetched from the back-end in a static field. load replaces it on success,
 * and getMenu and getProduct read it.
 */
package shared.platform.pos.ordering.data;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.data.product.ProductCategory;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import lib.pos.network.ApiService;
import shared.platform.pos.ordering.data.entity.Product;

/**
 * The store's menu: loaded from the back-end and kept, so that a screen can find a product by id.
 */
public class ProductRepository {

    /**
     * Keeps the element type List<ProductCategory> at runtime, which the generic request needs in
     * order to parse the list despite type erasure.
     */
    private static final Type MENU_TYPE = new TypeToken<List<ProductCategory>>() {}.getType();

    /**
     * Volatile, so a menu stored by load on one thread is visible to readers on other threads.
     */
    private static volatile List<ProductCategory> menu = new ArrayList<>();

    /** Fetches the menu's categories with their products and keeps them. */
    public static Single<List<ProductCategory>> load(String token) {
        return ApiService.<List<ProductCategory>>get("/menu", token, MENU_TYPE)
                .doOnSuccess(new Consumer<List<ProductCategory>>() {
                    @Override
                    public void accept(List<ProductCategory> categories) {
                        // Runs only when the request succeeds; on failure the previous menu stays
                        // in place.
                        menu = categories;
                    }
                });
    }

    /** The menu last loaded; empty before the first load. */
    public static List<ProductCategory> getMenu() {
        return menu;
    }

    public static Product getProduct(String productId) {
        for (ProductCategory category : menu) {
            for (Product product : category.getProducts()) {
                // Scans every category in order and returns the first match. It returns null when
                // the id is absent or no menu has loaded yet.
                if (product.getId().equals(productId)) {
                    return product;
                }
            }
        }
        return null;
    }
}

/*
 * Holds cart items in one static map for the whole process, keyed by item id. Every method is
 * synchronized on the class, so all threads share a single cart. add and getCartItem copy items
 * through a Gson round trip, so the stored item and the caller's object never share state.
 * getCartItems and clearCart pick items by their location, area and table.
 */
package shared.platform.pos.ordering.data;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import shared.platform.pos.ordering.data.entity.CartItem;

/**
 * The cart: the items picked for each table (location, area, table) and not yet sent, kept in
 * memory by cart item id.
 */
public class CartManager {

    private static final Gson GSON = new Gson();
    /**
     * Insertion order is kept, and replacing an existing id keeps that item's original place.
     */
    private static final Map<String, CartItem> ITEMS = new LinkedHashMap<>();

    /** Stores the item, replacing the one with the same id. */
    public static synchronized void add(CartItem item) {
        ITEMS.put(item.getId(), GSON.fromJson(GSON.toJson(item), CartItem.class));
    }

    /**
     * A copy of the stored item, or null: a screen that edits it and leaves without adding it
     * back leaves the cart as it was.
     */
    public static synchronized CartItem getCartItem(String cartItemId) {
        CartItem item = ITEMS.get(cartItemId);
        return item == null ? null : GSON.fromJson(GSON.toJson(item), CartItem.class);
    }

    public static synchronized List<CartItem> getCartItems(String locationId, String areaName, String tableId) {
        List<CartItem> items = new ArrayList<>();
        for (CartItem item : ITEMS.values()) {
            if (isOfTable(item, locationId, areaName, tableId)) {
                // The stored items themselves are returned, not copies, so changes made to them
                // reach the cart.
                items.add(item);
            }
        }
        return items;
    }

    public static synchronized void clearCart(String locationId, String areaName, String tableId) {
        // removeIf on the values view removes the matching entries from the map itself.
        ITEMS.values().removeIf(new Predicate<CartItem>() {
            @Override
            public boolean test(CartItem item) {
                return isOfTable(item, locationId, areaName, tableId);
            }
        });
    }

    private static boolean isOfTable(CartItem item, String locationId, String areaName, String tableId) {
        // String.valueOf turns null into "null". A null table id therefore matches items whose
        // table id is also null, and the comparison never throws.
        return String.valueOf(item.getLocationId()).equals(String.valueOf(locationId))
                && String.valueOf(item.getAreaName()).equals(String.valueOf(areaName))
                && String.valueOf(item.getTableId()).equals(String.valueOf(tableId));
    }
}

/*
 * Keeps one process-wide table list: load replaces it with the back-end's reply, and getTables
 * filters it by account. Until a load succeeds the list is empty, so getTables returns nothing.
 */
package lib.pos.app.core.local;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import lib.pos.app.core.local.table.DiningTable;
import lib.pos.network.ApiService;

/**
 * The dining tables, loaded from the back-end once after sign-in and kept in memory.
 */
public class TableRepository {

    /**
     * volatile, so a list set on one thread is seen by readers on others. This class only ever
     * replaces the list whole.
     */
    private static volatile List<DiningTable> tables = new ArrayList<>();

    /** Fetches the signed-in account's tables and keeps them. */
    public static Completable load(String token) {
        return ApiService.<List<DiningTable>>get("/tables", token, new TypeToken<List<DiningTable>>() {}.getType())
                .doOnSuccess(new Consumer<List<DiningTable>>() {
                    @Override
                    public void accept(List<DiningTable> loaded) {
                        // Runs before the Completable completes, so a caller chained after load
                        // sees the new tables. A failed load keeps the old list.
                        tables = loaded;
                    }
                })
                .ignoreElement();
    }

    /** The loaded tables of the account, in the back-end's order. */
    public static List<DiningTable> getTables(String accountId) {
        List<DiningTable> found = new ArrayList<>();
        for (DiningTable table : tables) {
            if (table.getAccountId().equals(accountId)) {
                found.add(table);
            }
        }
        return found;
    }
}

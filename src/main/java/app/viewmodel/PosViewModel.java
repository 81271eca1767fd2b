/*
 * Holds the menu screen's state in LiveData, so fragments observing from the same activity share
 * the same values. The constructor starts one menu load on an io thread and delivers the result on
 * the main thread into categories. If that load fails, the repository's current menu is used
 * instead. The selection and keyword are plain setters for the fragments to write and observe.
 * getProducts and searchProducts work on whatever categories holds when called, and onCleared
 * disposes the load.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.data.product.ProductCategory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import lib.kit.core.base.session.SessionManager;
import lib.kit.core.base.session.model.Session;
import shared.platform.pos.ordering.data.ProductRepository;
import shared.platform.pos.ordering.data.entity.Product;

/**
 * The menu screen's state, shared by the category and product fragments of one activity: the
 * menu's categories, the selected category and product, and the search keyword.
 */
public class PosViewModel extends AndroidViewModel {

    private final MutableLiveData<List<ProductCategory>> categories = new MutableLiveData<>();
    private final MutableLiveData<ProductCategory> selectedCategory = new MutableLiveData<>();
    private final MutableLiveData<Product> selectedProduct = new MutableLiveData<>();
    private final MutableLiveData<String> searchKeyword = new MutableLiveData<>();
    /**
     * Kept so onCleared can stop the load.
     */
    private final Disposable loading;

    /** Loads the menu from the back-end; when that fails, the menu loaded before is shown. */
    public PosViewModel(@NonNull Application application) {
        super(application);
        Session session = SessionManager.getInstance().getSession();
        // With no session, a null token is passed to the load.
        loading = ProductRepository.load(session == null ? null : session.getToken())
                .onErrorReturn(new Function<Throwable, List<ProductCategory>>() {
                    @Override
                    public List<ProductCategory> apply(Throwable error) {
                        // On any load error, whatever ProductRepository.getMenu returns becomes
                        // the menu delivered below.
                        return ProductRepository.getMenu();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ProductCategory>>() {
                    @Override
                    public void accept(List<ProductCategory> menu) {
                        // observeOn puts this on the main thread, which setValue requires.
                        categories.setValue(menu);
                    }
                });
    }

    public LiveData<List<ProductCategory>> getCategories() {
        return categories;
    }

    public LiveData<ProductCategory> getSelectedCategory() {
        return selectedCategory;
    }

    /**
     * Like the other setters here, this uses setValue, so it must be called on the main thread.
     */
    public void selectCategory(ProductCategory category) {
        selectedCategory.setValue(category);
    }

    /** The product last tapped; the screen hosting the menu opens it. */
    public LiveData<Product> getSelectedProduct() {
        return selectedProduct;
    }

    public void selectProduct(Product product) {
        selectedProduct.setValue(product);
    }

    public LiveData<String> getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String keyword) {
        searchKeyword.setValue(keyword);
    }

    /** Every product of the menu, category by category. */
    public List<Product> getProducts() {
        List<Product> products = new ArrayList<>();
        // Before the load delivers, categories is null and the result is an empty list.
        if (categories.getValue() != null) {
            for (ProductCategory category : categories.getValue()) {
                // Products come category by category, in the order the categories were delivered.
                products.addAll(category.getProducts());
            }
        }
        return products;
    }

    /** The products whose name contains the keyword, ignoring case. */
    public List<Product> searchProducts(String keyword, List<Product> products) {
        // The keyword must not be null. Both sides are lowercased with Locale.ROOT, so "Tea"
        // matches "Iced tea". An empty keyword matches every product.
        String wanted = keyword.toLowerCase(Locale.ROOT);
        List<Product> found = new ArrayList<>();
        for (Product product : products) {
            if (product.getName().toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(product);
            }
        }
        return found;
    }

    @Override
    protected void onCleared() {
        // Stops the load if it is still running, so no result is delivered after the model is
        // cleared.
        loading.dispose();
    }
}

/*
 * Shows products in a three-column vertical grid, fed by the PosViewModel shared by the activity.
 * Two observers write into the same adapter. A change of the selected category shows that
 * category's products, and a change of the search keyword shows search results over all products.
 * Whichever of the two changes last decides what the grid shows. A product tap is passed to
 * selectProduct.
 */
package app.order.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.view.product.OnProductClickListener;

import app.adapter.ProductItemAdapter;
import shared.platform.pos.ordering.data.entity.Product;
import app.data.product.ProductCategory;
import app.viewmodel.PosViewModel;
import app.viewmodel.PosViewModelFactory;

import java.util.List;

public class ProductItemFragment extends Fragment {
    /**
     * Takes no arguments, because all data comes from the shared ViewModel.
     */
    public static ProductItemFragment newInstance() {
        return new ProductItemFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_product_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same activity-scoped ViewModel the category fragment uses, so a category chosen there
        // reaches the observer below.
        final PosViewModel productViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity(),
                new PosViewModelFactory(requireActivity().getApplication())).get(PosViewModel.class);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.product_item_recycler_view);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(manager);

        // Starts with null items until the first category or keyword arrives.
        final ProductItemAdapter productItemAdapter = new ProductItemAdapter(null, new OnProductClickListener() {
            @Override
            public void onProductClick(Product product) {
                productViewModel.selectProduct(product);
            }
        });
        recyclerView.setAdapter(productItemAdapter);

        productViewModel.getSelectedCategory().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<ProductCategory>() {
            @Override
            public void onChanged(ProductCategory category) {
                // Replaces whatever search result was on screen with the selected category's
                // products.
                productItemAdapter.setItems(category.getProducts());
            }
        });

        productViewModel.getSearchKeyword().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<String>() {
            @Override
            public void onChanged(String keyword) {
                // Searches across getProducts(), not only the products of the selected category.
                List<Product> products = productViewModel.searchProducts(keyword, productViewModel.getProducts());

                // An empty result clears the grid by passing null and shows a short toast. Any
                // other result replaces the grid items.
                if(products.size() == 0) {
                    productItemAdapter.setItems(null);
                    Toast.makeText(getActivity(), "No results found, please try again", Toast.LENGTH_SHORT).show();
                } else {
                    productItemAdapter.setItems(products);
                }
            }
        });
    }
}

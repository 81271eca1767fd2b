/*
 * Shows product categories in a two-row grid that scrolls sideways, and pushes the chosen category
 * into the PosViewModel shared by the activity. The optional id list given to newInstance is kept
 * in the fragment arguments and read again on every category update, so the shown list can be
 * narrowed and reordered. Each update rebuilds the categories field, hands it to the adapter and
 * selects its first entry. A tap selects the category at the tapped position in that same field.
 */
package app.order.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.view.category.OnCategoryClickListener;

import app.adapter.ProductCategoryAdapter;
import app.data.product.ProductCategory;
import app.viewmodel.PosViewModel;
import app.viewmodel.PosViewModelFactory;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the id list and the category observer reads it
     * back.
     */
    private static final String ARG_PRODUCT_CATEGORY_ID_LIST = "arg.productCategoryIdList";

    private ProductCategoryAdapter productCategoryAdapter;
    private RecyclerView productCategoryView;

    /**
     * List currently shown by the adapter. Click positions index into it, so it must always hold
     * the same items as the adapter.
     */
    private List<ProductCategory> categories;

    /**
     * A null list is stored as is and later means every category is shown. An empty list matches
     * nothing, so no category is shown.
     */
    public static ProductCategoryFragment newInstance(ArrayList<String> productCategoryIdList) {
        ProductCategoryFragment fragment = new ProductCategoryFragment();
        Bundle args = new Bundle();
        {
            args.putStringArrayList(ARG_PRODUCT_CATEGORY_ID_LIST, productCategoryIdList);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_product_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewModel is scoped to the activity, so the fragments of one activity share one
        // PosViewModel and its selected category.
        PosViewModel productViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity(),
                new PosViewModelFactory(requireActivity().getApplication())).get(PosViewModel.class);

        productCategoryView = view.findViewById(R.id.product_category_recycler_view);

        // Two spans with horizontal orientation give two rows that scroll sideways.
        GridLayoutManager gridLayout = new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false);
        productCategoryView.setLayoutManager(gridLayout);

        // The adapter starts with no items. The position passed to the click listener indexes into
        // the categories field that the observer fills.
        productCategoryAdapter = new ProductCategoryAdapter(null, new OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, int position) {
                productViewModel.selectCategory(categories.get(position));
            }
        });
        productCategoryView.setAdapter(productCategoryAdapter);

        productViewModel.getCategories().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<ProductCategory>>() {
            @Override
            public void onChanged(List<ProductCategory> categories) {
                // A fresh list is built on each update. In the branch without an id list it is
                // replaced by the list delivered by the LiveData itself.
                ProductCategoryFragment.this.categories = new ArrayList<>();

                // Without an id list all categories are shown, else only the listed ones in list order.
                List<String> productCategoryIdList = getArguments().getStringArrayList(ARG_PRODUCT_CATEGORY_ID_LIST);
                if(productCategoryIdList == null) {
                    ProductCategoryFragment.this.categories = categories;
                } else {
                    // The outer loop runs over the ids, so the id list decides the order. For
                    // example, ids [B, A] over categories [A, B, C] give [B, A]. An id with no
                    // match is skipped, and an id listed twice adds its category twice.
                    for(String productCategoryId : productCategoryIdList) {
                        for(ProductCategory category : categories) {
                            if(productCategoryId.equals(category.getId())) {
                                ProductCategoryFragment.this.categories.add(category);
                            }
                        }
                    }
                }

                productCategoryAdapter.setItems(ProductCategoryFragment.this.categories);
                // Runs on every update, so each refresh resets the selection to the first shown
                // category. An empty result selects nothing and leaves the earlier selection in
                // place.
                if (!ProductCategoryFragment.this.categories.isEmpty()) {
                    productViewModel.selectCategory(ProductCategoryFragment.this.categories.get(0));
                }
            }
        });
    }
}

/*
 * Decides once, in the constructor, which tabs exist and builds their fragments. getItem, getCount
 * and getPageTitle then read two parallel lists, which add keeps in step so the title at index i
 * always belongs to the page at index i. MenuFragment, nested here, shares the activity's
 * PosViewModel for its search keyword and product selection. It turns a selected product into a
 * ProductItemActivity launch.
 */
package lib.pos.app.core.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.activity.ProductItemActivity;

import java.util.ArrayList;
import java.util.List;

import app.order.detail.CustomerDetailsFragment;
import app.order.detail.ProductCategoryFragment;
import app.order.detail.ProductItemFragment;
import app.order.detail.SalesDetailFragment;
import app.order.detail.SalesDetailFragment2;
import app.viewmodel.PosViewModel;
import app.viewmodel.PosViewModelFactory;
import lib.pos.app.core.api.model.OrderType;
import shared.platform.pos.ordering.data.entity.Product;

/**
 * The order screen's tabs: MENU to add items while the order is open (not from sales history),
 * ORDER with the sale's lines (SalesDetailFragment for a live order, SalesDetailFragment2
 * otherwise) and, when there is a sale, DETAILS with its customer and delivery.
 * The fragments are located by the store, named by the area; the cart is keyed by the account.
 * No tab takes the remark, order source, delivery type, custom sales type or cart flag the screen
 * also passes.
 */
public class OrderPagerAdapter extends FragmentPagerAdapter {

    /**
     * Filled only through add in the constructor and never changed afterwards, so the tab count
     * stays fixed for the adapter's life.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();

    public OrderPagerAdapter(FragmentManager fragmentManager, Context context, String accountId, String storeId,
                             String areaName, String tableName, String salesNo, OrderType orderType, String remark,
                             String salesStatus, String orderSource, String deliveryType, String customSalesType,
                             boolean hasItemInCart, boolean isFromSalesHistory) {
        // Only the visible tab is resumed; the other tabs' fragments stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // MENU appears only when the screen is not opened from sales history and the status is
        // null or "open" in any letter case. Example: status "OPEN" with a sales number gives
        // MENU, ORDER and DETAILS. Status "closed" gives ORDER and DETAILS. A new order with a
        // null status and a null salesNo gives MENU and ORDER.
        if (!isFromSalesHistory && (salesStatus == null || "open".equalsIgnoreCase(salesStatus))) {
            add("MENU", MenuFragment.newInstance(accountId, areaName, tableName));
        }
        // Only LIVE_ORDER picks SalesDetailFragment; every other type, null included, gets
        // SalesDetailFragment2.
        if (orderType == OrderType.LIVE_ORDER) {
            add("ORDER", SalesDetailFragment.newInstance(storeId, areaName, areaName, tableName, orderType, salesNo,
                    isFromSalesHistory));
        } else {
            add("ORDER", SalesDetailFragment2.newInstance(storeId, areaName, areaName, tableName, orderType, salesNo,
                    isFromSalesHistory));
        }
        // With a null salesNo the adapter ends with one or two tabs, so positions beyond ORDER do
        // not exist.
        if (salesNo != null) {
            add("DETAILS", CustomerDetailsFragment.newInstance(storeId, areaName, tableName, orderType, salesNo));
        }
    }

    /**
     * The only way entries are added, which keeps titles and pages the same length and in the same
     * order.
     */
    private void add(String title, Fragment page) {
        titles.add(title);
        pages.add(page);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns a fragment built up front instead of creating one on demand.
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
        // position yet. After the activity is recreated, the restored fragments are used and the
        // ones built here go unused.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles are the fixed strings passed to add, not string resources.
        return titles.get(position);
    }

    /**
     * The menu (a search, categories above, their products below); a searched keyword lists the
     * matching products, and a tapped product opens ProductItemActivity for this table, whose cart
     * is keyed by account, area and table.
     */
    public static class MenuFragment extends Fragment {

        /**
         * The three strings go into the arguments Bundle rather than fields, so they survive the
         * system recreating the fragment.
         */
        static MenuFragment newInstance(String accountId, String areaName, String tableName) {
            Bundle args = new Bundle();
            args.putString("accountId", accountId);
            args.putString("areaName", areaName);
            args.putString("tableName", tableName);
            MenuFragment fragment = new MenuFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_order_menu, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            // After recreation the child fragment manager restores both children itself, so they
            // are put in place only the first time.
            if (savedInstanceState == null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.menu_category_container, ProductCategoryFragment.newInstance(null))
                        .replace(R.id.menu_product_container, ProductItemFragment.newInstance())
                        .commit();
            }
            // Scoped to the activity rather than this fragment, so any fragment of the same
            // activity that asks for PosViewModel gets this instance, along with its keyword and
            // selection.
            PosViewModel viewModel = new ViewModelProvider(requireActivity(),
                    new PosViewModelFactory(requireActivity().getApplication())).get(PosViewModel.class);
            ((SearchView) view.findViewById(R.id.menu_search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // SearchView does not submit a blank or all-space query, so such a query never
                    // reaches this callback. Returning false keeps SearchView's default handling,
                    // which hides the keyboard.
                    viewModel.setSearchKeyword(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone does not search; only a submitted query changes the keyword.
                    return false;
                }
            });
            // The selection is cleared once handled, so coming back to the tab does not reopen it.
            viewModel.getSelectedProduct().observe(getViewLifecycleOwner(), new Observer<Product>() {
                @Override
                public void onChanged(Product product) {
                    // The reset below may come back here as null, and this check ignores it.
                    if (product != null) {
                        viewModel.selectProduct(null);
                        // The account, area and table come from the saved arguments, so they are
                        // still present after recreation.
                        Bundle args = requireArguments();
                        ProductItemActivity.startWithProduct(requireContext(), args.getString("accountId"),
                                args.getString("areaName"), args.getString("tableName"), product.getId());
                    }
                }
            });
        }
    }
}

/*
 * Drives the product category and product item fragments together inside a bare AppCompatActivity,
 * against a TestBackend that is signed in as "cashier" before each test and stopped after it. The
 * open helper hosts both fragments, waits until categories have loaded, and returns the
 * activity-scoped PosViewModel, which the tests use to set a search keyword and read the
 * selection. The names helper forces a layout so that every row is bound before its text is read.
 * The tests cover the full menu, a given category list and its order, search, selection, an empty
 * result, and a refused load after the menu was already kept.
 */
package app.order.detail;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obtevia.xilnex.fnbgo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.viewmodel.PosViewModel;
import app.viewmodel.PosViewModelFactory;
import lib.kit.core.base.session.SessionManager;
import lib.kit.core.base.session.model.Session;
import shared.platform.pos.ordering.data.ProductRepository;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ProductMenuTest {

    private TestBackend backend;
    private RecyclerView categoryView;
    private RecyclerView productView;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        backend.signIn("cashier");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Hosts both fragments in one activity and waits for the menu's categories. */
    private PosViewModel open(ArrayList<String> categoryIds) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Both fragments go into the same container in one commitNow, so their views exist when
        // this returns and findViewById on the host reaches both recycler views.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ProductCategoryFragment.newInstance(categoryIds))
                .add(android.R.id.content, ProductItemFragment.newInstance())
                .commitNow();
        categoryView = host.findViewById(R.id.product_category_recycler_view);
        productView = host.findViewById(R.id.product_item_recycler_view);
        // Categories load asynchronously, so waiting for a non-empty adapter means the menu has
        // arrived before any assertion runs; a null id list means every category is shown.
        TestBackend.idleUntil(() -> categoryView.getAdapter().getItemCount() > 0);
        // Using the host as the owner yields the activity-scoped model. The tests drive it with
        // setSearchKeyword and read it with getSelectedProduct, and expect the item fragment to
        // follow it.
        return new ViewModelProvider(host, new PosViewModelFactory(host.getApplication())).get(PosViewModel.class);
    }

    private static List<String> names(RecyclerView view) {
        // An exact 1600 by 1600 measure and layout make the RecyclerView bind its rows. Without
        // it, findViewHolderForAdapterPosition returns null and the cast below throws, so every
        // row must fit in that area.
        int spec = View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 1600, 1600);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            // Each row's itemView is cast straight to TextView, so a row must be a single text
            // view.
            names.add(((TextView) view.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheMenuSearchesItAndSelects() {
        PosViewModel model = open(null);
        assertEquals(asList("Mains", "Drinks", "Chef's table"), names(categoryView));
        assertEquals(asList("Nasi Lemak", "Fried Rice", "Market Fish"), names(productView));

        // Clicking the second category, Drinks, replaces the item list with that category's
        // products.
        categoryView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(asList("Iced Lemon Tea", "Teh Tarik"), names(productView));

        // The expected result shows the keyword matching regardless of case and across categories,
        // not only within Drinks: "ICE" hits both "Fried Rice" and "Iced Lemon Tea".
        model.setSearchKeyword("ICE");
        assertEquals(asList("Fried Rice", "Iced Lemon Tea"), names(productView));
        // Position 1 of the searched list is "Iced Lemon Tea", and the model must report its id as
        // "P4".
        productView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("P4", model.getSelectedProduct().getValue().getId());

        // A keyword that matches nothing empties the list and raises the no-results toast.
        model.setSearchKeyword("pizza");
        assertEquals(0, productView.getAdapter().getItemCount());
        assertEquals("No results found, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsOnlyTheGivenCategoriesInTheirOrder() {
        // Ids given as C2 then C1 are shown in that order, and the item list follows the first of
        // them, C2.
        open(new ArrayList<>(asList("C2", "C1")));
        assertEquals(asList("Drinks", "Mains"), names(categoryView));
        assertEquals(asList("Iced Lemon Tea", "Teh Tarik"), names(productView));
    }

    @Test
    public void showsTheKeptMenuWhenTheBackEndRefuses() {
        // Loads the menu once with the valid token so the repository keeps it, waits until product
        // P7 is present, then saves a token the backend refuses.
        ProductRepository.load(SessionManager.getInstance().getSession().getToken()).subscribe();
        TestBackend.idleUntil(() -> ProductRepository.getProduct("P7") != null);
        Session stale = SessionManager.getInstance().getSession();
        stale.setToken("stale");
        SessionManager.getInstance().save(stale);

        // Opening now fails at the backend, yet the categories must still come from the menu the
        // repository kept.
        open(null);
        assertEquals(asList("Mains", "Drinks", "Chef's table"), names(categoryView));
    }
}

/*
 * Builds a plain list from the shipping_providers string array, minus the order's current
 * provider. A tap posts the sale number and the chosen provider, with the session token, to
 * /delivery/provider. Success dismisses the dialog and then calls the listener. Failure shows
 * ApiError's message in a toast and leaves the dialog open for another pick. Pending requests sit
 * in a CompositeDisposable that onStop clears, so a result that arrives after the dialog stops is
 * dropped.
 */
package ext.kit.food.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.obtevia.xilnex.fnbgo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import lib.kit.core.base.session.model.Session;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.order.model.OrderItem;
import lib.pos.network.ApiService;

/**
 * Lists the shipping providers other than the sale's own; the one picked is saved as the sale's
 * provider at the back-end, and then the listener hears of it.
 */
public class ShippingProviderDialog extends AppCompatDialog {

    public interface OnProviderChangedListener {
        void onProviderChanged();
    }

    /**
     * Uses clear rather than dispose, so the container still accepts new requests if the dialog is
     * shown again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ShippingProviderDialog(Context context, Session session, OrderItem order, OnProviderChangedListener listener) {
        super(context);
        setTitle(R.string.shipping_provider_dialog_title);

        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and remove
        // would throw on it.
        List<String> providers = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.shipping_providers)));
        // Removes only the first match, and leaves the list unchanged if the order's provider is
        // not in the array. Example: [A, B, C] with provider B shows A and C, so tapping position
        // 1 picks C.
        providers.remove(order.getShippingProvider());

        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, providers));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> body = new HashMap<>();
                body.put("salesNo", order.getSalesNo());
                // The position indexes the filtered list, the same list the adapter shows.
                body.put("shippingProvider", providers.get(position));
                disposables.add(ApiService.send("/delivery/provider", session.getToken(), body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action() {
                            @Override
                            public void run() {
                                dismiss();
                                listener.onProviderChanged();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                Toast.makeText(context, ApiError.from(context, e).getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }));
            }
        });
        setContentView(list);
    }

    /**
     * A dialog stops when it is dismissed, so closing it mid-request drops that request's
     * callbacks.
     */
    @Override
    protected void onStop() {
        disposables.clear();
        super.onStop();
    }
}

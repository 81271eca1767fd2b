/*
 * Takes payment for one sale, identified by the sales number in the starting intent. onCreate
 * fetches the sale, maps it to an OrderItem, stores its total and only then enables the pay
 * button. pay parses the typed amount, refuses anything below the total, records the payment and
 * passes table, paid amount and total to PaymentSummaryActivity before finishing. Both requests
 * share one CompositeDisposable, disposed in onDestroy, and both report failures through
 * showError.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obtevia.xilnex.fnbgo.R;
import com.obtevia.xilnex.fnbgo.app.AppConfig;

import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import lib.pos.app.core.api.model.SaleDto;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.api.service.OrderApi;
import lib.pos.app.core.order.mapper.SaleMapper;
import lib.pos.app.core.order.model.OrderItem;
import lib.pos.ui.DialogHelper;

/**
 * Takes payment for one sale: shows its total, takes the paid amount, refuses less than the total,
 * records the payment at the back-end, then shows the change on PaymentSummaryActivity.
 */
public class PaymentActivity extends BaseActivity {

    /**
     * Holds both requests so onDestroy can cancel them together.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private String tableName;
    private String salesNo;
    /**
     * Stays 0 until the sale loads; the pay button is off until then.
     */
    private double total;
    private EditText paidAmountEdit;
    private Button payButton;

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static void start(Context context, String tableName, String salesNo) {
        context.startActivity(new Intent(context, PaymentActivity.class)
                .putExtra("table_name_extra", tableName)
                .putExtra("sales_no_extra", salesNo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        setTitle(R.string.action_bar_title_payment);
        tableName = getIntent().getStringExtra("table_name_extra");
        salesNo = getIntent().getStringExtra("sales_no_extra");

        final TextView totalText = findViewById(R.id.payment_total_text);
        paidAmountEdit = findViewById(R.id.paid_amount_edit_text);
        payButton = findViewById(R.id.btn_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

        // The button stays off until the sale's total is known.
        subscriptions.add(OrderApi.getSale(getCredential().getToken(), salesNo)
                .map(new Function<SaleDto, OrderItem>() {
                    @Override
                    public OrderItem apply(SaleDto sale) {
                        // map sits before subscribeOn, so the mapping runs on the io thread, not
                        // the main one.
                        return SaleMapper.getInstance().map(sale);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OrderItem>() {
                    @Override
                    public void accept(OrderItem sale) {
                        total = sale.getTotalPrice();
                        // For example, a total of 12.5 shows as the currency followed by "12.50".
                        totalText.setText(String.format(Locale.US, "%s %.2f", AppConfig.getCurrency(PaymentActivity.this), total));
                        // Enabling here and nowhere earlier keeps pay from comparing against the
                        // unloaded total of 0.
                        payButton.setEnabled(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        showError(throwable);
                    }
                }));
    }

    private void pay() {
        double paid;
        try {
            // parseDouble ignores surrounding spaces; empty or non-numeric text throws
            // NumberFormatException.
            paid = Double.parseDouble(paidAmountEdit.getText().toString());
        } catch (NumberFormatException e) {
            // -1 falls below any total of zero or more, so bad input fails the check: "abc" gives
            // -1, below 12.50, which shows the error.
            paid = -1;
        }
        // An exact amount passes, so paying 12.50 on a 12.50 total leaves zero change.
        if (paid < total) {
            paidAmountEdit.setError(getString(R.string.payment_amount_too_low));
            return;
        }
        // A final copy is needed because the anonymous Action below reads it.
        final double paidAmount = paid;
        // Disabled while the request runs so a second tap cannot send a second payment.
        payButton.setEnabled(false);
        subscriptions.add(OrderApi.paySale(getCredential().getToken(), salesNo, paidAmount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        // A null table name becomes "". The summary gets both paid amount and
                        // total so it can work out the change, for example 20.00 paid on 12.50
                        // gives 7.50.
                        startActivity(new Intent(PaymentActivity.this, PaymentSummaryActivity.class)
                                .putExtra("table_name_extra", tableName == null ? "" : tableName)
                                .putExtra("paid_amount_extra", paidAmount)
                                .putExtra("sales_total_extra", total));
                        // Finishing means back from the summary does not return to this sale's
                        // payment.
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Re-enabled on failure so the payment can be retried.
                        payButton.setEnabled(true);
                        showError(e);
                    }
                }));
    }

    private void showError(Throwable throwable) {
        // Unauthorized errors go back to sign-in through handleCommonError; any other error shows
        // its message in an alert.
        ApiError error = ApiError.from(this, throwable);
        if (!handleCommonError(error)) {
            DialogHelper.createAlert(this, null, error.getMessage(), true, getString(R.string.general_dismiss), null).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposal cancels any request still running, so its callbacks do not touch this destroyed
        // screen.
        subscriptions.dispose();
    }
}

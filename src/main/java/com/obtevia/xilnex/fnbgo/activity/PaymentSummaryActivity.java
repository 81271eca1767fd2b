/*
 * Shows the amount paid and the change due for a finished sale, then returns to the main screen.
 * onCreate reads the table name, paid amount and sales total from the intent extras. When a table
 * is given, it adds the table to the action bar title. Both amounts are formatted with the
 * configured currency to two decimals. The end-payment button starts MainActivity, and back is
 * blocked with a toast.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.obtevia.xilnex.fnbgo.R;

import java.util.Locale;

public class PaymentSummaryActivity extends BaseActivity implements View.OnClickListener {

	private String tableName;
	private double paidAmount;
	private double salesTotal;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_summary);

		final String currency = com.obtevia.xilnex.fnbgo.app.AppConfig.getCurrency(this);

		final Bundle extras = getIntent().getExtras();
		// Without extras, both amounts stay 0.0, giving a change of 0.
		if (extras != null) {
			tableName = extras.getString("table_name_extra");
			paidAmount = extras.getDouble("paid_amount_extra");
			salesTotal = extras.getDouble("sales_total_extra");
		}

		// Setup ActionBar
		if (getSupportActionBar() != null) {
			ActionBar ab = getSupportActionBar();
			// A missing or empty table name gives the plain title, without the bracketed suffix.
			if (tableName == null || tableName.isEmpty()) {
				ab.setTitle(getString(R.string.action_bar_title_payment));
			} else {
				ab.setTitle(getString(R.string.action_bar_title_payment) + " [" + tableName + "]");
			}
		}

		final TextView textPaid = findViewById(R.id.paid_amount_text);
		final TextView textChange = findViewById(R.id.change_text);

		final Button button = findViewById(R.id.btn_end_payment);
		button.setOnClickListener(this);

		// Paid 50.00 against a total of 42.50 gives a change of 7.50, shown after the currency; a
		// paid amount below the total throws instead.
		final double change = paidAmount - salesTotal;

		if (change < 0f) {
			throw new IllegalArgumentException("'changes' cannot less than 0");
		}

		textPaid.setText(String.format(Locale.US, "%s %.2f", currency, paidAmount));
		textChange.setText(String.format(Locale.US, "%s %.2f", currency, change));
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.btn_end_payment:
				MainActivity.start(this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		Toast.makeText(this, "Please click the dismiss button", Toast.LENGTH_SHORT).show();
	}
}

/*
 * Test screen with buttons for creating order subscriptions and for stopping record reads. The two
 * create buttons each construct an OrderSubscription with fixed arguments; one uses a fixed first
 * value and the other a fresh random UUID. The stop button and onDestroy both dispose the shared
 * composite.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obtevia.xilnex.fnbgo.R;

import shared.common.store.core.entity.order.subscription.OrderSubscription;

import io.reactivex.disposables.CompositeDisposable;

import java.util.UUID;

public class PlaygroundActivity extends AppCompatActivity {

	private CompositeDisposable disposables = new CompositeDisposable();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playground);

		TextView text = findViewById(R.id.text);
		Button btnCreateSubscription = findViewById(R.id.btn_create_record);
		Button btnCreateSubscriptionRnd = findViewById(R.id.btn_create_random_record);
		Button btnRead = findViewById(R.id.btn_read_record);
		Button btnStop = findViewById(R.id.btn_stop_read_record);

		btnCreateSubscription.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				OrderSubscription subscription = new OrderSubscription(
						"9000",
						"4293",
						"1",
						"pickup_time",
						"message_token",
						false);
			}
		});

		btnCreateSubscriptionRnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// A new random UUID on each click gives each built subscription a distinct first
				// argument.
				String uuid = UUID.randomUUID().toString();

				OrderSubscription subscription = new OrderSubscription(
						uuid,
						"4293",
						"1",
						"pickup_time",
						"message_token",
						false);
			}
		});

		btnRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

			}
		});

		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A disposed composite also disposes anything added to it later, so after Stop it
				// cannot hold a live subscription again.
				disposables.dispose();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		disposables.dispose();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

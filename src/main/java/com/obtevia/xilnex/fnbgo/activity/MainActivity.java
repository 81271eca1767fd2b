/*
 * The home screen: it places ThirdPartyOrdersFragment in its container on first creation and opens
 * the pre-order and out-of-stock screens from its options menu.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.obtevia.xilnex.fnbgo.R;

import app.order.detail.ThirdPartyOrdersFragment;

/**
 * The home screen: the third-party orders, with the pre-orders and out-of-stock screens in its menu.
 */
public class MainActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On re-creation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ThirdPartyOrdersFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not handled here go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_pre_orders:
                PreOrderListActivity.start(this);
                return true;
            case R.id.action_out_of_stock:
                OutOfStockActivity.start(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

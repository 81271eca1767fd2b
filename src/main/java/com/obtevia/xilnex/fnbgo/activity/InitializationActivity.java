package com.obtevia.xilnex.fnbgo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtevia.xilnex.fnbgo.R;

/**
 * Loads what the store's screens need after sign-in, then opens the home screen.
 */
public class InitializationActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, InitializationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialization);
        MainActivity.start(this);
        finish();
    }
}

/*
 * After sign-in, loads the menu and the tables in parallel on an io thread, then opens
 * MainActivity and closes itself. A failure goes first to handleCommonError, which sends
 * unauthorized errors back to sign-in. Any other error shows an alert whose button runs load
 * again. The subscription is kept so onDestroy can dispose it.
 */
package com.obtevia.xilnex.fnbgo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obtevia.xilnex.fnbgo.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.local.TableRepository;
import lib.pos.ui.DialogHelper;
import shared.platform.pos.ordering.data.ProductRepository;

/**
 * Loads what the store's screens need after sign-in, then opens the home screen.
 */
public class InitializationActivity extends BaseActivity {

    /**
     * Replaced by each retry; only the latest subscription is disposed.
     */
    private Disposable loading;

    public static void start(Context context) {
        context.startActivity(new Intent(context, InitializationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialization);
        load();
    }

    /**
     * Loads the store's menu and the account's tables, then opens the home screen; a failure
     * offers to try again.
     */
    private void load() {
        // Needs a signed-in session, since getCredential's result is used without a null check.
        String token = getCredential().getToken();
        // mergeArray runs both loads and completes when both complete, failing on the first error.
        // ignoreElement drops the menu value because only completion matters here.
        loading = Completable.mergeArray(ProductRepository.load(token).ignoreElement(), TableRepository.load(token))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        // MainActivity is started before this screen finishes, so this screen is
                        // not left behind it.
                        MainActivity.start(InitializationActivity.this);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ApiError error = ApiError.from(InitializationActivity.this, throwable);
                        if (!handleCommonError(error)) {
                            // The alert's button calls load again, which starts a new subscription
                            // and replaces loading.
                            DialogHelper.createAlert(InitializationActivity.this, getString(R.string.initialization_menu_failed),
                                    error.getMessage(), false, getString(R.string.initialization_try_again),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            load();
                                        }
                                    }).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending load, so its callbacks cannot reach a destroyed screen.
        loading.dispose();
        super.onDestroy();
    }
}

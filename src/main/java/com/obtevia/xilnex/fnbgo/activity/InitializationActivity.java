package com.obtevia.xilnex.fnbgo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obtevia.xilnex.fnbgo.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import lib.pos.app.core.api.service.ApiError;
import lib.pos.app.core.local.TableRepository;
import lib.pos.app.core.settings.AppSettings;
import lib.pos.ui.DialogHelper;

/**
 * Loads what the store's screens need after sign-in (the account's tables), then opens the home
 * screen; a failed load offers to try again.
 */
public class InitializationActivity extends BaseActivity {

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

    private void load() {
        AppSettings.getInstance().setAccountId(getCredential().getAccountId());
        String token = getCredential().getToken();
        loading = Completable.mergeArray(TableRepository.load(token))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    MainActivity.start(this);
                    finish();
                }, error -> {
                    ApiError apiError = ApiError.from(this, error);
                    if (!handleCommonError(apiError)) {
                        DialogHelper.createAlert(this, null, apiError.getMessage(), false,
                                getString(R.string.general_retry), (dialog, which) -> load()).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loading.dispose();
    }
}

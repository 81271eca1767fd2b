/*
 * Builds a new PosViewModel from the stored Application each time ViewModelProvider asks. The
 * requested class is used only to cast the result.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the menu's PosViewModel for an activity.
 */
public class PosViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;

    public PosViewModelFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return modelClass.cast(new PosViewModel(application));
    }
}

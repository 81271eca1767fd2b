/*
 * Base for fragments that need the host's context, the current session and the shared error
 * handling. The session comes from the SessionManager singleton, and errors go to the hosting
 * BaseActivity.
 */
package app.order.detail;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obtevia.xilnex.fnbgo.activity.BaseActivity;

import lib.kit.core.base.session.SessionManager;
import lib.kit.core.base.session.model.Session;
import lib.pos.app.core.api.service.ApiError;

/**
 * The base of the signed-in fragments: keeps the host's context once attached.
 */
public class BaseFragment extends Fragment {

    /**
     * Null until onAttach runs.
     */
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /** The signed-in user's session, or null. */
    public Session getSession() {
        return SessionManager.getInstance().getSession();
    }

    /** As BaseActivity.handleCommonError, for the hosting screen. */
    public boolean handleError(ApiError error) {
        // The host must be a BaseActivity or the cast fails. requireActivity throws when the
        // fragment is not attached.
        return ((BaseActivity) requireActivity()).handleCommonError(error);
    }
}

package app.order.detail;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import lib.kit.core.base.session.SessionManager;
import lib.kit.core.base.session.model.Session;

/**
 * The base of the signed-in fragments: keeps the host's context once attached.
 */
public class BaseFragment extends Fragment {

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
}

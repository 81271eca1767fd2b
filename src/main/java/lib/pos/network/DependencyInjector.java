package lib.pos.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the app-wide objects: the Volley queue every back-end call goes through, and the registry
 * of screens that are using them.
 */
public class DependencyInjector {

    static DependencyInjector instance;

    private final RequestQueue requestQueue;
    private final Registry registry = new Registry();

    private DependencyInjector() {
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized DependencyInjector getInstance(Context context) {
        if (instance == null) {
            instance = new DependencyInjector();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public Registry getRegistry() {
        return registry;
    }

    /**
     * The screens that hold the shared objects; a screen joins when it starts and leaves when it
     * is destroyed.
     */
    public static class Registry {

        private final Set<Object> members = new HashSet<>();

        public synchronized void inject(Object member) {
            members.add(member);
        }

        public synchronized void release(Object member) {
            members.remove(member);
        }
    }
}

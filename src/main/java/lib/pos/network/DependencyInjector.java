/*
 * Creates, on first request, the single holder of the Volley request queue and the screen
 * registry. ApiService reads the package-visible instance to enqueue every call.
 */
package lib.pos.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Holds the app-wide objects: the Volley queue every back-end call goes through, and the registry
 * that screens join and leave.
 */
public class DependencyInjector {

    static DependencyInjector instance;

    private final RequestQueue requestQueue;
    private final Registry registry = new Registry();

    private DependencyInjector() {
        // NoCache keeps no responses on disk or in memory, which matches ApiService's requests,
        // since they also turn caching off. start launches the queue's worker threads; without it,
        // added requests would never run.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /**
     * Synchronized so two threads asking at the same time still get one queue.
     */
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
     * Where a screen joins and leaves the shared objects. Screens reach those objects through
     * getInstance, so there is nothing to hand them and nothing is kept.
     */
    public static class Registry {

        public void inject(Object member) {
        }

        public void release(Object member) {
        }
    }
}

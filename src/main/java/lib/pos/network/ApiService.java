/*
 * Turns a back-end call into an RxJava Single. call builds a Volley request from the server
 * address in the settings, the path and an optional JSON body, and enqueues it on
 * DependencyInjector's queue only when the Single is subscribed. get and post then map the raw
 * text through Gson into the caller's type, while send drops the body and reports only success or
 * failure. Each request is tagged with the screen last set through setScreen, so a screen can
 * cancel its own calls.
 */
package lib.pos.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import lib.pos.app.core.settings.AppSettings;

/**
 * The one way to call the back-end: JSON over HTTP through the injector's Volley queue, at the
 * server address from the settings, with the session token as a bearer header.
 */
public class ApiService {

    public static final Gson GSON = new Gson();

    /**
     * Read when a call is built, not when it is subscribed, so a Single keeps the tag of the
     * screen that created it.
     */
    private static Object screen;

    /** Tags the calls made from now on with the screen in front, so its cancelAll(screen) cancels them. */
    public static void setScreen(Object frontScreen) {
        screen = frontScreen;
    }

    public static <T> Single<T> get(String path, String token, Type type) {
        return parse(call(Request.Method.GET, path, token, null), type);
    }

    public static <T> Single<T> post(String path, String token, Object body, Type type) {
        return parse(call(Request.Method.POST, path, token, body), type);
    }

    /** The answer's JSON read as the given type. */
    private static <T> Single<T> parse(Single<String> answer, final Type type) {
        return answer.map(new Function<String, T>() {
            @Override
            public T apply(String text) {
                // A body that does not match the type makes fromJson throw, and map turns that
                // into the Single's error.
                return GSON.<T>fromJson(text, type);
            }
        });
    }

    public static Completable send(String path, String token, Object body) {
        return call(Request.Method.POST, path, token, body).ignoreElement();
    }

    private static Single<String> call(int method, String path, final String token, Object body) {
        final String url = AppSettings.getInstance().getServerUrl() + path;
        // The URL and body are fixed when the Single is made, so a server address saved later
        // affects only calls built afterwards.
        final String json = body == null ? null : GSON.toJson(body);
        final Object tag = screen;
        // Each subscription sends its own request, so subscribing twice calls the back-end twice.
        return Single.<String>create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                JsonRequest<String> request = new JsonRequest<String>(method, url, json, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String text) {
                        emitter.onSuccess(text);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // tryOnError drops the error if the subscriber has already gone, instead
                        // of handing it to RxJava's global error handler.
                        emitter.tryOnError(error);
                    }
                }) {
                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        // The body is read as UTF-8 whatever charset the response's headers name.
                        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                                HttpHeaderParser.parseCacheHeaders(response));
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        if (token != null) {
                            headers.put("Authorization", "Bearer " + token);
                        }
                        return headers;
                    }
                };
                request.setTag(tag);
                request.setShouldCache(false);
                // A 10-second timeout and no retries, so a failed POST is never sent twice.
                request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
                // Reads the injector's instance field directly, so DependencyInjector.getInstance
                // must have run before the first subscription.
                DependencyInjector.instance.getRequestQueue().add(request);
                // Disposing the subscription cancels the request, and Volley then calls neither
                // listener.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        request.cancel();
                    }
                });
            }
        });
    }
}

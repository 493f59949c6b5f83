/*
 * Fetches raw bytes and strings over HTTP with Volley. requestBytes uses its own lazily created
 * queue. requestString first looks in the disk cache of the singleton's queue through
 * getCachedString, and only on a miss sends a TimedStringRequest, whose wrapped listeners forward
 * the result to the caller and cancel its per-request Timer. The singleton constructor stores the
 * context before getRequestQueue builds the queue, because the cache directory comes from that
 * context. Cached strings older than 60 minutes by server date are invalidated unless the caller
 * allows expired entries.
 */
package network.volley;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.HurlStack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.logging.CrashLogger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.NetworkResponse;
import com.android.volley.DefaultRetryPolicy;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class VolleyManager {


    /**
     * Uses method 0 (GET in Volley) and returns the body bytes unchanged, parsing cache headers so
     * the queue can store the response.
     */
    public static class ByteArrayRequest extends Request<byte[]> {

        private final Response.Listener<byte[]> listener;

        public ByteArrayRequest(String url, Response.Listener<byte[]> listener,
                                Response.ErrorListener errorListener) {
            super(0, url, errorListener);
            this.listener = listener;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response.data,
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            listener.onResponse(response);
        }
    }

    public static class TimedStringRequest extends StringRequest {

        /**
         * Status code of the parsed response; it is set on Volley's network thread and stays zero
         * until a response is parsed.
         */
        int statusCode;

        public TimedStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Timer timeoutTimer) {
            super(method, url, listener, errorListener);
            this.timeoutTimer = timeoutTimer;
        }

        /**
         * The same Timer that requestString's listeners cancel on a response or an error, which
         * drops the pending timeout task.
         */
        Timer timeoutTimer;

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            statusCode = response.statusCode;
            return super.parseNetworkResponse(response);
        }

        /**
         * Enqueues this request, then schedules a single 8-second timeout. On the main thread,
         * where Volley delivers, the timeout reports "time out" to errorListener and cancels this
         * request in the queue, unless a response has been delivered by then.
         */
        public void executeWithTimeout(RequestQueue queue, final Response.ErrorListener errorListener) {

            queue.add(this);

            TimerTask timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread; posting to the main looper
                    // runs the check and the listener calls on the thread where Volley delivers.
                    new Handler(Looper.getMainLooper()).post(this::onTimeout);
                }

                private void onTimeout() {
                    if (hasHadResponseDelivered()) {
                        return;
                    }
                    if (errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError("time out"));
                    }
                    try {
                        // Here this is the TimerTask, not the request; the request itself is
                        // cancelled through the filter that matches it by equals.
                        this.cancel();
                        queue.cancelAll(new RequestQueue.RequestFilter() {
                            @Override
                            public boolean apply(Request<?> request) {
                                return request.equals(TimedStringRequest.this);
                            }
                        });
                    } catch (Exception ex) {
                        CrashLogger.recordException(ex);
                    }
                }
            };
            // Timer.schedule throws IllegalStateException if the timer was already cancelled; in
            // that case a fresh Timer is made and stored.
            try {
                timeoutTimer.schedule(timeoutTask, 8000);
            } catch (Exception ex) {
                timeoutTimer = new Timer();
                timeoutTimer.schedule(timeoutTask, 8000);
            }

        }
    }


    /**
     * Increases by one for each string request that misses the cache and is used as that request's
     * sequence number.
     */
    private static int requestCounter;

    private RequestQueue requestQueue;
    /** One queue for every byte request, apart from the string queue and its cache. */
    private static RequestQueue bytesQueue;
    private static VolleyManager instance;
    /**
     * Set by the constructor; getRequestQueue reads its application context for the cache
     * directory.
     */
    private static Context appContext;

    public static void requestBytes(String url, Context context, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener) {
        ByteArrayRequest request = new ByteArrayRequest(url, listener, errorListener);
        // The first call builds and starts the queue; later calls reuse it.
        if (bytesQueue == null) {
            // Volley.newRequestQueue builds a started queue with its own disk cache, separate from
            // the string queue's cache.
            bytesQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
        }
        bytesQueue.add(request);
    }

    public static void requestString(String url, Context context, final Response.Listener<String> listener,
                                      final Response.ErrorListener errorListener, String tag) {

        Log.d("VolleyManager", "doStringRequest " + url);

        // If this is in the cache we don't need to do a network call
        String cachedString = getCachedString(context, url);

        // A cache hit calls the listener at once on the caller's thread, with no network call and
        // no timer. An empty string counts as a miss, since getCachedStringAllowExpired returns ""
        // for no entry and for an expired one.
        if (cachedString != null && !cachedString.isEmpty()) {
            // Same flow as in the onResponse
            Log.d("VolleyManager", "doStringRequest found response in cache " + cachedString);
            if (listener != null) {
                listener.onResponse(cachedString);
            }
            return;
        }

        // One Timer per request; both wrappers below cancel it so the 8-second task does not run
        // after a result arrives.
        final Timer timer = new Timer();

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("VolleyManager", "onResponse  " + response);
                if (listener != null) {
                    listener.onResponse(response);
                }
                timer.cancel();
            }
        };


        final Response.ErrorListener errorWrapper;

        errorWrapper = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("VolleyManager", "onErrorResponse " + volleyError);
                if (errorListener != null) {
                    errorListener.onErrorResponse(volleyError);
                }
                timer.cancel();
            }
        };

        TimedStringRequest stringRequest = new TimedStringRequest(0, url,
                responseListener,
                errorWrapper,
                timer);
        // 5000 ms initial timeout, up to 3 retries, backoff multiplier 1. The separate 8-second
        // timeout can report an error while retries are still running.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                1));

        stringRequest.setSequence(requestCounter++);

        stringRequest.setTag(tag);

        // Add the request to the RequestQueue.
        stringRequest.executeWithTimeout(VolleyManager.getInstance(context).getRequestQueue(), errorWrapper);
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context of the first call is
     * kept and later contexts are ignored.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    private VolleyManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
    }

    public static long minutesBetween(long start, long end) {
        // Integer division truncates: 119,999 ms gives 1, and an end before start gives a negative
        // value.
        return (end - start) / 60000;
    }

    public static String getCachedString(Context context, String url) {
        return getCachedStringAllowExpired(context, url, false);
    }

    /**
     * Example: an entry whose server date is exactly 60 minutes old gives cacheFreq 60, so it is
     * invalidated and "" is returned; at 59.9 minutes it gives 59 and the data is returned. With
     * allowExpired true the data is returned whatever its age.
     */
    public static String getCachedStringAllowExpired(Context context, String url, boolean allowExpired) {

        RequestQueue requestQueue = VolleyManager.getInstance(context).getRequestQueue();
        com.android.volley.Cache.Entry requestInfo = requestQueue.getCache().get(url);

        Calendar now = Calendar.getInstance();

        String result = "";

        if (requestInfo != null) {

            // expire the cache request
            if (!allowExpired) {
                long cacheFreq = minutesBetween(requestInfo.serverDate, now.getTimeInMillis());

                if (cacheFreq >= 60) {
                    // Full expiry makes Volley treat the entry as stale, so the next request for
                    // this url goes to the network.
                    requestQueue.getCache().invalidate(url, true);
                    Log.d("VolleyManager", "getCache() expired " + url);
                    return "";
                }
            }

            try {
                // Decodes the body as UTF-8 whatever charset the response headers named.
                result = new String(requestInfo.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }



    public RequestQueue getRequestQueue() {

        // Built once, on the first call; appContext must already be set, which the constructor
        // does before calling here.
        if (requestQueue == null) {
            // getApplicationContext() keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            // Instantiate the cache
            DiskBasedCache cache = new DiskBasedCache(appContext.getApplicationContext().getCacheDir(), 1024 * 1024); // 1MB cap

            // Set up the network on top of the HTTP stack.
            BasicNetwork network = new BasicNetwork(new HurlStack());

            // Instantiate the RequestQueue with the cache and network.
            requestQueue = new RequestQueue(cache, network);

            // Start the queue
            requestQueue.start();
        }

        return requestQueue;
    }
}

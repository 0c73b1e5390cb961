/*
 * Lazily builds a single process-wide Volley request queue and hands requests to it.
 */
package wbon.live.amaze.chat.libraries;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue, built on the application context.
 */
public class Mysingleton {
    private static Mysingleton mInstance;
    private final RequestQueue requestQueue;

    private Mysingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized, so concurrent first calls build only one instance; contexts passed after the
     * first are ignored.
     */
    public static synchronized Mysingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Mysingleton(context);
        }
        return mInstance;
    }

    /**
     * Volley sends the request on its own threads.
     */
    public <T> void addTorequestque(Request<T> request) {
        requestQueue.add(request);
    }
}

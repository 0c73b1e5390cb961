package wbon.live.amaze.chat;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import wbon.live.amaze.chat.libraries.Database;
import wbon.live.amaze.chat.libraries.Utility;

/**
 * The Application: holds the Volley queue that the screens' requests go through.
 */
public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The screens open "amec" directly, so its tables are made before any of them runs.
        new Database(this).getWritableDatabase().close();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG);
    }

    /**
     * Read by ApiManager's offline cache.
     */
    public static boolean hasNetwork() {
        return Utility.isNetworkAvailable(mInstance);
    }
}

/*
 * Stores and reads one login flag in a private shared-preferences file, so the flag survives
 * restarts and every instance sees the same value.
 */
package wbon.live.amaze.chat.libraries;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    private static String TAG = SessionManager.class.getSimpleName();
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Context _context;
    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "h-shot-app";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        // commit writes synchronously, so isLoggedIn on any instance sees the change at once.
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn() {
        // False when the flag was never written.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }
}

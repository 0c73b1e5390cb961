/*
 * Wraps Android SharedPreferences and gathers static helpers for images, links and debug toasts.
 * Instances read and write the default shared preferences through the constructor's context. The
 * device token instead goes to the "FCMSharedPref" file through the static context that
 * getInstance stores. The link helpers share one dispatch: only items whose cTpe is "avLh" act,
 * and uOrs chooses a plain VIEW intent, a URL in a named package, a package launch, or a VIEW
 * intent in a new task. getConfig builds the Universal Image Loader setup with one placeholder
 * image for every state in which no image is loaded.
 */
package wbon.live.amaze.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Formatter;
import java.util.Locale;

import wbon.live.amaze.chat.libraries.ActionTracker;
import wbon.live.amaze.chat.libraries.Utility;

public class PrefsHelper {
    public static final String MEDIA_PATH = "media_path";
    public static final String MEDIA_type = "media_type";
    private static final String SHARED_PREF_NAME = "FCMSharedPref";
    private static final String TAG_TOKEN = "tagtoken";
    private static PrefsHelper mInstance;
    private static Context mCtx;
    private static final String PERMISSION_GRANTED = "permission_granted";
    /**
     * Each call overwrites mCtx with the latest context but keeps the first instance. The token
     * methods read through mCtx, so getInstance must have run at least once before they are used.
     */
    public static synchronized PrefsHelper getInstance(Context context) {
        mCtx = context;
        if (mInstance == null) {
            mInstance = new PrefsHelper(context);
        }
        return mInstance;
    }

    public boolean saveDeviceToken(String token) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_TOKEN, token);
        editor.apply();
        // Always returns true, because apply only queues the write and reports no outcome.
        return true;
    }

    public String getDeviceToken() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Returns null until a token has been saved.
        return sharedPreferences.getString(TAG_TOKEN, null);
    }


    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;


    public PrefsHelper(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
        // This replaces the MAIN_PREF handle from the line above, so every instance method reads
        // and writes the default shared preferences.
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is shared by setInt, setString and remove, and each of them commits
        // synchronously. setFirstLaunch uses its own editor with apply.
        this.editor = sharedPreferences.edit();
    }


    private static final String FIRST_LAUNCH = "_.FIRST_LAUNCH";

    public void setFirstLaunch(boolean value) {
        sharedPreferences.edit().putBoolean(FIRST_LAUNCH, value).apply();
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so it reports a first launch until setFirstLaunch(false) has been
        // stored.
        return sharedPreferences.getBoolean(FIRST_LAUNCH, true);
    }

    public void setInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        // A missing key and a stored 0 both read as 0.
        if (sharedPreferences.contains(key))
            return sharedPreferences.getInt(key, 0);
        else
            return 0;
    }

    /**
     * commit writes synchronously on the caller's thread, so the value is stored by the time this
     * returns.
     */
    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        // A missing key reads as "N". ftchString returns "1", fhNfy "Null" and getApiBaseUrl a default
        // base URL instead.
        if (sharedPreferences.contains(key))
            return sharedPreferences.getString(key, null);
        else
            return "N";
    }
    public String ftchString(String key) {
        if (sharedPreferences.contains(key))
            return sharedPreferences.getString(key, null);
        else
            return "1";
    }
    private static final String VIDEO_PREF = "video_pref";
    private static final String KEY_URI = "key_uri";
    private static final String KEY_DRAW_PERMISSION = "key_draw_permissions";
    private static final String KEY_SEEK_COUNT = "key_seek_count";
    private static final String KEY_VIDEO_STATE = "key_video_state";

    private static final String MOVIE_SEEK = "movie_seek";
    private static final String MOVIE_URI = "movie_uri";

    public String fhNfy(String key){
        if (sharedPreferences.contains(key)) return sharedPreferences.getString(key, null);
        else return "Null";
    }
    public String getApiBaseUrl(String key) {
        if (sharedPreferences.contains(key))
            return sharedPreferences.getString(key, null);
        else
            return "https://api.example/chat/";
    }

    public void remove(String key) {
        // An absent key causes no write at all. A present key is removed and committed
        // synchronously.
        if (sharedPreferences.contains(key)) {
            this.editor.remove(key);
            this.editor.commit();
        }
    }
    private static final int defaultImage = R.drawable.image_item;
    public static ImageLoaderConfiguration getConfig(final Context context) {
        // One drawable serves for loading, an empty URI and a failed load. Images are cached in
        // memory and on disk, scaled down to the target size, reset before each load and faded in
        // over 300 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage).considerExifParams(true).cacheOnDisk(true).cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(300)).build();
        // Bitmaps in memory are held through weak references. The disk cache may grow to
        // 1048576000 bytes, which is 1000 × 1048576, or 1000 MiB.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache()).diskCacheSize(1048576000).build();
        return config;
    }
    private final static StringBuilder stringBuilder = new StringBuilder();
    private final static Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
    /**
     * Tries the named package first. On ActivityNotFoundException it clears the package and
     * retries, so any app able to view the URL can open it. If no app can, that second call throws
     * to the caller.
     */
    public static void openUrlInApp(final Context context, final String url, final String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            context.startActivity(intent);
        }
    }
    /**
     * The intent names no package, so any app that views the URL may handle it.
     */
    public static void openUrl(Context context,String str) {
        Uri uri = Uri.parse(str);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            context.startActivity(intent);
        }
    }
    /**
     * Unlike openUrlInApp, there is no fallback. The return value tells the caller whether the named
     * package opened the URL.
     */
    public static boolean openUrlInPackage(Context context, final String url, final String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
            return true;
        } catch (final ActivityNotFoundException e) {
            return false;
        }
    }
    /**
     * When offline, only a toast is shown. When online, items whose cTpe is not "avLh", and uOrs
     * values other than 0, 1, 2 and 4, do nothing.
     */
    public static void check(Context context, VideoModel itemList) {
        if(Utility.isNetworkAvailable(context)) {
            if (itemList.cTpe.equals("avLh")) {
                if (itemList.uOrs == 0) {
                    String apStLink = itemList.peUrl;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(apStLink));
                    // Unlike uOrs 1 and 4, this intent has no NEW_TASK flag, so the context passed
                    // in must be able to start an activity without it, such as an Activity.
                    context.startActivity(intent);
                } else if (itemList.uOrs == 1) {
                    openUrlInApp(context, itemList.peUrl, itemList.apUq);
                } else if (itemList.uOrs == 2) {
                    PackageManager packageManager = context.getPackageManager();
                    // getLaunchIntentForPackage returns null when apUq is not installed or has no
                    // launcher entry; that case is reported with a long toast.
                    Intent openApp = packageManager.getLaunchIntentForPackage(itemList.apUq);
                    if (openApp != null) {
                        context.startActivity(openApp);
                    } else {
                        Toast.makeText(context, "There Is No App Available", Toast.LENGTH_LONG).show();
                    }
                } else if (itemList.uOrs == 4) {
                    openUrl(context, itemList.peUrl);
                }
            }
        }else {
            Toast.makeText(context,"No Internet Connection. Check Your Wifi Or Internet", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Same dispatch as check. After any "avLh" branch, including unmatched uOrs values, it also
     * calls trackView with psNr and vUrl.
     */
    public static void openVideoTrackLink(Context context, VideoTrackModel itemList){
        // The tracker is built before the network check, but trackView is reached only when online
        // and cTpe is "avLh".
        ActionTracker actionTracker = new ActionTracker(context);
        if(Utility.isNetworkAvailable(context)) {
            if (itemList.cTpe.equals("avLh")) {
                if(itemList.uOrs==0) {
                    String apStLink = itemList.peUrl;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(apStLink));
                    context.startActivity(intent);
                }else if(itemList.uOrs==1) {
                    openUrlInApp(context,itemList.peUrl, itemList.apUq);
                }else if(itemList.uOrs==2) {
                    PackageManager packageManager = context.getPackageManager();
                    Intent openApp = packageManager.getLaunchIntentForPackage(itemList.apUq);
                    if(openApp != null) {
                        context.startActivity(openApp);
                    }else {
                        Toast.makeText(context,"There Is No App Available",Toast.LENGTH_LONG).show();
                    }
                }else if(itemList.uOrs==4){
                    openUrl(context,itemList.peUrl);
                }
                actionTracker.trackView("VwTk",itemList.psNr,itemList.vUrl);
            }
        }else {
            Toast.makeText(context,"No Internet Connection. Check Your Wifi Or Internet", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Same dispatch as check, for Conversation items, but with no network test and no offline
     * toast.
     */
    public static void openConversationLink(Context context, Conversation itemList) {
        if (itemList.cTpe.equals("avLh")) {
            if (itemList.uOrs == 0) {
                String apStLink = itemList.peUrl;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(apStLink));
                context.startActivity(intent);
            } else if (itemList.uOrs == 1) {
                openUrlInApp(context, itemList.peUrl, itemList.apUq);
            } else if (itemList.uOrs == 2) {
                PackageManager packageManager = context.getPackageManager();
                Intent openApp = packageManager.getLaunchIntentForPackage(itemList.apUq);
                if (openApp != null) {
                    context.startActivity(openApp);
                } else {
                    Toast.makeText(context, "There Is No App Available", Toast.LENGTH_LONG).show();
                }
            } else if (itemList.uOrs == 4) {
                openUrl(context, itemList.peUrl);
            }
        }
    }
    /**
     * Same dispatch as openConversationLink, for MsgsListModel items.
     */
    public static void openMessageLink(Context context,MsgsListModel itemList) {
        if (itemList.cTpe.equals("avLh")) {
            if (itemList.uOrs == 0) {
                String apStLink = itemList.peUrl;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(apStLink));
                context.startActivity(intent);
            } else if (itemList.uOrs == 1) {
                openUrlInApp(context, itemList.peUrl, itemList.apUq);
            } else if (itemList.uOrs == 2) {
                PackageManager packageManager = context.getPackageManager();
                Intent openApp = packageManager.getLaunchIntentForPackage(itemList.apUq);
                if (openApp != null) {
                    context.startActivity(openApp);
                } else {
                    Toast.makeText(context, "There Is No App Available", Toast.LENGTH_LONG).show();
                }
            } else if (itemList.uOrs == 4) {
                openUrl(context, itemList.peUrl);
            }
        }
    }
    public static void showText(final Context mCtx, final String value){
        // The ANDROID_ID is trimmed before it is compared with the fixed id.
        String deviceId = Settings.Secure.getString(mCtx.getContentResolver(),Settings.Secure.ANDROID_ID).trim();
        // Only shows the text on the debug device
        if(deviceId.equals("DEBUG_DEVICE_ANDROID_ID")){
            // Posting to the main looper lets callers on any thread use this, because the toast is
            // then shown on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(mCtx, value, Toast.LENGTH_SHORT);
                }
            });
        }
    }

}

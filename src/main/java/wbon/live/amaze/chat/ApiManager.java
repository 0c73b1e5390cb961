/*
 * Collects the chat client's server endpoints and builds the HTTP clients that call them. The URL
 * constants are either absolute, built on a fixed base, or relative paths with a query string,
 * most left open after "=" for a value the caller appends. getApiUrl joins a relative path to a
 * base URL stored through PrefsHelper. An instance lazily creates one Retrofit over an OkHttp
 * client with a disk cache and cache-header interceptors, plus a separate plain Retrofit service.
 * Both read the base URL once, on first use, through the Context given to the constructor.
 */
package wbon.live.amaze.chat;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {
    private static final String HEADER_PRAGMA = "Pragma";
    private static final String HEADER_CACHE_CONTROL = "Cache-Control";
    public static final String INTERNET_CONNECTION_NOT_AVAILABLE = "Internet Connection Is Not Available. You Can't Open This Without Internet";
    public static final String TAG = "ApiManager";
    public static final String NO_INTERNET_CONNECTION_TEXT = "No Internet Connection. Check Your Wifi Or Internet";
    public static final String NoInternetConnection = "Check Your Internet Connection";
    public static final String NO_INTERNET_OR_SOME_ERROR_IN_STRING_POST = "No Internet Connection. Some Error Found On Post Data";
    public static final String ENTER_CORRECT_EMAIL_FIRST = "Enter Your Correct Email";

    /**
     * BASE_URL and BASE_URL1 hold the same string. The fixed URLs below build on BASE_URL, while
     * getApiUrl and the Retrofit builders use the base stored in prefs instead.
     */
    public static final String BASE_URL = "https://chat-api.example/apis_a_chat_social/";
    public static final String BASE_URL1 = "https://chat-api.example/apis_a_chat_social/";
    public static final String MAIN_URL = "https://chat-api.example/";

    /**
     * PUSH_URL builds on MAIN_URL rather than BASE_URL. Like URL_RESET_PASS and Ul4AP, it ends in
     * "=" so the caller appends the value.
     */
    public static final String PUSH_URL = MAIN_URL + "push/index.php?type=";
    public static final String URL_RESET_PASS = BASE_URL + "user_email_reset_password.php?email=";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String SESSION_TOKEN_KEY = "sessionIdToken";

    public static final String Ul4AP = BASE_URL + "login_user.php?user_name_email=";
    public static final String APP_REGISTER_DEVICE_URL = BASE_URL + "app_device_registration.php?sessionToken=";

    /**
     * These are relative paths resolved by getApiUrl against the stored base, and each ends in "="
     * for its first parameter's value.
     */
    public static final String EtNmUeVl = "et_nm_ue_vl.php?sessionToken=";
    public static final String CkNonLck = "ck_lc_mi_an.php?actVe=";
    public static final String VwTk = "ck_an_vw_tk.php?actVe=";

    public static final String SeTpingStatus = "send_msg_typing_status.php?sessionToken=";
    public static final String SeMsgCtID = "send_msg_with_chat_id.php?sessionToken=";
    public static final String SeFstMsgUr = "send_first_msg_to_user.php?sessionToken=";
    public static final String blckCmUsr = "ssn_ir_block_com_user.php?actionType=";
    public static final String PrefMsgNyVlue = "pref_msg_notify_status.php?sessionToken=";
    public static final String BlkUnbkVaId = "block_unblock_user_via_userid.php?block_id=";

    /**
     * These are resolved once, at class initialisation, from the external storage root.
     */
    public static final String tempVideoUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video.mp4";
    public static final String tempVideoApk = Environment.getExternalStorageDirectory().getAbsolutePath() + "/app.apk";

    public static final String AppReffCode = "OwnReffCode";
    public static final String ReflCode = "OwnFvReff";
    public static final String fhVia = "ViaOwnWeb";

    public static final String install_on = "app_android";
    public static final String app_name = "h-shot-app";
    public static final String app_version = "1.0";

    /**
     * Worked example: "h-shot-app" + "V_" + "1_0" gives "h-shot-appV_1_0". replace swaps every
     * dot, so "1.0.2" would become "1_0_2".
     */
    public static final String app_version_code = app_name + "V_" + app_version.replace(".", "_");

    /**
     * It begins with "&", so it must follow a URL that already has a query; here it reads
     * "&insOn=app_android&appVn=h-shot-appV_1_0&appRf=OwnReffCode&ReflCode=OwnFvReff&fhVia=ViaOwnWeb".
     */
    public static final String miVeInOne = "&insOn=" + install_on + "&appVn=" + app_version_code + "&appRf=" + AppReffCode + "&ReflCode=" + ReflCode + "&fhVia=" + fhVia;

    public static final String WEB_AD_URL = BASE_URL + "app_web_view_ad_url.php";
    public static final String APP_LINK = "https://play.google.com/store/apps/details?id=wbon.live.amaze.chat";

    public static final String UplPfUrl = "ChangeProfilePic.php?apicall=uploadpic";
    public static final String SELECT_A_FILE_FIRST = "Select A File First";
    public static final int READ_REQUEST_CODE = 300;

    /**
     * Matches a constant's field name, case-sensitively, and returns the prefs base URL under
     * "MnApLkCe" followed by that constant's value. For example, "VwTk" gives base +
     * "ck_an_vw_tk.php?actVe=". Any other name returns null, and a null name throws
     * NullPointerException from the string switch.
     */
    public static String getApiUrl(Context context, String ObUrl) {
        PrefsHelper prefs = new PrefsHelper(context);

        switch (ObUrl){
            case "EtNmUeVl":
                return prefs.getApiBaseUrl("MnApLkCe") + EtNmUeVl;
            case "CkNonLck":
                return prefs.getApiBaseUrl("MnApLkCe") + CkNonLck;
            case "VwTk":
                return prefs.getApiBaseUrl("MnApLkCe") + VwTk;
            case "SeTpingStatus":
                return prefs.getApiBaseUrl("MnApLkCe") + SeTpingStatus;
            case "SeMsgCtID":
                return prefs.getApiBaseUrl("MnApLkCe") + SeMsgCtID;
            case "SeFstMsgUr":
                return prefs.getApiBaseUrl("MnApLkCe") + SeFstMsgUr;
            case "PrefMsgNyVlue":
                return prefs.getApiBaseUrl("MnApLkCe") + PrefMsgNyVlue;
            case "BlkUnbkVaId":
                return prefs.getApiBaseUrl("MnApLkCe") + BlkUnbkVaId;
            case "CkFhApEr":
                return prefs.getApiBaseUrl("MnApLkCe") + CkFhApEr;
            case "blckCmUsr":
                return prefs.getApiBaseUrl("MnApLkCe") + blckCmUsr;
            case "UplPfUrl":
                return prefs.getApiBaseUrl("MnApLkCe") + UplPfUrl;
            default:
                return null;
        }
    }

    /**
     * This is a compile-time constant, so getApiUrl can use it above its declaration.
     */
    public static final String CkFhApEr = "ck_fh_ap_er.php?sessionToken=";

    /**
     * mContext stays null with the no-arg constructor; getBaseUrl and provideCache both read it.
     */
    private Context mContext;
    private Cache mCache;

    private ChatApi dataService;
    private Retrofit mRetrofit;

    private OkHttpClient mOkHttpClient;

    public ApiManager(){

    }

    public ApiManager(Context context){
        this.mContext = context;
    }

    /**
     * Called only while building a Retrofit, so a later change to the stored base URL does not
     * reach clients already built.
     */
    private String getBaseUrl(){
        PrefsHelper prefs = new PrefsHelper(mContext);
        return prefs.getApiBaseUrl("MnApLkCe");
    }

    /**
     * Static and shared by every caller: ReadFile returns the last successfully read text, or "x"
     * if no read has succeeded yet.
     */
    private static String value = "x";

    /**
     * Reads the asset token.txt into a buffer sized by available() and decodes it with the
     * platform default charset. On IOException the trace is printed and the earlier value is
     * returned unchanged.
     */
    public static String ReadFile(Context context) {
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open("token.txt");

            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            value = new String(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return value;
    }

    /********* Retrofit & Okhttp *****************/

    public ChatApi getDataService() {
        // Built once per instance without the OkHttp client below, so calls through this service
        // get Retrofit's default client, with no disk cache or interceptors. It is separate from
        // mRetrofit.
        if(dataService == null) {
            dataService = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(ChatApi.class);
        }

        return dataService;
    }

    // Retrofit Builder
    public Retrofit getRetrofit() {
        // The null check shares mRetrofit and mOkHttpClient with getRetrofit(boolean). Whichever
        // runs first on an instance fixes the network interceptor, and every later call to either
        // returns that same Retrofit, whatever the argument.
        if(mRetrofit == null) {
            // The offline interceptor is an application interceptor, so it changes the request
            // before the cache looks it up. The network interceptor rewrites headers only on
            // responses fetched from the server, before the cache stores them.
            mOkHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(provideOfflineCacheInterceptor())
                    .addNetworkInterceptor(provideCacheInterceptor())
                    .cache(provideCache())
                    .build();

            mRetrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .client(mOkHttpClient)
                    .build();
        }

        return mRetrofit;
    }

    /**
     * Passing true gives the connectivity-aware interceptor, as getRetrofit() does; false gives
     * the fixed 7-day one.
     */
    public Retrofit getRetrofit(boolean cache) {
        if(mRetrofit == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(provideOfflineCacheInterceptor())
                    .addNetworkInterceptor(returnInterceptor(cache))
                    .cache(provideCache())
                    .build();

            mRetrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .client(mOkHttpClient)
                    .build();
        }

        return mRetrofit;
    }

    private Interceptor returnInterceptor(boolean cache){
        if(cache){
            return provideCacheInterceptor();
        }else{
            return cacheInterceptor();
        }
    }

    // Offline Cache
    private Interceptor provideOfflineCacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                if (!AppController.hasNetwork()) {
                    CacheControl cacheControl = new CacheControl.Builder()
                            .maxStale(7, TimeUnit.DAYS)
                            .build();

                    request = request.newBuilder()
                            .removeHeader(HEADER_PRAGMA)
                            .removeHeader(HEADER_CACHE_CONTROL)
                            .cacheControl(cacheControl)
                            .build();
                }

                return chain.proceed(request);
            }
        };
    }

    // Online Cache
    private static Interceptor provideCacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // With network, the response is stored as "max-age=0", so it is stale at once and
                // the next online request goes back to the server. Otherwise the header becomes
                // "max-stale=604800".
                Response response = chain.proceed(chain.request());

                CacheControl cacheControl;

                if (AppController.hasNetwork()) {
                    cacheControl = new CacheControl.Builder()
                            .maxAge(0, TimeUnit.SECONDS)
                            .build();
                } else {
                    cacheControl = new CacheControl.Builder()
                            .maxStale(7, TimeUnit.DAYS)
                            .build();
                }

                return response.newBuilder()
                        .removeHeader(HEADER_PRAGMA)
                        .removeHeader(HEADER_CACHE_CONTROL)
                        .header(HEADER_CACHE_CONTROL, cacheControl.toString())
                        .build();
            }
        };
    }

    // Always lets cached responses be served up to 7 days stale
    private static Interceptor cacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());

                CacheControl cacheControl;
                cacheControl = new CacheControl.Builder()
                        .maxStale(7, TimeUnit.DAYS)
                        .build();

                return response.newBuilder()
                        .removeHeader(HEADER_PRAGMA)
                        .removeHeader(HEADER_CACHE_CONTROL)
                        .header(HEADER_CACHE_CONTROL, cacheControl.toString())
                        .build();
            }
        };
    }

    private Cache provideCache() {
        if (mCache == null) {
            try {
                // 1024*1024*1000 is 1,048,576,000 bytes, about 1000 MiB, which still fits in an
                // int. A failure, such as a null mContext from the no-arg constructor, is logged
                // and leaves mCache null, and the next call tries again.
                mCache = new Cache( new File( mContext.getCacheDir(), "http-cache" ), 1024*1024*1000 );
            } catch (Exception e) {
                Log.e( TAG, "Could not create Cache!" );
            }
        }

        return mCache;
    }

    /**
     * Returns the prefs key under which the session token is kept, not the token itself.
     */
    public static String getSessionTokenKey(){
        return SESSION_TOKEN_KEY;
    }
}

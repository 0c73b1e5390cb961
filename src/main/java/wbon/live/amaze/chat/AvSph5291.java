/*
 * Shows a splash screen filled from values saved in preferences by an earlier registration
 * response, then decides where to go. On a first launch it hands over to AvLgin4891; otherwise it
 * posts a device registration request when the network is up, or falls back to a delayed
 * MainActivity start when it is not. The response rewrites the saved values, refreshes the splash
 * texts, sets voiceCode and picks a 2.5 or 4.5 second Timer, after which MainActivity starts with
 * voiceCode as its voUl extra. mainTimer is shared by the delay methods, the app button and
 * onDestroy, and cancelling it drops the pending start.
 */
package wbon.live.amaze.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import wbon.live.amaze.chat.libraries.FirebaseNofySrvcApp;
import wbon.live.amaze.chat.libraries.MlBeTxVw4281;
import wbon.live.amaze.chat.libraries.Utility;
import wbon.live.amaze.chat.libraries.crash_activity.CustomActivityOnCrash;

@SuppressLint("Registered")
public class AvSph5291 extends AppCompatActivity {

    PrefsHelper prefs;
    LinearLayout splashContainer;
    String splashQuoteValue;
    String deviceToken, sessionToken, androidId;
    /**
     * The x default of appName is replaced in onCreate by the stored apNm value before anything
     * reads it.
     */
    String onFlag, upgradeUrl, appUpgradeKey, appName = "x";
    String requestUrl, splashTag, app_loading, token, pushUserID;
    TextView splashQuoteView, splashUpgradeText;
    MlBeTxVw4281 splashNameView, splashUpgradeButton, splashAppButton;
    /**
     * Holds x until a successful response sets it from the vIoUl field.
     */
    static String voiceCode = "x";
    /**
     * Holds the Timer from the most recent delay call.
     */
    Timer mainTimer;

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_sph4192);

        prefs = new PrefsHelper(this);
        // Values saved from the last API response
        splashTag = prefs.getString("splashTag");
        // Preference keys match the server field names, so splshQte read here is the value
        // onResponse stored under the same key last time.
        splashQuoteValue = prefs.getString("splshQte");
        onFlag = prefs.getString("onFh");
        upgradeUrl = prefs.getString("peUrl");
        appUpgradeKey = prefs.getString("apUq");
        appName = prefs.getString("apNm");
        sessionToken = prefs.getString(ApiManager.getSessionTokenKey());
        // The Firebase instance token is saved through PrefsHelper and read back into token, which
        // is appended to the request URL as the token parameter.
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        PrefsHelper.getInstance(getApplicationContext()).saveDeviceToken(deviceToken);
        token = PrefsHelper.getInstance(AvSph5291.this).getDeviceToken();
        // androidId is sent as deviceID, both in the query string and in the POST body.
        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        splashNameView = findViewById(R.id.splashAppName);
        splashQuoteView = findViewById(R.id.splshQte);
        splashContainer = findViewById(R.id.splshCvw);
        splashUpgradeText = findViewById(R.id.splshUpe);
        splashUpgradeButton = findViewById(R.id.splashUpeBn);
        splashAppButton = findViewById(R.id.splashAppBn);

        // These texts come from the last saved response; onResponse overwrites them with fresh
        // values once the server answers.
        splashNameView.setText(splashTag);
        splashQuoteView.setText(splashQuoteValue);

        splashUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this fixed listing URL in whatever app handles ACTION_VIEW for it.
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=wbon.live.amaze.chat"));
                startActivity(browse);
            }
        });
        splashAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity straight away and cancels the pending timer task.
                if (mainTimer != null) mainTimer.cancel();
                Intent mainIntent = new Intent(AvSph5291.this, MainActivity.class);
                // The manual path passes extra=Main, while the timer paths pass voUl instead.
                mainIntent.putExtra("extra", "Main");
                startActivity(mainIntent);
                finish();
            }
        });

        // finish only marks the activity to close, so after this branch the onFlag block and the
        // service start below still run in this onCreate.
        if (prefs.isFirstLaunch()) {
            Intent i = new Intent(AvSph5291.this, AvLgin4891.class);
            i.putExtra("from", "E");
            startActivity(i);
            finish();
        } else {
            // Offline, no request is made and only the 2.5 second fallback is scheduled.
            if (Utility.isNetworkAvailable(AvSph5291.this)) {
                sendTokenToServer();
            } else {
                startActivityMainDelay();
                Toast.makeText(this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
        // One-shot flag: it is stored as Off before openUrlInPackage runs, so the block repeats only after
        // the server sends On again.
        if (onFlag.equals("On")) {
            prefs.setString("onFh", "Off");
            // The registration URL was already built inside sendTokenToServer, so this suffix is not
            // part of that request.
            if (PrefsHelper.openUrlInPackage(AvSph5291.this, upgradeUrl, appUpgradeKey)) {
                // The Yes or No suffix lives only in this instance's appName field; preferences
                // keep the plain apNm value.
                appName = appName + " = Yes";
            } else {
                appName = appName + " = No";


            }
        }
        //code to start the service
        Intent serviceIntent = new Intent(getApplicationContext(), FirebaseNofySrvcApp.class);
        // Runs on every onCreate, whichever branch was taken above.
        startService(serviceIntent);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // A splash that is left opens nothing later.
        if (mainTimer != null) mainTimer.cancel();
        super.onDestroy();
    }


    /****
     * Starts MainActivity after 2.5 seconds
     */
    private void startActivityMainDelay() {
        // The task runs on the Timer's own thread, and each call starts a new Timer, kept in
        // mainTimer. voiceCode is read when the task fires, not when it is scheduled.
        TimerTask task = new TimerTask() {


            @Override
            public void run() {
                // run executes on the Timer thread, so startActivity and finish are called from
                // there rather than from the UI thread.
                Intent i = new Intent(AvSph5291.this, MainActivity.class);
                i.putExtra("voUl", voiceCode);
                startActivity(i);
                // finish removes the splash from the back stack, so back from MainActivity does
                // not return here.
                finish();


            }
        };

        mainTimer = new java.util.Timer();
        // Used for the offline path, every error path and a success whose splshCvw is not Upe1.
        mainTimer.schedule(task, 2500);
    }

    /**
     * Same task as startActivityMainDelay but with 4500 ms, used only when the response asks for
     * the upgrade panel, so its message stays visible two seconds longer.
     */
    private void startActivityMainLongDelay() {
        TimerTask task = new TimerTask() {


            @Override
            public void run() {

                Intent i = new Intent(AvSph5291.this, MainActivity.class);
                i.putExtra("voUl", voiceCode);
                startActivity(i);
                finish();

            }
        };

        mainTimer = new java.util.Timer();
        mainTimer.schedule(task, 4500);
    }

    private void sendTokenToServer() {

        // Returns without scheduling any move to MainActivity; onCreate checks the same condition
        // before calling.
        if (!Utility.isNetworkAvailable(AvSph5291.this)) {
            Toast.makeText(this, "No Internet Connection. Check Your Wifi Or Internet", Toast.LENGTH_SHORT).show();
            return;
        }
        // The version name is URL-encoded below, as are appName and the model name; sessionToken,
        // androidId, the ReadFile result and token are appended as they are.
        String splashVname = CustomActivityOnCrash.getVersionName(AvSph5291.this);
        requestUrl = "https://backend.example/apis_a_chat_social/app_device_registration.php?sessionToken=" + sessionToken + "&deviceID=" + androidId + "&AppReffCode=OwnReffCode&from=splashAv&ReferralCode=OwnFvReff&app_version_code=h-shot-appV_1_0&vName=" + Uri.encode(splashVname) + "&apNm=" + Uri.encode(appName) + "&tken=" + ApiManager.ReadFile(AvSph5291.this) + "&model_no=" + Uri.encode(ToastHelper.getDeviceModelName())+"&token="+token;

        // Sent as POST: the query string stays on the URL, and getParams repeats sessionToken and
        // deviceID in the body.
        StringRequest registrationRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // A response that is not a JSON object throws here and ends in the
                            // JSONException handler with the short delay.
                            JSONObject jObj = new JSONObject(response);
                            // A missing error key throws into the JSONException handler. The
                            // success branch schedules the move to MainActivity; a server error,
                            // a parse failure or a network error schedules it after its message.
                            boolean error = jObj.getBoolean("error");

                            // Check for error node in json
                            if (!error) {

                                // Each getString throws on a missing key, so a missing field stops
                                // the run there: values already written to prefs stay, later ones
                                // are not saved, and the catch schedules the 2.5 second start.
                                String getUserId = jObj.getString("userid");
                                JSONObject user = jObj.getJSONObject("user");
                                String MnApLkCe = user.getString("MnApLkCe");
                                prefs.setString("MnApLkCe", MnApLkCe);
                                String MnApCeIv = user.getString("MnApCeIv");
                                prefs.setString("MnApCeIv", MnApCeIv);
                                String avSplashTag = user.getString("splashTag");
                                prefs.setString("splashTag", avSplashTag);
                                String avSplashQte = user.getString("splshQte");
                                prefs.setString("splshQte", avSplashQte);
                                String apChBnSh = user.getString("apChBnSh");
                                prefs.setString("apChBnSh", apChBnSh);
                                String apChBnShMn = user.getString("apChBnShMn");
                                prefs.setString("apChBnShMn", apChBnShMn);
                                String chLoadTime = user.getString("chLoadTime");
                                prefs.setString("chLoadTime", chLoadTime);
                                String onAw = user.getString("onAw");
                                prefs.setString("onAw", onAw);
                                // Server's onFh value; On makes the next launch run the openUrlInPackage
                                // block.
                                String apPeUrl = user.getString("onFh");
                                prefs.setString("onFh", apPeUrl);
                                String avUpeUrl = user.getString("peUrl");
                                prefs.setString("peUrl", avUpeUrl);
                                String avUpeQqUrl = user.getString("apUq");
                                prefs.setString("apUq", avUpeQqUrl);
                                String avNmId = user.getString("apNm");
                                prefs.setString("apNm", avNmId);
                                String vlPe = user.getString("vlPe");
                                prefs.setString("vlPe", vlPe);
                                // Set before either timer is scheduled, so the task sends this
                                // fresh value as voUl.
                                voiceCode = user.getString("vIoUl");
                                String sptype = user.getString("aType");
                                int splashType = Integer.parseInt(sptype);



                                // Volley delivers responses on the main thread, so the views can
                                // be updated directly here.
                                splashNameView.setText(user.getString("splashTag"));
                                splashQuoteView.setText(user.getString("splshQte"));

                                String avCredits = user.getString("splshCvw");

                                // For example, splshCvw Upe1 shows the splshUpe text, makes the
                                // container visible and waits 4500 ms; any other value, such as
                                // Upe0, hides the container and waits 2500 ms.
                                if (avCredits.equals("Upe1")) {
                                    String avSpUpgMsg = user.getString("splshUpe");
                                    splashUpgradeText.setText(avSpUpgMsg);
                                    splashContainer.setVisibility(View.VISIBLE);
                                    startActivityMainLongDelay();


                                } else {
                                    splashContainer.setVisibility(View.GONE);
                                    startActivityMainDelay();
                                }


                            } else {

                                // Server reported an error. Get the error message
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        "error_msg " + errorMsg, Toast.LENGTH_LONG).show();
                                // After the server's message is shown, the app still moves on to
                                // MainActivity on the short delay.
                                startActivityMainDelay();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Json Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            // Reached for malformed JSON or any missing field in the success
                            // branch; the message includes the parser's text.
                            startActivityMainDelay();


                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested before the NetworkError branch to get the timeout message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    ToastHelper.showError(getApplicationContext(), "AvSph5291 onErrorResponse VolleyError TimeoutError " + error.getMessage());
                } else if (error instanceof AuthFailureError) {
                    ToastHelper.showError(getApplicationContext(), "AvSph5291 onErrorResponse VolleyError AuthFailureError " + error.getMessage());
                } else if (error instanceof ServerError) {
                    ToastHelper.showError(getApplicationContext(), "AvSph5291 onErrorResponse VolleyError ServerErro r" + error.getMessage());
                } else if (error instanceof NetworkError) {
                    ToastHelper.showError(getApplicationContext(), "AvSph5291 onErrorResponse VolleyError NetworkError " + error.getMessage());
                } else if (error instanceof ParseError) {
                    ToastHelper.showError(getApplicationContext(), "AvSph5291 onErrorResponse VolleyError ParseError " + error.getMessage());
                }
                // Runs for every VolleyError, including types none of the branches above match,
                // which get no message.
                startActivityMainDelay();
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                // POST parameters for the registration request
                Map<String, String> params = new HashMap<>();
                // Same two values as in the URL; the body carries nothing else.
                params.put("sessionToken", sessionToken);
                params.put("deviceID", androidId);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(registrationRequest, "req_login");
    }



}

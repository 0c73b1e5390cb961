/*
 * Handles incoming FCM messages. While the app is in the background, it parses the message data
 * into JSON and reads a fixed set of fields from its "data" object. It then builds the Intent to
 * open and picks a MyNotificationManager method to show the notification. cType chooses the target
 * screen and aType chooses the notification style. Every caught exception ends in a
 * PrefsHelper.showText message and shows no notification.
 */
package wbon.live.amaze.chat.libraries;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import wbon.live.amaze.chat.ChatActivity;
import wbon.live.amaze.chat.MainActivity;
import wbon.live.amaze.chat.NfyAv;
import wbon.live.amaze.chat.PrefsHelper;

/**
 * Turns FCM data messages into local notifications, but only while the app is in the background.
 * Otherwise the message is only reported through PrefsHelper.showText.
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class FirebaseNofySrvcApp extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseIDService";
    /**
     * Rebuilt for each message before it is used, then passed to whichever notification method
     * runs.
     */
    Intent intent;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        // The background check comes first, so a message that arrives while the app is in the
        // foreground is never parsed.
        if(MainActivity.isAppIsInBackground(getApplicationContext())){
            if (remoteMessage.getData().size() > 0) {
                Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
                try {
                    // The toString text of the data map is what gets parsed. sendPushNotification
                    // then needs a "data" object inside the result.
                    JSONObject json = new JSONObject(remoteMessage.getData().toString());
                    sendPushNotification(json);
                } catch (Exception e) {
                    PrefsHelper.showText(getApplicationContext(), "Exception ey = " + e.toString());
                }
            }else PrefsHelper.showText(getApplicationContext(), "onMessageReceived = else");
        }else
            PrefsHelper.showText(getApplicationContext(), "else 2");
    }

    private void sendPushNotification(JSONObject json){
        Log.e(TAG, "Notification JSON " + json.toString());
        try {
            // All fourteen keys are read before any branch runs. A message missing any one of them
            // throws JSONException and shows nothing, even if its branch never uses that key, such
            // as nfyIo for a plain notification.
            JSONObject data = json.getJSONObject("data");
            String title = data.getString("title");
            String nfyIo = data.getString("nfyIo");
            String category = data.getString("category");
            String time = data.getString("time");
            String chId = data.getString("ch_id");
            String useridFk = data.getString("userid_fk");
            String username = data.getString("username");
            String vProfUrl = data.getString("v_prof_url");
            String message = data.getString("message");
            String image = data.getString("image");
            String aType = data.getString("aType");
            String cType = data.getString("cType");
            String oVer = data.getString("oVer");
            String vIoUl = data.getString("vIoUl");

            MyNotificationManager myNotificationManager = new MyNotificationManager(getApplicationContext());
            // cType decides which screen opens. "MnAv" opens MainActivity with vIoUl, and "UrlIo"
            // opens NfyAv with the whole JSON. Any other value opens ChatActivity and is passed on as
            // "from".
            if(cType.equals("MnAv")){
                intent = new Intent(getApplicationContext(), MainActivity.class);
                // The extra is stored under "voUl", not under the payload's "vIoUl" key.
                intent.putExtra("voUl", vIoUl);
            }else if(cType.equals("UrlIo")){
                intent = new Intent(getApplicationContext(), NfyAv.class);
                // NfyAv receives the whole parsed message, including the outer wrapper, not just
                // the data object.
                intent.putExtra("data", json.toString());
            }else {
                intent = new Intent(getApplicationContext(), ChatActivity.class);
                intent.putExtra("from", cType);
                intent.putExtra("action_id", chId);
                intent.putExtra("userid_fk", useridFk);
                intent.putExtra("uname", username);
                // pfUrl carries the payload's image field, and vUrl carries v_prof_url.
                intent.putExtra("pfUrl", image);
                intent.putExtra("vUrl", vProfUrl);
            }

            // "null" is matched as literal text. On API 26 and above, it uses showCustomNotification, as does an
            // unlisted aType. Below API 26, "null" uses showSmallNotification and an unlisted aType uses
            // showBigNotification.
            if(aType.equals("null")){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    PrefsHelper.showText(getApplicationContext(), "null if");
                    myNotificationManager.showCustomNotification(oVer, image, time, title, category, message, intent);
                } else
                    {
                    PrefsHelper.showText(getApplicationContext(), "null else");
                    myNotificationManager.showSmallNotification(title, message, intent);
                }
            } else if(aType.equals("fhNfy")){
                PrefsHelper.showText(getApplicationContext(), aType);
                // fhNfy and ftchNofy both receive nfyIo. Only fhNfy also gets category, and
                // neither gets message.
                myNotificationManager.fhNfy(nfyIo, title, image, time, category, intent);
            }
            else if(aType.equals("ftchNofy")){
                PrefsHelper.showText(getApplicationContext(), aType);
                myNotificationManager.ftchNofy(nfyIo, title, image, time, intent);
            } else if (aType.equals("notification")){
                PrefsHelper.showText(getApplicationContext(), aType);
                // This branch passes the application context and uses only title and image as
                // content.
                myNotificationManager.notification(getApplicationContext(), title, image, intent);
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    PrefsHelper.showText(getApplicationContext(), "else else SDK_INT O");
                    myNotificationManager.showCustomNotification(oVer, image, time, title, category, message, intent);
                }else {
                    PrefsHelper.showText(getApplicationContext(), "else showBigNotification");
                    myNotificationManager.showBigNotification(title, message, image, intent);
                }
            }
        } catch (JSONException e) {
            // A missing key lands here. Other exceptions thrown by the notification calls go to
            // the next catch.
            Log.e(TAG, "Json Exception: " + e.getMessage());
            PrefsHelper.showText(getApplicationContext(), "JSONException = e "+ e.toString());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            PrefsHelper.showText(getApplicationContext(), "Exception = ehy " + e.toString());
        }
    }
}

/*
 * Feeds FirebaseNofySrvcApp.onMessageReceived with data messages and checks the notifications
 * posted through the shadowed NotificationManager. appIn fakes the app's process importance, so
 * the app can appear backgrounded or in the foreground. data builds a message with a single data
 * entry holding a JSON string in which every field is set, varying aType, cType and the id nfyIo.
 * opens reads the intent that a notification's content intent would start. In the background each
 * kind of message becomes a notification that opens MainActivity, NfyAv or ChatActivity; in the
 * foreground, or when a field is missing, nothing is posted.
 */
package wbon.live.amaze.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wbon.live.amaze.chat.libraries.FirebaseNofySrvcApp;
import wbon.live.amaze.chat.libraries.MyNotificationManager;

public class PushTest extends AppTest {

    /**
     * Replaces the process list with a single entry for this package, so any check of the running
     * processes sees the given importance, for example IMPORTANCE_CACHED for a backgrounded app.
     */
    private static void appIn(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, new String[]{RuntimeEnvironment.getApplication().getPackageName()});
        process.importance = importance;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Every field is filled in, so a test reaches a branch by removing or changing one field; the
     * JSON is stored as text under the single key data.
     */
    private static Map<String, String> data(String aType, String cType, String nfyIo) throws Exception {
        JSONObject data = new JSONObject().put("title", "Bob wrote").put("nfyIo", nfyIo).put("category", "chat")
                .put("time", "09:06").put("ch_id", "11").put("userid_fk", "2").put("username", "Bob")
                .put("v_prof_url", "https://media.example/apis_a_chat_social/prof_images/bob.png")
                .put("message", "Are you there?").put("image", "https://media.example/apis_a_chat_social/prof_images/bob.png")
                .put("aType", aType).put("cType", cType).put("oVer", "2").put("vIoUl", "voice-1");
        Map<String, String> message = new HashMap<>();
        message.put("data", data.toString());
        return message;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent opens(Notification notification) {
        // Robolectric keeps the intent a PendingIntent wraps, so this yields what tapping the
        // notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void inTheBackgroundEachKindBecomesANotificationThatOpensItsScreen() throws Exception {
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        FirebaseNofySrvcApp service = Robolectric.setupService(FirebaseNofySrvcApp.class);

        // aType fhNfy with cType MnAv posts under the nfyIo id 71 and opens MainActivity, passing
        // the vIoUl value on as voUl.
        service.onMessageReceived(new RemoteMessage(data("fhNfy", "MnAv", "71")));
        assertEquals("CHANNEL_1", shadowOf(notifications()).getNotification(71).getChannelId());
        Intent main = opens(shadowOf(notifications()).getNotification(71));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("voice-1", main.getStringExtra("voUl"));

        Map<String, String> link = data("ftchNofy", "UrlIo", "72");
        service.onMessageReceived(new RemoteMessage(link));
        assertEquals("CHANNEL_1", shadowOf(notifications()).getNotification(72).getChannelId());
        Intent nfy = opens(shadowOf(notifications()).getNotification(72));
        assertEquals(NfyAv.class.getName(), nfy.getComponent().getClassName());
        // For ftchNofy with UrlIo, NfyAv receives a JSON extra whose data member equals the JSON
        // that was sent.
        assertEquals(new JSONObject(link.get("data")).toString(), new JSONObject(nfy.getStringExtra("data")).getJSONObject("data").toString());

        service.onMessageReceived(new RemoteMessage(data("notification", "1", "73")));
        // The notification kind posts under id 1 even though nfyIo is 73; it opens the chat with
        // from=1, and ch_id, userid_fk and username become action_id, userid_fk and uname.
        Notification plain = shadowOf(notifications()).getNotification(1);
        assertEquals("CHANNEL_1", plain.getChannelId());
        Intent chat = opens(plain);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("from"));
        assertEquals("11", chat.getStringExtra("action_id"));
        assertEquals("2", chat.getStringExtra("userid_fk"));
        assertEquals("Bob", chat.getStringExtra("uname"));

        // "null" and any other aType go through showCustomNotification, on one channel, each opening its own chat.
        int before = shadowOf(notifications()).size();
        service.onMessageReceived(new RemoteMessage(data("null", "0", "74")));
        Map<String, String> other = data("other", "0", "75");
        other.put("data", new JSONObject(other.get("data")).put("ch_id", "12").toString());
        service.onMessageReceived(new RemoteMessage(other));
        // There are exactly two more notifications and only one channel named
        // NOTIFICATION_CHANNEL_NAME, so the second message reuses that channel.
        assertEquals(before + 2, shadowOf(notifications()).size());
        assertEquals(1, notifications().getNotificationChannels().stream()
                .filter(channel -> channel.getName().toString().equals("NOTIFICATION_CHANNEL_NAME")).count());
        // NOTIFICATION_CHANNEL_ID parses as a number; the two custom notifications sit at that
        // number minus one and at that number, and their action_id values 11 and 12 show that the
        // later message got the higher id.
        int last = Integer.parseInt(MyNotificationManager.NOTIFICATION_CHANNEL_ID);
        assertEquals("11", opens(shadowOf(notifications()).getNotification(last - 1)).getStringExtra("action_id"));
        assertEquals("12", opens(shadowOf(notifications()).getNotification(last)).getStringExtra("action_id"));
    }

    @Test
    public void noNotificationInTheForegroundOrForAMessageThatLacksAField() throws Exception {
        FirebaseNofySrvcApp service = Robolectric.setupService(FirebaseNofySrvcApp.class);
        // The service is set up first and the importance is set afterwards; with the app in the
        // foreground the message posts nothing.
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        service.onMessageReceived(new RemoteMessage(data("fhNfy", "MnAv", "81")));
        assertEquals(0, shadowOf(notifications()).size());

        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        Map<String, String> lacking = data("fhNfy", "MnAv", "82");
        JSONObject data = new JSONObject(lacking.get("data"));
        // Removing only oVer, with the app backgrounded, is enough to stop any notification from
        // being posted.
        data.remove("oVer");
        lacking.put("data", data.toString());
        service.onMessageReceived(new RemoteMessage(lacking));
        assertEquals(0, shadowOf(notifications()).size());
        // The background check reports true under the cached importance, so the empty result above
        // came from the missing field.
        assertTrue(MainActivity.isAppIsInBackground(RuntimeEnvironment.getApplication()));
    }
}

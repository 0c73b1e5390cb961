/*
 * Checks what the splash screen AvSph5291 does on launch. Without a session it opens the login
 * screen and starts the push service. With a stored token it registers the device, saves the
 * settings from the reply in PrefsHelper, updates its texts and opens MainActivity after a delay.
 * open builds and sets up a fresh screen, and text reads a TextView's string. Replies, failures
 * and tokens come from the inherited backend and loggedIn helper, so each test adjusts
 * backend.settings, backend.failing or preferences before it opens the screen.
 */
package wbon.live.amaze.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wbon.live.amaze.chat.libraries.FirebaseNofySrvcApp;

public class SplashTest extends AppTest {

    private static AvSph5291 open() {
        return Robolectric.buildActivity(AvSph5291.class).setup().get();
    }

    private static String text(AvSph5291 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchOpensLoginAndStartsThePushService() {
        AvSph5291 activity = open();
        // With no session the login intent is pending right after setup and carries from=E; the
        // Firebase messaging service has been started as well.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AvLgin4891.class.getName(), login.getComponent().getClassName());
        assertEquals("E", login.getStringExtra("from"));
        assertEquals(FirebaseNofySrvcApp.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void laterLaunchRegistersStoresTheSettingsAndOpensMainActivity() {
        loggedIn("tok-ann");
        AvSph5291 activity = open();
        // The quote text changes only once the registration reply has been applied, so it signals
        // that the settings are stored.
        until(() -> text(activity, R.id.splshQte).equals("Say hello to your friends"));

        PrefsHelper prefs = new PrefsHelper(activity);
        // The reply's values are saved under the reply's own keys: MnApLkCe, splashTag, apUq and
        // onFh.
        assertEquals("https://chat-api.example/apis_a_chat_social/", prefs.getString("MnApLkCe"));
        assertEquals("Amaze Chat", prefs.getString("splashTag"));
        assertEquals("wbon.live.amaze.upgrade", prefs.getString("apUq"));
        assertEquals("Off", prefs.getString("onFh"));
        assertEquals("Amaze Chat", text(activity, R.id.splashAppName));
        // Without splshCvw in the reply the upgrade panel stays gone; MainActivity does not start
        // at once but only after a delay, and it carries voUl taken from the settings.
        assertEquals(View.GONE, activity.findViewById(R.id.splshCvw).getVisibility());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://chat-server.example/voice", main.getStringExtra("voUl"));
    }

    @Test
    public void upgradePanelAndItsButtons() throws Exception {
        // The value Upe1 for splshCvw makes the screen show the upgrade panel and its message.
        backend.settings.put("splshCvw", "Upe1");
        loggedIn("tok-ann");
        AvSph5291 activity = open();
        until(() -> activity.findViewById(R.id.splshCvw).getVisibility() == View.VISIBLE);
        assertEquals("A new version is out", text(activity, R.id.splshUpe));
        // The longer delay: nothing opens for the first 3 s.
        Thread.sleep(3000);
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The upgrade button opens ApiManager.APP_LINK, and the app button opens MainActivity at
        // once with extra=Main.
        activity.findViewById(R.id.splashUpeBn).performClick();
        assertEquals(ApiManager.APP_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.splashAppBn).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Main", main.getStringExtra("extra"));
        // The tap cancelled the timer: it opens no second MainActivity.
        Thread.sleep(2000);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void errorReplyShowsItsMessageThenOpensMainActivity() {
        // An unknown token draws an error reply; its message is toasted with the error_msg prefix,
        // and MainActivity still opens.
        loggedIn("tok-unknown");
        AvSph5291 activity = open();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("error_msg Unknown session, log in again", ShadowToast.getTextOfLatestToast());
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void failedRequestOrIncompleteReplyStillOpensMainActivity() {
        loggedIn("tok-ann");
        // A fresh screen is opened for each case: a failed registration request still leads to
        // MainActivity, and a reply missing vIoUl first toasts a message starting with Json Error.
        backend.failing.add("app_device_registration.php");
        AvSph5291 failed = open();
        until(() -> shadowOf(failed).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());

        backend.failing.clear();
        backend.settings.remove("vIoUl");
        AvSph5291 incomplete = open();
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Json Error"));
        until(() -> shadowOf(incomplete).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(incomplete).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheToastAndStillOpensMainActivity() {
        loggedIn("tok-ann");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, setup itself toasts NoInternetConnection, so no wait is needed;
        // MainActivity still opens later.
        shadowOf(cm).setActiveNetworkInfo(null);
        AvSph5291 activity = open();
        assertEquals(ApiManager.NoInternetConnection, ShadowToast.getTextOfLatestToast());
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onFlagTriesTheUpgradePackageOnce() {
        loggedIn("tok-ann");
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        // With onFh On and both peUrl and apUq stored, setup launches the apUq package with peUrl
        // as data, resets onFh to Off so the next launch does not try again, and appName gains the
        // suffix = Yes.
        prefs.setString("onFh", "On");
        prefs.setString("peUrl", "https://chat-server.example/app.apk");
        prefs.setString("apUq", "wbon.live.amaze.upgrade");
        AvSph5291 activity = open();
        Intent upgrade = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("wbon.live.amaze.upgrade", upgrade.getPackage());
        assertEquals("https://chat-server.example/app.apk", upgrade.getDataString());
        assertEquals("Off", prefs.getString("onFh"));
        assertTrue(activity.appName.endsWith(" = Yes"));
    }
}

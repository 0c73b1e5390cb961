/*
 * Checks how links from a notification and from each model are opened according to their uOrs and
 * cTpe values, what happens offline, and which report and name-update requests reach the backend.
 * A link is seen as the next activity started on the application, toasts through ShadowToast, and
 * requests through the backend's recorded lists. Those lists are polled with until because the
 * requests travel on network threads.
 */
package wbon.live.amaze.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wbon.live.amaze.chat.libraries.ActionTracker;
import wbon.live.amaze.chat.libraries.MlBeTxVw4281;

public class LinksAndReportsTest extends AppTest {

    private static Intent started() {
        // Takes the next recorded start, or null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static NfyAv openNotificationLink(int uOrs) throws Exception {
        // The payload is a JSON string in the data extra; ceUq and peUrl carry uOrs, so each run's
        // link and report can be told apart.
        JSONObject payload = new JSONObject().put("data", new JSONObject().put("peNr", "2").put("ceUq", "c" + uOrs)
                .put("apUq", "com.example.viewer").put("peUrl", "https://chat-server.example/n" + uOrs)
                .put("cTpe", "avLh").put("uOrs", String.valueOf(uOrs)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NfyAv.class).putExtra("data", payload.toString());
        // setup takes the activity through create and resume, by which point it has handled the
        // link.
        return Robolectric.buildActivity(NfyAv.class, intent).setup().get();
    }

    @Test
    public void notificationLinkOpensByUOrsIsReportedAndCloses() throws Exception {
        loggedIn("tok-ann");
        // The uOrs values that open the link as a VIEW intent.
        int[] opening = {0, 1, 4, 5, 8};
        for (int uOrs : opening) {
            NfyAv activity = openNotificationLink(uOrs);
            // The activity finishes itself once the link is handled.
            assertTrue(activity.isFinishing());
            Intent link = started();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://chat-server.example/n" + uOrs, link.getDataString());
            // With uOrs 1 the intent is also pinned to the apUq package.
            if (uOrs == 1) assertEquals("com.example.viewer", link.getPackage());
        }
        openNotificationLink(2);
        // uOrs 2 ends in the no-app toast rather than a started link.
        assertEquals("There Is No App Available", ShadowToast.getTextOfLatestToast());

        // Five opened links plus the uOrs 2 case give six reports, so that case is reported too.
        until(() -> backend.reports.size() == opening.length + 1);
        for (String report : backend.reports) {
            // Only the ceUq suffix differs between the reports.
            assertTrue(report, report.startsWith("ck_lc_mi_an.php?actVe=VwNfy&peNr=2&ceUq=c"));
        }
    }

    @Test
    public void notificationLinkOfflineShowsTheToastAndCloses() throws Exception {
        offline();
        NfyAv activity = openNotificationLink(4);
        // Offline, the toast is the only visible effect.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ApiManager.NO_INTERNET_CONNECTION_TEXT, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(started());
    }

    @Test
    public void reportsSendWhatTheyNameAndPassTheAnswerOn() {
        loggedIn("tok-ann");
        ActionTracker reports = new ActionTracker(RuntimeEnvironment.getApplication());
        List<String> answers = new ArrayList<>();
        // Each answer text from the backend is collected; all three requests answer Recorded.
        reports.setOnResponseListener(answers::add);
        reports.reportError("crash text");
        until(() -> answers.size() == 1);
        // reportErrorDirect goes to the er1 endpoint, and its value appears in the request.
        reports.reportErrorDirect("ignored");
        until(() -> answers.size() == 2);
        reports.trackView("Page2", "p7", "v9");
        until(() -> answers.size() == 3);
        assertEquals("[Recorded, Recorded, Recorded]", answers.toString());
        assertTrue(backend.reports.get(0).startsWith("ck_fh_ap_er.php?sessionToken=tok-ann&insOn=app_android"));
        // The value is form-encoded: the space in "crash text" becomes +.
        assertTrue(backend.reports.get(0).contains("value=crash+text"));
        assertTrue(backend.reports.get(1).startsWith("ck_fh_ap_er1.php?sessionToken=tok-ann&tken="));
        // The request text holds " check=x&", leading space included, as well as the value.
        assertTrue(backend.reports.get(1).contains(" check=x&") && backend.reports.get(1).contains("value=ignored&"));
        assertTrue(backend.reports.get(2).startsWith("ck_an_vw_tk.php?actVe=Page2&psNr=p7&ceUq=v9&sessionToken=tok-ann"));
        // vUrl repeats the ceUq value v9.
        assertTrue(backend.reports.get(2).contains("vUrl=v9"));
    }

    @Test
    public void aFailedErrorReportFallsBackToTheFixedOne() {
        loggedIn("tok-ann");
        // Pointing the MnApLkCe preference at a path the backend does not serve makes the first
        // report fail.
        new PrefsHelper(RuntimeEnvironment.getApplication()).setString("MnApLkCe", "https://chat-api.example/missing/");
        new ActionTracker(RuntimeEnvironment.getApplication()).reportError("crash text");
        until(() -> backend.reports.size() == 1);
        // The single recorded report is the er1 one, sent after the failure.
        assertTrue(backend.reports.get(0).startsWith("ck_fh_ap_er1.php?"));
    }

    @Test
    public void nameUpdateReenablesTheButtonOnlyOnSuccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No login runs here, so the token is passed to updateName directly.
        new PrefsHelper(activity).setString("MnApLkCe", "https://chat-api.example/apis_a_chat_social/");
        MlBeTxVw4281 button = new MlBeTxVw4281(activity);
        List<String> answers = new ArrayList<>();
        button.setEnabled(false);
        // The space and the ampersand of the name are percent-encoded as %20 and %26.
        ActionTracker.updateName(null, button, "Ann & Co", "tok-ann", answers::add);
        until(() -> answers.size() == 1);
        assertEquals("Successfully", answers.get(0));
        // A success re-enables the button that was disabled before the call.
        assertTrue(button.isEnabled());
        assertTrue(backend.requests.stream().anyMatch(request -> request.endsWith("&nm_value=Ann%20%26%20Co")));

        // An unknown token disables the button, sends no answer and leaves the button's text as
        // Save.
        ActionTracker.updateName(null, button, "Nobody", "tok-unknown", answers::add);
        until(() -> !button.isEnabled());
        assertEquals(1, answers.size());
        assertEquals("Save", button.getText().toString());
    }

    @Test
    public void linkDispatchOfEachModel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        loggedIn("tok-ann");
        VideoModel video = new VideoModel("m", "c", "p1", "t", "v1");
        video.cTpe = "avLh";
        video.peUrl = "https://chat-server.example/video";
        PrefsHelper.check(activity, video);
        Intent view = started();
        assertEquals("https://chat-server.example/video", view.getDataString());
        // Started from an activity, the link has no NEW_TASK flag.
        assertEquals(0, view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        VideoTrackModel voice = new VideoTrackModel();
        voice.cTpe = "avLh";
        voice.uOrs = 4;
        voice.peUrl = "https://chat-server.example/voice";
        voice.psNr = "p3";
        voice.vUrl = "v3";
        PrefsHelper.openVideoTrackLink(activity, voice);
        // The video-track link adds NEW_TASK even from an activity, and reports a VwTk view.
        assertTrue((started().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        until(() -> backend.reports.size() == 1);
        assertTrue(backend.reports.get(0).startsWith("ck_an_vw_tk.php?actVe=VwTk&psNr=p3&ceUq=v3&"));

        Conversation conversation = new Conversation();
        conversation.cTpe = "avLh";
        conversation.uOrs = 1;
        conversation.apUq = "com.example.viewer";
        conversation.peUrl = "https://chat-server.example/c";
        PrefsHelper.openConversationLink(activity, conversation);
        assertEquals("com.example.viewer", started().getPackage());

        MsgsListModel message = new MsgsListModel(11);
        message.cTpe = "avLh";
        message.uOrs = 2;
        message.apUq = "com.example.missing";
        PrefsHelper.openMessageLink(activity, message);
        // uOrs 2 with a package that is not installed gives the toast.
        assertEquals("There Is No App Available", ShadowToast.getTextOfLatestToast());
        message.cTpe = "other";
        PrefsHelper.openMessageLink(activity, message);
        // A cTpe other than avLh starts nothing.
        assertNull(started());

        offline();
        PrefsHelper.check(activity, video);
        assertEquals(ApiManager.NO_INTERNET_CONNECTION_TEXT, ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // Offline, check shows the toast before any request, so the report count stays at the one
        // from the video track.
        assertFalse(backend.reports.size() > 1);
    }
}

/*
 * Drives the login screen AvLgin4891 under Robolectric and checks what it does after each kind of
 * input. Each test builds the screen from an intent, fills the email and password fields, clicks
 * the login button, and then checks three things: the activity it starts, what it stores in
 * PrefsHelper and SessionManager, and the dialog or button text it shows. The helpers share no
 * state: open builds and sets up the screen, type fills both fields, and dialogText reads the
 * message of the latest dialog. Replies come from the backend inherited from AppTest, and each
 * asynchronous result is read only after an until condition holds.
 */
package wbon.live.amaze.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wbon.live.amaze.chat.libraries.SessionManager;

public class LoginTest extends AppTest {

    /**
     * Runs the full setup lifecycle so the screen is visible and its views can be clicked; extras
     * on the intent decide whether the screen waits for input, logs in by itself or comes from the
     * splash.
     */
    private AvLgin4891 open(Intent intent) {
        return Robolectric.buildActivity(AvLgin4891.class, intent).setup().get();
    }

    /**
     * Returns null while no dialog has appeared or after the latest one was dismissed, so it works
     * as an until condition; otherwise it reads android.R.id.message, the view alert dialogs use
     * for their message.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /**
     * Both fields are set on every call, so a test can change either value; the button's enabled
     * state then follows whatever text the fields hold.
     */
    private static void type(AvLgin4891 activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.eLin4)).setText(email);
        ((EditText) activity.findViewById(R.id.pLin5)).setText(password);
    }

    @Test
    public void rightPasswordLogsInAndOpensMainActivity() {
        AvLgin4891 activity = open(new Intent());
        // The padded email still logs in, so the address is trimmed before it is sent; the backend
        // answers ann with the token tok-ann.
        type(activity, " ann@example.com ", "ann-pass");
        activity.findViewById(R.id.bnLnAv15).performClick();
        // The login completes asynchronously, so the started intent is only peeked here and taken
        // once it exists.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The token reaches MainActivity as an extra and is saved in preferences, both under
        // ApiManager's session key.
        assertEquals("tok-ann", main.getStringExtra(ApiManager.getSessionTokenKey()));
        PrefsHelper prefs = new PrefsHelper(activity);
        assertEquals("tok-ann", prefs.getString(ApiManager.getSessionTokenKey()));
        // A successful login also clears the first-launch flag and marks the session as logged in.
        assertFalse(prefs.isFirstLaunch());
        assertTrue(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndFreesTheButton() {
        AvLgin4891 activity = open(new Intent());
        type(activity, "ann@example.com", "nope");
        View login = activity.findViewById(R.id.bnLnAv15);
        login.performClick();
        // The button is disabled at once on click, before any reply arrives, so a second tap
        // cannot send a duplicate request.
        assertFalse(login.isEnabled());
        until(() -> dialogText() != null);

        // The dialog shows the text the server sent back.
        assertEquals("Incorrect email or password", dialogText());
        assertTrue(login.isEnabled());
        assertFalse(new SessionManager(activity).isLoggedIn());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());

        // A failed request frees the button too.
        backend.failing.add("login_user.php");
        type(activity, "ann@example.com", "ann-pass");
        login.performClick();
        assertFalse(login.isEnabled());
        until(login::isEnabled);
        // On a failed request the button's own label reports the failure.
        assertEquals("Login Failed....", ((TextView) login).getText().toString());
    }

    @Test
    public void fromTheSplashOnlyTheUsersOwnLoginIsSent() {
        // The extra from=E is what the splash screen sends; in this case the button reads Login.
        AvLgin4891 activity = open(new Intent().putExtra("from", "E"));
        assertEquals("Login", ((TextView) activity.findViewById(R.id.bnLnAv15)).getText().toString());
        type(activity, "ann@example.com", "ann-pass");
        activity.findViewById(R.id.bnLnAv15).performClick();
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Exactly one login_user.php request is made, and the first request the backend sees
        // carries the typed email URL-encoded, so @ becomes %40.
        assertEquals(1, backend.requests.stream().filter(request -> request.contains("login_user.php")).count());
        assertTrue(backend.requests.get(0).contains("user_name_email=ann%40example.com"));
    }

    @Test
    public void loginButtonNeedsBothTrimmedFields() {
        AvLgin4891 activity = open(new Intent());
        View login = activity.findViewById(R.id.bnLnAv15);
        // The button is enabled only when both trimmed fields are non-empty: a whitespace-only
        // password disables it, a single character enables it, and clearing the email disables it
        // again.
        type(activity, "ann@example.com", "   ");
        assertFalse(login.isEnabled());
        type(activity, "ann@example.com", "x");
        assertTrue(login.isEnabled());
        type(activity, "", "x");
        assertFalse(login.isEnabled());
    }

    @Test
    public void extrasLogInByThemselves() {
        // With username and user_pass extras the screen logs in during setup without typing or a
        // click, and the backend answers bob with tok-bob.
        AvLgin4891 activity = open(new Intent().putExtra("username", "bob@example.com").putExtra("user_pass", "bob-pass"));
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("tok-bob", shadowOf(activity).getNextStartedActivity().getStringExtra(ApiManager.getSessionTokenKey()));
    }

    @Test
    public void loggedInSessionGoesStraightToMainActivity() {
        // The login flag is set before the screen is built, so setup forwards straight to
        // MainActivity with extra=Main and finishes itself; the intent is therefore available
        // without waiting.
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        AvLgin4891 activity = open(new Intent());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Main", main.getStringExtra("extra"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordReset() {
        AvLgin4891 activity = open(new Intent());
        View layout = activity.findViewById(R.id.lyotPsRt);
        // The reset panel starts gone, and the forgot-password button reveals it.
        assertEquals(View.GONE, layout.getVisibility());
        activity.findViewById(R.id.bnFtPsVi45).performClick();
        assertEquals(View.VISIBLE, layout.getVisibility());

        EditText email = activity.findViewById(R.id.eTxRtEl8);
        View reset = activity.findViewById(R.id.bnRtPs18);
        email.setText("  ");
        reset.performClick();
        // A whitespace-only address is turned away with a toast instead of a dialog.
        assertEquals(ApiManager.ENTER_CORRECT_EMAIL_FIRST, ShadowToast.getTextOfLatestToast());

        email.setText("cat@example.com");
        reset.performClick();
        until(() -> dialogText() != null);
        assertEquals("A reset link was sent to cat@example.com", dialogText());
        // Dismissing matters because dialogText returns null for a dismissed dialog, so the next
        // until waits for the new reply instead of reading this one again.
        ShadowDialog.getLatestDialog().dismiss();

        email.setText("nobody@example.com");
        reset.performClick();
        until(() -> dialogText() != null);
        // An address the backend does not know brings a generic error message.
        assertEquals("SomeThing Error Now. Try After Some Time....", dialogText());
    }
}

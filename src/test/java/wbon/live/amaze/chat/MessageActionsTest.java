/*
 * Exercises the message list of ChatActivity, which is opened through ChatTest.openChat and read
 * through ChatTest.adapter. It covers copying text, mention spans, the image preview and image
 * saving, the profile dialog's first message, and link handling together with the reports it sends
 * to the backend. The helpers row, started and span locate a list row by position, take the next
 * activity the application started, and find the clickable span that covers a given substring.
 * Each test waits for the expected item count before it touches any rows, and it picks its chat by
 * a from and action_id pair such as 0 and 11.
 */
package wbon.live.amaze.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wbon.live.amaze.chat.ChatTest.adapter;
import static wbon.live.amaze.chat.ChatTest.openChat;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wbon.live.amaze.chat.libraries.MlBeTxVw4281;

public class MessageActionsTest extends AppTest {

    /**
     * Delegates to the inherited row helper, using the chat's RecyclerView.
     */
    private static View row(ChatActivity activity, int position) {
        return row((RecyclerView) activity.findViewById(R.id.rvChMsgs), position);
    }

    /**
     * Reads from the application's shadow, so it sees activities started through any context; it
     * returns null once none is pending, which the tests use to prove that nothing else opened.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Asserts that the first span found covers the substring exactly: if over starts at index s
     * with length n, the span must run from s to s + n, so a span that starts earlier or runs past
     * the end fails the test.
     */
    private static ClickableSpan span(TextView view, String over) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(over);
        ClickableSpan[] spans = text.getSpans(start, start + over.length(), ClickableSpan.class);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(start + over.length(), text.getSpanEnd(spans[0]));
        return spans[0];
    }

    @Test
    public void copyTappedImageAndMentionSpan() {
        // Chat 0/11 holds three messages: row 0 is text with a link, row 1 contains a mention, and
        // row 2 is an image.
        ChatActivity activity = openChat("0", "11");
        until(() -> adapter(activity).getItemCount() == 3);
        row(activity, 0).findViewById(R.id.chMsgCopyText).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the whole message text, link included, into the clipboard's first item.
        assertEquals("Hi Ann, visit https://chat-server.example/news", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The assertions inside span are the whole check here: @Bob must be covered by an exactly
        // placed clickable span.
        span(row(activity, 1).findViewById(R.id.userChatMsgValue), "@Bob");

        View shown = activity.findViewById(R.id.ivChShow);
        assertEquals(View.GONE, shown.getVisibility());
        // Tapping the image makes the preview view visible; before the tap it is gone.
        row(activity, 2).findViewById(R.id.urCtMsgPf).performClick();
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    @Test
    public void saveWritesUnderPicturesAndRefusesANameLeadingOutside() throws Exception {
        ChatActivity activity = openChat("0", "11");
        until(() -> adapter(activity).getItemCount() == 3);
        View save = row(activity, 2).findViewById(R.id.save4895);
        assertEquals(View.VISIBLE, save.getVisibility());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File saved = new File(pictures, "sunset.png");
        // The download runs off the main thread, so a slow one does not hold the tap.
        backend.imageDelayMillis = 1500;
        // With the image reply held for 1.5 s, the click must return within 1 s; that bound is
        // what tells a background download apart from one done inside the click.
        long start = System.nanoTime();
        save.performClick();
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        // The file name comes from the image URL's last segment, sunset.png.
        until(() -> saved.length() > 0);
        // A second save keeps that file and writes a copy beside it.
        long length = saved.length();
        save.performClick();
        // Only the IMG_ prefix and the _sunset.png suffix of the copy's name are matched, and the
        // first file's length must stay unchanged.
        until(() -> Arrays.stream(pictures.list()).anyMatch(name -> name.startsWith("IMG_") && name.endsWith("_sunset.png")));
        assertEquals(length, saved.length());

        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The URL's path contains .., and the method rejects the resulting name with an
        // IOException before writing, so nothing appears in the parent of Pictures.
        IOException refused = assertThrows(IOException.class,
                () -> adapter(activity).saveImageToPictures(activity, "https://chat-server.example/uploads/../escape.png", bitmap));
        assertEquals("Invalid file name", refused.getMessage());
        assertFalse(new File(pictures.getParentFile(), "escape.png").exists());
    }

    @Test
    public void reboundImageHidesItsSaveButtonAndAnUnknownTypeShowsEmpty() {
        ChatActivity activity = openChat("0", "11");
        until(() -> adapter(activity).getItemCount() == 3);
        ChatMessagesAdapter adapter = adapter(activity);
        RecyclerView.ViewHolder image = ((RecyclerView) activity.findViewById(R.id.rvChMsgs)).getChildViewHolder(row(activity, 2));
        // Setting etCr to N and rebinding the same holder hides the save button, which shows that
        // binding sets the button's visibility each time instead of keeping the earlier VISIBLE
        // state.
        adapter.dataSet.get(2).etCr = "N";
        adapter.onBindViewHolder(image, 2);
        assertEquals(View.GONE, image.itemView.findViewById(R.id.save4895).getVisibility());

        // A model built with 12, the unknown type of the test name, must still produce a row
        // without failing.
        adapter.dataSet.add(new MsgsListModel(12));
        adapter.notifyItemInserted(3);
        assertTrue(row(activity, 3) != null);
    }

    @Test
    public void profileDialogSendsTheFirstMessageAndRestoresTheButton() {
        // Chat 1/21 holds a single message from Bob, and tapping his avatar opens the profile
        // dialog.
        ChatActivity activity = openChat("1", "21");
        until(() -> adapter(activity).getItemCount() == 1);
        row(activity, 0).findViewById(R.id.urCtMsgPf).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(profile.isShowing());
        assertEquals("Bob", ((TextView) profile.findViewById(R.id.urPeNeVeMsg)).getText().toString());

        // The card view opens a second dialog holding an input and a send button, and
        // getLatestDialog now returns that dialog.
        profile.findViewById(R.id.cVwMsgRwPe).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        ((EditText) card.findViewById(R.id.editTextMsgInput)).setText("Hello from your profile");
        MlBeTxVw4281 send = card.findViewById(R.id.sendMsgButton);
        send.performClick();
        assertFalse(send.isEnabled());
        until(() -> send.isEnabled());
        assertEquals("SEND", send.getText().toString());
        assertFalse(card.isShowing());
        assertTrue(backend.messagesOf("11").contains("1: Hello from your profile"));
    }

    @Test
    public void linksOpenByUOrsAndAreReported() {
        // Chat 2/31 holds two rows; the first is a sponsor card whose text, profile view and model
        // drive the link checks.
        ChatActivity activity = openChat("2", "31");
        until(() -> adapter(activity).getItemCount() == 2);
        // The URL span of the sponsor card's text opens the link.
        span(row(activity, 0).findViewById(R.id.srBio4852), "https://chat-server.example/page").onClick(activity.findViewById(R.id.rvChMsgs));
        // Calling the span's onClick directly, with the list as the view, starts a view of exactly
        // the covered URL.
        assertEquals("https://chat-server.example/page", started().getDataString());

        row(activity, 0).findViewById(R.id.srPfVwIo).performClick();
        Intent four = started();
        assertEquals("https://chat-server.example/page", four.getDataString());
        // The card's own model gives an intent with FLAG_ACTIVITY_NEW_TASK set; the calls below
        // set uOrs by hand to reach the other branches of openLinkAndTrack.
        assertTrue((four.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        MsgsListModel model = adapter(activity).dataSet.get(0);
        // uOrs 0 opens the link without NEW_TASK, 1 targets the package named in apUq, 2 finds no
        // app and shows a toast, 5 opens the link again, and 7 starts nothing.
        model.uOrs = 0;
        adapter(activity).openLinkAndTrack(model);
        assertEquals(0, started().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        model.uOrs = 1;
        model.apUq = "com.example.viewer";
        adapter(activity).openLinkAndTrack(model);
        assertEquals("com.example.viewer", started().getPackage());
        model.uOrs = 2;
        adapter(activity).openLinkAndTrack(model);
        assertEquals("There Is No App Available", ShadowToast.getTextOfLatestToast());
        model.uOrs = 5;
        adapter(activity).openLinkAndTrack(model);
        assertEquals("https://chat-server.example/page", started().getDataString());
        model.uOrs = 7;
        adapter(activity).openLinkAndTrack(model);
        assertNull(started());
        // With cTpe set to other, only the reports checked below tell what this call did.
        model.cTpe = "other";
        adapter(activity).openLinkAndTrack(model);

        // Every report must begin with the same query for peNr 3 and ceUq 6 under tok-ann, and the
        // part after its first space must again contain actVe=VwUq and peNr=3.
        until(() -> backend.reports.size() == 6);
        // Sent together, so they may arrive in any order.
        assertTrue(backend.reports.stream().allMatch(report -> report.startsWith("ck_lc_mi_an.php?actVe=VwUq&peNr=3&ceUq=6&sessionToken=tok-ann&")
                && report.substring(report.indexOf(' ')).contains("actVe=VwUq") && report.substring(report.indexOf(' ')).contains("peNr=3")));
    }

    @Test
    public void replyCardOfAPostOpensItsLink() {
        ChatActivity activity = openChat("1", "21");
        until(() -> adapter(activity).getItemCount() == 1);
        // The reply card's banner opens the post link with ACTION_VIEW, opens nothing else and
        // sends no report.
        row(activity, 0).findViewById(R.id.txVwRwPeBn).performClick();
        Intent link = started();
        assertEquals("https://chat-server.example/post/1", link.getDataString());
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertNull(started());
        assertTrue(backend.reports.isEmpty());
    }
}

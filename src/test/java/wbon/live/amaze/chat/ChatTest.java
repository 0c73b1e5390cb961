/*
 * Drives ChatActivity against the test backend: message history shown from the cache and then from
 * the server, sending and polling, and a file upload with its progress. Each test opens
 * conversation 11 of list 0 as a logged-in user and waits on the adapter's data, because answers
 * arrive on network threads.
 */
package wbon.live.amaze.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {

    /**
     * Stores a session token before the activity is built, then runs the activity through setup to
     * the resumed state.
     */
    static ChatActivity openChat(String from, String chatId) {
        loggedIn("tok-ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("from", from).putExtra("action_id", chatId).putExtra("uname", "Bob");
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    static ChatMessagesAdapter adapter(Activity activity) {
        return (ChatMessagesAdapter) ((RecyclerView) activity.findViewById(R.id.rvChMsgs)).getAdapter();
    }

    static String last(ChatMessagesAdapter adapter) {
        // The message text of the newest row, which is the last entry in dataSet.
        return adapter.dataSet.get(adapter.dataSet.size() - 1).msg_value;
    }

    @Test
    public void showsTheCachedMessagesOfItsListFirstThenTheServers() throws Exception {
        ChatActivity first = openChat("0", "11");
        // A fresh test app has nothing cached, so these three rows come from the server.
        until(() -> adapter(first).getItemCount() == 3);
        assertEquals("Hi Ann, visit https://chat-server.example/news", adapter(first).dataSet.get(0).msg_value);
        assertEquals(7, adapter(first).dataSet.get(2).type);

        backend.addMessage("11", "2", "Newer");
        // The delay holds the server's answer back long enough to see what the second activity
        // shows first.
        backend.delayMillis = 1500;
        ChatActivity second = openChat("0", "11");
        until(() -> adapter(second).getItemCount() > 0);
        // Checked while the server is still delayed, so this first row comes from the cache.
        assertTrue(adapter(second).dataSet.get(0).from);
        // The 3 cached rows plus the one added on the server give 4.
        until(() -> adapter(second).getItemCount() == 4);
        assertEquals("Newer", last(adapter(second)));
    }

    @Test
    public void sendsTheTypedMessageAndPollsForNewOnes() throws Exception {
        ChatActivity activity = openChat("0", "11");
        until(() -> adapter(activity).getItemCount() == 3);
        EditText input = activity.findViewById(R.id.etChMsg);
        input.setText("See you soon");
        activity.findViewById(R.id.bnChSend).performClick();
        until(() -> adapter(activity).getItemCount() == 4);
        assertEquals("See you soon", last(adapter(activity)));
        // The backend stores the new message as the fourth of chat 11, prefixed "1: ".
        assertEquals("1: See you soon", backend.messagesOf("11").get(3));
        // The input is cleared after sending.
        assertEquals("", input.getText().toString());

        backend.addMessage("11", "2", "Great");
        // Advancing the clock makes the next poll due; the polled message becomes row 5.
        later(5);
        until(() -> adapter(activity).getItemCount() == 5);
        assertEquals("Great", last(adapter(activity)));
    }

    @Test
    public void uploadsThePickedFileWithItsProgress() throws Exception {
        ChatActivity activity = openChat("0", "11");
        activity.findViewById(R.id.bnChUpl).performClick();
        // Uploading without a picked file only shows a toast.
        assertEquals(ApiManager.SELECT_A_FILE_FIRST, ShadowToast.getTextOfLatestToast());

        File file = new File(activity.getCacheDir(), "notes.txt");
        Files.write(file.toPath(), "twelve bytes".getBytes());
        activity.findViewById(R.id.bnChFile).performClick();
        // The file button asks for a file through GET_CONTENT, and the result hands it back as a
        // file URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        TextView status = activity.findViewById(R.id.txChUpl);
        List<String> shown = new ArrayList<>();
        // Every text the status shows is recorded, because the intermediate progress is replaced
        // before the final check.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        activity.findViewById(R.id.bnChUpl).performClick();
        until(() -> status.getText().toString().contains("Received"));
        // 12 is the length of "twelve bytes" as written to the file.
        assertTrue(status.getText().toString().contains("Received notes.txt (12 bytes)"));
        assertEquals("twelve bytes", new String(backend.uploads.get("notes.txt")));
        assertTrue(shown.contains("Uploading 100%"));
    }
}

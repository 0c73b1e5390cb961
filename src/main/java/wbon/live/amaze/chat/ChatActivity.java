/*
 * Shows one conversation's messages, chosen by the ch_id in "action_id" and by "from", which
 * selects the plain, "_pe" or "_rm" endpoint forms. Cached rows from the local database appear
 * first, until the first successful full list from the server replaces them. After that, a
 * self-rescheduling poll asks every 5 s for messages after lastMsgId, and each batch is appended
 * through showMessages. Sending goes through the Volley queue as a form POST, while a picked file
 * is uploaded as multipart data by a background task that reports percent progress.
 */
package wbon.live.amaze.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wbon.live.amaze.chat.libraries.Database;
import wbon.live.amaze.chat.libraries.MessageFetchListener;

/**
 * The chat screen, opened by a list row or a push with the extras from, action_id (the ch_id),
 * userid_fk, uname, pfUrl and vUrl. It shows the cached messages of its list, then the server's,
 * polls for new ones every 5 s, sends the typed message and uploads a picked file.
 */
public class ChatActivity extends AppCompatActivity implements MessageFetchListener {
    /**
     * 1 selects the "_pe" calls, 2 selects the "_rm" calls, and any other value selects the plain
     * calls.
     */
    private int from;
    /**
     * lastMsgId starts at "0" and afterwards holds the last_msg_id of the newest message shown,
     * which the poll sends as its path segment.
     */
    private String chatId, token, lastMsgId = "0";
    /**
     * Becomes true once the full list has loaded, after which late cached rows are ignored.
     */
    private boolean loaded = false;
    private ChatMessagesAdapter adapter;
    private ChatApi service;
    private RecyclerView recyclerView;
    private EditText msgInput;
    private TextView uploadText;
    private Uri pickedFile;
    private final Handler handler = new Handler();
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // The next run is scheduled before fetching, so a failed or slow fetch does not stop
            // the polling.
            handler.postDelayed(poll, 5000);
            fetchNewMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_chat);
        Intent intent = getIntent();
        try {
            // A missing extra makes parseInt(null) throw NumberFormatException as well, so it also
            // falls back to 0.
            from = Integer.parseInt(intent.getStringExtra("from"));
        } catch (NumberFormatException e) {
            from = 0;
        }
        chatId = intent.getStringExtra("action_id");
        setTitle(intent.getStringExtra("uname"));
        token = new PrefsHelper(this).getString(ApiManager.getSessionTokenKey());
        service = new ApiManager(this).getDataService();

        View profileView = getLayoutInflater().inflate(R.layout.dg_ct_pf, null);
        Dialog profileDialog = new Dialog(this);
        profileDialog.setContentView(profileView);
        View cardRootView = getLayoutInflater().inflate(R.layout.dg_ct_ms, null);
        Dialog cardDialog = new Dialog(this);
        cardDialog.setContentView(cardRootView);
        ImageView imageView = findViewById(R.id.ivChShow);
        imageView.setOnClickListener(v -> v.setVisibility(View.GONE));
        msgInput = findViewById(R.id.etChMsg);
        uploadText = findViewById(R.id.txChUpl);

        adapter = new ChatMessagesAdapter(new ArrayList<>(), chatId, this, from, profileDialog, profileView,
                cardDialog, cardRootView, (CardView) cardRootView, imageView);
        adapter.setOnImageClickListener(view -> view.setVisibility(View.VISIBLE));
        adapter.setOnMsgRplyListener((view, requestId, clasSify, jsonObj, smName) -> msgInput.setText(jsonObj));
        recyclerView = findViewById(R.id.rvChMsgs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.bnChSend).setOnClickListener(v -> sendMessage());
        findViewById(R.id.bnChFile).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("*/*");
            startActivityForResult(pick, ApiManager.READ_REQUEST_CODE);
        });
        findViewById(R.id.bnChUpl).setOnClickListener(v -> {
            if (pickedFile == null) {
                Toast.makeText(this, ApiManager.SELECT_A_FILE_FIRST, Toast.LENGTH_SHORT).show();
            } else {
                // A new task is made per click because an AsyncTask instance can execute only
                // once.
                new UplAsyncTask().execute(pickedFile);
            }
        });

        // The cached rows and the server list are requested at the same time, and whichever
        // arrives later decides what stays.
        SQLiteDatabase db = openOrCreateDatabase(Database.DB_NAME, Context.MODE_PRIVATE, null);
        new Database.MessageFetcher(this, db).start();
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        // Only the pending poll is removed; a request already in flight can still call back.
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ApiManager.READ_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            pickedFile = data.getData();
            uploadText.setText(pickedFile.toString());
        }
    }

    /**
     * Cached rows arrive newest first; each goes on top until the server's list replaces them.
     */
    @Override
    public void onMessageFetched(MsgsListModel msgsListModel) {
        // vFrom is stored as a String, so for example from = 1 is compared as "1".
        if (!loaded && String.valueOf(from).equals(msgsListModel.vFrom)) {
            // Rows arriving n3, n2, n1 end up as n1, n2, n3, with the newest at the bottom.
            adapter.addItem(0, msgsListModel);
        }
    }

    @Override
    public void onNewMessages() {
        fetchNewMessages();
    }

    private Call<List<MsgsListModel>> listCall() {
        // For example, from = 2 resolves to fetchMsgsChatListRm.
        if (from == 1) return service.fetchMsgsChatListPe(token, chatId);
        if (from == 2) return service.fetchMsgsChatListRm(token, chatId);
        return service.fetchMsgsChatList(token, chatId);
    }

    private Call<List<MsgsListModel>> newCall() {
        // "poll" fills the viaAction segment, which these calls always require.
        if (from == 1) return service.fetchNewMsgChatPe(token, chatId, lastMsgId, "poll");
        if (from == 2) return service.fetchNewMsgChatRm(token, chatId, lastMsgId, "poll");
        return service.fetchNewMsgChat(token, chatId, lastMsgId, "poll");
    }

    private void loadMessages() {
        listCall().enqueue(new Callback<List<MsgsListModel>>() {
            @Override
            public void onResponse(@NonNull Call<List<MsgsListModel>> call, @NonNull Response<List<MsgsListModel>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    loaded = true;
                    // The cached rows are cleared so the server list is not shown twice.
                    adapter.reset();
                    showMessages(response.body());
                }
                // Removing first keeps a single pending poll. On failure, polling starts anyway
                // and the cached rows stay because loaded remains false.
                handler.removeCallbacks(poll);
                handler.postDelayed(poll, 5000);
            }

            @Override
            public void onFailure(@NonNull Call<List<MsgsListModel>> call, @NonNull Throwable t) {
                handler.postDelayed(poll, 5000);
            }
        });
    }

    private void fetchNewMessages() {
        newCall().enqueue(new Callback<List<MsgsListModel>>() {
            @Override
            public void onResponse(@NonNull Call<List<MsgsListModel>> call, @NonNull Response<List<MsgsListModel>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // No reset here: new messages are appended after those already shown.
                    showMessages(response.body());
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<MsgsListModel>> call, @NonNull Throwable t) {
            }
        });
    }

    private void showMessages(List<MsgsListModel> messages) {
        for (MsgsListModel message : messages) {
            adapter.addMessageCached(message);
            // The last element sets the id used by the next poll. An empty list leaves lastMsgId
            // unchanged.
            lastMsgId = message.last_msg_id;
        }
        // Scrolls to the newest message at the bottom.
        if (adapter.getItemCount() > 0) recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    private void sendMessage() {
        final String msg = msgInput.getText().toString().trim();
        // Whitespace-only input is trimmed to empty and nothing is sent.
        if (msg.isEmpty()) return;
        // The token and ch_id go in the URL and again in the form body from getParams.
        String url = ApiManager.getApiUrl(this, "SeMsgCtID") + token + "&ch_id=" + chatId;
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            // Success is judged by the substring "Successfully" in the reply. The input is kept on
            // any other reply so the text can be resent.
            if (response.contains("Successfully")) {
                msgInput.setText("");
                // Fetches at once instead of waiting up to 5 s for the next poll.
                fetchNewMessages();
            }
        }, error -> Toast.makeText(this, ApiManager.NO_INTERNET_OR_SOME_ERROR_IN_STRING_POST, Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("sessionToken", token);
                params.put("ch_id", chatId);
                params.put("msg_value", msg);
                return params;
            }
        };
        // With no tag given, the request is tagged with AppController.TAG.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Uploads the picked file as multipart form data to UplPfUrl and shows its progress.
     * AsyncTask.publishProgress is protected final, so publishProgress(Integer[]) is the one that
     * UplAsyncTaskProgressListener calls.
     */
    @SuppressLint("StaticFieldLeak")
    class UplAsyncTask extends AsyncTask<Uri, Number, String> {

        void publishProgress(Integer[] values) {
            super.publishProgress(values);
        }

        @Override
        protected String doInBackground(Uri... uris) {
            try {
                // The whole file is read into memory so the entity knows its exact length before
                // sending.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = getContentResolver().openInputStream(uris[0])) {
                    byte[] buffer = new byte[8192];
                    // The loop ends when read returns 0 or -1.
                    for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                }
                // The Uri's last path segment becomes the file name of the "image" part.
                String name = uris[0].getLastPathSegment();
                HttpEntity entity = new MyHttpEntity(MultipartEntityBuilder.create()
                        .addTextBody("sessionToken", token)
                        .addTextBody("ch_id", chatId)
                        .addBinaryBody("image", bytes.toByteArray(), ContentType.DEFAULT_BINARY, name)
                        .build(), new UplAsyncTaskProgressListener(this));
                HttpURLConnection connection = (HttpURLConnection) new URL(ApiManager.getApiUrl(ChatActivity.this, "UplPfUrl")).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // Fixed-length mode streams the body without buffering it, so the length must
                // match the bytes written exactly.
                connection.setFixedLengthStreamingMode(entity.getContentLength());
                // The entity's content type carries the multipart boundary that the server needs
                // to split the parts.
                connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                try (OutputStream out = connection.getOutputStream()) {
                    entity.writeTo(out);
                }
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                // getInputStream throws on HTTP error statuses, which ends in the catch below.
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
                }
                return reply.toString("UTF-8");
            } catch (Exception e) {
                // Any failure, including reading the picked file, yields this same message.
                return ApiManager.NO_INTERNET_OR_SOME_ERROR_IN_STRING_POST;
            }
        }

        @Override
        protected void onProgressUpdate(Number... values) {
            // values[0] is the percentage, truncated to an int for display.
            uploadText.setText("Uploading " + values[0].intValue() + "%");
        }

        @Override
        protected void onPostExecute(String result) {
            uploadText.setText(result);
            // Cleared so that a second upload needs a new pick.
            pickedFile = null;
        }
    }
}

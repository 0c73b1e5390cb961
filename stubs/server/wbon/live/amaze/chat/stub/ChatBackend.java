// Stand-in for the chat backend (the PHP endpoints under apis_a_chat_social/ on the hosts that the
// app names, its media host and its upload host), which can't be had here. It keeps accounts,
// conversations and messages in memory, seeded from stubs/backend-data.json and
// stubs/settings.json, and computes every answer from that state and the request.
package wbon.live.amaze.chat.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatBackend extends Dispatcher {
    static final String MEDIA = "https://media.example/apis_a_chat_social/prof_images/";

    private final List<JSONObject> accounts = new ArrayList<>();
    private final List<JSONObject> conversations = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();
    /** The registration reply's user settings; a test may change them. */
    public final JSONObject settings;
    /** What the report endpoints received: "name?query body", in order. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    /** Uploaded files by name. */
    public final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<>());
    /** Per token and list: the conversations as the caller last saw them, newest first. */
    private final Map<String, List<String>> shown = new HashMap<>();
    /** Per token and list: the revision of each conversation that the caller last saw. */
    private final Map<String, Map<String, Integer>> seenRevisions = new HashMap<>();
    private final Map<String, Integer> revisions = new HashMap<>();
    /** How long each JSON answer, and each image, waits, as a slow network would. */
    public volatile long delayMillis = 0, imageDelayMillis = 0;
    /** Endpoints that answer 500, as a failing server would; a test may add to it. */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<>());
    /** Every request's path and query, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public ChatBackend(String dataFile, String settingsFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        addAll(accounts, data.getJSONArray("accounts"));
        addAll(conversations, data.getJSONArray("conversations"));
        JSONArray seeded = data.getJSONArray("messages");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject message = seeded.getJSONObject(i);
            message.put("id", i + 1).put("seen", new JSONArray());
            messages.add(message);
        }
        settings = new JSONObject(new String(Files.readAllBytes(Paths.get(settingsFile)), StandardCharsets.UTF_8));
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            return answer(request);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse answer(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        requests.add(url.encodedPath() + "?" + url.encodedQuery());
        List<String> path = new ArrayList<>(url.pathSegments());
        if (path.contains("prof_images") || path.get(0).equals("uploads")) {
            return image(path.get(path.size() - 1));
        }
        if (path.get(0).equals("apis_a_chat_social") || path.get(0).equals("chat")) path.remove(0);
        String name = path.get(0);
        if (failing.contains(name)) return new MockResponse().setResponseCode(500).setBody("Failing: " + name);
        byte[] body = request.getBody().readByteArray();
        Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
        String token = url.queryParameter("sessionToken");
        switch (name) {
            case "login_user.php":
                return json(login(form.get("user_email"), form.get("user_pass")));
            case "user_email_reset_password.php":
                return json(resetPassword(url.queryParameter("email")));
            case "app_device_registration.php":
                return json(register(token));
            case "send_msg_with_chat_id.php":
                return text(send(token, url.queryParameter("ch_id"), form.get("msg_value")));
            case "send_first_msg_to_user.php":
                return text(sendFirst(token, url.queryParameter("friendID"), form.get("msg_value")));
            case "et_nm_ue_vl.php":
                return text(rename(token, url.queryParameter("nm_value")));
            case "ck_lc_mi_an.php":
            case "ck_an_vw_tk.php":
            case "ck_fh_ap_er.php":
            case "ck_fh_ap_er1.php":
                reports.add(name + "?" + url.encodedQuery() + " " + new String(body, StandardCharsets.UTF_8));
                return text("Recorded");
            case "ChangeProfilePic.php":
                return json(upload(request.getHeader("Content-Type"), body));
        }
        JSONObject me = account("token", path.size() > 1 ? path.get(1) : null);
        String list = name.endsWith("_pe") ? "pe" : name.endsWith("_rm") ? "rm" : "main";
        if (name.startsWith("chat_main_list_user")) return json(mainList(me, list));
        if (name.startsWith("chat_update_main_list_new")) return json(newConversations(me, list, Integer.parseInt(path.get(2))));
        if (name.startsWith("chat_update_main_list")) return json(updatedConversations(me, list));
        if (name.startsWith("fetch_msgs_chat_list")) return json(chatMessages(me, path.get(2), 0));
        if (name.startsWith("fetch_new_msg_chat_")) return json(chatMessages(me, path.get(2), Integer.parseInt(path.get(3))));
        if (name.equals("ck_room_s_avail")) {
            JSONObject room = conversation(path.get(2));
            return json(new JSONArray().put(new JSONObject().put("ckAl", room != null && "rm".equals(room.optString("list")) ? 1 : 2)));
        }
        return new MockResponse().setResponseCode(404).setBody("Not found: " + name);
    }

    private JSONObject login(String email, String password) throws JSONException {
        JSONObject account = account("email", email);
        if (account == null || !account.getString("password").equals(password)) {
            return new JSONObject().put("error", true).put("error_msg", "Incorrect email or password");
        }
        return new JSONObject().put("error", false).put("uid", account.getString("uid")).put("user", new JSONObject()
                .put("session_token_id", account.getString("token"))
                .put("username", account.getString("username"))
                .put("user_email", account.getString("email"))
                .put("created_at", account.getString("created_at")));
    }

    private JSONObject resetPassword(String email) throws JSONException {
        JSONObject account = account("email", email);
        if (account == null) return new JSONObject().put("response", "Failed").put("respValue", "No account uses " + email);
        return new JSONObject().put("response", "Successfully")
                .put("respValue", "A reset link was sent to " + email)
                .put("user", new JSONObject().put("user_email", email));
    }

    private JSONObject register(String token) throws JSONException {
        JSONObject account = account("token", token);
        if (account == null) return new JSONObject().put("error", true).put("error_msg", "Unknown session, log in again");
        return new JSONObject().put("error", false).put("userid", account.getString("uid")).put("user", settings);
    }

    private String send(String token, String chatId, String text) throws JSONException {
        JSONObject me = account("token", token);
        JSONObject chat = conversation(chatId);
        if (me == null || chat == null || !isMember(chat, me) || text == null) return "Failed";
        addMessage(chatId, me.getString("uid"), text);
        return "Successfully";
    }

    public synchronized String sendFirst(String token, String friendId, String text) throws JSONException {
        JSONObject me = account("token", token);
        if (me == null || account("uid", friendId) == null || text == null) return "Failed";
        JSONObject chat = null;
        int last = 0;
        for (JSONObject c : conversations) {
            last = Math.max(last, Integer.parseInt(c.getString("ch_id")));
            JSONArray members = c.optJSONArray("members");
            if ("main".equals(c.getString("list")) && members != null && members.length() == 2
                    && isMember(c, me) && members.toString().contains("\"" + friendId + "\"")) chat = c;
        }
        if (chat == null) {
            chat = new JSONObject().put("ch_id", String.valueOf(last + 1)).put("list", "main")
                    .put("members", new JSONArray().put(me.getString("uid")).put(friendId));
            conversations.add(chat);
        }
        addMessage(chat.getString("ch_id"), me.getString("uid"), text);
        return "Successfully";
    }

    private String rename(String token, String name) throws JSONException {
        JSONObject me = account("token", token);
        if (me == null || name == null || name.trim().isEmpty()) return "Failed";
        me.put("username", name);
        return "Successfully";
    }

    private JSONObject upload(String contentType, byte[] body) throws JSONException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        JSONObject received = new JSONObject().put("error", false);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String field = between(headers, "name=\"");
            String file = between(headers, "filename=\"");
            if (file == null) {
                received.put(field, content);
            } else {
                uploads.put(file, content.getBytes(StandardCharsets.ISO_8859_1));
                received.put("file", file).put("bytes", content.length());
            }
        }
        return received.put("message", "Received " + received.optString("file") + " (" + received.optInt("bytes") + " bytes)");
    }

    private static String between(String text, String start) {
        int from = text.indexOf(start);
        return from < 0 ? null : text.substring(from + start.length(), text.indexOf('"', from + start.length()));
    }

    private JSONArray mainList(JSONObject me, String list) throws JSONException {
        JSONArray rows = new JSONArray();
        if (me == null) return rows;
        List<JSONObject> visible = visible(me, list);
        for (JSONObject c : visible) rows.put(row(me, c, 0));
        remember(me, list, visible);
        return rows;
    }

    /** Conversations changed since the caller last asked, at the place the caller shows them. */
    private JSONArray updatedConversations(JSONObject me, String list) throws JSONException {
        JSONArray rows = new JSONArray();
        if (me == null) return rows;
        String key = me.getString("token") + "/" + list;
        List<String> order = shown.getOrDefault(key, new ArrayList<>());
        Map<String, Integer> seen = seenRevisions.getOrDefault(key, new HashMap<>());
        List<JSONObject> known = new ArrayList<>();
        for (String chatId : order) {
            JSONObject c = conversation(chatId);
            known.add(c);
            if (revisions.getOrDefault(chatId, 0) > seen.getOrDefault(chatId, 0)) rows.put(row(me, c, order.indexOf(chatId)));
        }
        remember(me, list, known);
        return rows;
    }

    /** Conversations after lastId that the caller has not been shown; each goes on top. */
    private JSONArray newConversations(JSONObject me, String list, int lastId) throws JSONException {
        JSONArray rows = new JSONArray();
        if (me == null) return rows;
        String key = me.getString("token") + "/" + list;
        List<String> order = shown.computeIfAbsent(key, k -> new ArrayList<>());
        for (JSONObject c : visible(me, list)) {
            String chatId = c.getString("ch_id");
            if (Integer.parseInt(chatId) > lastId && !order.contains(chatId)) {
                rows.put(row(me, c, 0));
                order.add(0, chatId);
                seenRevisions.computeIfAbsent(key, k -> new HashMap<>()).put(chatId, revisions.getOrDefault(chatId, 0));
            }
        }
        return rows;
    }

    private void remember(JSONObject me, String list, List<JSONObject> chats) throws JSONException {
        String key = me.getString("token") + "/" + list;
        List<JSONObject> newestFirst = new ArrayList<>(chats);
        newestFirst.sort((a, b) -> time(b).compareTo(time(a)));
        List<String> order = new ArrayList<>();
        Map<String, Integer> seen = new HashMap<>();
        for (JSONObject c : newestFirst) {
            String chatId = c.optString("ch_id");
            order.add(chatId);
            seen.put(chatId, revisions.getOrDefault(chatId, 0));
        }
        shown.put(key, order);
        seenRevisions.put(key, seen);
    }

    private List<JSONObject> visible(JSONObject me, String list) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject c : conversations) {
            if (list.equals(c.getString("list")) && (!c.has("members") || isMember(c, me))) result.add(c);
        }
        result.sort((a, b) -> Integer.parseInt(a.optString("ch_id")) - Integer.parseInt(b.optString("ch_id")));
        return result;
    }

    private String time(JSONObject conversation) {
        JSONObject last = null;
        for (JSONObject m : messages) if (m.optString("ch_id").equals(conversation.optString("ch_id"))) last = m;
        return last != null ? last.optString("time") : conversation.optString("time", "2026-01-01 00:00:00");
    }

    /** A conversation as the caller's list shows it. */
    private JSONObject row(JSONObject me, JSONObject c, int position) throws JSONException {
        String chatId = c.getString("ch_id");
        JSONObject row = new JSONObject().put("ch_id", chatId).put("last_con_id", chatId).put("position_id", position)
                .put("type", c.optInt("type", 0)).put("type_chat", c.optInt("type_chat", 0)).put("time", time(c)).put("msg_time", "")
                .put("username", c.optString("username", "")).put("msg_value", c.optString("msg_value", ""))
                .put("prof_url", MEDIA + c.optString("image", "chat.png")).put("msg_status", "").put("seen_status", "")
                .put("seen_url", MEDIA + c.optString("image", "chat.png")).put("on_off", "Is_Off").put("offl_ago", "")
                .put("online_status", "").put("msg_count", 0).put("vyLs", 0).put("vType", c.optString("vType", ""))
                .put("cTpe", c.optString("cTpe", "N")).put("uOrs", c.optInt("uOrs", 0)).put("peUrl", c.optString("peUrl", ""))
                .put("apUq", c.optString("apUq", ""));
        if (!c.has("members")) return row;
        String myId = me.getString("uid");
        JSONObject peer = null;
        JSONArray members = c.getJSONArray("members");
        for (int i = 0; i < members.length() && peer == null; i++) {
            if (!members.getString(i).equals(myId)) peer = account("uid", members.getString(i));
        }
        row.put("userid_fk", peer.getString("uid")).put("username", peer.getString("username"))
                .put("prof_url", MEDIA + peer.getString("image")).put("v_prof_url", MEDIA + peer.getString("image"))
                .put("seen_url", MEDIA + "seen.png").put("on_off", "Is_On")
                .put("online_status", peer.optBoolean("online") ? "online" : "offline")
                .put("offl_ago", peer.optString("offl_ago", ""));
        int unread = 0;
        JSONObject last = null;
        for (JSONObject m : messages) {
            if (!m.getString("ch_id").equals(chatId)) continue;
            last = m;
            if (!m.getString("from").equals(myId) && !m.getJSONArray("seen").toString().contains("\"" + myId + "\"")) unread++;
        }
        row.put("msg_count", unread);
        if (last != null) {
            boolean mine = last.getString("from").equals(myId);
            row.put("msg_value", last.getString("text")).put("msg_time", last.getString("time").substring(11, 16))
                    .put("msg_status", mine ? "msg_deliverd" : "msg_sent")
                    .put("seen_status", mine && last.getJSONArray("seen").length() > 0 ? "msg_seen" : "msg_unseen");
        }
        return row;
    }

    /** The chat's messages after lastId, as the caller sees them; the caller has now seen them. */
    private JSONArray chatMessages(JSONObject me, String chatId, int lastId) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONObject chat = conversation(chatId);
        if (me == null || chat == null || !isMember(chat, me)) return rows;
        String myId = me.getString("uid");
        for (JSONObject m : messages) {
            if (!m.getString("ch_id").equals(chatId) || m.getInt("id") <= lastId) continue;
            JSONObject sender = account("uid", m.getString("from"));
            boolean mine = sender == me;
            if (!mine && !m.getJSONArray("seen").toString().contains("\"" + myId + "\"")) m.getJSONArray("seen").put(myId);
            String picture = MEDIA + sender.getString("image");
            rows.put(new JSONObject().put("type", m.optInt("type", mine ? 2 : 1)).put("last_msg_id", m.getString("id"))
                    .put("username", sender.getString("username")).put("uname", sender.getString("username"))
                    .put("fname", sender.getString("username")).put("vBio", sender.getString("email"))
                    .put("msg_value", m.getString("text")).put("msg_time", m.getString("time"))
                    .put("msg_type", m.optString("msg_type", "")).put("msg_status", "msg_deliverd")
                    .put("seen_status", m.getJSONArray("seen").length() > 0 ? "msg_seen" : "msg_unseen")
                    .put("prof_url", picture).put("v_prof_url", "N").put("w_url", picture)
                    .put("exUrl", m.optString("exUrl", picture)).put("cUrl", m.optString("exUrl", picture))
                    .put("peNr", sender.getString("uid")).put("ceUq", m.getString("id"))
                    .put("cTpe", m.optString("cTpe", "N")).put("uOrs", m.optInt("uOrs", 0))
                    .put("peUrl", m.optString("peUrl", "")).put("apUq", m.optString("apUq", ""))
                    .put("rqUrl", m.optString("peUrl", "")).put("wUrl", m.optString("peUrl", ""))
                    .put("NeVe", sender.getString("username")).put("PeNm", sender.getString("username"))
                    .put("TyWa", "Post").put("TyVe", "Post").put("OIWL", m.optString("msg_type", "Open"))
                    .put("etAn", "N").put("etCr", m.optString("etCr", "N")).put("TkYt", "N").put("wTxt", "N")
                    .put("acTf", "N").put("acTw", "N").put("type_chat", "0"));
        }
        return rows;
    }

    /** Stores a message as if its sender had sent it. */
    public synchronized void addMessage(String chatId, String from, String text) throws JSONException {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        messages.add(new JSONObject().put("id", messages.size() + 1).put("ch_id", chatId).put("from", from)
                .put("text", text).put("time", now).put("seen", new JSONArray()));
        revisions.put(chatId, revisions.getOrDefault(chatId, 0) + 1);
    }

    private boolean isMember(JSONObject chat, JSONObject account) throws JSONException {
        return chat.has("members") && chat.getJSONArray("members").toString().contains("\"" + account.getString("uid") + "\"");
    }

    private JSONObject account(String key, String value) {
        for (JSONObject a : accounts) if (value != null && value.equals(a.optString(key))) return a;
        return null;
    }

    private JSONObject conversation(String chatId) {
        for (JSONObject c : conversations) if (c.optString("ch_id").equals(chatId)) return c;
        return null;
    }

    /** Messages stored for a chat, oldest first: "sender uid: text". */
    public synchronized List<String> messagesOf(String chatId) {
        List<String> result = new ArrayList<>();
        for (JSONObject m : messages) if (m.optString("ch_id").equals(chatId)) result.add(m.optString("from") + ": " + m.optString("text"));
        return result;
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** An uploaded file by that name, else a small PNG of one colour made from the name. */
    private MockResponse image(String name) throws IOException {
        byte[] bytes = uploads.get(name);
        if (bytes == null) {
            BufferedImage picture = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) picture.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", out);
            bytes = out.toByteArray();
        }
        return new MockResponse().setHeadersDelay(imageDelayMillis, java.util.concurrent.TimeUnit.MILLISECONDS)
                .setHeader("Content-Type", "image/png").setBody(new Buffer().write(bytes));
    }

    private MockResponse json(Object value) {
        return new MockResponse().setHeadersDelay(delayMillis, java.util.concurrent.TimeUnit.MILLISECONDS).setHeader("Content-Type", "application/json; charset=utf-8").setBody(value.toString());
    }

    private static MockResponse text(String value) {
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(value);
    }
}

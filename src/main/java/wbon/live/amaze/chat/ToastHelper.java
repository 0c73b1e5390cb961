package wbon.live.amaze.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import wbon.live.amaze.chat.libraries.Database;

/**
 * Texts shown to the user, the device name, and the cache look-ups of the chat lists and chats.
 */
public class ToastHelper {

    /**
     * Settings kept in SQLite for the login screen.
     */
    public static class SqlitePrefs {
    }

    /**
     * An error text.
     */
    public static void showError(Context context, String value) {
        show(context, value, Toast.LENGTH_LONG);
    }

    /**
     * A message; length 0 is short, 1 long.
     */
    public static void showMessage(Context context, String message, int length) {
        show(context, message, length);
    }

    /**
     * Shows the text on the main thread, so it may be called from any thread.
     */
    public static void show(final Context context, final String value, final int length) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, value, length).show());
    }

    /**
     * The no-connection message.
     */
    public static void showNoConnection(Context context, int length) {
        show(context, ApiManager.NO_INTERNET_CONNECTION_TEXT, length);
    }

    public static String getDeviceModelName() {
        // Sent in the registration query string, with spaces as underscores.
        return (Build.MANUFACTURER + "_" + Build.MODEL).replace(' ', '_');
    }

    /**
     * Whether the message cache already holds messages of that list. mesg_query keeps no chat id,
     * so the list (vFrom) is what it can tell.
     */
    public static boolean messagesCached(SQLiteDatabase db, String chatId, String from) {
        try (Cursor cursor = db.rawQuery("SELECT id FROM mesg_query WHERE vFrom = ? LIMIT 1", new String[]{from})) {
            return cursor.getCount() > 0;
        }
    }

    /**
     * Whether ftch_query already holds that conversation for that list.
     */
    public static boolean conversationExists(SQLiteDatabase db, String chId, int from) {
        try (Cursor cursor = db.rawQuery(Database.FTCHW_QUERY + "? AND vFrom = ?", new String[]{chId, String.valueOf(from)})) {
            return cursor.getCount() > 0;
        }
    }

    /**
     * Downloads the image at url, writes it to file and stores it in the image table under the
     * file's name without its extension, the key that ChatListAdapter.check looks up.
     */
    public static Bitmap fetchFromUrl(Database database, Conversation conversation, Context context, File file, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Bitmap bitmap;
        try (InputStream in = connection.getInputStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("No image at " + url);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        conversation.file = removeExtension(file.getName());
        conversation.bMap = bitmap;
        database.saveImage(context, conversation);
        return bitmap;
    }

    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}

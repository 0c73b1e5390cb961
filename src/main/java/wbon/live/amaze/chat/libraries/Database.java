/*
 * Keeps a local SQLite cache in one database with three tables: image blobs keyed by URL,
 * conversation rows and message rows. Each save method opens the writable database, inserts one
 * row and closes it, and no method updates a row. The three nested Thread classes take an
 * SQLiteDatabase that is already open and query it on their own thread. They hand each result to a
 * listener by posting it to the main looper. All posts from one thread go to the same looper, so
 * listeners receive them in the order they were posted.
 */
package wbon.live.amaze.chat.libraries;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import wbon.live.amaze.chat.Conversation;
import wbon.live.amaze.chat.MsgsListModel;
import wbon.live.amaze.chat.PrefsHelper;

public class Database extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade instead of onCreate on devices
     * that already have the database.
     */
    private static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "image";
    public static final String PHOTO_URL = "photo_url";
    public static final String PHOTO = "photo";
    public static final String DB_NAME = "amec"; // db for images, conversations and messages
    public static final String MESG_NAME = "mesg_query";
    public static final String FTCH_NAME = "ftch_query";
    /**
     * photo_url is not unique, so each saveImage call adds another row even for a known URL. Lookups
     * only take the first match.
     */
    public static final String CREATE_TABLE_QUERY = "CREATE TABLE " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            PHOTO_URL + " TEXT NOT NULL," +
            PHOTO + " BLOB NOT NULL" +")";

    /**
     * Returns the newest 25 rows in insertion order. With ids 1 to 30 stored, it returns ids 30
     * down to 6. Every save appends a row, so repeated saves of one chat can fill several of these
     * slots.
     */
    public static final String FTCH_QUERY = "SELECT * FROM ftch_query ORDER BY id DESC LIMIT 25";
    public static final String MESG_QUERY = "SELECT * FROM mesg_query ORDER BY id DESC LIMIT 25";
    public static final String DROP_QUERY = "DROP TABLE IF EXISTS ftch_query";
    public static final String DROP_MESG = "DROP TABLE IF EXISTS mesg_query";

    /**
     * Every column is TEXT NOT NULL. Integer fields such as type and mCont are stored as text, and
     * the fetchers parse them back with Integer.parseInt.
     */
    public static final String CE_FTCH_QUERY = "CREATE TABLE ftch_query(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "type TEXT NOT NULL, " +
            "uname TEXT NOT NULL, " +
            "chNr TEXT NOT NULL, " +
            "ltNr TEXT NOT NULL, " +
            "sTime TEXT NOT NULL, " +
            "mVlue TEXT NOT NULL, " +
            "mTime TEXT NOT NULL, " +
            "meLs TEXT NOT NULL, " +
            "snLs TEXT NOT NULL, " +
            "pfUrl TEXT NOT NULL, " +
            "onOff TEXT NOT NULL, " +
            "oTime TEXT NOT NULL, " +
            "mCont TEXT NOT NULL, " +
            "vFrom TEXT NOT NULL)";

    // onOff means online offline , oTime means offline_ago_time, mCont means msg_count
    public static final String CE_FTCH_MESG = "CREATE TABLE mesg_query(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "type TEXT NOT NULL, " +
            "uname TEXT NOT NULL, " +
            "ltNr TEXT NOT NULL, " +
            "mVlue TEXT NOT NULL, " +
            "mTime TEXT NOT NULL, " +
            "meLs TEXT NOT NULL, " +
            "snLs TEXT NOT NULL, " +
            "pfUrl TEXT NOT NULL, " +
            "vFrom TEXT NOT NULL)";

    /**
     * Every helper built here opens the same database file, DB_NAME, at DB_VERSION, with no cursor
     * factory.
     */
    public Database(Context context){
        super(context, DB_NAME, null,DB_VERSION);
    }

    // oTime means offline ago time, mCont means message count
    public static final String ID = "id", type = "type",uname = "uname", chNr = "chNr",
            ltNr = "ltNr", sTime = "sTime", oTime = "oTime", mVlue = "mVlue", mTime = "mTime",
            meLs = "meLs",snLs = "snLs", pfUrl = "pfUrl", mCont = "mCont", vFrom = "vFrom",
            onOff = "onOff", FTCHW_QUERY ="SELECT * FROM ftch_query WHERE chNr = ", MESGW_QUERY ="SELECT * FROM mesg_query WHERE chNr = ";
    // type columns use the same values in the fetch and message tables

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // All three CREATE statements share one try block. If one throws, the statements after it
        // are skipped and the exception is discarded.
        try {
            sqLiteDatabase.execSQL(CREATE_TABLE_QUERY);
            sqLiteDatabase.execSQL(CE_FTCH_QUERY);
            sqLiteDatabase.execSQL(CE_FTCH_MESG);
        }catch (Exception e){}
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Only the two list tables are dropped here. The image table and its rows stay in place
        // when onCreate runs again.
        sqLiteDatabase.execSQL(DROP_QUERY);
        sqLiteDatabase.execSQL(DROP_MESG);
        onCreate(sqLiteDatabase);
    }

    /**
     * Stores the bitmap of dataItem as a blob, keyed by dataItem.file. A failed insert is reported
     * through PrefsHelper.showText instead of being rethrown.
     */
    public void saveImage(Context context, Conversation dataItem){
        // On first use, getWritableDatabase creates the file and runs onCreate.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(PHOTO_URL, dataItem.file);
        c.put(PHOTO, Utility.getPictureByteOfArray(dataItem.bMap));
        try{
            // A row that breaks a NOT NULL column, such as one with a null dataItem.file, makes
            // insert return -1 instead of throwing. In that case showText is not reached.
            db.insert(TABLE_NAME,null, c);
        }catch (Exception e){
            PrefsHelper.showText(context,"Exception e = "+e.toString());
        }
        db.close();
    }

    /**
     * Appends one ftch_query row built from dataItem, with ch_id written to chNr and last_con_id
     * to ltNr. Any failure is dropped silently. A null in any field leaves no row, because every
     * column is NOT NULL.
     */
    public void saveConversation(Conversation dataItem){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(type, dataItem.type);
        c.put(uname, dataItem.username);
        c.put(chNr, dataItem.ch_id);
        c.put(ltNr, dataItem.last_con_id);
        c.put(sTime, dataItem.time);
        c.put(mVlue, dataItem.msg_value);
        c.put(mTime, dataItem.msg_time);
        c.put(meLs, dataItem.msg_status);
        c.put(snLs, dataItem.seen_status);
        c.put(pfUrl, dataItem.prof_url);
        c.put(onOff, dataItem.on_off);
        c.put(oTime, dataItem.offl_ago);
        // msg_count is written as a number, but the column is TEXT, so 3 is stored as "3" and
        // ConversationFetcher parses it back to 3. The same holds for type.
        c.put(mCont, dataItem.msg_count);
        c.put(vFrom, dataItem.vFrom);

        try {
            db.insert(FTCH_NAME, null, c);
        }catch (Exception e){}
        db.close();
    }

    /**
     * Appends one mesg_query row. This table has no chNr, sTime, onOff, oTime or mCont column, so
     * only nine fields of dataItem are kept.
     */
    public void saveMessage(MsgsListModel dataItem){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(type, dataItem.type);
        c.put(uname, dataItem.username);
        c.put(ltNr, dataItem.last_msg_id);
        c.put(mVlue, dataItem.msg_value);
        c.put(mTime, dataItem.msg_time);
        c.put(meLs, dataItem.msg_status);
        c.put(snLs, dataItem.seen_status);
        c.put(pfUrl, dataItem.prof_url);
        c.put(vFrom, dataItem.vFrom);
        try {
            db.insert(MESG_NAME, null, c);
        }catch (Exception e){}
        db.close();
    }

    /**
     * Looks up the image cached for iUrl on its own thread. If a row exists, it posts
     * onDeliverData with the decoded bitmap for imageView at Posi. If none exists, it posts onImageNotFound
     * with a null item and then onHideDialog.
     */
    public static class DataFetcher extends Thread{

        /**
         * The listener, imageView and Posi are held until the posted callbacks run. imageView and
         * Posi are handed back unchanged with every callback.
         */
        private final DataFetchListner mListener;
        private final SQLiteDatabase mDb;
        private final RoundedImageView imageView;
        private final String iUrl;
        private final int Posi;

        /**
         * mDb must already be open and must stay open until run finishes, because this thread
         * neither opens nor closes it.
         */
        DataFetcher(DataFetchListner mListener, SQLiteDatabase mDb, RoundedImageView imageView, int Posi, String iUrl){
            this.mListener = mListener;
            this.mDb = mDb;
            this.imageView = imageView;
            this.Posi = Posi;
            this.iUrl = iUrl;
        }
        @Override
        public void run() {
            // mDb.rawQuery(..) method with SELECT statement always returns Cursor object, it never returns null
            Cursor cu = mDb.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + PHOTO_URL + " = ?", new String[]{iUrl});
            List<Conversation> list = new ArrayList<>();
            // With no matching row, onImageNotFound is posted, and control then falls through to
            // close the cursor and post onHideDialog. The hide callback therefore runs right after
            // the not-found callback.
            if (cu.getCount() <= 0) {
                new Handler(Looper.getMainLooper())
                        .post(() -> mListener.onImageNotFound(imageView, Posi, iUrl, null));
            } else if (cu.moveToFirst()) {
                Conversation dataItem = new Conversation();
                // Only the first matching row is read, so later duplicate rows for the same URL
                // are ignored. The column is looked up by its literal name, which matches PHOTO.
                dataItem.bMap = Utility.getBitmapFromByte(cu.getBlob(cu.getColumnIndex("photo")));
                Log.e("VALUE_Got", dataItem.getName());
                list.add(dataItem);
                publish(dataItem);
                cu.close();
                return; // onHideDialog is not posted once data was delivered
            }
            cu.close();
            new Handler(Looper.getMainLooper()).post(mListener::onHideDialog);
        }

        /**
         * Posts onDeliverData to the main looper, because Android views such as imageView may only
         * be touched on the UI thread.
         */
        public void publish(Conversation dataItem){
            new Handler(Looper.getMainLooper()).post(()->mListener.onDeliverData(imageView, Posi, dataItem));
        }
    }

    /**
     * Reads up to 25 ftch_query rows and posts each one to onItemFetched as a separate main-thread task,
     * highest id first, then posts onHideDialog.
     */
    public static class ConversationFetcher extends Thread{

        private final DataFetchListner mListener;
        private final SQLiteDatabase mDb;

        public ConversationFetcher(DataFetchListner mListener, SQLiteDatabase mDb){
            this.mListener = mListener;
            this.mDb = mDb;
        }

        @Override
        public void run() {
            Cursor cu = mDb.rawQuery(Database.FTCH_QUERY, null);
            List<Conversation> list = new ArrayList<>();
            if (cu.getCount() > 0) {
                if (cu.moveToFirst()) {
                    do {
                        Conversation dataItem = new Conversation();
                        dataItem.from = true;
                        // parseInt throws NumberFormatException if the stored text is not a whole
                        // number. That ends run before the cursor is closed and before
                        // onHideDialog is posted, but items already published still arrive.
                        dataItem.type = Integer.parseInt(cu.getString(cu.getColumnIndex(type)));
                        dataItem.username = cu.getString(cu.getColumnIndex(uname));
                        dataItem.ch_id = cu.getString(cu.getColumnIndex(chNr));
                        dataItem.last_con_id = cu.getString(cu.getColumnIndex(ltNr));
                        dataItem.time = cu.getString(cu.getColumnIndex(sTime));
                        dataItem.msg_value = cu.getString(cu.getColumnIndex(mVlue));
                        dataItem.msg_time = cu.getString(cu.getColumnIndex(mTime));
                        dataItem.msg_status = cu.getString(cu.getColumnIndex(meLs));
                        dataItem.seen_status = cu.getString(cu.getColumnIndex(snLs));
                        dataItem.prof_url = cu.getString(cu.getColumnIndex(pfUrl));
                        dataItem.on_off = cu.getString(cu.getColumnIndex(onOff));
                        // Not cached; the adapter switches on it.
                        dataItem.online_status = "";
                        dataItem.offl_ago = cu.getString(cu.getColumnIndex(oTime));
                        dataItem.msg_count =Integer.parseInt(cu.getString(cu.getColumnIndex(mCont)));
                        dataItem.vFrom = cu.getString(cu.getColumnIndex(vFrom));
                        list.add(dataItem);
                        publish(dataItem);
                    } while (cu.moveToNext());
                }
            }
            cu.close();
            // It is posted after every onItemFetched from this thread to the same looper, so it
            // runs after all of them. With an empty table it is the only callback.
            new Handler(Looper.getMainLooper()).post(mListener::onHideDialog);
        }

        public void publish(Conversation dataItem){
            new Handler(Looper.getMainLooper()).post(()->mListener.onItemFetched(dataItem));
        }
    }

    /**
     * Works like ConversationFetcher but reads mesg_query and reports to
     * MessageFetchListener.onMessageFetched. When the table is empty, nothing is posted at all.
     */
    public static class MessageFetcher extends Thread{

        private final MessageFetchListener mListener;
        private final SQLiteDatabase mDb;

        public MessageFetcher(MessageFetchListener mListener, SQLiteDatabase mDb){
            this.mListener = mListener;
            this.mDb = mDb;
        }

        @Override
        public void run() {
            // Uses the same newest-25 window as the conversation query, in descending id order.
            Cursor cu = mDb.rawQuery(MESG_QUERY, null);
            List<MsgsListModel> list = new ArrayList<>();
            if (cu.getCount() > 0) {
                if (cu.moveToFirst()) {
                    do {
                        MsgsListModel dataItem = new MsgsListModel(0);
                        dataItem.from = true;
                        dataItem.type = Integer.parseInt(cu.getString(cu.getColumnIndex(type)));
                        dataItem.username = cu.getString(cu.getColumnIndex(uname));
                        dataItem.last_msg_id = cu.getString(cu.getColumnIndex(ltNr));
                        dataItem.msg_value = cu.getString(cu.getColumnIndex(mVlue));
                        dataItem.msg_time = cu.getString(cu.getColumnIndex(mTime));
                        dataItem.msg_status = cu.getString(cu.getColumnIndex(meLs));
                        dataItem.seen_status = cu.getString(cu.getColumnIndex(snLs));
                        dataItem.prof_url = cu.getString(cu.getColumnIndex(pfUrl));
                        dataItem.vFrom = cu.getString(cu.getColumnIndex(vFrom));
                        list.add(dataItem);
                        publish(dataItem);
                    } while (cu.moveToNext());
                }
            }
            // Unlike ConversationFetcher, this posts no completion callback even when rows were
            // found, so these calls give the listener no sign of which message is last.
            cu.close();
        }

        public void publish(MsgsListModel dataItem){
            // Each message is posted to the main looper as its own task.
            new Handler(Looper.getMainLooper()).post(()->mListener.onMessageFetched(dataItem));
        }
    }
}

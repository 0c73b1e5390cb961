/*
 * Displays a chat's messages in a RecyclerView, where each model's integer type, 0 to 11, chooses
 * both the layout inflated in onCreateViewHolder and the fields bound in onBindViewHolder. Each
 * holder click handler looks up its model in the shared dataSet at the holder's current adapter
 * position, and the handlers use the adapter's listeners and dialogs directly. Taps lead to a few
 * shared paths: clipboard copy, the profile dialog filled by bindMessageItem, link dispatch
 * through openLinkAndTrack or openMessageLink, and Custom Tabs behind a network check. A save
 * button leads through mkFolder and downloadImage to a background fetch in fetchBitmapFromUrl,
 * which posts the bitmap back to the main thread for saveImageToPictures, where requireInside
 * checks each target name. Paths that use the database, tracker, dialogs or session key need the
 * full constructor.
 */
package wbon.live.amaze.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pub.devrel.easypermissions.EasyPermissions;

import wbon.live.amaze.chat.libraries.ActionTracker;
import wbon.live.amaze.chat.libraries.Database;
import wbon.live.amaze.chat.libraries.LinkTextView.AutoLinkMode;
import wbon.live.amaze.chat.libraries.LinkTextView.AutoLinkOnClickListener;
import wbon.live.amaze.chat.libraries.LinkTextView.AutoLinkTextView;
import wbon.live.amaze.chat.libraries.MlBeTxVw4281;
import wbon.live.amaze.chat.libraries.Utility;
import wbon.live.amaze.chat.libraries.chrome_intent.CustomTabActivityHelperContext;
import wbon.live.amaze.chat.libraries.chrome_intent.WebviewFallbackContext;

/**
 * Typed on the base RecyclerView.ViewHolder because twelve holder classes share one list, so
 * correctness rests on the casts in onBindViewHolder matching what onCreateViewHolder returned for
 * the same number.
 */
public class ChatMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by every holder, getItemViewType and onBindViewHolder; each mutator below changes it
     * and then calls a notify method, and that pairing must be kept so RecyclerView's positions
     * stay in step with the list.
     */
    List<MsgsListModel> dataSet;
    private Context mContext;
    /**
     * Holders for types 1, 3, 4, 5 and 7 forward a long press only when this is 1 and
     * itemLongClickListener is set; it starts at 0, so long presses reach nobody until
     * setOnItemLongClickListener is called with 1.
     */
    private int selectionMode = 0;
    private OnItemLongClickListener itemLongClickListener;
    private OnImageClickListener imageClickListener;
    /**
     * Turned into a string both for the vFrom stamp and as the key passed to
     * ToastHelper.messagesCached together with chatId.
     */
    private int from = 0;
    private ActionTracker actionTracker;
    /**
     * Opened through the application context, so it is not bound to the activity that created the
     * adapter; in this adapter it is only passed to ToastHelper.messagesCached.
     */
    private SQLiteDatabase chatDb;
    /**
     * Both dialogs come from the caller: bindMessageItem shows profileDialog, its reply card shows
     * cardDialog, and both are handed on to ActionTracker.sendFirstMessage.
     */
    private Dialog profileDialog, cardDialog;
    /**
     * Searched by id on every profile tap; they must hold the ids bindMessageItem looks up, since
     * it calls setters on the results without null checks.
     */
    private View profileView, cardRootView;
    private CardView cardView;
    /**
     * One view shared by all rows and outside the list: an image tap loads into it and passes it
     * to imageClickListener, so each tap replaces the image shown by the previous one.
     */
    private ImageView imageView;
    private ToastHelper chatHelper;
    private PrefsHelper prefs;
    String sessionKey = "x", chatId = "y";
    /**
     * Null with the one-argument constructor; addMessageCached checks it before saving.
     */
    private Database database;

    /**
     * Sets only the context and an empty list. database, chatDb, actionTracker, prefs and the
     * dialogs stay null, and sessionKey and chatId keep their field defaults. Paths that use those
     * fields (profile dialog, sending, link reporting) need the full constructor.
     */
    public ChatMessagesAdapter(Context mContext) {

        this.mContext = mContext;
        this.dataSet = new ArrayList<>();
    }

    /**
     * messageList is kept by reference, so reset, addMessage, addItem and setMsgList change the
     * caller's list as well. from == 0 turns off the profile dialog in bindMessageItem. The
     * session key is read once here; a later change is not seen by this adapter.
     */
    public ChatMessagesAdapter(List<MsgsListModel> messageList, String chatId, Context mContext, int from, Dialog profileDialog, View profileView, Dialog cardDialog, View cardRootView, CardView cardView, ImageView imageView) {
        this.dataSet = messageList;
        this.mContext = mContext;
        this.chatId = chatId;
        this.from = from;
        this.profileDialog = profileDialog;
        this.profileView = profileView;
        this.cardDialog = cardDialog;
        this.cardRootView = cardRootView;
        this.cardView = cardView;
        this.imageView = imageView;
        this.database = new Database(mContext);
        this.prefs = new PrefsHelper(mContext);
        this.actionTracker = new ActionTracker(mContext);
        // The preference key comes from ApiManager.getSessionTokenKey; the value is what the
        // profile dialog's send button passes to ActionTracker.sendFirstMessage.
        this.sessionKey = prefs.getString(ApiManager.getSessionTokenKey());
        // openOrCreateDatabase creates the database when it is missing, so this handle is
        // available from the first run on.
        this.chatDb = mContext.getApplicationContext().openOrCreateDatabase("amec", Context.MODE_PRIVATE, null);
    }

    public void setOnImageClickListener(OnImageClickListener imageClickListener){
        this.imageClickListener = imageClickListener;
    }

    /**
     * Listener and mode are stored together; a listener given with any mode other than 1 is kept,
     * but long presses do not reach it.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener, int selectionMode) {
        this.itemLongClickListener = itemLongClickListener;
        this.selectionMode = selectionMode;
    }

    /**
     * Only the reply icons of types 1 and 2 use this listener; until it is set those taps do
     * nothing.
     */
    public void setOnMsgRplyListener(OnMsgRplyListener onMsgRplyListener){
        this.mOnMsgRplyListener = onMsgRplyListener;
    }

    /**
     * Empties the list in place and rebinds everything with notifyDataSetChanged, so no removal
     * animation runs.
     */
    public void reset() {
        dataSet.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the end only; notifyDataSetChanged rebinds all visible rows, not just the new
     * one.
     */
    public void addMessage(MsgsListModel model) {
        dataSet.add(model);
        notifyDataSetChanged();
    }

    /**
     * Unlike addMessage, which only displays, this also stamps the model with the adapter's from value.
     * It stores the model through database.saveMessage, but only when ToastHelper.messagesCached returns false
     * for this chatId and from. With the one-argument constructor database is null, so nothing is
     * stored.
     */
    public void addMessageCached(MsgsListModel model) {
        dataSet.add(model);
        notifyDataSetChanged();
        // onBindViewHolder never reads vFrom, so setting it after the notify changes only what
        // gets stored.
        model.vFrom = String.valueOf(from);
        // The cache check runs after the message is already on screen, so a chat that is already
        // cached still shows it but does not store it again.
        if (!ToastHelper.messagesCached(chatDb, chatId, String.valueOf(from))) {
            if(database!=null) {
                database.saveMessage(model);
            }
        }
    }

    /**
     * position must lie in 0 to dataSet.size(), or List.add throws IndexOutOfBoundsException
     * before any notify; rows from position onwards are marked changed so their bound data follows
     * the shift.
     */
    public void addItem(int position, MsgsListModel item) {
        dataSet.add(position, item);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, dataSet.size());
    }


    /**
     * index must already exist, as List.set throws IndexOutOfBoundsException otherwise; because
     * getItemViewType is asked again, a model of another type gets a holder of the matching class.
     */
    public void setMsgList(int index, MsgsListModel model) {
        dataSet.set(index, model);
        notifyDataSetChanged();
    }

    /**
     * A null view returns at once, so holders may pass views their layout lacks. Mentions are
     * coloured with hastagMentionColor, and the listener's switch matches on the mode's toString
     * form.
     */
    private void setupAutoLink(AutoLinkTextView itemView) {
        if (itemView == null) return;
        itemView.addAutoLinkMode(AutoLinkMode.MODE_MENTION);
        itemView.setMentionModeColor(ContextCompat.getColor(mContext, R.color.hastagMentionColor));
        itemView.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                switch (autoLinkMode.toString()) {
                    case "Mention":

                        break;
                }
            }
        });
    }

    /**
     * Each call sets fresh listeners on the dialog's views that capture this model and replace the
     * earlier ones, so the copy and send buttons act on the profile opened last.
     */
    private void bindMessageItem(MsgsListModel model) {

        // Returning before any view lookup means profileView, cardRootView and the dialogs are not
        // touched when from is 0, so null may be passed for them in that mode.
        if (from == 0) {
            return;
        }

        RoundedImageView profileImage = profileView.findViewById(R.id.ueCtPfMsg);
        ImageView copyButton = profileView.findViewById(R.id.chMsgCopyText);
        TextView nameView = profileView.findViewById(R.id.urPeNeVeMsg);
        TextView titleView = profileView.findViewById(R.id.urPeTyVeMsg);
        AutoLinkTextView bioView = profileView.findViewById(R.id.urCtMsgVe);
        CardView replyCard = profileView.findViewById(R.id.cVwMsgRwPe);
        TextView replyButton = profileView.findViewById(R.id.txVwRwPeBn);

        EditText editText = cardRootView.findViewById(R.id.editTextMsgInput);
        MlBeTxVw4281 sentButton = cardRootView.findViewById(R.id.sendMsgButton);

        // setCancelable(true) after show lets the back key close the send card.
        replyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardDialog.show();
                cardDialog.setCancelable(true);
            }
        });

        // Copies the profile's uname, not a message text, under the clip label "@".
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("@", model.uname);
                clipboardManager.setPrimaryClip(clipData);
            }
        });

        sentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when send is tapped, not when the profile opened; an empty box
                // is sent as an empty string.
                String msg = editText.getText().toString();
                // The button is disabled and relabelled before the request, so further taps are
                // ignored while it runs. ActionTracker.sendFirstMessage receives the button along with both
                // dialogs.
                sentButton.setEnabled(false);
                sentButton.setText("Sending");
                // Nothing in this adapter re-enables sentButton after this call; model.peNr comes
                // from the profile opened last.
                ActionTracker.sendFirstMessage(cardDialog, profileDialog, sentButton, sessionKey, msg, model.peNr);
            }
        });

        // Picasso loads the picture asynchronously, so the dialog may open before it appears.
        Picasso.with(mContext).load(model.prof_url).into(profileImage);
        nameView.setText(model.uname);
        titleView.setText(model.fname);
        bioView.setText(model.vBio);

        profileDialog.show();
    }

    /**
     * Returns 2 when path already exists, 1 when mkdir created it and 0 when mkdir failed or
     * threw. Without the write permission it first asks for it; that branch needs context to be an
     * Activity or the cast throws ClassCastException, and the folder step then runs at once,
     * before the user has answered.
     */
    public int mkFolder(Context context, String path) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d("myAppName", "permission:WRITE_EXTERNAL_STORAGE: NOT granted!");
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            } else { // We will ask user to grant us that permission
                // ActivityCompat delivers the answer to the Activity's onRequestPermissionsResult
                // under MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE; this method goes on without
                // waiting for it.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
        File myFolder = new File(path);
        int i;
        // exists() is also true for a plain file, which therefore returns 2 as well.
        if (myFolder.exists()) {
            Log.d("myAppName", "folder exist:" + myFolder.toString());
            i = 2;
        } else { //try to make it:
            try {
                // mkdir creates only the last path element, so a missing parent directory gives 0.
                if (myFolder.mkdir()) {
                    Log.d("myAppName", "folder created:" + myFolder.toString());
                    i = 1;
                } else {
                    Log.d("myAppName", "creat folder fails:" + myFolder.toString());
                    i = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                i = 0;
            }
        }
        return i;
    }

    /**
     * Writes mFb as a JPEG at quality 100 into a folder below external storage, named after link
     * with the upload prefix removed, then asks the media scanner to index it. An existing file of
     * that name is kept and nothing is written. requireInside throws before any write when the
     * name would leave the folder.
     */
    public void saveImageToAppFolder(Context context, String link, Bitmap mFb) throws IOException {

        // A link without that prefix is kept whole, slashes included, as the name, and
        // requireInside then judges it. For example a remainder of a.jpg gives path plus a.jpg,
        // while a remainder of ../b.jpg resolves outside and throws.
        String split = link.replace("https://chat-server.example/uploads/", "");
        // The trailing separator makes path + split below name the same file as new File(path,
        // split).
        String path = Environment.getExternalStorageDirectory().getPath() + "/2131623977/";

        File destFile = new File(path);

        // mkdirs also creates missing parents, which mkdir alone does not; if the folder still
        // cannot be made, the FileOutputStream below throws.
        if (!destFile.exists()) {
            destFile.mkdir();
            destFile.mkdirs();
        }

        File file = new File(path, split);
        // Checked before the existence test, so a name outside the folder throws even if such a
        // file exists.
        requireInside(path, file);

        File exist = new File(path + split);

        if (exist.isFile()) return;

        // Opened before the try, so a failure to create the file propagates as the stream's own
        // exception, such as FileNotFoundException, with its message intact.
        FileOutputStream out = new FileOutputStream(file);

        try {
            mFb.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            // Closed here so the data is written out before the scanner opens the file.
            out.close();

            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });

        } catch (Exception e) {
            // Any failure in the block, including a null mFb, is rethrown as an IOException
            // without message or cause.
            throw new IOException();
        } finally {
            // Runs even after the close above; FileOutputStream.close on a closed stream has no
            // effect.
            out.close();
        }
    }


    /**
     * Returns at once; success shows only as the toasts from saveImageToPictures, and failures
     * only in the log.
     */
    private void downloadImage(Context context, String link) {

        // The download blocks, so it runs on a thread of its own.
        new Thread(() -> fetchBitmapFromUrl(context, link)).start();

    }


    /**
     * Downloads link with a blocking HttpURLConnection on the calling thread and hands the
     * decoded bitmap to saveImageToPictures on the main thread, where its toasts can show. Any IOException
     * is logged; one while downloading turns into a null return. downloadImage ignores the
     * returned bitmap.
     */
    private Bitmap fetchBitmapFromUrl(Context context, String link) {
        try {
            URL url = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // An HTTP error status makes getInputStream throw an IOException, which the catch
            // below turns into a logged null return.
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream yields null for bytes that are not an image; the null is still posted,
            // compress then fails inside saveImageToPictures, and the resulting IOException is
            // logged by the posted task.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

            // Because saveImageToPictures runs in this posted task, its JPEG encoding and disk
            // write happen on the main thread as well.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    saveImageToPictures(context, link, myBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });


            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Resolves both sides with getCanonicalPath, so .. segments and symbolic links are followed
     * before comparing. Appending File.separator to the base stops a sibling such as Pictures2
     * from passing as inside Pictures and rejects the base itself. Example: base /a/P and name
     * ../b.jpg resolve to /a/b.jpg, which lacks the /a/P/ prefix and throws.
     */
    private static void requireInside(String base, File target) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name");
        }
    }

    /**
     * 31 characters, the ten digits and 21 lowercase letters; randomString picks among them with
     * equal chance.
     */
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasklzxcvbnm";

    /**
     * Draws each of sizeOfRandomString characters independently from ALLOWED_CHARACTERS with a
     * fresh java.util.Random; 0 gives an empty string and a negative size makes the StringBuilder
     * constructor throw NegativeArraySizeException. In this adapter its output is used only in the
     * toast text of saveImageToPictures.
     */
    private static String randomString(int sizeOfRandomString)
    {
        Random random=new Random();
        StringBuilder sb=new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Saves mFb into the public Pictures directory, named after the link with the upload prefix
     * removed; a name already there is kept, and the image gets an IMG_ name beside it.
     * requireInside rejects any name that would resolve outside that directory.
     */
    public void saveImageToPictures(Context context, String link, Bitmap mFb) throws IOException {

        // Same prefix removal as saveImageToAppFolder: the rest of the link becomes the file name,
        // unchanged if the prefix is absent.
        String split = link.replace("https://chat-server.example/uploads/", "");

        // Unlike saveImageToAppFolder, this path has no trailing separator, so names must be joined through
        // new File(path, name).
        String path = "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File destFile = new File(path);

        // mkdirs also creates missing parents; if the directory still cannot be made, the
        // FileOutputStream below throws.
        if (!destFile.exists()) {
            destFile.mkdir();
            destFile.mkdirs();
        }


        File picture = new File(path, split);
        // Checked before the name clash test, so a bad name throws even when a file of that name
        // exists.
        requireInside(path, picture);
        File file = picture;

        File exist = new File(path + split);

        // On a clash the name becomes IMG_, the current time in milliseconds and an underscore
        // before the original, so a.jpg becomes IMG_<millis>_a.jpg and the existing picture is
        // kept.
        if (picture.isFile()) {

            String mFileName = "IMG_" + System.currentTimeMillis() + "_";
            // The toast text is built on its own from path, mFileName, randomString(8) and split;
            // file below is built from mFileName and split only.
            Toast.makeText(context, path + mFileName + randomString(8)+split, Toast.LENGTH_LONG).show();


            file = new File(path, mFileName + split);
            // The renamed target is checked again because it still contains split.
            requireInside(path, file);
        }

        // Creates the file, or truncates one of the same name, before any data is written.
        FileOutputStream out = new FileOutputStream(file);

        try {
            mFb.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();

            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // The "Image Saved" toast comes from the scan callback, so it appears once
                    // scanning completes rather than straight after the write.
                    Toast.makeText(context, "Image Saved", Toast.LENGTH_LONG).show();
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });

        } catch (Exception e) {
            // Failures in the block, including a null mFb, become an IOException without message
            // or cause, which the task posted by fetchBitmapFromUrl logs.
            throw new IOException();
        } finally {
            out.close();
        }
    }

    /**
     * Request code for the storage request in mkFolder, matched again in the image holders'
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Holder for view type 8. Tapping the image loads exUrl into the shared imageView and hands
     * that view to imageClickListener; the save button downloads and stores the image.
     */
    public class ImagePanelSenderViewHolder extends RecyclerView.ViewHolder implements EasyPermissions.PermissionCallbacks {

        ImageView contentImage;
        ImageView saveButton;

        private ImagePanelSenderViewHolder(View itemView) {
            super(itemView);

            contentImage = itemView.findViewById(R.id.urCtMsgPf);
            saveButton = itemView.findViewById(R.id.save4895);

            contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The model is read at tap time because holders are reused for other rows; a
                    // model captured in the constructor would belong to whichever row the holder
                    // showed first.
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // The configuration comes from PrefsHelper.getConfig, and init is called on
                    // each tap, before displayImage.
                    imageLoader.init(PrefsHelper.getConfig(mContext));
                    // displayImage loads asynchronously, so imageClickListener may receive
                    // imageView before the bitmap is in it.
                    imageLoader.displayImage(model.exUrl, imageView);
                    if(imageClickListener!=null){
                        imageClickListener.onImageClick(imageView);
                    }

                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    // mkFolder's result is only logged. The image itself is written by saveImageToPictures
                    // into the public Pictures directory, not into this folder.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AmazeChat/";

                    // A 0 is only logged; the download starts regardless.
                    int i = mkFolder(v.getContext(), path);
                    if (i == 0) {
                        Log.d("check", "0");
                    }

                    downloadImage(v.getContext(), model.exUrl);

                }
            });
        }

        @Override
        public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
            EasyPermissions.hasPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        /**
         * Re-enables the save button after a refusal.
         */
        @Override
        public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
            saveButton.setEnabled(true);
            Log.d("check", "Permission has been denied");
        }

        /**
         * Results with MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE end in the first case; any
         * other code goes to EasyPermissions, which dispatches to the receivers it is given, here
         * mContext rather than this holder.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                    if (grantResults.length > 0) {
                        int result = grantResults[0];
                    }
                    return;
                }
                default: {
                    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mContext);
                }

            }

        }
    }

    /**
     * Holder for view type 7: the same image tap and save button as ImagePanelSenderViewHolder,
     * plus long-press selection.
     */
    public class ImagePanelViewHolder extends RecyclerView.ViewHolder implements EasyPermissions.PermissionCallbacks {

        ImageView contentImage;
        ImageView saveButton;

        private ImagePanelViewHolder(View itemView) {
            super(itemView);

            contentImage = itemView.findViewById(R.id.urCtMsgPf);
            saveButton = itemView.findViewById(R.id.save4895);

            contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.init(PrefsHelper.getConfig(mContext));
                    imageLoader.displayImage(model.exUrl, imageView);
                    if(imageClickListener!=null){
                        imageClickListener.onImageClick(imageView);
                    }

                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    // This folder differs from the sender holder's, but the image itself still
                    // goes to the public Pictures directory through saveImageToPictures.
                    String path = Environment.getExternalStorageDirectory().getPath() + "/2131623977/";

                    int i = mkFolder(v.getContext(), path);
                    if (i == 0) {
                        Log.d("check", "0");
                    }

                    downloadImage(v.getContext(), model.exUrl);

                }
            });

            // Returns true in every case, so the press is consumed even when selection mode is off
            // or no listener is set.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);
                    if (selectionMode == 1 && itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(v, model, adapterPosition);
                    }
                    return true;
                }
            });
        }

        @Override
        public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
            EasyPermissions.hasPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        @Override
        public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
            saveButton.setEnabled(true);
            Log.d("check", "Permission has been denied");
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                    if (grantResults.length > 0) {
                        int result = grantResults[0];
                    }
                    return;
                }
                default: {
                    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, mContext);
                }

            }

        }
    }

    /**
     * Receives the shared imageView after exUrl has been handed to ImageLoader. It is called only
     * when set through setOnImageClickListener.
     */
    public interface OnImageClickListener{
        void onImageClick(ImageView imageView);
    }

    /**
     * Holder for view type 1: the avatar opens the profile dialog, the reply icon passes the
     * message to mOnMsgRplyListener, the copy icon copies msg_value, and a long press goes to
     * selection.
     */
    public class UserMsgViewHolder extends RecyclerView.ViewHolder {

        AutoLinkTextView userChatMsgValue;
        TextView userChatMsgTime;
        RoundedImageView msgProfRoundView;
        ImageView chReplyToMsg, replyOfMsgsAgain, chRplyCopyMsg, chMsgCopyText;
        AutoLinkTextView ussnChMsgRepTxt;
        CardView cViewMsgItem, layoutReply, editCard;
        TextView editButton;

        private UserMsgViewHolder(View itemView) {
            super(itemView);

            cViewMsgItem = itemView.findViewById(R.id.cViewMsgLayout);
            editCard = itemView.findViewById(R.id.cVwEtAnMs);
            editButton = itemView.findViewById(R.id.txVwCtBn);
            msgProfRoundView = itemView.findViewById(R.id.userChatMsgProf);
            userChatMsgValue = itemView.findViewById(R.id.userChatMsgValue);
            userChatMsgTime = itemView.findViewById(R.id.userChatMsgTime);
            chReplyToMsg = itemView.findViewById(R.id.usnChMsgRplyMsg);
            chMsgCopyText = itemView.findViewById(R.id.chMsgCopyText);
            layoutReply = itemView.findViewById(R.id.layoutReply);
            replyOfMsgsAgain = itemView.findViewById(R.id.replyOfMsgsAgain);
            ussnChMsgRepTxt = itemView.findViewById(R.id.ussnChMsgRepTxt);
            chRplyCopyMsg = itemView.findViewById(R.id.chRplyCopyMsg);

            // Only the message text gets mention links here; ussnChMsgRepTxt is left plain.
            setupAutoLink(userChatMsgValue);

            msgProfRoundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    bindMessageItem(model);
                }
            });

            chReplyToMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);
                    if (mOnMsgRplyListener != null) {
                        mOnMsgRplyListener.onItemClick(v, "https://chat-server.example/", String.valueOf(model.type), model.msg_value, "");
                    }

                }
            });

            chMsgCopyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("@", model.msg_value);
                    clipboardManager.setPrimaryClip(clipData);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);
                    if (selectionMode == 1 && itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(v, model, adapterPosition);
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Holder for view type 2, with a delivery status icon; it has reply and copy icons but no
     * avatar and no long-press listener, so these rows cannot be selected.
     */
    public class SessionMsgViewHolder extends RecyclerView.ViewHolder {

        AutoLinkTextView userChatMsgValue;
        TextView userChatMsgTime;
        ImageView userMsgStatus;
        ImageView chReplyToMsg, replyOfMsgsAgain, chRplyCopyMsg, chMsgCopyText;
        AutoLinkTextView ussnChMsgRepTxt;
        CardView cViewMsgLayout, layoutReply;

        private SessionMsgViewHolder(View itemView) {
            super(itemView);

            cViewMsgLayout = itemView.findViewById(R.id.cViewMsgLayout);
            userChatMsgValue = itemView.findViewById(R.id.userChatMsgValue);
            userMsgStatus = itemView.findViewById(R.id.userMsgStatus);
            userChatMsgTime = itemView.findViewById(R.id.userChatMsgTime);
            chReplyToMsg = itemView.findViewById(R.id.chSsnReplyToMsg);
            chMsgCopyText = itemView.findViewById(R.id.chMsgCopyText);
            layoutReply = itemView.findViewById(R.id.layoutReply);
            replyOfMsgsAgain = itemView.findViewById(R.id.replyOfMsgsAgain);
            ussnChMsgRepTxt = itemView.findViewById(R.id.ussnChMsgRepTxt);
            chRplyCopyMsg = itemView.findViewById(R.id.chRplyCopyMsg);

            chReplyToMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);
                    if (mOnMsgRplyListener != null) {
                        mOnMsgRplyListener.onItemClick(v, "https://chat-server.example/", String.valueOf(model.type), model.msg_value, "");
                    }

                }
            });

            chMsgCopyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("@", model.msg_value);
                    clipboardManager.setPrimaryClip(clipData);
                }
            });

            setupAutoLink(userChatMsgValue);
            setupAutoLink(ussnChMsgRepTxt);
        }

    }

    /**
     * Holder for view type 6, like TextPostViewHolder but without avatar, name, edit card or long
     * press; its replyButton runs openMessageLink, so taps here are not reported.
     */
    public class TextSenderViewHolder extends RecyclerView.ViewHolder {

        AutoLinkTextView messageText;
        TextView typeView, youtubeTokenView, replyButton, timeText;

        ImageView linkImage;
        ImageView copyButton;

        private TextSenderViewHolder(View itemView) {
            super(itemView);

            typeView = itemView.findViewById(R.id.urCtMsgSrVe);
            youtubeTokenView = itemView.findViewById(R.id.urCtMsgYtVe);
            messageText = itemView.findViewById(R.id.urCtMsgValue);
            replyButton = itemView.findViewById(R.id.cVwMsgRwPe);
            timeText = itemView.findViewById(R.id.urCtMsgTe);
            copyButton = itemView.findViewById(R.id.chMsgCopyText);
            linkImage = itemView.findViewById(R.id.urCtMsgIeUrl);

            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("@", model.msg_value);
                    clipboardManager.setPrimaryClip(clipData);
                }
            });

            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    openMessageLink(model);
                }
            });

            setupAutoLink(messageText);
        }

    }

    /**
     * Holder for view type 4: besides copy and link taps, it opens the profile dialog from the
     * avatar and forwards long presses in selection mode.
     */
    public class TextPostViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView profileImage;
        TextView nameView, typeView, youtubeTokenView, replyButton, timeText;
        AutoLinkTextView messageText;
        ImageView linkImage;
        ImageView copyButton;
        CardView editCard;
        TextView editButton;

        private TextPostViewHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.urCtMsgPf);
            editCard = itemView.findViewById(R.id.cVwEtAnMs);
            editButton = itemView.findViewById(R.id.txVwCtBn);
            nameView = itemView.findViewById(R.id.urCtMsgNeVe);
            typeView = itemView.findViewById(R.id.urCtMsgSrVe);
            youtubeTokenView = itemView.findViewById(R.id.urCtMsgYtVe);
            messageText = itemView.findViewById(R.id.urCtMsgValue);
            replyButton = itemView.findViewById(R.id.cVwMsgRwPe);
            timeText = itemView.findViewById(R.id.urCtMsgTe);
            copyButton = itemView.findViewById(R.id.chMsgCopyText);
            linkImage = itemView.findViewById(R.id.urCtMsgIeUrl);

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);
                    bindMessageItem(model);
                }
            });

            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("@", model.msg_value);
                    clipboardManager.setPrimaryClip(clipData);
                }
            });

            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    openMessageLink(model);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    if (selectionMode == 1 && itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(v, model, adapterPosition);
                    }
                    return true;
                }

            });

            setupAutoLink(messageText);
        }

    }

    /**
     * Holder for view type 5; its avatar has no click listener, so these rows do not open the
     * profile dialog.
     */
    public class WaTextSenderViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView profileImage;
        TextView peerNameView, peerTypeView, replyButton, timeText;
        AutoLinkTextView messageText;
        ImageView copyButton;
        CardView replyCard;

        private WaTextSenderViewHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.ueCtMsgPf);
            copyButton = itemView.findViewById(R.id.chMsgCopyText);
            peerNameView = itemView.findViewById(R.id.urMsgPeNeVe);
            peerTypeView = itemView.findViewById(R.id.urMsgPeTyVe);
            messageText = itemView.findViewById(R.id.urCtMsgVe);
            replyCard = itemView.findViewById(R.id.cVwMsgRwPe);
            replyButton = itemView.findViewById(R.id.txVwRwPeBn);
            timeText = itemView.findViewById(R.id.urCtMsgTe);

            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("@", model.msg_value);
                    clipboardManager.setPrimaryClip(clipData);
                }
            });

            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);


                    openMessageLink(model);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);
                    if (selectionMode == 1 && itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(v, model, adapterPosition);
                    }
                    return true;
                }
            });

            setupAutoLink(messageText);
        }

    }

    /**
     * Holder for view type 3 with two images: profileImage, bound from prof_url, opens the profile
     * dialog, while profileImage2, bound from w_url, has no listener.
     */
    public class WaTextPostViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView profileImage, profileImage2;
        TextView nameView, typeView, peerNameView, peerTypeView, replyButton, timeText;
        AutoLinkTextView messageText;
        ImageView copyButton;
        CardView replyCard, editCard;
        TextView editButton;


        private WaTextPostViewHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.urCtMsgPf);
            editCard = itemView.findViewById(R.id.cVwEtAnMs);
            editButton = itemView.findViewById(R.id.txVwCtBn);
            nameView = itemView.findViewById(R.id.urCtMsgNeVe);
            typeView = itemView.findViewById(R.id.urCtMsgTyVe);
            profileImage2 = itemView.findViewById(R.id.ueCtMsgPf);
            copyButton = itemView.findViewById(R.id.chMsgCopyText);
            peerNameView = itemView.findViewById(R.id.urMsgPeNeVe);
            peerTypeView = itemView.findViewById(R.id.urMsgPeTyVe);
            messageText = itemView.findViewById(R.id.urCtMsgVe);
            replyCard = itemView.findViewById(R.id.cVwMsgRwPe);
            replyButton = itemView.findViewById(R.id.txVwRwPeBn);
            timeText = itemView.findViewById(R.id.urCtMsgTe);

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    bindMessageItem(model);
                }
            });

            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("@", model.msg_value);
                    clipboardManager.setPrimaryClip(clipData);
                }
            });

            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);


                    openMessageLink(model);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);
                    if (selectionMode == 1 && itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(v, model, adapterPosition);
                    }
                    return true;
                }
            });

            setupAutoLink(messageText);
        }

    }

    /**
     * Holds view type 0, which getItemViewType also gives every unknown type; it has no views or
     * listeners, and onBindViewHolder binds nothing to it.
     */
    private class EmptyMessageHolder extends RecyclerView.ViewHolder {

        private EmptyMessageHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * Null until setOnMsgRplyListener is called; both reply handlers check it before calling.
     */
    private OnMsgRplyListener mOnMsgRplyListener;

    /**
     * Called from the reply icons of types 1 and 2 with a fixed server address as requestId,
     * String.valueOf(model.type) as clasSify, msg_value as jsonObj and an empty smName.
     */
    public interface OnMsgRplyListener {
        void onItemClick(View view, String requestId, String clasSify, String jsonObj, String smName);
    }

    /**
     * Holder for view type 10. Three buttons each open a URL from the model, cUrl, rqUrl or wUrl,
     * in a Custom Tab after a network check, while the avatar goes through openLinkAndTrack, the
     * only tap here reported through postAction.
     */
    public class SrVwHolder extends RecyclerView.ViewHolder {

        RoundedImageView profileImage;
        TextView fullName, createdBy;
        AutoLinkTextView bio;
        ImageView verifiedBadge, mainImage;
        TextView requestLink;
        MlBeTxVw4281 profileLink;
        MlBeTxVw4281 requestButton;

        public SrVwHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.srPfVwIo);
            verifiedBadge = itemView.findViewById(R.id.vProfSrVw);
            mainImage = itemView.findViewById(R.id.srIvMain);
            fullName = itemView.findViewById(R.id.srPfVwFN);
            createdBy = itemView.findViewById(R.id.srPfVCrBy);
            bio = itemView.findViewById(R.id.srBio4852);
            profileLink = itemView.findViewById(R.id.svPfSrIo);
            requestButton = itemView.findViewById(R.id.btSrRqRmPe);
            requestLink = itemView.findViewById(R.id.btRqRmPeEx);

            // The bio gets URL links only, no mention links.
            setupUrlLinks(bio);

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    // Offline, this toast is shown directly, while the other buttons of this
                    // holder go through ToastHelper.showNoConnection.
                    if (Utility.isNetworkAvailable(mContext)) {
                        openLinkAndTrack(model);
                    } else {
                        Toast.makeText(mContext, "No Internet Connection. Check Your Wifi Or Internet", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            profileLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    if (Utility.isNetworkAvailable(mContext)) {
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        // cUrl is trimmed before parsing, so it must be non-null.
                        CustomTabActivityHelperContext.openCustomTab(mContext, customTabsIntent, Uri.parse(model.cUrl.trim()),
                                new WebviewFallbackContext());
                    } else {
                        ToastHelper.showNoConnection(mContext, Toast.LENGTH_SHORT);
                    }

                }
            });

            requestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);

                    if (Utility.isNetworkAvailable(mContext)) {
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        CustomTabActivityHelperContext.openCustomTab(mContext, customTabsIntent, Uri.parse(model.rqUrl.trim()),
                                new WebviewFallbackContext());
                    } else {
                        ToastHelper.showNoConnection(mContext, Toast.LENGTH_SHORT);
                    }

                }
            });

            requestLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);


                    if (Utility.isNetworkAvailable(mContext)) {
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                        CustomTabActivityHelperContext.openCustomTab(mContext, customTabsIntent, Uri.parse(model.wUrl.trim()),
                                new WebviewFallbackContext());
                    } else {
                        ToastHelper.showNoConnection(mContext, Toast.LENGTH_SHORT);
                    }


                }
            });

        }
    }

    /**
     * Acts only on models whose cTpe is "avLh". uOrs selects the action: 0 opens peUrl with
     * ACTION_VIEW, 1 and 4 go to PrefsHelper, 2 launches the app whose package is apUq, 5 opens peUrl
     * in a Custom Tab, and any other value does nothing. postAction is sent for every "avLh" model,
     * whatever uOrs is.
     */
    public void openLinkAndTrack(MsgsListModel model) {
        // cTpe is compared with equals, so it must not be null.
        if (model.cTpe.equals("avLh")) {

            if (model.uOrs == 0) {
                String url = model.peUrl;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // Needs an app that handles ACTION_VIEW for peUrl; with none, startActivity throws
                // ActivityNotFoundException and postAction below is not reached.
                mContext.startActivity(i);
            } else if (model.uOrs == 1) {
                PrefsHelper.openUrlInApp(mContext, model.peUrl, model.apUq);
            } else if (model.uOrs == 2) {
                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(model.apUq);
                if (launchIntent != null) {
                    mContext.startActivity(launchIntent);//null pointer check in case package name was not found
                } else {
                    Toast.makeText(mContext, "There Is No App Available", Toast.LENGTH_LONG).show();
                }
            } else if (model.uOrs == 4) {
                PrefsHelper.openUrl(mContext, model.peUrl);
            } else if (model.uOrs == 5){
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                CustomTabActivityHelperContext.openCustomTab(mContext, customTabsIntent, Uri.parse(model.peUrl.trim()),
                        new WebviewFallbackContext());
            }

            // Reported even when no app was found for uOrs 2, because that branch only shows a
            // toast.
            actionTracker.postAction("VwUq", model.peNr, model.ceUq);

        }
    }

    /**
     * The same dispatch as openLinkAndTrack, but without the Custom Tab case 5 and without the postAction
     * call, so taps here are not reported.
     */
    private void openMessageLink(MsgsListModel model) {
        if (model.cTpe.equals("avLh")) {
            // Case 0 throws ActivityNotFoundException when no app handles ACTION_VIEW for peUrl.
            if (model.uOrs == 0) {
                String url = model.peUrl;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                mContext.startActivity(i);
            } else if (model.uOrs == 1) {
                PrefsHelper.openUrlInApp(mContext, model.peUrl, model.apUq);
            } else if (model.uOrs == 2) {
                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(model.apUq);
                if (launchIntent != null) {
                    mContext.startActivity(launchIntent);//null pointer check in case package name was not found
                } else {
                    Toast.makeText(mContext, "There Is No App Available", Toast.LENGTH_LONG).show();
                }
            } else if (model.uOrs == 4) {
                PrefsHelper.openUrl(mContext, model.peUrl);
            }

        }
    }

    /**
     * URL counterpart of setupAutoLink. A tapped URL opens in a Custom Tab, with
     * WebviewFallbackContext as the fallback, but only when the network is available. Offline,
     * ToastHelper.showNoConnection(mContext, Toast.LENGTH_SHORT) is called instead. A null view is ignored.
     */
    public void setupUrlLinks(AutoLinkTextView itemView) {
        if (itemView == null) return;
        itemView.addAutoLinkMode(AutoLinkMode.MODE_URL);
        itemView.setUrlModeColor(ContextCompat.getColor(mContext, R.color.material_blue_800));
        itemView.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                switch (autoLinkMode.toString()) {
                    case "Mention":

                        break;

                    case "Url":
                        if (Utility.isNetworkAvailable(mContext)) {
                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                            // matchedText is trimmed so surrounding whitespace does not enter the
                            // URI.
                            CustomTabActivityHelperContext.openCustomTab(mContext, customTabsIntent, Uri.parse(matchedText.trim()),
                                    new WebviewFallbackContext());
                        } else {
                            ToastHelper.showNoConnection(mContext, Toast.LENGTH_SHORT);
                        }
                        break;
                }

            }
        });
    }

    /**
     * Holder for view type 11. The whole item is tappable and passes the model to PrefsHelper.openMessageLink
     * when the network is available.
     */
    public class SpnsrChatViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView spnsrUrlPf;
        TextView spnsrUname, spnsrValue;
        MlBeTxVw4281 spnsrType;
        ImageView spnsrIvIm;

        public SpnsrChatViewHolder(View itemView) {
            super(itemView);

            spnsrUrlPf = itemView.findViewById(R.id.spnsrUrlPf);
            spnsrUname = itemView.findViewById(R.id.spnsrUname);
            spnsrValue = itemView.findViewById(R.id.spnsrValue);
            spnsrType = itemView.findViewById(R.id.spnsrType);
            spnsrIvIm = itemView.findViewById(R.id.spnsrIvIm);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    MsgsListModel model = dataSet.get(adapterPosition);
                    if(Utility.isNetworkAvailable(mContext)){
                        // PrefsHelper.openMessageLink decides what the tap opens; this handler
                        // adds only the network check.
                        PrefsHelper.openMessageLink(mContext, model);
                    }else{
                        Toast.makeText(mContext, "No Internet Connection. Check Your Wifi Or Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

    }

    /**
     * Holder for view type 9: one text view showing msg_value, with no listeners.
     */
    public class SystemMessageViewHolder extends RecyclerView.ViewHolder {
        TextView msgIoAcv;

        private SystemMessageViewHolder(View v) {
            super(v);
            msgIoAcv = v.findViewById(R.id.msgIoAcv);
        }

    }

    /**
     * Inflates the layout for viewType and wraps it in the matching holder; holder constructors
     * look up their views and attach listeners once, and onBindViewHolder later fills them for
     * each row.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0:
                // attachToRoot is false because RecyclerView adds the row view itself; the parent
                // is still passed so the layout params are read.
                View emptyMessageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emp_layout_com, parent, false);
                return new EmptyMessageHolder(emptyMessageView);

            case 1:
                View userChatView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adp_chat_msgs_user, parent, false);
                return new UserMsgViewHolder(userChatView);


            case 2:
                View sessionChatView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adp_chat_msgs_session, parent, false);
                return new SessionMsgViewHolder(sessionChatView);

            case 3:
                View waTextPostView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adp_chat_msgs_user_pe_wa, parent, false);
                return new WaTextPostViewHolder(waTextPostView);

            case 4:
                View textPostView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adp_chat_msgs_user_pe_yt, parent, false);
                return new TextPostViewHolder(textPostView);

            case 5:
                View waTextSenderView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adp_chat_msgs_sn_pe_wa, parent, false);
                return new WaTextSenderViewHolder(waTextSenderView);

            case 6:
                View textSenderView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adp_chat_msgs_sn_pe_yt, parent, false);
                return new TextSenderViewHolder(textSenderView);

            case 7:
                View imagePanelView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adp_ct_ms_plain_iv, parent, false);
                return new ImagePanelViewHolder(imagePanelView);

            case 8:
                View imagePanelSenderView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adp_ct_ms_plain_iv_sn, parent, false);
                return new ImagePanelSenderViewHolder(imagePanelSenderView);

            case 9:
                View systemMessageView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adp_chat_msgs_user_io, parent, false);
                return new SystemMessageViewHolder(systemMessageView);

            case 10:
                View spnsrChatView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adp_cv_mn_spnsr, parent, false);
                return new SrVwHolder(spnsrChatView);

            case 11:
                // Same layout as type 10 with another holder, so that layout must contain the ids
                // that both SrVwHolder and SpnsrChatViewHolder look up.
                View spnsrMsgChatView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adp_cv_mn_spnsr, parent, false);
                return new SpnsrChatViewHolder(spnsrMsgChatView);

            // getItemViewType gives every other model.type 0.
            default:
                return null;
        }
    }

    /**
     * Each model.type from 0 to 11 maps to the view type with the same number. onCreateViewHolder
     * and onBindViewHolder pick and cast holders by that same number, so adding or renumbering a
     * type means changing all three switches together. Any other type yields 0, the empty layout,
     * and onBindViewHolder binds nothing to it.
     */
    @Override
    public int getItemViewType(int position) {
        MsgsListModel model = dataSet.get(position);
        switch (model.type) {

            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            case 3:
                return 3;

            case 4:
                return 4;

            case 5:
                return 5;

            case 6:
                return 6;

            case 7:
                return 7;

            case 8:
                return 8;

            case 9:
                return 9;

            case 10:
                return 10;

            case 11:
                return 11;

            default:
                return 0;
        }
    }

    /**
     * Switches on model.type rather than holder.getItemViewType(); since getItemViewType returns
     * each known type unchanged, the cast in every case matches the holder onCreateViewHolder
     * built. Unknown types reach no case and bind nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MsgsListModel model = dataSet.get(position);

        if (model != null) {
            int itemType = model.type;
            switch (itemType) {

                case 0:

                    break;

                case 1:
                    RequestCreator requestCreatorPf = Picasso.with(mContext).load(model.prof_url);
                    requestCreatorPf.into(((UserMsgViewHolder) holder).msgProfRoundView);
                    ((UserMsgViewHolder) holder).userChatMsgValue.setText(model.msg_value);
                    ((UserMsgViewHolder) holder).userChatMsgTime.setText(model.msg_time);
                    ((UserMsgViewHolder) holder).layoutReply.setVisibility(View.GONE);

                    // "N" in etAn hides the edit card; any other value becomes its label, and etCr
                    // is read as a hex colour without the '#', e.g. FF0000 gives red.
                    // Color.parseColor throws IllegalArgumentException for anything else. Both
                    // branches set visibility because a recycled holder keeps the previous row's
                    // state.
                    if (model.etAn.equals("N")) {
                        ((UserMsgViewHolder) holder).editCard.setVisibility(View.GONE);
                    } else {
                        ((UserMsgViewHolder) holder).editCard.setVisibility(View.VISIBLE);
                        ((UserMsgViewHolder) holder).editCard.setCardBackgroundColor(Color.parseColor("#" + model.etCr));
                        ((UserMsgViewHolder) holder).editButton.setText(model.etAn);
                    }
                    break;

                case 5:
                    // The avatar comes from exUrl, not prof_url, and of the two setText calls on
                    // peerNameView the later one, PeNm, is what stays shown.
                    Picasso.with(mContext).load(model.exUrl).into(((WaTextSenderViewHolder) holder).profileImage);
                    ((WaTextSenderViewHolder) holder).peerNameView.setText(model.NeVe);
                    ((WaTextSenderViewHolder) holder).peerNameView.setText(model.PeNm);
                    ((WaTextSenderViewHolder) holder).peerTypeView.setText(model.TyWa);
                    ((WaTextSenderViewHolder) holder).messageText.setText(model.msg_value);
                    ((WaTextSenderViewHolder) holder).replyButton.setText(model.msg_type);
                    ((WaTextSenderViewHolder) holder).timeText.setText(model.msg_time);
                    break;

                case 8:

                    // etCr "2" shows the save button; in the image types etCr is only this flag,
                    // while in the text types it is a colour.
                    if(model.etCr.equals("2")) {
                        ((ImagePanelSenderViewHolder) holder).saveButton.setVisibility(View.VISIBLE);
                    } else {
                        ((ImagePanelSenderViewHolder) holder).saveButton.setVisibility(View.GONE);
                    }

                    // Picasso loads model.file when it is set and exUrl otherwise.
                    if (model.file == null) {
                        Picasso.with(mContext).load(model.exUrl).into(((ImagePanelSenderViewHolder) holder).contentImage);
                    } else {
                        Picasso.with(mContext).load(model.file).into(((ImagePanelSenderViewHolder) holder).contentImage);
                    }

                    break;

                case 7:

                    if(model.etCr.equals("2")) {
                        ((ImagePanelViewHolder) holder).saveButton.setVisibility(View.VISIBLE);
                    } else {
                        ((ImagePanelViewHolder) holder).saveButton.setVisibility(View.GONE);
                    }

                    // Unlike type 8, type 7 ignores model.file and always loads exUrl.
                    Picasso.with(mContext).load(model.exUrl).into(((ImagePanelViewHolder) holder).contentImage);
                    break;

                case 2:

                    ((SessionMsgViewHolder) holder).userChatMsgValue.setText(model.msg_value);
                    ((SessionMsgViewHolder) holder).userChatMsgTime.setText(model.msg_time);

                    // msg_sent shows the sent icon, and msg_deliverd picks by seen_status; any
                    // other combination leaves the icon untouched, so a recycled holder keeps the
                    // previous row's icon.
                    switch (model.msg_status) {
                        case "msg_sent":
                            ((SessionMsgViewHolder) holder).userMsgStatus.setImageResource(R.drawable.msg_sent);
                            break;

                        case "msg_deliverd":
                            switch (model.seen_status) {
                                case "msg_seen":
                                    ((SessionMsgViewHolder) holder).userMsgStatus.setImageResource(R.drawable.msg_seen);
                                    break;

                                case "msg_unseen":
                                    ((SessionMsgViewHolder) holder).userMsgStatus.setImageResource(R.drawable.msg_deliverd);
                                    break;
                            }
                            break;
                    }

                    break;

                case 3:
                    // Two images are bound, prof_url into profileImage and w_url into
                    // profileImage2; as in type 5, PeNm replaces NeVe in peerNameView.
                    Picasso.with(mContext).load(model.prof_url).into(((WaTextPostViewHolder) holder).profileImage);
                    ((WaTextPostViewHolder) holder).nameView.setText(model.uname);
                    ((WaTextPostViewHolder) holder).typeView.setText(model.TyVe);
                    Picasso.with(mContext).load(model.w_url).into(((WaTextPostViewHolder) holder).profileImage2);
                    ((WaTextPostViewHolder) holder).peerNameView.setText(model.NeVe);
                    ((WaTextPostViewHolder) holder).peerNameView.setText(model.PeNm);
                    ((WaTextPostViewHolder) holder).peerTypeView.setText(model.TyWa);
                    ((WaTextPostViewHolder) holder).messageText.setText(model.msg_value);
                    ((WaTextPostViewHolder) holder).replyButton.setText(model.msg_type);
                    ((WaTextPostViewHolder) holder).timeText.setText(model.msg_time);
                    // Same edit card rule and hex colour parsing as type 1.
                    if (model.etAn.equals("N")) {
                        ((WaTextPostViewHolder) holder).editCard.setVisibility(View.GONE);
                    } else {
                        ((WaTextPostViewHolder) holder).editCard.setVisibility(View.VISIBLE);
                        ((WaTextPostViewHolder) holder).editCard.setCardBackgroundColor(Color.parseColor("#" + model.etCr));
                        ((WaTextPostViewHolder) holder).editButton.setText(model.etAn);
                    }
                    break;

                case 4:

                    Picasso.with(mContext).load(model.prof_url).into(((TextPostViewHolder) holder).profileImage);
                    ((TextPostViewHolder) holder).nameView.setText(model.uname);

                    ((TextPostViewHolder) holder).typeView.setText(model.TyVe);

                    // exUrl fills the link image, and OIWL labels replyButton, whose tap runs
                    // openMessageLink.
                    Picasso.with(mContext).load(model.exUrl).into(((TextPostViewHolder) holder).linkImage);

                    ((TextPostViewHolder) holder).replyButton.setText(model.OIWL);
                    ((TextPostViewHolder) holder).timeText.setText(model.msg_time);

                    // "N" in TkYt hides the view; any other value is shown as its text.
                    if (model.TkYt.equals("N")) {
                        ((TextPostViewHolder) holder).youtubeTokenView.setVisibility(View.GONE);
                    } else {
                        ((TextPostViewHolder) holder).youtubeTokenView.setVisibility(View.VISIBLE);

                        ((TextPostViewHolder) holder).youtubeTokenView.setText(model.TkYt);
                    }

                    // "N" in msg_value hides the text; otherwise the view is made visible again,
                    // since a recycled holder may have hidden it.
                    if (model.msg_value.equals("N")) {
                        ((TextPostViewHolder) holder).messageText.setVisibility(View.GONE);
                    } else {
                        ((TextPostViewHolder) holder).messageText.setVisibility(View.VISIBLE);
                        ((TextPostViewHolder) holder).messageText.setText(model.msg_value);
                    }

                    if (model.etAn.equals("N")) {
                        ((TextPostViewHolder) holder).editCard.setVisibility(View.GONE);
                    } else {
                        ((TextPostViewHolder) holder).editCard.setVisibility(View.VISIBLE);
                        ((TextPostViewHolder) holder).editCard.setCardBackgroundColor(Color.parseColor("#" + model.etCr));
                        ((TextPostViewHolder) holder).editButton.setText(model.etAn);
                    }

                    break;

                case 6:

                    ((TextSenderViewHolder) holder).typeView.setText(model.TyVe);
                    // Same bindings as type 4 without avatar, name and edit card.
                    Picasso.with(mContext).load(model.exUrl).into(((TextSenderViewHolder) holder).linkImage);
                    ((TextSenderViewHolder) holder).replyButton.setText(model.OIWL);
                    ((TextSenderViewHolder) holder).timeText.setText(model.msg_time);

                    if (model.TkYt.equals("N")) {
                        ((TextSenderViewHolder) holder).youtubeTokenView.setVisibility(View.GONE);
                    } else {
                        ((TextSenderViewHolder) holder).youtubeTokenView.setVisibility(View.VISIBLE);
                        ((TextSenderViewHolder) holder).youtubeTokenView.setText(model.TkYt);
                    }

                    if (model.msg_value.equals("N")) {
                        ((TextSenderViewHolder) holder).messageText.setVisibility(View.GONE);
                    } else {
                        ((TextSenderViewHolder) holder).messageText.setVisibility(View.VISIBLE);
                        ((TextSenderViewHolder) holder).messageText.setText(model.msg_value);
                    }

                    break;

                case 10:

                    Picasso.with(mContext).load(model.prof_url).into(((SrVwHolder) holder).profileImage);
                    Picasso.with(mContext).load(model.exUrl).into(((SrVwHolder) holder).mainImage);
                    ((SrVwHolder) holder).fullName.setText(model.username);
                    // v_prof_url "N" hides the badge; any other value is loaded as its image.
                    if (!model.v_prof_url.equals("N")) {
                        Picasso.with(mContext).load(model.v_prof_url).into(((SrVwHolder) holder).verifiedBadge);
                        ((SrVwHolder) holder).verifiedBadge.setVisibility(View.VISIBLE);
                    } else {
                        ((SrVwHolder) holder).verifiedBadge.setVisibility(View.GONE);
                    }

                    ((SrVwHolder) holder).createdBy.setText(model.type_chat);
                    // wTxt "N" hides requestLink; any other value becomes its label, while its tap
                    // opens wUrl.
                    if (!model.wTxt.equals("N")) {
                        ((SrVwHolder) holder).requestLink.setText(model.wTxt);
                        ((SrVwHolder) holder).requestLink.setVisibility(View.VISIBLE);
                    } else {
                        ((SrVwHolder) holder).requestLink.setVisibility(View.GONE);
                    }

                    // When msg_value is "N" the bio is left untouched, so a recycled holder keeps
                    // the previous row's bio.
                    if (!model.msg_value.equals("N")) {
                        ((SrVwHolder) holder).bio.setText(model.msg_value);
                    }

                    // acTf "N" hides profileLink; any other value becomes its label, while the tap
                    // opens cUrl.
                    if (model.acTf.equals("N")) {
                        ((SrVwHolder) holder).profileLink.setVisibility(View.GONE);
                    } else {
                        ((SrVwHolder) holder).profileLink.setVisibility(View.VISIBLE);
                        ((SrVwHolder) holder).profileLink.setText(model.acTf);
                    }

                    // acTw labels requestButton in the same way; its tap opens rqUrl.
                    if (model.acTw.equals("N")) {
                        ((SrVwHolder) holder).requestButton.setVisibility(View.GONE);
                    } else {
                        ((SrVwHolder) holder).requestButton.setVisibility(View.VISIBLE);
                        ((SrVwHolder) holder).requestButton.setText(model.acTw);
                    }

                    break;

                case 11:

                    Picasso.with(mContext).load(model.prof_url).into(((SpnsrChatViewHolder)holder).spnsrUrlPf);
                    // cUrl supplies the image here; the tap itself goes to
                    // PrefsHelper.openMessageLink.
                    Picasso.with(mContext).load(model.cUrl).into(((SpnsrChatViewHolder)holder).spnsrIvIm);
                    ((SpnsrChatViewHolder)holder).spnsrUname.setText(model.username);
                    ((SpnsrChatViewHolder)holder).spnsrValue.setText(model.msg_value);
                    ((SpnsrChatViewHolder)holder).spnsrType.setText(model.msg_type);

                    break;

                // Only msg_value is shown for system rows.
                case 9:
                    ((SystemMessageViewHolder) holder).msgIoAcv.setText(model.msg_value);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts every model, including types that render as the empty layout.
        return dataSet.size();
    }

    /**
     * Called only when selectionMode is 1; position is the adapter position read at the moment of
     * the press.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, MsgsListModel model, int position);
    }

}

/*
 * Builds and posts Android notifications for chat events, and opens links carried in a push
 * payload. Each show method wraps the caller's Intent in a PendingIntent and fills a
 * NotificationCompat builder. Some also add a RemoteViews layout and a big picture that
 * getBitmapFromURL downloads, then post through the system NotificationManager. Notification ids
 * come either from static counters shared by every instance or from numeric strings the caller
 * passes. Channels are created on Android 8 and newer just before posting, so no setup call is
 * needed beyond the constructor. openLinkAndTrack reads a JSON payload, opens its URL the way a
 * mode code selects, then reports the action through ActionTracker.
 */
package wbon.live.amaze.chat.libraries;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import wbon.live.amaze.chat.PrefsHelper;
import wbon.live.amaze.chat.R;
import wbon.live.amaze.chat.libraries.chrome_intent.CustomTabActivityHelper;
import wbon.live.amaze.chat.libraries.chrome_intent.CustomTabActivityHelperContext;
import wbon.live.amaze.chat.libraries.chrome_intent.WebviewFallback;
import wbon.live.amaze.chat.libraries.chrome_intent.WebviewFallbackContext;

public class MyNotificationManager {
    /**
     * Kept as a decimal string but used as a number: showCustomNotification parses it, adds one
     * and writes it back, so the first call turns "10001" into "10002". That value is both the
     * PendingIntent request code and the notification id. The field is static, so all instances
     * share the sequence. A non-numeric value assigned from outside would make the next parse
     * throw NumberFormatException.
     */
    public static String NOTIFICATION_CHANNEL_ID = "10001";
    /** showCustomNotification's one channel; NOTIFICATION_CHANNEL_ID counts its notifications. */
    private static final String MESSAGE_CHANNEL_ID = "messages";
    /**
     * Context for every method except notification and openLinkAndTrack, which use the Context
     * passed to them.
     */
    private Context mCtx;
    /**
     * Incremented before each use, so the first big notification gets id 2. This keeps it apart
     * from the fixed id 1 that notification posts with.
     */
    public static int ID_BIG_NOTIFICATION = 1;
    /**
     * Incremented before each use, so the first small notification gets id and request code 4501.
     * notification reads it without incrementing.
     */
    public static int ID_SMALL_NOTIFICATION = 4500;

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }
    /**
     * The picture download runs in the calling thread, so callers must not be on the main thread.
     * Each call gets a new id, so earlier notifications stay on screen rather than being replaced.
     */
    public void showBigNotification(String title, String message, String iUrl, Intent intent) {
        ID_BIG_NOTIFICATION ++;
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The request code matches the notification id. Distinct codes keep FLAG_UPDATE_CURRENT
        // from rewriting the extras of a PendingIntent that an earlier, still visible notification
        // holds.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mCtx,
                ID_BIG_NOTIFICATION,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // Html.fromHtml strips markup only for the expanded summary; the collapsed content text
        // below gets the raw message.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        // Gets null when the download or decoding fails, and the notification is then posted with
        // no picture rather than skipped.
        bigPictureStyle.bigPicture(getBitmapFromURL(iUrl));

        Notification notification = new NotificationCompat.Builder(mCtx, defaultChannel())
                        .setSmallIcon(R.drawable.app_logo_main)
                        .setTicker(title)
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent)
                        .setContentTitle(title)
                        .setSound(notificationSound)
                        .setStyle(bigPictureStyle)
                        .setSmallIcon(R.drawable.app_logo_main)
                        .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(),R.drawable.app_logo_main))
                        .setContentText(message)
                        .build();

        notification.flags
                |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ID_BIG_NOTIFICATION, notification);
    }
    /**
     * Same as showBigNotification without the picture, so no network access is needed. It has its
     * own counter.
     */
    public void showSmallNotification(String title, String message, Intent intent) {

        ID_SMALL_NOTIFICATION ++;
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mCtx,
                ID_SMALL_NOTIFICATION,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notification = new NotificationCompat.Builder(mCtx, defaultChannel())
                .setSmallIcon(R.drawable.app_logo_main)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(title)
                .setSound(notificationSound)
                .setSmallIcon(R.drawable.app_logo_main)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(),R.drawable.app_logo_main))
                .setContentText(message)
                .build();
        notification.flags
                |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ID_SMALL_NOTIFICATION, notification);
    }

    /**
     * Posts with the fixed id 1, so each call replaces the previous one. The request code is
     * ID_SMALL_NOTIFICATION as it currently stands, left unchanged. FLAG_ONE_SHOT lets the tap
     * intent fire once only.
     */
    public void notification(Context con, String title, String message, Intent intent)
    {
        PendingIntent pIntent = PendingIntent.getActivity(con, ID_SMALL_NOTIFICATION, intent, PendingIntent.FLAG_ONE_SHOT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "CHANNEL_1";
            makeNotificationChannel(con,channelId, "Example channel", NotificationManager.IMPORTANCE_DEFAULT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(con, "CHANNEL_1");

        builder.setSmallIcon(R.drawable.app_logo_main)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pIntent)
                .setNumber(3);

        NotificationManager nm = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1, builder.build());
    }

    /** The channel of the plain notifications, made on Android 8 and newer. */
    private String defaultChannel() {
        // Below Android 8 the channel id is ignored by the system, so the id is returned either
        // way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            makeNotificationChannel(mCtx, "CHANNEL_1", "Example channel", NotificationManager.IMPORTANCE_DEFAULT);
        }
        return "CHANNEL_1";
    }

    /**
     * Creating a channel that already exists does not replace the settings the user sees, so
     * callers can run this on every post.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void makeNotificationChannel(Context con,String id, String name, int importance)
    {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setShowBadge(true);

        NotificationManager nm = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(channel);
    }

    public void showCustomNotification(String cType,String imgUrl,String uPic,String uName,String uId,String Message,Intent intent){

        // Throws NumberFormatException for a non-numeric type, before anything is posted. For
        // example "1" gives the plain layout, "2" the cstm_nofy layout, and any other number the
        // custom_notification layout.
        int cTyp  = Integer.parseInt(cType);
        NOTIFICATION_CHANNEL_ID = String.valueOf(Integer.parseInt(NOTIFICATION_CHANNEL_ID) + 1);
        NotificationCompat.Builder builder;

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mCtx,
                Integer.parseInt(NOTIFICATION_CHANNEL_ID),
                intent,
                PendingIntent.FLAG_ONE_SHOT
        );

        // Type 1 is text only: no image is downloaded. Like the other branches it keeps the
        // notification after a tap, because auto-cancel is false.
        if(cTyp== 1) {
            builder = new NotificationCompat.Builder(mCtx);
            builder.setSmallIcon(R.drawable.app_logo_main);

            builder.setContentTitle(uName)
                    .setContentText(Message)
                    .setAutoCancel(false)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(resultPendingIntent);
        }else if(cTyp == 2){

            // The same bitmap fills the layout's image view and the big picture, so the image is
            // fetched once.
            Bitmap finalBitmap = getBitmapFromURL(imgUrl);
            RemoteViews notificationLayout = new RemoteViews(mCtx.getPackageName(), R.layout.cstm_nofy);
            notificationLayout.setImageViewBitmap(R.id.nofyUrlPf, finalBitmap);
            notificationLayout.setTextViewText(R.id.nofyUname, uName);
            notificationLayout.setTextViewText(R.id.nofyValue, uPic);

            // Apply the layouts to the notification
            builder = new NotificationCompat.Builder(mCtx);
            builder.setSmallIcon(R.drawable.app_logo_main);

            builder.setContentTitle(uName)
                    .setContentText(Message)
                    .setAutoCancel(false)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(resultPendingIntent)
                    .setCustomBigContentView(notificationLayout)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(finalBitmap));

        }else{

            RemoteViews notificationLayout = new RemoteViews(mCtx.getPackageName(), R.layout.custom_notification);
            Bitmap finalBitmap = getBitmapFromURL(imgUrl);
            notificationLayout.setImageViewBitmap(R.id.iVwNofyIm,finalBitmap);
            notificationLayout.setTextViewText(R.id.txVwNofyTlIm,uName);
            notificationLayout.setTextViewText(R.id.txVwNofyTeIm,uPic);
            // Only this layout shows uId, in a third text view.
            notificationLayout.setTextViewText(R.id.txVwNofyCtIm,uId);

            // Apply the layouts to the notification
            builder = new NotificationCompat.Builder(mCtx);
            builder.setSmallIcon(R.drawable.app_logo_main);
            builder.setContentTitle(uName)
                    .setContentText(Message)
                    .setAutoCancel(false)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(resultPendingIntent)
                    .setCustomBigContentView(notificationLayout)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(finalBitmap));

        }

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        // The builder was made without a channel, so on Android 8 and newer it only becomes
        // postable once setChannelId links it to MESSAGE_CHANNEL_ID here. High importance, lights
        // and vibration apply only the first time the channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            NotificationChannel notificationChannel = new NotificationChannel(MESSAGE_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setChannelId(MESSAGE_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The id is re-parsed from the field after the increment, so it matches the request code
        // used above.
        notificationManager.notify(Integer.parseInt(NOTIFICATION_CHANNEL_ID), builder.build());
    }
    /**
     * Mutates the caller's Intent by setting its action to the current time in milliseconds.
     * Intents that differ in action count as different, so each call gets a new PendingIntent even
     * though every request code is 0. The notification id is uId parsed as an int, so a second
     * call with the same uId replaces the first notification. A non-numeric uId throws after the
     * image has been downloaded.
     */
    public void fhNfy(String uId,String clnm,String imgurl,String stus,String actvTitle,Intent intent){


        Bitmap finalBitmap = getBitmapFromURL(imgurl);

        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mCtx,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT
        );

        RemoteViews notificationLayout = new RemoteViews(mCtx.getPackageName(), R.layout.custom_notification);
        notificationLayout.setImageViewBitmap(R.id.iVwNofyIm,finalBitmap);
        notificationLayout.setTextViewText(R.id.txVwNofyTlIm,clnm);
        notificationLayout.setTextViewText(R.id.txVwNofyTeIm,stus);
        notificationLayout.setTextViewText(R.id.txVwNofyCtIm,actvTitle);

        // Apply the layouts to the notification
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The downloaded bitmap serves as large icon, layout image and big picture alike. A failed
        // download leaves all three empty.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx, defaultChannel())
                .setLargeIcon(finalBitmap)
                .setSmallIcon(R.drawable.app_logo_main)
                .setContentTitle(clnm)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(resultPendingIntent)
                .setCustomBigContentView(notificationLayout)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(finalBitmap));

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Integer.parseInt(uId), builder.build());
    }
    /**
     * Same flow as fhNfy with the two-text cstm_nofy layout; notifyId sets the id, so repeated ids
     * replace each other.
     */
    public void ftchNofy(String notifyId,String title,String imgUrl,String message,Intent intent){
        Bitmap finalBitmap = getBitmapFromURL(imgUrl);

        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mCtx,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT
        );

        RemoteViews notificationLayout = new RemoteViews(mCtx.getPackageName(), R.layout.cstm_nofy);
        notificationLayout.setImageViewBitmap(R.id.nofyUrlPf, finalBitmap);
        notificationLayout.setTextViewText(R.id.nofyUname,title);
        notificationLayout.setTextViewText(R.id.nofyValue,message);

        // Apply the layouts to the notification
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx, defaultChannel())
                .setLargeIcon(finalBitmap)
                .setSmallIcon(R.drawable.app_logo_main)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(resultPendingIntent)
                .setCustomBigContentView(notificationLayout)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(finalBitmap));

        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(Integer.parseInt(notifyId), builder.build());

    }

    /**
     * Only the "avLh" chat type opens anything or posts a tracking action. A missing key, bad
     * number, failed start or wrong Context type lands in a catch block, which logs the error,
     * shows it and skips the tracking post.
     */
    public void openLinkAndTrack(Context con,String payLoad) {

        ActionTracker actionTracker = new ActionTracker(con);
        try {
            JSONObject jsonObject = new JSONObject(payLoad);
            JSONObject data = jsonObject.getJSONObject("data");
            String peerNumber = data.getString("peNr");
            String contentUuid = data.getString("ceUq");
            String appUniqueId = data.getString("apUq");
            String peerUrl = data.getString("peUrl");
            String chatType = data.getString("cTpe");
            String uOrs = data.getString("uOrs");

            // The mode code picks how peerUrl opens: 0 uses a system ACTION_VIEW intent, 1 and 4
            // delegate to PrefsHelper, 2 launches the app whose package is appUniqueId, 5 and 8
            // use a custom tab. Codes such as 3 open nothing but still post the action.
            int uOrsI = Integer.parseInt(uOrs);
            if (chatType.equals("avLh")) {
                if (uOrsI == 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(peerUrl));
                    con.startActivity(intent);
                } else if (uOrsI == 1) {
                    PrefsHelper.openUrlInApp(con,peerUrl, appUniqueId);
                } else if (uOrsI == 2) {
                    // Null when no app with that package name is installed, which shows a toast
                    // instead of throwing.
                    Intent intent = con.getPackageManager().getLaunchIntentForPackage(appUniqueId);
                    if (intent != null) con.startActivity(intent);
                    else Toast.makeText(con, "There Is No App Available", Toast.LENGTH_LONG).show();
                } else if (uOrsI == 4) {
                    PrefsHelper.openUrl(con,peerUrl);
                } else if (uOrsI == 5) {
                    CustomTabActivityHelperContext.openCustomTab(con, new CustomTabsIntent.Builder().build(), Uri.parse(peerUrl.trim()), new WebviewFallbackContext()
                    );
                } else if (uOrsI == 8) {
                    CustomTabsIntent builder = new CustomTabsIntent.Builder().build();
                    // Casts con to Activity. If con is any other Context, the ClassCastException
                    // is caught by the general handler and no action is posted.
                    CustomTabActivityHelper.openCustomTab((Activity) con, builder, Uri.parse(peerUrl.trim()), new WebviewFallback());
                }
                // Runs after any branch that returns normally, including the no-app toast.
                actionTracker.postAction("VwNfy",peerNumber,contentUuid);
            }

        } catch (JSONException e) {
            // Missing keys under "data", or a missing "data" object, end here; any field missing
            // skips the whole payload.
            Log.e("RoundedImageView","Json Exception: "+e.getMessage());
            PrefsHelper.showText(con,"openLinkAndTrack JSONException = e " +e.getMessage() );
        }catch (Exception e){
            Log.e("RoundedImageView","Exception: "+e.getMessage());
            PrefsHelper.showText(con,"openLinkAndTrack Exception = e " +e.getMessage() );
        }



    }
    /**
     * Blocks the calling thread for the whole download. It returns null on an IOException, which
     * includes a malformed URL. It also returns null when BitmapFactory cannot decode the bytes as
     * an image.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}

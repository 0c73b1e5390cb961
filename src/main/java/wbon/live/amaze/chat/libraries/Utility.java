/*
 * Static helpers: a connectivity check, and the conversion of bitmaps to and from PNG bytes.
 */
package wbon.live.amaze.chat.libraries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;

public class Utility {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Decodes a photo blob stored by Database.saveImage.
     */
    public static Bitmap getBitmapFromByte(byte[] image) {
        // image must not be null; bytes that cannot be decoded give a null bitmap.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /**
     * The PNG bytes of a bitmap, as Database.saveImage stores them.
     */
    public static byte[] getPictureByteOfArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

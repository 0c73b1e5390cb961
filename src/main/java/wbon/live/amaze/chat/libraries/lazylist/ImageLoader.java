/*
 * Downloads an image on a pool of three threads, caches it by URL for every instance and posts it
 * to the view on the main thread.
 */
package wbon.live.amaze.chat.libraries.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image off the main thread, keeps it in memory and sets it on the view.
 */
public class ImageLoader {
    /**
     * Keyed by url; a ConcurrentHashMap because pool threads write while the main thread reads. A
     * null url throws.
     */
    private static final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The view may be reused for another url before this one arrives.
        imageView.setTag(url);
        executor.submit(() -> {
            Bitmap bitmap = download(url);
            // A failed download caches nothing, so the next call tries again.
            if (bitmap == null) return;
            memoryCache.put(url, bitmap);
            // Views may only be changed on the main thread.
            handler.post(() -> {
                // Skipped when the view was tagged with another url in the meantime, so a recycled
                // row keeps its newer image.
                if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
            });
        });
    }

    /**
     * Any exception is logged and gives null, as does data that BitmapFactory cannot decode.
     */
    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
